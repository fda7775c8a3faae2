/*
 * Drives MainActivity under Robolectric to check what its start puts on screen. On the fifth
 * opening a rating dialog appears, and a low rating with typed feedback hands off to an email
 * chooser. With no "Upgrade" preference, the full-screen ad is requested, which is seen through
 * the analytics log, and the ad slots on the pager pages and on the add screen end up empty.
 * Setting "Upgrade" to "true" stops the request and hides those slots. Preferences and the count
 * of openings carry over from one TestUi.openMain call to the next within a test, so the order of
 * the calls matters.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** What MainActivity's start puts in front of the user: the rating prompt and ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PromptJobsTest {

    @Test
    public void ratingPromptShowsAtTheFifthStartAndALowRatingLeadsToTheEmailChooser() throws Exception {
        // Openings one to four must leave no dialog behind, and each check reads the latest
        // dialog, so a prompt shown too early fails here.
        for (int start = 1; start < 5; start++) {
            TestUi.openMain();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fifth opening must show the prompt, and the cast fails if the latest dialog is of
        // some other type.
        MainActivity main = TestUi.openMain();
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());

        // A rating of 2 counts as low here: the next assertion expects the dialog's feedback field
        // to be shown, which is the route to the email chooser.
        rating.getRatingBarView().setRating(2);
        EditText feedback = rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        assertTrue(feedback.isShown());
        feedback.setText("Too many taps");
        // Submitting closes the dialog and starts one activity, whose intent is read below from
        // the shadow's queue of started intents.
        rating.getFormSumbitTextView().performClick();
        assertFalse(rating.isShowing());

        // The email is wrapped in a chooser, and the send intent itself sits in EXTRA_INTENT with
        // the address, the subject and the typed text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Too many taps", email.getStringExtra(Intent.EXTRA_TEXT));
        // The mailto: selector narrows the chooser to email apps while the outer intent stays
        // ACTION_SEND.
        assertEquals("mailto:", email.getSelector().getData().toString());
    }

    @Test
    public void unpaidScreensRunTheirAdCodeAndShowNoAdPaidUserRequestsNone() throws Exception {
        MainActivity main = TestUi.openMain();
        assertTrue(adPopupRequested());
        // The request is made, yet no popup appears and no "Last Ad" time is stored.
        assertNull(TestUi.popup());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertFalse(prefs.contains("Last Ad"));
        // Each template keeps its visibility but gets no children or background: page 1's slot
        // stays visible and the two chart slots on page 2 stay invisible.
        assertEmptyAdSlot(View.VISIBLE, page(main, 1).findViewById(R.id.my_template_add));
        assertEmptyAdSlot(View.INVISIBLE, page(main, 2).findViewById(R.id.my_template_pie));
        assertEmptyAdSlot(View.INVISIBLE, page(main, 2).findViewById(R.id.my_template_bar));
        main.findViewById(R.id.iv_add).performClick();
        assertEmptyAdSlot(View.VISIBLE, Host.follow(main, AddActivity.class).findViewById(R.id.my_template_add));

        // commit writes synchronously, so the preference is in place before the next start reads
        // it.
        prefs.edit().putString("Upgrade", "true").commit();
        // Clears the log so that the analytics check below sees only the second start's events.
        ShadowLog.clear();
        main = TestUi.openMain();
        assertFalse(adPopupRequested());
        // For a paid user the slots are GONE rather than left empty, on the pager page and on the
        // add screen alike.
        assertEmptyAdSlot(View.GONE, page(main, 1).findViewById(R.id.my_template_add));
        main.findViewById(R.id.iv_add).performClick();
        assertEmptyAdSlot(View.GONE, Host.follow(main, AddActivity.class).findViewById(R.id.my_template_add));
    }

    /** The full-screen ad's request is logged to analytics as "ad_popup" just before the load. */
    private static boolean adPopupRequested() {
        // Looks only at the "FirebaseAnalytics" tag; a match on the event-name prefix is enough,
        // and whatever follows it is ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("Logging event: ad_popup")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A slot counts as empty when it has the given visibility, no child views and no background;
     * the cast assumes the template is a ViewGroup.
     */
    private static void assertEmptyAdSlot(int visibility, View template) {
        assertEquals(visibility, template.getVisibility());
        assertEquals(0, ((ViewGroup) template).getChildCount());
        assertNull(template.getBackground());
    }

    /**
     * Asks the pager's adapter for the fragment at a position and returns its view: position 1
     * holds the add slot and position 2 the chart slots.
     */
    private static View page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
