/*
 * Runs a single first-run journey under Robolectric with native graphics. The splash screen leads
 * to the setup pager, and each setup page is driven through its own widgets. The saved preferences
 * and lists are then checked, and each bottom icon of MainActivity is clicked in turn. page finds
 * the view of the pager's current fragment. screen settles the looper, writes the decor view as a
 * PNG and prints the visible texts gathered by collect.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: the launcher opens the app on a fresh install, the get-started text, the five setup
 * pages with input typed in, then MainActivity's four pages. Each screen goes to
 * target/screens/NAME.png, and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStartTest {

    private final HelperFunctions helper = new HelperFunctions();

    @Test
    public void freshInstallRunsThroughSetupIntoTheMainPages() throws Exception {
        Host.boot();
        SplashActivity splash = Host.launch();
        screen(splash, "01-splash");
        splash.findViewById(R.id.tv_get_start).performClick();
        InitialSetupActivity setup = Host.follow(splash, InitialSetupActivity.class);
        ViewPager pager = setup.findViewById(R.id.view_pager);
        View next = setup.findViewById(R.id.tv_next);

        // currency: the list in its popup
        page(pager).findViewById(R.id.tv_currency).performClick();
        // The looper is idled before the holder lookup because a RecyclerView returns no holder
        // for a row it has not yet laid out.
        RecyclerView currencies = TestUi.popup().getContentView().findViewById(R.id.recycler_currency_view);
        ShadowLooper.idleMainLooper();
        // Row 5 is the currency that the GBP preference check further down expects.
        currencies.findViewHolderForAdapterPosition(5).itemView.performClick();
        screen(setup, "02-setup-currency");
        next.performClick();
        ShadowLooper.idleMainLooper();

        // categories and tags: the first two suggestions of each
        for (String name : new String[] {"03-setup-categories", "04-setup-tags"}) {
            ViewGroup chips = page(pager).findViewById(R.id.tagLayout);
            // Two chips are clicked on each page. The three categories and two tags asserted below
            // follow from these clicks.
            chips.getChildAt(0).performClick();
            chips.getChildAt(1).performClick();
            screen(setup, name);
            next.performClick();
            // Idling lets the pager move on and create the next page's fragment, so the next
            // page(pager) call finds its view.
            ShadowLooper.idleMainLooper();
        }

        // goals: income and leftover through the calculator
        View goals = page(pager);
        TestUi.type(goals.findViewById(R.id.et_income), "3000");
        TestUi.type(goals.findViewById(R.id.et_leftover), "500");
        screen(setup, "05-setup-goals");
        next.performClick();
        ShadowLooper.idleMainLooper();

        // due day
        NumberPicker day = page(pager).findViewById(R.id.numberPicker);
        day.setValue(15);
        // NumberPicker.setValue does not call the value-change listener, so the listener is called
        // by hand with the same new value.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, 1, 15);
        screen(setup, "06-setup-due-day");
        next.performClick();

        assertEquals("GBP", PreferenceManager.getDefaultSharedPreferences(setup).getString("Currency", ""));
        assertEquals(3, helper.getArrayList("Category List", setup).size());
        assertEquals(2, helper.getArrayList("Tag List", setup).size());
        assertEquals("3000", helper.getArrayList("Goal List", setup).get(0));
        assertEquals("500", helper.getArrayList("Goal List", setup).get(1));
        assertEquals("15", helper.getArrayList("User Preference List", setup).get(0));
        // the cycle runs from yesterday to the first 15th after it
        LocalDate yesterday = LocalDate.now().minusDays(1);
        LocalDate due = yesterday.withDayOfMonth(15);
        // The due date is the first 15th after yesterday. If yesterday is the 20th, that month's
        // 15th is not after it, so the date moves to the 15th of the next month. If yesterday is
        // the 3rd, the date stays on the 15th of the same month. A yesterday that falls on the
        // 15th also moves one month on.
        if (!due.isAfter(yesterday)) {
            due = due.plusMonths(1);
        }
        assertEquals(Arrays.asList(yesterday.toString(), due.toString()), helper.getArrayList("Due Date List", setup));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(setup).getBoolean("Setup", false));

        MainActivity main = Host.follow(setup, MainActivity.class);
        int[] icons = {R.id.iv_home, R.id.iv_history, R.id.iv_analytics, R.id.iv_setting};
        String[] names = {"07-home", "08-history", "09-analytics", "10-setting"};
        ViewPager mainPager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < icons.length; i++) {
            main.findViewById(icons[i]).performClick();
            ShadowLooper.idleMainLooper();
            // The order of the icons array must match the pager's page order, since icon i is
            // expected to select item i.
            assertEquals(i, mainPager.getCurrentItem());
            screen(main, names[i]);
        }
    }

    private static View page(ViewPager pager) {
        // For the current position, instantiateItem returns the fragment the adapter already holds
        // rather than building a new one, so this is the view on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void screen(Activity activity, String name) throws Exception {
        // lets page scrolls and animations end
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        // The size is kept at 1 or more because createBitmap throws on a zero width or height,
        // which a root that has not been laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the images land under the working directory of the run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen " + name + "] " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A view whose global visible rect is empty lies wholly outside the window, such as a
        // pager page beside the current one, so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are skipped and the rest are trimmed, so the printed line holds only words
        // that show.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
