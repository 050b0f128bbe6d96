/*
 * Checks under Robolectric which screen or link each menu id opens through
 * MenuNavigator.openMenuItem, by reading the intents the activity starts through nextStarted from
 * the base class. Each test starts from the MainActivity and navigator built in openHome. The
 * settings tests turn on the app lock with the "gunakanapplock" and "setpassword" preferences,
 * either through the SettingsActivity preference screen or by writing shared preferences directly.
 * They then answer the password dialog through ShadowAlertDialog. The logout tests run the restart
 * intent as a new MainActivity and check that the stored member details end up empty.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.quasarix.otoreport.library.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import app.home.MenuNavigator;

public class MenuNavigatorTest extends AppTestBase {
    MainActivity activity;
    MenuNavigator navigator;

    @Before
    public void openHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The navigator gets an empty map, so these tests depend only on the menu ids passed to
        // openMenuItem.
        navigator = new MenuNavigator(activity, new HashMap());
    }

    @Test
    public void otherMenuIdsOpenTheirScreensWithTitleAndJenis() {
        // Each row holds a menu id, the activity class it should start, the expected "title" extra
        // and the expected "jenis" extra. An expected "" means the extra must be present and
        // empty, because getStringExtra gives null for a missing extra and assertEquals("", null)
        // fails. The three HistoryMutasiActivity rows differ only in jenis.
        Object[][] menus = {
                {"359698", TiketDepositActivity.class, "Tambah Saldo", ""},
                {"359699", TransferSaldoActivity.class, "Transfer Saldo", ""},
                {"sidemenu28080", DaftarkanAgenActivity.class, "Daftarkan Agen", ""},
                {"sidemenu28081", ListPengirim.class, "Pengirim Terdaftar", ""},
                {"359708", HistoryMutasiActivity.class, "", "transfersaldo"},
                {"359709", HistoryMutasiActivity.class, "", "tukarkomisi"},
                {"359714", HistoryMutasiActivity.class, "", "tambahsaldo"},
                {"359703", ListDownlineActivity.class, "List Downline", ""},
                {"359707", TransaksiDownlineActivity.class, "Jml Transaksi Downline", ""},
                {"359713", HistoryTrxActivity.class, "", ""},
                {"359696", CekSaldoActivity.class, "Info Akun", ""},
                {"359711", PriceListActivity.class, "Price List", ""},
                {"360455", HistoryInboxActivity.class, "Messenger", ""},
                {"359702", StrukActivity.class, "Cetak Struk", ""},
        };
        // Each pass opens one id and reads one started intent, so every row is checked against its
        // own start in table order.
        for (Object[] menu : menus) {
            navigator.openMenuItem((String) menu[0]);
            Intent intent = nextStarted();
            assertEquals(((Class<?>) menu[1]).getName(), intent.getComponent().getClassName());
            assertEquals(menu[2], intent.getStringExtra("title"));
            assertEquals(menu[3], intent.getStringExtra("jenis"));
        }
        // For these two ids only the target activity is checked, and for the privacy page also the
        // URL it loads; title and jenis are not checked.
        navigator.openMenuItem("sidemenu28083");
        assertEquals(Settings2Activity.class.getName(), nextStarted().getComponent().getClassName());
        navigator.openMenuItem("sidemenu30508");
        Intent privacy = nextStarted();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The WebViewActivity is built from the same intent the navigator produced. The WebView is
        // expected to be the first child of the content view.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("https://store.example/privacypolicy/store", shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void externalLinksGoOutAsActionView() {
        // Each pair is a menu id and the exact data URI its ACTION_VIEW intent must carry.
        String[][] links = {{"sidemenu28086", "https://store.example"}, {"359983", "https://t.me/support_example"}, {"359982", "https://wa.me/620000000000"}};
        for (String[] link : links) {
            navigator.openMenuItem(link[0]);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    @Test
    public void settingsOpenAtOnceUntilTheLockIsSwitchedOnInSettings() {
        // The lock preference is still off at this point, so Settings is expected to open with no
        // prompt.
        navigator.openMenuItem("359704");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The lock is switched on through the preference screen itself, not by writing
        // preferences, so the keys that screen stores are exercised too. The first fragment is
        // taken to be the preference screen.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        ((SwitchPreferenceCompat) screen.findPreference("gunakanapplock")).setChecked(true);
        ((EditTextPreference) screen.findPreference("setpassword")).setText("rahasia");

        // With the lock on, the same id must show a password prompt instead of starting
        // SettingsActivity.
        navigator.openMenuItem("359704");
        assertNull("the lock asks first", nextStarted());
        enterPassword("salah");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.salahpassword), message(error));
        // enterPassword fills in whichever dialog is latest, so dismissing the error has to bring
        // back a dialog with R.id.password for the second try to work.
        click(error, DialogInterface.BUTTON_NEGATIVE);
        enterPassword("rahasia");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Types the password into the R.id.password field of the latest dialog and presses its
     * negative button, which confirms the entry in this prompt.
     */
    void enterPassword(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void cancellingTheLockRestartsMainWhichCloses() {
        // The lock is written straight into the default shared preferences. commit is used so the
        // values are stored before the menu item is opened.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("gunakanapplock", true).putString("setpassword", "rahasia").commit();
        navigator.openMenuItem("sidemenu28082");
        // In the lock prompt, the positive button cancels.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent restart = nextStarted();
        // Cancelling restarts MainActivity with "keluar"=true and FLAG_ACTIVITY_CLEAR_TASK, and a
        // MainActivity started with that intent is expected to finish at once.
        assertTrue(restart.getBooleanExtra("keluar", false));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(MainActivity.class, restart).setup().get().isFinishing());
    }

    @Test
    public void mainsOwnMenuOpensLockedSettingsAndLogsOut() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("gunakanapplock", true).putString("setpassword", "rahasia").commit();
        // This goes through the activity's own options menu rather than the navigator, to check
        // that MainActivity routes its items with the same lock behaviour.
        shadowOf(activity).clickMenuItem(R.id.sidemenu28082);
        assertNull("the lock asks first", nextStarted());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password));
        shadowOf(activity).clickMenuItem(R.id.sidemenu28084);
        // sidemenu28084 logs out. The intent it starts is run as a new MainActivity before the
        // user table is expected to be empty.
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        assertTrue(DatabaseHandler.getInstance(app).getUserDetails().isEmpty());
    }

    @Test
    public void logoutForgetsTheStoredMember() {
        navigator.openMenuItem("sidemenu28084");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // Runs the tasks queued on the main looper so the new home screen has finished its updates
        // before the balance text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DatabaseHandler.getInstance(app).getUserDetails().isEmpty());
        assertEquals("", ((TextView) home.findViewById(R.id.saldoText)).getText().toString());
    }
}
