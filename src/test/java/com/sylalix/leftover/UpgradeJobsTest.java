/*
 * One Robolectric test opens the upgrade screen from Settings twice. As an unpaid user it expects
 * the plan buttons and the restore link shown, the crown and congratulations hidden, and a restore
 * that ends in a timeout toast. After "Upgrade" is set to "true" in the default preferences, a
 * newly opened screen must show the reverse. open() taps the settings icon and its upgrade row,
 * then follows the activity that starts.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The upgrade screen, opened from Settings, with the billing service that answers "unavailable" here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class UpgradeJobsTest {

    /**
     * The four views that are shown exactly when the user is unpaid; both halves of the test loop
     * over them.
     */
    private static final int[] PLANS_AND_RESTORE = {R.id.button_lifetime, R.id.button_year, R.id.button_month, R.id.tv_retrieve};

    @Test
    public void unpaidUserGetsPlansAndRestoreTimesOutPaidUserGetsTheCrown() throws Exception {
        MainActivity main = TestUi.openMain();
        UpgradeActivity upgrade = open(main);
        for (int id : PLANS_AND_RESTORE) {
            assertEquals(View.VISIBLE, upgrade.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, upgrade.findViewById(R.id.crown).getVisibility());
        assertEquals(View.INVISIBLE, upgrade.findViewById(R.id.congrats).getVisibility());

        // restore: a progress dialog until the 20 s timeout, then the toast; the user stays unpaid
        upgrade.findViewById(R.id.tv_retrieve).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Idling 21 s, one second past the 20 s timeout, lets the timeout run and close the
        // dialog.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertEquals("Timeout", ShadowToast.getTextOfLatestToast());
        assertFalse(new HelperFunctions().isPro(upgrade));

        // the paid state (set here, as a verified purchase would)
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("Upgrade", "true").commit();
        // Opened again so that the screen is built with the paid preference.
        upgrade = open(main);
        for (int id : PLANS_AND_RESTORE) {
            assertEquals(View.INVISIBLE, upgrade.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.crown).getVisibility());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.congrats).getVisibility());
    }

    private static UpgradeActivity open(MainActivity main) {
        main.findViewById(R.id.iv_setting).performClick();
        main.findViewById(R.id.tv_upgrade).performClick();
        return Host.follow(main, UpgradeActivity.class);
    }
}
