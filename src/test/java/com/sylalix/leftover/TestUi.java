package com.sylalix.leftover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** What a user's hand does in the tests: popups and the calculator keys. */
public class TestUi {

    /** An app already set up: the launcher's tap, the splash's second, then MainActivity. */
    public static MainActivity openMain() throws Exception {
        Host.boot();
        return returningStart().get();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the field, then the keys ('C' clears) and OK on the calculator popup that it opens. */
    public static void type(View field, String keys) {
        field.performClick();
        View pad = popup().getContentView();
        int[] ids = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (char c : keys.toCharArray()) {
            int id = c == '.' ? R.id.tv_point : c == '+' ? R.id.add : c == '-' ? R.id.minus
                    : c == '*' ? R.id.tv_times : c == '/' ? R.id.tv_divide : c == 'C' ? R.id.tv_c : ids[c - '0'];
            pad.findViewById(id).performClick();
        }
        pad.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the settings icon, then a row of the Settings page, and starts the screen that row asks for. */
    public static <T extends Activity> T settingsRow(MainActivity main, int row, Class<T> type) {
        main.findViewById(R.id.iv_setting).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(row).performClick();
        return Host.follow(main, type);
    }

    /** Taps the home icon, the menu icon on the home page, then a row of that menu, and starts the screen it asks for. */
    public static <T extends Activity> T menuRow(MainActivity main, int row, Class<T> type) {
        main.findViewById(R.id.iv_home).performClick();
        main.findViewById(R.id.iv_menu).performClick();
        popup().getContentView().findViewById(row).performClick();
        return Host.follow(main, type);
    }

    /**
     * A returning user's start: the launcher, the splash's second, then MainActivity (its
     * controller, to pause and resume it as leaving and coming back to it does).
     */
    public static ActivityController<MainActivity> returningStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Setup", true).commit();
        SplashActivity splash = Host.launch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new AssertionError("the splash started " + next + ", not MainActivity");
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** How many closeable objects (database cursors and their windows among them) are open now. */
    public static int openResources() {
        return ((Set<?>) ReflectionHelpers.getStaticField(ShadowCloseGuard.class, "openCloseGuards")).size();
    }

    /** The names that a list of transaction rows shows, top to bottom, each row bound as on screen. */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name2)).getText().toString());
        }
        return names;
    }
}
