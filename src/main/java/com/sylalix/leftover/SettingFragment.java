/*
 * Builds the settings screen. Each entry gets a click listener that starts another activity by
 * explicit intent, and one entry opens another app's store listing instead. All wiring happens in
 * onCreateView, and the views kept in fields are touched only there.
 */
package com.sylalix.leftover;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SettingFragment extends Fragment {
    /**
     * These fields hold the clickable entries found in onCreateView; each is used only there, to
     * attach its listener.
     */
    private TextView tv_clear, tv_feedback, tv_upgrade, tv_goal, tv_edit_profile, tv_notification, tv_change_currency, tv_faq, tv_export;

    private LinearLayout pro_setting_layout;
    private FrameLayout fl_adplaceholder;

    /**
     * Inflates without attaching to container, since the fragment manager adds the returned view
     * itself; every listener below is set before the view is returned.
     */
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);


        // go to edit the category screen
        TextView tv_category = (TextView) view.findViewById(R.id.tv_edit_category);
        // Each entry below follows one pattern: find the view, then start one target activity on
        // click, using getActivity() as the intent's context.
        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditCategoryActivity.class));
            }
        });

        // go to edit profile screen
        tv_edit_profile = (TextView) view.findViewById(R.id.tv_edit_profile);
        // The profile, clear, feedback, upgrade, goal, currency and FAQ entries each open their
        // own activity and pass no extras.
        tv_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
            }
        });

        // go to clear screen
        tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ClearDataActivity.class));
            }
        });

        // go to feedback screen
        tv_feedback = (TextView) view.findViewById(R.id.tv_feedback);
        tv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
            }
        });

        // go to upgrade screen
        tv_upgrade = (TextView) view.findViewById(R.id.tv_upgrade);
        tv_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpgradeActivity.class));
            }
        });

        // go to edit goal activity
        tv_goal = (TextView) view.findViewById(R.id.tv_edit_goal);
        tv_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GoalActivity.class));
            }
        });

        // go to change currency activity
        tv_change_currency = (TextView) view.findViewById(R.id.tv_edit_currency);
        tv_change_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditCurrencyActivity.class));
            }
        });

        // go to FAQ activity
        tv_faq = (TextView) view.findViewById(R.id.tv_faq);
        tv_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FAQActivity.class));
            }
        });

        // go to pro setting screen
        pro_setting_layout = (LinearLayout) view.findViewById(R.id.pro_setting_layout);
        // The pro settings entry is a whole LinearLayout rather than a TextView, so a tap anywhere
        // on the row opens the screen.
        pro_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProSettingActivity.class));
            }
        });

        // go to export screen
        tv_export = (TextView) view.findViewById(R.id.tv_export);
        tv_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the CSV export screen, which asks for storage permissions as soon as it
                // opens.
                startActivity(new Intent(getActivity(), SQL2CSVActivity.class));
            }
        });

        // go to notification screen
        tv_notification = (TextView) view.findViewById(R.id.tv_notification);
        tv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NotificationActivity.class));
            }
        });

        //go to fresh thing
        LinearLayout fresh = (LinearLayout) view.findViewById(R.id.fresh);
        // A plain row found and wired without a field, like the category entry above.
        fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the listing in an installed store app; when no app
                // handles that scheme, startActivity throws ActivityNotFoundException and the web
                // address is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sylalix.freshthings")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.sylalix.freshthings")));
                }
            }
        });


        // Returned to the fragment manager, which attaches it to container.
        return view;
    }

}
