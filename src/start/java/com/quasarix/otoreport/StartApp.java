/*
 * Drives one full start of the app under Robolectric. It starts BackendStandIn on a free port,
 * points setting.apiUrl at it, signs the member in and builds MainActivity through its start-up.
 * It then waits for the banner pager to get its adapter, taken as the sign that the home screen's
 * replies have arrived. Finally it walks the home view tree to sort the tiles by visibility,
 * prints the figures, and stops the backend whether or not the run succeeded.
 */
package com.quasarix.otoreport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.otoreport.library.setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/**
 * The start: runs the app in its host here, Robolectric. Starts the backend stand-in, stores the
 * member a sign-in would have left (-Dmember=, AG0001 by default) and the push registration id,
 * launches MainActivity and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; "0.0.0" is passed as the minimum version.
        BackendStandIn backend = BackendStandIn.start(0, "0.0.0");
        try {
            // Set before the activity starts, so every request the home screen sends goes to this
            // backend.
            setting.apiUrl = backend.url();
            backend.signIn(ApplicationProvider.getApplicationContext(), System.getProperty("member", "AG0001"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager banners = activity.findViewById(R.id.bannerSlider);
            // Polls up to 500 times, 10 ms apart (about 5 s), running queued main-thread work each
            // round so background results are delivered. On a timeout the adapter stays null and
            // the banner count prints as 0.
            for (int i = 0; i < 500 && banners.getAdapter() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> visible = new ArrayList<>();
            List<String> hidden = new ArrayList<>();
            collectTiles(activity.findViewById(R.id.home_container), visible, hidden);
            System.out.println("== Home screen (backend stand-in at " + backend.url() + ")");
            System.out.println("Saldo:       " + text(activity, R.id.saldoText));
            System.out.println("Komisi:      " + text(activity, R.id.komText));
            System.out.println("Poin:        " + text(activity, R.id.poinText));
            System.out.println("Flash news:  " + text(activity, R.id.flashNewsText));
            System.out.println("Banners:     " + (banners.getAdapter() == null ? 0 : banners.getAdapter().getCount())
                    + " (dots: " + ((LinearLayout) activity.findViewById(R.id.SliderDots)).getChildCount() + ")");
            System.out.println("Tiles shown: " + visible);
            System.out.println("Tiles hidden for this level: " + hidden);
        } finally {
            backend.stop();
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void collectTiles(View view, List<String> visible, List<String> hidden) {
        // A tile is any view whose id's entry name starts with "klik"; views without an id are
        // skipped first, because NO_ID has no entry name to look up.
        if (view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).startsWith("klik")) {
            (view.getVisibility() == View.VISIBLE ? visible : hidden).add(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), visible, hidden);
            }
        }
    }
}
