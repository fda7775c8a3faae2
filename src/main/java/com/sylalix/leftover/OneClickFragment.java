/*
 * Shows the user's saved one-click items as coloured tags and lets them record, edit or delete an
 * item by tap or long press. Items are loaded through HelperFunctions under the "One Click List"
 * key, and refresh_list rebuilds every tag from that list. A tap writes a dated record through
 * ClientDatabaseHelper, refreshes the home widget and asks MainActivity to animate from the tag's
 * on-screen bounds. A long press opens EditPopup, which leads to DeleteTagPopup or to
 * ViewOneClickItemActivity. The add icon opens AddActivity, unless a capped user must see
 * UpgradePopup first.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OneClickFragment extends Fragment {

    protected TagLayout tagLayout;

    TextView note;
    /**
     * The preference key used by every load and save of the one-click list in this class.
     */
    protected String oneclick_list_key = "One Click List";
    /**
     * The item count at which the add button starts checking whether the upgrade popup is needed.
     */
    private int max_item = 3;
    public HelperFunctions helperFunctions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_click, container, false);

        tagLayout = (TagLayout) view.findViewById(R.id.tagLayout);
        helperFunctions = new HelperFunctions();
        ImageView add = (ImageView)view.findViewById(R.id.iv_add);
        note = (TextView) view.findViewById(R.id.note);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check How many number of items
                ArrayList<MyOneClickItem> items = helperFunctions.getItemArrayList(oneclick_list_key, getActivity());
                // With max_item at 3, a user with two items goes straight to AddActivity, and a
                // user with three or more goes through the checks below.
                if (items.size() >= max_item) {
                    // Whether is new user
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                    String newUser = prefs.getString("New user", "false");
                    boolean newUserBool = newUser.equals("true");
                    String upgradeString = prefs.getString("Upgrade", "false");
                    boolean upgradeBool = upgradeString.equals("true");
                    // Only a new user who has not upgraded is stopped. For example, "New user"
                    // "true" with "Upgrade" "false" shows the popup, while "Upgrade" "true" or a
                    // missing "New user" opens AddActivity.
                    if (newUserBool && !upgradeBool) {
                        View root = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                        UpgradePopup(root, getActivity());
                    } else {
                        Intent intent = new Intent(getContext(), AddActivity.class);
                        intent.putExtra("Fragment", "OneClickFragment");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getContext(), AddActivity.class);
                    intent.putExtra("Fragment", "OneClickFragment");
                    startActivity(intent);
                }
            }
        });

        refresh_list();

        return view;
    }

    public void refresh_list() {
        // Existing tags are removed first, so calling this again does not duplicate them.
        tagLayout.removeAllViews();

        // There are ten tints and tag i uses colors[i % 10]. For example, the eleventh tag (i =
        // 10) reuses the first colour.
        ColorStateList[] colors = new ColorStateList[] {
                ColorStateList.valueOf(getResources().getColor(R.color.turquoise2)),
                ColorStateList.valueOf(getResources().getColor(R.color.purple)),
                ColorStateList.valueOf(getResources().getColor(R.color.yellow)),
                ColorStateList.valueOf(getResources().getColor(R.color.orange2)),
                ColorStateList.valueOf(getResources().getColor(R.color.blue)),
                ColorStateList.valueOf(getResources().getColor(R.color.pink)),
                ColorStateList.valueOf(getResources().getColor(R.color.green)),
                ColorStateList.valueOf(getResources().getColor(R.color.yellow2)),
                ColorStateList.valueOf(getResources().getColor(R.color.blue2)),
                ColorStateList.valueOf(getResources().getColor(R.color.purple2))
        };
        LayoutInflater layoutInflater = getLayoutInflater();

        ArrayList<MyOneClickItem> items = helperFunctions.getItemArrayList(oneclick_list_key, getActivity());
        // Names come from a separate call and are matched with items by index, so both lists must
        // be in the same order.
        ArrayList<String> tagNames = helperFunctions.getNameList(oneclick_list_key, getActivity());

        if (items.size() == 0) {
            note.setText("You don't have any one click items. Try create one!");
        } else {
            note.setText("Long press the item to edit/delete");
        }

        // Add tags to display
        for(int i = 0; i < tagNames.size(); i++){
            final MyOneClickItem curr_item = items.get(i);

            // For example, name "Milk" with mPrice "12.6" gives Math.round(12.6) = 13, shown as "
            // Milk (13)     " with spaces padding the tag. If mPrice does not parse as a number,
            // Double.valueOf throws NumberFormatException.
            String name = "     " + tagNames.get(i) + " (" + String.valueOf((int)Math.round(Double.valueOf(curr_item.mPrice))) + ")     ";

            View tagView = layoutInflater.inflate(R.layout.single_tag, null, false);
            final TextView textView = tagView.findViewById(R.id.tagTextView);
            textView.setBackgroundTintList(colors[i % 10]);
            textView.setText(name);

            // Dims the tag to 85% opacity while it is pressed. Returning false lets the click and
            // long-click listeners still receive the touch.
            tagView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        v.setAlpha(.85f);
                    }
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        v.setAlpha(1f);
                    }
                    return false;
                }
            });

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add one click item
                    // Disable the whole tagLayout
                    int childCount = tagLayout.getChildCount();
                    for (int cid = 0; cid < childCount; cid++) {
                        final View tagView_temporary = tagLayout.getChildAt(cid);
                        tagView_temporary.setEnabled(false); // Disable click.

                        // Re-enable after float window disappear
                        // will need to be the same amount of time as the showing time of
                        //    the float window.
                        tagView_temporary.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tagView_temporary.setEnabled(true); // Enable click after some seconds.
                            }
                        }, 5000);
                    }

                    Date c = Calendar.getInstance().getTime();
                    // Records are dated in yyyy-MM-dd form with Locale.US, the same day format the
                    // notification job compares.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String formattedDate = df.format(c);
                    // The record copies category, location, widget, name, tag and price from the
                    // tapped item. The two literal arguments are the same for every one-click
                    // entry.
                    ClientDatabaseHelper.GetInstance().insertData(
                            curr_item.mCategory,
                            formattedDate,
                            curr_item.mLocation,
                            curr_item.mWidget,
                            curr_item.mName,
                            curr_item.mTag,
                            "",
                            "0",
                            curr_item.mPrice
                    );

                    // update home widget
                    updateWidget1();

                    // The tag's screen position, pixel size and tint are passed to MainActivity so
                    // the animation starts from this tag. getActivity() must be a MainActivity, or
                    // the cast throws ClassCastException.
                    int[] location = new int[2];
                    textView.getLocationOnScreen(location);
                    int width = textView.getWidth();
                    int height = textView.getHeight(); // In pixel
                    int color = textView.getBackgroundTintList().getDefaultColor();
                    ((MainActivity)getActivity()).playOneClickAddAnimation(location[0],
                            location[1], width, height, color);
                }
            });
            tagView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The item's name is all the later popups use to find it again.
                    EditPopup(view, getActivity(), curr_item.mName, tagView);
                    return true;
                }
            });
            tagLayout.addView(tagView);
        }
        tagLayout.invalidate();
    }

    /**
     * Opens a full-screen menu for one item and darkens the status bar to the shadow colour while
     * it is open. Each of its three buttons sets the bar back to white before leaving. Delete
     * leads to the confirmation popup, View/Edit leads to the item screen, and cancel just closes
     * the menu.
     */
    public void EditPopup(final View parentview, final Activity activity, final String item_name, View tagView) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View delete_view = inflater.inflate(R.layout.edit_popup_v2, null);

        final PopupWindow popupWindow = new PopupWindow(
                delete_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        final Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));

        TextView delete = (TextView) delete_view.findViewById(R.id.tv_delete);
        final TextView rename = (TextView) delete_view.findViewById(R.id.tv_rename);
        TextView view_item = (TextView) delete_view.findViewById(R.id.tv_tag);
        TextView cancel = (TextView) delete_view.findViewById(R.id.tv_cancel);

        view_item.setText(item_name);
        view_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The view named rename is relabelled here, and its handler opens the view/edit screen.
        rename.setText("View/Edit");

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                // The confirmation is shown before this menu is dismissed, so it reuses the same
                // parent view's window token.
                DeleteTagPopup(parentview, activity, item_name, tagView);
                popupWindow.dismiss();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                popupWindow.dismiss();
                // The popup passed along here has already been dismissed.
                RenameTagPopup(parentview, activity, item_name, popupWindow);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the named item unless a home-widget slot still refers to
     * it by name.
     */
    public void DeleteTagPopup(final View parentview, final Activity activity, final String delete_item, View tagView) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.delete_confirm_popup, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);

        TextView tv_delete = (TextView) popupView.findViewById(R.id.tv_save);
        TextView cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_new_category = (TextView) popupView.findViewById(R.id.tv_new_category);
        tv_new_category.setText("Delete item " + delete_item + "?");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if widget item use it.
                ArrayList<MyWidgetItem> items = helperFunctions.getWidgetItems(getContext());
                // If no widget data is saved, four blank slots are saved and read back, so the
                // loop below always gets a non-null list.
                if (items == null) { // Init widget item if its empty.
                    ArrayList<MyWidgetItem> init_items = new ArrayList<>();
                    for (int i = 0; i < 4; i++) { init_items.add(new MyWidgetItem("","")); }
                    helperFunctions.saveWidgetItems(init_items, getContext());
                    items = helperFunctions.getWidgetItems(getContext());
                }
                boolean itemAlreadyUsed = false;
                for (int i = 0; i < items.size(); i++) {
                    // Matching is by name only: each widget slot's mNames is compared with the
                    // item name.
                    if (items.get(i).mNames.equals(delete_item)) {
                        itemAlreadyUsed = true;
                        break;
                    }
                }
                if (itemAlreadyUsed) {
                    // If the widget item are already setup, ask user to remove first.
                    helperFunctions.showToast(getActivity(), "This item is currently being used in your home widget.\n" +
                            "Please remove it from home widget first.", 4000);
                } else {
                    ArrayList<MyOneClickItem> items2 = helperFunctions.getItemArrayList(oneclick_list_key, getActivity());
                    for (int i = 0; i < items2.size(); i++) {
                        if (items2.get(i).mName.equals(delete_item)) {
                            // break stops at the first match, so later items with the same name
                            // are kept.
                            items2.remove(i);
                            break;
                        }
                    }
                    helperFunctions.saveItemArrayList(items2, oneclick_list_key, getActivity());

                    // Tells the adapter of MainActivity's static pager that the data changed, so
                    // its pages can redraw from the saved list.
                    MainActivity.viewPager.getAdapter().notifyDataSetChanged();
                }
                // The confirmation closes in both branches, after either the toast or the save.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Finds the item's list index by name and opens ViewOneClickItemActivity with that index as
     * the "ID" extra. If no name matches, index 0 is sent.
     */
    public void RenameTagPopup(final View parentview, final Activity activity, String item_name, PopupWindow popupWindow) {
        // Search tag id by name
        ArrayList<MyOneClickItem> items = helperFunctions.getItemArrayList(oneclick_list_key, getActivity());
        int tagID = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mName.equals(item_name))
            {
                tagID = i;
                break;
            }
        }

        Intent intent = new Intent(getContext(), ViewOneClickItemActivity.class);
        intent.putExtra("ID", tagID);
        startActivity(intent);
    }

    /**
     * Collects the IDs of every placed AppWidget instance and calls AppWidget.onUpdate on them
     * directly. This lets the widget show the new record right away.
     */
    public void updateWidget1() {
        Application app = getActivity().getApplication();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(app, AppWidget.class));
        new AppWidget().onUpdate(getActivity(), appWidgetManager, appWidgetIds);
    }

    /**
     * Shows a full-screen upgrade prompt with a darkened status bar. Both buttons set the bar back
     * to white, and upgrade also opens UpgradeActivity.
     */
    public void UpgradePopup(final View parentview, final Activity activity) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.upgrade_popup_oneclick, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);

        final Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));

        TextView upgrade = (TextView) popupView.findViewById(R.id.upgrade);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                popupWindow.dismiss();
            }
        });

        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                activity.startActivity(new Intent(activity, UpgradeActivity.class));
                popupWindow.dismiss();
            }
        });
    }
}
