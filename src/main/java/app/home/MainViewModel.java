package app.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the home screen and its banners: a menu code to open, and whether the banners may
 * advance on their own.
 */
public class MainViewModel extends ViewModel {
    private final MutableLiveData<String> menuCode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> scrollEnabled = new MutableLiveData<>();

    public LiveData<String> getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String code) {
        menuCode.setValue(code);
    }

    public LiveData<Boolean> getScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(Boolean enabled) {
        scrollEnabled.setValue(enabled);
    }
}
