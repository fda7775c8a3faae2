package com.sylalix.leftover;

import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** What a user's hand does in the tests: popups and the calculator keys. */
public class TestUi {

    /** An app already set up: the launcher's tap, the splash's second, then MainActivity. */
    public static MainActivity openMain() throws IOException {
        Host.boot();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Setup", true).commit();
        SplashActivity splash = Host.launch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return Host.follow(splash, MainActivity.class);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the field, then the keys and OK on the calculator popup that it opens. */
    public static void type(View field, String keys) {
        field.performClick();
        View pad = popup().getContentView();
        int[] ids = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (char c : keys.toCharArray()) {
            int id = c == '.' ? R.id.tv_point : c == '+' ? R.id.add : c == '-' ? R.id.minus
                    : c == '*' ? R.id.tv_times : c == '/' ? R.id.tv_divide : ids[c - '0'];
            pad.findViewById(id).performClick();
        }
        pad.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
    }
}
