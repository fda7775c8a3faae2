package com.sylalix.leftover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collection;

/**
 * Android's part in starting the app, which Robolectric leaves to its host: the content provider
 * that the manifest declares, a network for the rates feed, the launcher intent, and starting the
 * activity that the app asks for.
 */
public class Host {

    public static void boot() throws IOException {
        // A new process on a device, but Robolectric keeps these libraries' statics from test to
        // test: the SDK would stay initialized with the first test's application (writes through
        // it would go to that one's preferences), and AppCompat would recreate every activity of
        // the earlier tests on a change of night mode.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "sdkInitialized", false);
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        RatesFeed.start();
    }

    /** The launcher's tap on the app icon. */
    public static SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sylalix.leftover");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Starts the next activity that {@code from} asked to start, after the main looper has run what is due. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + next + ", not " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
