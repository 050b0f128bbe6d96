package com.quasarix.otoreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quasarix.otoreport.library.DatabaseHandler;

import app.home.HomeFragment;
import app.home.MenuNavigator;
import app.home.ProgressViewModel;

/**
 * The launcher: hosts the home screen. The extra "logout" forgets the stored member, "keluar"
 * closes the app. Its menu opens the schedule screen, and the side-menu items through MenuNavigator,
 * which knows them by their id names.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by a screen that changed the stored member before it returns here.
     */
    public static final ReloadState reloadState = new ReloadState();

    public static class ReloadState {
        private boolean pending;

        public void update(boolean pending) {
            this.pending = pending;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("keluar", false)) {
            finish();
            return;
        }
        if (intent.getBooleanExtra("logout", false)) {
            DatabaseHandler.getInstance(this).getWritableDatabase().delete("user", null, null);
        }
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, HomeFragment.newInstance(1))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadState.pending) {
            reloadState.update(false);
            new ViewModelProvider(this).get(ProgressViewModel.class).setBalanceChanged(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_jadwal) {
            startActivity(new Intent(this, JadwalTrxActivity.class).putExtra("back", "main"));
            return true;
        }
        new MenuNavigator(this, DatabaseHandler.getInstance(this).getUserDetails()).openMenuItem(getResources().getResourceEntryName(item.getItemId()));
        return true;
    }
}
