package app.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Signals that the stored member's balance changed, so the home screen shows it again.
 */
public class ProgressViewModel extends ViewModel {
    private final MutableLiveData<Boolean> balanceChanged = new MutableLiveData<>();

    public LiveData<Boolean> getBalanceChanged() {
        return balanceChanged;
    }

    public void setBalanceChanged(Boolean changed) {
        balanceChanged.setValue(changed);
    }
}
