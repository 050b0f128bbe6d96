/*
 * Robolectric tests of the home screen, MainActivity: each test calls launch() to start it, then
 * checks the member figures, the flash news, the banner slider, the update and logout dialogs, and
 * the intents that banners, tiles, shortcuts and the menu start. A test that needs other member
 * data calls storeMemberField before launch, because the screen reads the "user" record when it
 * starts. Banner timing is driven by advance, which idles the main looper for a set time, so the
 * slider's delayed steps fire in a known order.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.otoreport.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.home.ProgressViewModel;

public class HomeScreenTest extends AppTestBase {
    /**
     * Set by launch() and used by the helpers; JUnit makes a new instance for each test, so they
     * never carry over between tests.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ViewPager pager;

    /**
     * setup() takes the activity through create, start and resume. The wait accepts either a
     * banner adapter or an alert dialog because some tests expect a dialog and no banners, as the
     * outdated-client test shows by asserting a null adapter.
     */
    void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.bannerSlider);
        waitFor(() -> pager.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The clause goes in as written, quotes included, e.g. "level='3'", and changes the "user" row
     * keyed "1".
     */
    void storeMemberField(String setClause) {
        DatabaseHandler.getInstance(app).updateRecord("user", setClause, "1");
    }

    /**
     * Returns the index of the dot whose drawable came from ic_active_dot, or -1 when no dot has
     * it.
     */
    int activeDot() {
        LinearLayout dots = activity.findViewById(R.id.SliderDots);
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ic_active_dot) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the main looper's queued and delayed tasks that fall within the given time, so posted
     * slider steps run without real waiting.
     */
    void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aBannerReplyAfterTheHomeScreenClosedIsDropped() throws Exception {
        // The latch is created and the answer is set before the activity is built, and the
        // activity is destroyed before the latch is released. The test has no assertion: it passes
        // if nothing throws during the second of wall-clock time it then waits.
        hold = new CountDownLatch(1);
        answerWith("{}");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        hold.countDown();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void startShowsTheStoredMembersBalanceCommissionAndPoints() throws Exception {
        launch();
        assertEquals("1500000", text(R.id.saldoText));
        assertEquals("25000", text(R.id.komText));
        assertEquals("120", text(R.id.poinText));
    }

    @Test
    public void flashNewsFillsItsPlaceholdersAndLeavesUnknownOnes() throws Exception {
        // Placeholders are words in square brackets; the five known ones are filled from the
        // member record, and "[lain]" is left as typed.
        storeMemberField("flashnews='[nama] ([idmember]) [saldo]/[komisi]/[poin] [lain]'");
        launch();
        assertEquals("Budi Santoso (AG0001) 1500000/25000/120 [lain]", text(R.id.flashNewsText));
        // A TextView only runs its marquee scroll while selected, so the long news line needs this
        // flag to move.
        assertTrue(activity.findViewById(R.id.flashNewsText).isSelected());
    }

    @Test
    public void bannersSlideWrapFollowSwipesAndDotTapsAndPauseOnTouch() throws Exception {
        launch();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.SliderDots)).getChildCount());
        assertEquals(0, activeDot());
        // The timings assume a step about every 4 s: after 4.1 s the slider is on index 1, and 8.1
        // s later it has passed index 2 and wrapped to 0.
        advance(4100);
        assertEquals(1, pager.getCurrentItem());
        advance(8100);
        assertEquals("wraps after the last banner", 0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("dots follow a swipe", 2, activeDot());
        ((LinearLayout) activity.findViewById(R.id.SliderDots)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activeDot());

        advance(3500);
        // Only ACTION_DOWN is sent, 3.5 s after the dot tap. Without a pause the slide would move
        // about half a second later, yet it is still on 1 after another second and only reaches 2
        // after 4 s more.
        pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        advance(1000);
        assertEquals("a touch pauses the slides", 1, pager.getCurrentItem());
        advance(4000);
        assertEquals("they go on 3 s later", 2, pager.getCurrentItem());
    }

    @Test
    public void aMenuBannerOpensItsMenuAndAnotherOpensItsLink() throws Exception {
        launch();
        pager.getChildAt(0).performClick();
        // Lets the click's posted work run so that the menu screen's intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent menu = nextStarted();
        assertEquals(TiketDepositActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Tambah Saldo", menu.getStringExtra("title"));

        pager.getChildAt(1).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://store.example/promo", link.getDataString());
    }

    @Test
    public void anOutdatedClientGetsTheUpdateNoticeWhoseButtonOpensTheStore() throws Exception {
        // Version the backend reports; with this value the update notice appears instead of the
        // banners.
        startBackend("10.17.0");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pembaruan tersedia", title(dialog));
        assertEquals("Perbarui", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quasarix.otoreport", nextStarted().getDataString());
        // No banner adapter is set once the update notice is shown.
        assertEquals(null, pager.getAdapter());
    }

    @Test
    public void anUnknownMemberGetsTheLogoutNotice() throws Exception {
        // A member id the backend does not know, so the reply ends the session.
        storeMemberField("idmem='AG9999'");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sesi berakhir", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The logout flag in the restarted MainActivity intent marks the member as signed out.
        assertTrue(main.getBooleanExtra("logout", false));
    }

    @Test
    public void productTilesOpenTheirScreensWithTheFourteenExtras() throws Exception {
        launch();
        // The product tiles are the children of the GridLayout that holds klikHelp. Each must open
        // one of three screens with exactly 14 extras and modejadwal "0", while the schedule
        // screen's tiles send "1".
        GridLayout tiles = (GridLayout) activity.findViewById(R.id.klikHelp).getParent();
        List<String> screens = Arrays.asList(IsiPulsaActivity.class.getName(), PilihProdukActivity.class.getName(), PilihKategoriActivity.class.getName());
        for (int i = 0; i < tiles.getChildCount(); i++) {
            tiles.getChildAt(i).performClick();
            Intent product = nextStarted();
            assertTrue(screens.contains(product.getComponent().getClassName()));
            assertEquals(14, product.getExtras().size());
            assertEquals("0", product.getStringExtra("modejadwal"));
        }
        activity.findViewById(R.id.klikTiketDeposit).performClick();
        Intent topup = nextStarted();
        assertEquals(PilihProdukActivity.class.getName(), topup.getComponent().getClassName());
        assertEquals("TOPALFA", topup.getStringExtra("jenis"));
    }

    @Test
    public void tilesAreHiddenPerLevelOnResumeAndAfterABalanceChange() throws Exception {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.klikTiketDeposit).getVisibility());
        storeMemberField("level='3'");
        // Flagging a balance change through the shared ProgressViewModel makes the screen check
        // the tiles again without a resume. Level 3 hides the deposit tile but keeps the bank
        // tile, level 4 hides the bank tile, and level 1 shows the deposit tile again.
        new ViewModelProvider(activity).get(ProgressViewModel.class).setBalanceChanged(true);
        assertEquals(View.GONE, activity.findViewById(R.id.klikTiketDeposit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.klikNameBank).getVisibility());
        storeMemberField("level='4'");
        // The other way the tiles are checked again is a pause and resume.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.klikNameBank).getVisibility());
        storeMemberField("level='1'");
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.klikTiketDeposit).getVisibility());
    }

    @Test
    public void shortcutsOpenTukarKomisiTopupDepositAndTukarPoin() throws Exception {
        launch();
        int[] shortcuts = {R.id.klikTukarKomisi, R.id.klikTopupDeposit, R.id.klikTukarPoin};
        Class<?>[] screens = {TukarKomisiActivity.class, TiketDepositActivity.class, TukarPoinActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            activity.findViewById(shortcuts[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void comingBackFromTheScheduleScreenShowsTheBalanceTheBackendSent() throws Exception {
        // The stored balance is set to 1 so that the 1500000 shown after the return can only have
        // come from the schedule screen's backend reply.
        storeMemberField("saldo='1'");
        launch();
        assertEquals("1", text(R.id.saldoText));
        shadowOf(activity).clickMenuItem(R.id.action_jadwal);
        JadwalTrxActivity schedules = Robolectric.buildActivity(JadwalTrxActivity.class, nextStarted()).setup().get();
        // A non-empty header means the schedule list reply has arrived and been handled.
        waitFor(() -> !((TextView) schedules.findViewById(R.id.horsl2)).getText().toString().isEmpty());
        // Back from a schedule screen opened from home starts MainActivity, as the next assertion
        // checks.
        schedules.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        controller.pause().resume();
        assertEquals("1500000", text(R.id.saldoText));
    }

    @Test
    public void theMenuItemOpensTheScheduleScreenWithBackMain() throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_jadwal);
        Intent schedule = nextStarted();
        assertEquals(JadwalTrxActivity.class.getName(), schedule.getComponent().getClassName());
        // The "back" extra tells the schedule screen to return to the home screen.
        assertEquals("main", schedule.getStringExtra("back"));
    }
}
