/*
 * Robolectric tests of the schedule screen, JadwalTrxActivity. open() builds it from an intent and
 * waits for the backend's replies, and the helpers read the header and list rows, tap rows, pick
 * items from a row's popup menu, and answer the dialogs that follow. The tests cover listing and
 * paging through a "showmore" row, search, the filter bottom sheet and back navigation,
 * deactivating, activating and deleting, the edit and new-schedule dialog with its frequency tabs,
 * how each kind of reply is shown, broadcast alerts, and which shortcut tiles a member sees.
 * Schedules are stored through saveSchedule before a screen is opened, so each open reflects them.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

public class JadwalTrxTest extends AppTestBase {
    ActivityController<JadwalTrxActivity> controller;
    JadwalTrxActivity activity;

    /**
     * A bare intent; tests add the extras that select search, new-schedule or back behaviour.
     */
    Intent schedules() {
        return new Intent(app, JadwalTrxActivity.class);
    }

    void open(Intent intent) throws InterruptedException {
        if (controller != null) {
            // The earlier screen is paused and stopped but not destroyed, so a test can keep it
            // and use it again later, as the refused-change test does with its first screen.
            controller.pause().stop();
        }
        controller = Robolectric.buildActivity(JadwalTrxActivity.class, intent).setup();
        activity = controller.get();
        // Returns only once the list replies have been handled, so assertions can read rows right
        // after open.
        waitForReplies();
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.horsl2)).getText().toString();
    }

    ListView list() {
        return activity.findViewById(R.id.listTrxOrd);
    }

    int rows() {
        // An empty list has no adapter, so it counts as 0 rows.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount();
    }

    HashMap row(int position) {
        // Each row is a HashMap of reply fields such as "tujuan", "status", "waktujadwal" and
        // "iddata".
        return (HashMap) list().getAdapter().getItem(position);
    }

    void clickRow(int position) {
        // A fresh row view is built with getView and no recycled view, and the position is passed
        // as both position and id, as a real tap would.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
    }

    /** Picks an item of the row's popup menu and waits for the backend's reply dialog. */
    AlertDialog rowAction(int position, int item) throws InterruptedException {
        clickRow(position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item, which stands in for tapping the
        // shown popup; findItem gives null for an item the menu lacks.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return reply();
    }

    /** OK on a reply dialog, then waits for the list that it reloads. */
    void confirmAndReload(AlertDialog dialog) throws InterruptedException {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForReplies();
    }

    boolean popupHas(int item) {
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item) != null;
    }

    String clipboard() {
        // Reads the text of the first item of the primary clip, which the copy actions fill.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    int panelState() {
        // The state of the BottomSheetBehavior attached to the filter panel.
        return BottomSheetBehavior.from(activity.findViewById(R.id.panel_layout)).getState();
    }

    void settle() {
        // A second of looper time lets the bottom sheet finish moving before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void openingListsTheSchedulesAndStoresTheMemberFromTheReply() throws Exception {
        open(schedules());
        // With no schedules the header shows the servicetrxerrorord text and the list has no
        // adapter.
        assertEquals(activity.getString(R.string.servicetrxerrorord), header());
        assertEquals(0, rows());

        saveSchedule("PULSA10", "081200000001", "1", "");
        saveSchedule("PULSA20", "081200000002", "2", "1");
        // The stored balance is set to 1 so that the 1500000 read back later can only come from
        // the list reply, which is written into the member record.
        DatabaseHandler.getInstance(app).updateRecord("user", "saldo='1'", "1");
        open(schedules());
        // The header gives the member id and the number of schedules.
        assertEquals("Jadwal transaksi AG0001: 2", header());
        assertEquals(2, rows());
        assertEquals("081200000002", row(1).get("tujuan"));
        assertEquals("Setiap hari 12:05", row(1).get("waktujadwal"));
        assertEquals("1500000", DatabaseHandler.getInstance(app).getUserDetails().get("saldo"));
    }

    @Test
    public void theShowMoreRowLoadsTheNextPage() throws Exception {
        // 25 schedules give a first page of 20 rows plus the showmore row, which is 21 rows.
        // Tapping row 20 loads the last 5 in place of that row, so there are 25 rows and the last
        // destination is "0812" + 24 = "081224".
        for (int i = 0; i < 25; i++) {
            saveSchedule("PULSA5", "0812" + i, "1", "");
        }
        open(schedules());
        assertEquals(21, rows());
        assertEquals("showmore", row(20).get("iddata"));
        clickRow(20);
        waitForReplies();
        assertEquals(25, rows());
        assertEquals("081224", row(24).get("tujuan"));
    }

    /** 25 schedules, the screen opened and its showmore row tapped. */
    void openAndShowMore() throws Exception {
        for (int i = 0; i < 25; i++) {
            saveSchedule("PULSA5", "0812" + i, "1", "");
        }
        open(schedules());
        clickRow(20);
        waitForReplies();
    }

    void refresh() throws InterruptedException {
        // Triggered through the toolbar's refresh menu item.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForReplies();
    }

    @Test
    public void aRefreshStartsPagingAfresh() throws Exception {
        openAndShowMore();
        refresh();
        // Paging starts over after a refresh: 20 rows plus showmore. If the old pages or the old
        // showmore row were kept, the next page would give more than 25 rows.
        assertEquals(21, rows());
        clickRow(20);
        waitForReplies();
        assertEquals("no stray showmore row", 25, rows());
        assertEquals("081224", row(24).get("tujuan"));
    }

    @Test
    public void anEmptyReplyAfterPagingEmptiesTheList() throws Exception {
        openAndShowMore();
        // The restarted backend's refresh reply has no schedules, and the list must empty fully
        // rather than keep the paged rows.
        startBackend("0.0.0");
        refresh();
        assertEquals(activity.getString(R.string.servicetrxerrorord), header());
        assertEquals(0, rows());
    }

    @Test
    public void searchFiltersByDestinationAndPagingKeepsTheFilter() throws Exception {
        // 22 schedules match the query "0857" and 3 do not. The search intent's first page is 20
        // matches plus showmore, and the second page must keep the query, so it adds only the
        // remaining 2 matches and every row starts with "0857".
        for (int i = 0; i < 22; i++) {
            saveSchedule("PULSA5", "0857" + i, "1", "");
        }
        for (int i = 0; i < 3; i++) {
            saveSchedule("PULSA5", "0812" + i, "1", "");
        }
        open(new Intent(Intent.ACTION_SEARCH).setClass(app, JadwalTrxActivity.class).putExtra(SearchManager.QUERY, "0857"));
        assertEquals(21, rows());
        clickRow(20);
        waitForReplies();
        assertEquals(22, rows());
        for (int i = 0; i < rows(); i++) {
            assertTrue(((String) row(i).get("tujuan")).startsWith("0857"));
        }
    }

    @Test
    public void refreshFilterPanelAndBackToMain() throws Exception {
        open(schedules().putExtra("back", "main"));
        // Saved after the screen opened, so only the refresh can show it.
        saveSchedule("PULSA10", "081200000001", "1", "");
        refresh();
        assertEquals(1, rows());

        shadowOf(activity).clickMenuItem(R.id.filter_opt);
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, panelState());
        // While the panel is open, back only collapses it and starts nothing.
        activity.onBackPressed();
        settle();
        assertEquals("back closes the panel first", BottomSheetBehavior.STATE_COLLAPSED, panelState());
        assertNull(nextStarted());
        shadowOf(activity).clickMenuItem(R.id.filter_opt);
        settle();
        // The touch goes to the root layout one pixel below the top of the header, a point outside
        // the panel, which collapses it.
        int y = activity.findViewById(R.id.horsl2).getTop() + 1;
        activity.findViewById(R.id.jadwallayout).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
        settle();
        assertEquals("a touch outside closes it", BottomSheetBehavior.STATE_COLLAPSED, panelState());

        // With the panel closed and back="main", back starts MainActivity.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar_two);
        // The toolbar's navigation button is an ImageButton child, and tapping it also returns to
        // MainActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rowMenuDeactivatesActivatesAndDeletesAfterAsking() throws Exception {
        saveSchedule("PULSA10", "081200000001", "1", "");
        open(schedules());
        clickRow(0);
        // The popup offers only the action that fits the row's status: an active schedule gets
        // deactivate and not activate.
        assertTrue(popupHas(R.id.actNonAktifOrder));
        assertFalse(popupHas(R.id.actAktifOrder));
        AlertDialog done = rowAction(0, R.id.actNonAktifOrder);
        assertEquals("Jadwal dinonaktifkan", title(done));
        confirmAndReload(done);
        // After the OK the list reloads, and the row's status changes from active to "0".
        assertEquals("0", row(0).get("status"));

        clickRow(0);
        assertTrue(popupHas(R.id.actAktifOrder));
        confirmAndReload(rowAction(0, R.id.actAktifOrder));
        assertEquals("1", row(0).get("status"));

        // Deleting asks first with a cobalagi dialog, and only its positive button sends the
        // request, whose reply then says the schedule was deleted.
        AlertDialog ask = rowAction(0, R.id.actHapusOrder);
        assertEquals(activity.getString(R.string.cobalagi), title(ask));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog deleted = reply();
        assertEquals("Jadwal dihapus", title(deleted));
        confirmAndReload(deleted);
        // With the only schedule gone, the header falls back to the empty-list text.
        assertEquals(activity.getString(R.string.servicetrxerrorord), header());
    }

    @Test
    public void editOpensTheFilledDialogAndSavesWithEAndCopyingTakesDestinationOrId() throws Exception {
        // The edit item opens the detail dialog filled from the row: the updtselOrder header, the
        // destination, the repeat radio, the weekly tab, weekday position 2 and the time 12:05,
        // with the hour 12 kept as 12.
        saveSchedule("PULSA10", "081200000001", "2", "2");
        open(schedules());
        clickRow(0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.trdtlod));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.updtselOrder), ((TextView) detail.findViewById(R.id.headerButtonTopUp)).getText().toString());
        assertEquals("081200000001", ((TextView) detail.findViewById(R.id.edCode)).getText().toString());
        assertTrue(((RadioButton) detail.findViewById(R.id.topuppass)).isChecked());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_three).getVisibility());
        assertEquals(2, ((Spinner) detail.findViewById(R.id.spin_day_of_week)).getSelectedItemPosition());
        assertEquals("noon stays noon", "12:05", ((TextView) detail.findViewById(R.id.timeMonth)).getText().toString());

        // Tab 2 switches the schedule to monthly, and after the save the row reads "Setiap tanggal
        // 15 12:05".
        chooseFrequencyTab(detail, 2);
        AlertDialog saved = save(detail);
        assertEquals("Jadwal disimpan", title(saved));
        confirmAndReload(saved);
        assertEquals(1, rows());
        assertEquals("Setiap tanggal 15 12:05", row(0).get("waktujadwal"));

        clickRow(0);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // The trcpo item copies the row's destination, while a long tap on the row copies its id,
        // "101".
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.trcpo));
        assertEquals("081200000001", clipboard());
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getAdapter().getView(0, null, list()), 0, 0);
        assertEquals("101", clipboard());
    }

    void chooseFrequencyTab(AlertDialog detail, int position) {
        RecyclerView tabs = detail.findViewById(R.id.recycleview_option);
        // A RecyclerView inside a dialog binds no view holders until it is measured and laid out,
        // so without this findViewHolderForAdapterPosition would return null. A 1000 by 200 pixel
        // size is enough to bind the tab at position 2.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1000, 200);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Save, yes, and the backend's reply dialog. */
    AlertDialog save(AlertDialog detail) throws InterruptedException {
        // Save first asks for confirmation, and the positive answer sends the request whose reply
        // dialog is returned.
        detail.findViewById(R.id.btnsave).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        click(ask, DialogInterface.BUTTON_POSITIVE);
        return reply();
    }

    @Test
    public void aNewScheduleFromTheLaunchExtrasIsSavedAsRepeatingMonthly() throws Exception {
        // The id and tujuan extras open the dialog in new-schedule mode with the simpantitl header
        // and the product code filled in, and the once tab is shown until the repeat radio is
        // chosen.
        open(schedules().putExtra("id", "PULSA10").putExtra("tujuan", "081277778888").putExtra("descnotujuan", "Nomor Tujuan:"));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.simpantitl), ((TextView) detail.findViewById(R.id.headerButtonTopUp)).getText().toString());
        assertEquals("PULSA10", ((TextView) detail.findViewById(R.id.productCode)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_once).getVisibility());

        ((RadioButton) detail.findViewById(R.id.topuppass)).setChecked(true);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_repeat).getVisibility());
        chooseFrequencyTab(detail, 2);
        // Tab 2 shows tab_four, and the saved row has jenis "2", frekuensi "3" and the
        // descnotujuan passed at launch.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_four).getVisibility());
        AlertDialog saved = save(detail);
        assertEquals("Jadwal disimpan", title(saved));
        confirmAndReload(saved);
        // The OK on the save reply also closes the detail dialog.
        assertFalse(detail.isShowing());
        assertEquals(1, rows());
        assertEquals("2", row(0).get("jenis"));
        assertEquals("3", row(0).get("frekuensi"));
        assertEquals("Nomor Tujuan:", row(0).get("descnotujuan"));
    }

    @Test
    public void repeatChosenAgainSavesWeekly() throws Exception {
        open(schedules().putExtra("id", "PULSA10").putExtra("tujuan", "081277778888"));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) detail.findViewById(R.id.topuppass)).setChecked(true);
        chooseFrequencyTab(detail, 2);
        ((RadioButton) detail.findViewById(R.id.topupmyself)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.topuppass)).setChecked(true);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_three).getVisibility());
        confirmAndReload(save(detail));
        assertEquals("2", row(0).get("frekuensi"));
    }

    @Test
    public void anOutputListOpensItsProductAndAnIncompleteFormIsRefused() throws Exception {
        // The entry in the "0101" list whose kode matches the id extra fills the product box with
        // its bnama and the price field with its nama; the "X" entry is ignored.
        String output = "{\"0101\":[{\"kode\":\"PLN20\",\"bnama\":\"PLN\",\"nama\":\"Token 20rb\"},{\"kode\":\"X\",\"bnama\":\"-\",\"nama\":\"-\"}]}";
        open(schedules().putExtra("output", output).putExtra("id", "PLN20").putExtra("tujuan", "5300001"));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PLN", ((TextView) detail.findViewById(R.id.productBox)).getText().toString());
        assertEquals("Token 20rb", ((TextView) detail.findViewById(R.id.price)).getText().toString());

        // An entry with blank fields and no id or tujuan leaves the form empty, so saving shows
        // the pesanisiform toast after the confirmation.
        open(schedules().putExtra("output", "{\"0101\":[{\"kode\":\"\",\"bnama\":\"\",\"nama\":\"\"}]}"));
        AlertDialog incomplete = ShadowAlertDialog.getLatestAlertDialog();
        incomplete.findViewById(R.id.btnsave).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.pesanisiform), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultWeekdayAndDayOfMonthComeFromTheDate() throws Exception {
        int[][] dates = {{2026, Calendar.MARCH, 29, 6, 0}, {2026, Calendar.MARCH, 11, 2, 10}};
        for (int[] date : dates) {
            ActivityController<JadwalTrxActivity> controller = Robolectric.buildActivity(JadwalTrxActivity.class,
                    schedules().putExtra("id", "PULSA10").putExtra("tujuan", "0812"));
            // The date is set on the activity's calendar before setup so the dialog's defaults
            // come from it. Sunday 29 March 2026 gives weekday position 6 and day-of-month
            // position 0, and Wednesday 11 March gives 2 and 10, so the weekdays count from
            // Monday. The hour 09:00 becomes the run time 09:05.
            controller.get().calendar.set(date[0], date[1], date[2], 9, 0);
            controller.setup();
            AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(date[3], ((Spinner) detail.findViewById(R.id.spin_day_of_week)).getSelectedItemPosition());
            assertEquals(date[4], ((Spinner) detail.findViewById(R.id.spin_day_of_month)).getSelectedItemPosition());
            assertEquals("09:05", ((TextView) detail.findViewById(R.id.timeExecute)).getText().toString());
        }
    }

    @Test
    public void listRepliesShowTheUpdateTheLogoutAndTheGenericNotice() throws Exception {
        // A higher reported version brings the update notice, a known version with an unknown
        // member brings the logout notice, and a stopped backend brings the generic svcdrptotercl
        // message, whose OK returns to MainActivity.
        startBackend("11.0.0");
        open(schedules());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pembaruan tersedia", title(update));
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quasarix.otoreport", nextStarted().getDataString());

        startBackend("0.0.0");
        DatabaseHandler.getInstance(app).updateRecord("user", "idmem='AG9999'", "1");
        open(schedules());
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sesi berakhir", title(logout));
        click(logout, DialogInterface.BUTTON_POSITIVE);
        assertTrue(nextStarted().getBooleanExtra("logout", false));

        backend.stop();
        open(schedules());
        AlertDialog generic = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.svcdrptotercl), message(generic));
        click(generic, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void repliesWithoutACodeOrWithAnotherCodeLiftTheWaitDialog() throws Exception {
        CryptoHelper crypto = new CryptoHelper();
        // A reply carrying code "05" and an encrypted title and message under "0101" and "0102".
        // "{}" has no code at all and must give the generic message.
        String notice = "{\"0001\":\"05\",\"0101\":\"" + CryptoHelper.encodeBytes(crypto.encrypt("Sedang pemeliharaan", ""))
                + "\",\"0102\":\"" + CryptoHelper.encodeBytes(crypto.encrypt("Coba lagi nanti.", "")) + "\"}";
        saveSchedule("PULSA10", "081200000001", "1", "");
        open(schedules().putExtra("id", "PULSA10").putExtra("tujuan", "081277778888"));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        String[][] cases = {{"{}", activity.getString(R.string.svcdrptotercl)}, {notice, "Sedang pemeliharaan"}};
        // Each reply is tried for a save, a status change and a list load, and every one must end
        // in a dialog with the expected message.
        for (String[] answer : cases) {
            answerWith(answer[0]);
            assertEquals("save", answer[1], message(save(detail)));
            assertEquals("status change", answer[1], message(rowAction(0, R.id.actNonAktifOrder)));
        }
        for (String[] answer : cases) {
            answerWith(answer[0]);
            open(schedules());
            assertEquals("list", answer[1], message(reply()));
        }
    }

    @Test
    public void refusedSavesAndStatusChangesShowTheBackendsText() throws Exception {
        // A product with no destination still reaches the backend, which refuses it with an oops
        // dialog and its own text.
        open(schedules().putExtra("output", "{\"0101\":[{\"kode\":\"PLN20\",\"bnama\":\"PLN\",\"nama\":\"Token\"}]}").putExtra("id", "PLN20"));
        AlertDialog refused = save(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.oops), title(refused));
        assertEquals("Produk dan nomor tujuan harus diisi.", message(refused));

        saveSchedule("PULSA10", "081200000001", "1", "");
        open(schedules());
        // The first screen is kept, a second one deletes the schedule, and a status change sent
        // from the first then gets the backend's not-found text.
        JadwalTrxActivity first = activity;
        open(schedules());
        click(rowAction(0, R.id.actHapusOrder), DialogInterface.BUTTON_POSITIVE);
        confirmAndReload(reply());
        activity = first;
        assertEquals("a schedule deleted elsewhere", "Jadwal tidak ditemukan.", message(rowAction(0, R.id.actNonAktifOrder)));

        saveSchedule("PULSA10", "081200000002", "1", "");
        // Changing the stored key makes the next request fail its signature check, and the reply
        // ends the session.
        DatabaseHandler.getInstance(app).updateRecord("user", "kunci='bukan-kunci'", "1");
        open(schedules());
        assertEquals("a request not signed with the member's key", "Sesi berakhir", title(rowAction(0, R.id.actNonAktifOrder)));
    }

    void sendAlert(Intent alert) {
        // The broadcast action is the package name plus ".updsts" with act=alert. Idling the
        // looper lets the screen's receiver run before the dialog is read.
        app.sendBroadcast(alert.setAction(app.getPackageName() + ".updsts").putExtra("act", "alert"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertsShowTheDetailTheImageOrThePlainDialog() throws Exception {
        open(schedules());
        // A transaction id gives a dialog whose negative button opens StrukTransaksi with that id
        // as kodedata.
        sendAlert(new Intent().putExtra("judul", "Transaksi").putExtra("pesan", "Transaksi SUKSES").putExtra("idtrx", "5512"));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        click(success, DialogInterface.BUTTON_NEGATIVE);
        Intent detail = nextStarted();
        assertEquals(StrukTransaksi.class.getName(), detail.getComponent().getClassName());
        assertEquals("5512", detail.getStringExtra("kodedata"));

        // An image URL, a link and two button labels give the custom prompt: button1 opens the
        // link, and button2 closes the prompt.
        sendAlert(new Intent().putExtra("judul", "Promo").putExtra("pesan", "Diskon").putExtra("gbc", backend.url() + "gambar/promo1.png")
                .putExtra("lbc", "https://store.example/promo").putExtra("tb1", "Lihat").putExtra("tb2", "Nanti"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Promo", ((TextView) prompt.findViewById(R.id.titles)).getText().toString());
        assertEquals("Nanti", ((TextView) prompt.findViewById(R.id.button2)).getText().toString());
        prompt.findViewById(R.id.button1).performClick();
        assertEquals("https://store.example/promo", nextStarted().getDataString());
        prompt.findViewById(R.id.button2).performClick();
        assertFalse(prompt.isShowing());

        sendAlert(new Intent().putExtra("judul", "Info").putExtra("pesan", "Saldo masuk").putExtra("idtrx", "0"));
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saldo masuk", message(plain));
        // With idtrx "0" the negative button has no text, so no detail button is offered.
        assertNull(plain.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() == 0 ? null : "detail button");

        // With pesanalertaktif off, an alert shows no new dialog, and the latest dialog stays the
        // one from before.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pesanalertaktif", false).commit();
        open(schedules());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sendAlert(new Intent().putExtra("judul", "Info").putExtra("pesan", "Lagi"));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shortcutTilesOpenProductScreensInScheduleModeAndHideForTheLevel() throws Exception {
        open(schedules());
        // The shortcut tiles are the children of the LinearLayout holding trxlay, and each opens a
        // product screen with 14 extras and modejadwal "1".
        LinearLayout tiles = (LinearLayout) activity.findViewById(R.id.trxlay).getParent();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            tiles.getChildAt(i).performClick();
            Intent product = nextStarted();
            assertEquals(14, product.getExtras().size());
            assertEquals("1", product.getStringExtra("modejadwal"));
        }
        // Signed in as a different member, two tiles are hidden and trxlay stays visible.
        backend.signIn(app, "AG0002");
        open(schedules());
        assertEquals(View.GONE, activity.findViewById(R.id.trxninethlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trxthirtytwolay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trxlay).getVisibility());
    }
}
