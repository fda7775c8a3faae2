/*
 * Shows the stored tag list as coloured chips and lets the user add, rename and delete tags
 * through full-screen popups. Tags are kept as a JSON string array in the default
 * SharedPreferences under "Tag List", read and written by getArrayList and saveArrayList. A long
 * press opens EditPopup, which leads to DeleteTagPopup or RenameTagPopup. Those two also update
 * ClientDatabaseHelper and the one-click items stored under "One Click List". After every add,
 * rename or delete, MainActivity.viewPager's adapter is notified. refresh_list rebuilds the chips
 * from storage and runs when the view is created.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EditTagFragment extends Fragment {
    /**
     * Container that refresh_list fills with one inflated chip per stored tag.
     */
    public TagLayout tagLayout;
    public String tag_list_key = "Tag List";
    /**
     * Preference key of the one-click items, whose mTag is rewritten on rename and cleared on
     * delete.
     */
    private String oneclick_list_key = "One Click List";
    public String error_empty_cate = "Tag can't be empty.";
    public String error_already_exist = "Tag already exist.";
    /**
     * Root view kept for refresh_list to invalidate after rebuilding the chips.
     */
    protected View mView;
    public HelperFunctions helperFunctions = new HelperFunctions();
    TextView note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_tag, container, false);

        mView = view;
        tagLayout = (TagLayout) view.findViewById(R.id.tagLayout);
        note = (TextView) view.findViewById(R.id.note);
        ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddTagPopup(view, getActivity());
            }
        });

        // Needs the tag list to be stored already; refresh_list calls size() on it, and
        // getArrayList returns null for a missing key.
        refresh_list();
        return view;
    }

    /**
     * Opens the create-tag popup over parentview and darkens the status bar until the popup
     * closes. On save, a non-empty name not already in the stored list is appended and persisted,
     * and the popup closes. Otherwise an error popup opens on top and this popup stays open for
     * another try.
     */
    public void AddTagPopup(View parentview, Activity activity) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.add_category_popup, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        // Full-screen and focusable, so it takes key input for the text field.
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // show the popup window
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        // change status bar color
        Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));
        // The back key closes the popup too, so the status bar is also reset whenever it closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window.setStatusBarColor(activity.getResources().getColor(R.color.white));
            }
        });
        // objects from the Pop
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) popupView.findViewById(R.id.tv_save);
        TextView tv_new_category = (TextView) popupView.findViewById(R.id.tv_new_category);
        tv_new_category.setText("Create A New Tag");
        //dismiss the popup window when touched
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });

        EditText et_category = (EditText) popupView.findViewById(R.id.et_category);
        //add this category to the sharepref
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_category.getWindowToken(), 0);
                // Compared with equals through indexOf, so matching is exact and case-sensitive:
                // "Food" and "food" are two different tags.
                String input = et_category.getText().toString();
                // The list is reread on each tap so that a tag saved by another popup in the
                // meantime counts as a duplicate.
                ArrayList<String> tag_list = getArrayList(tag_list_key, getActivity());

                if (!input.equals("") && tag_list.indexOf(input) == -1) {
                    tag_list.add(input);
                    // A new tag goes to the end, so it takes the colour for the next index in
                    // refresh_list.
                    saveArrayList(tag_list, tag_list_key, activity);
                    MainActivity.viewPager.getAdapter().notifyDataSetChanged();

                    popupWindow.dismiss();
                    window.setStatusBarColor(activity.getResources().getColor(R.color.white));
                }
                else {
                    // The two checks are separate ifs, so each failing condition opens its own
                    // error popup.
                    if (input.equals(""))
                        ErrorPopup(parentview, activity, error_empty_cate);

                    if (tag_list.indexOf(input) != -1)
                        ErrorPopup(parentview, activity, error_already_exist);
                }
            }
        });


    }

    /**
     * Rename popup opened from EditPopup, with old_window being that menu. Cancel and save both
     * close this popup and the menu. A valid name replaces old_tag at the same index, so the chip
     * keeps its position and colour.
     */
    public void RenameTagPopup(View parentview, Activity activity, String old_tag, PopupWindow old_window) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.add_category_popup, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // show the popup window
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        // change status bar color
        Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));
        // The back key closes the popup too, so the status bar is also reset whenever it closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window.setStatusBarColor(activity.getResources().getColor(R.color.white));
            }
        });
        // objects from the Pop
        ConstraintLayout constraintLayout = (ConstraintLayout) popupView.findViewById(R.id.background_layout);
        // The background is made transparent, so only the form is drawn over the still-open menu.
        constraintLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) popupView.findViewById(R.id.tv_save);
        TextView tv_new_category = (TextView) popupView.findViewById(R.id.tv_new_category);
        tv_new_category.setText("Rename This Tag: " );
        //dismiss the popup window when touched
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                old_window.dismiss();
                // dismiss() already runs the listener that resets the status bar; this call sets
                // the same colour again.
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });

        EditText et_category = (EditText) popupView.findViewById(R.id.et_category);
        //add this category to the sharepref
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_category.getWindowToken(), 0);
                String input = et_category.getText().toString();
                ArrayList<String> tag_list = getArrayList(tag_list_key, getActivity());

                if (!input.equals("") && tag_list.indexOf(input) == -1) {
                    // old_tag must still be in the stored list, because an index of -1 makes set
                    // throw IndexOutOfBoundsException.
                    int index = tag_list.indexOf(old_tag);
                    tag_list.set(index, input);
                    saveArrayList(tag_list, tag_list_key, activity);

                    // The database and the one-click items are updated after the list is saved, so
                    // all three hold the new name before the pager is notified.
                    ClientDatabaseHelper.GetInstance().updateTag(old_tag, input);
                    ArrayList<MyOneClickItem> oneClickList = helperFunctions.getItemArrayList(oneclick_list_key, getActivity());
                    for (int i = 0; i < oneClickList.size(); i++) {
                        // Only items whose tag equals old_tag exactly are renamed; mTag must not
                        // be null here.
                        if (oneClickList.get(i).mTag.equals(old_tag))
                            oneClickList.get(i).mTag = input;
                    }
                    helperFunctions.saveItemArrayList(oneClickList, oneclick_list_key, getActivity());

                    MainActivity.viewPager.getAdapter().notifyDataSetChanged();

                }
                else {
                    if (input.equals(""))
                        ErrorPopup(parentview, activity, error_empty_cate);

                    if (tag_list.indexOf(input) != -1)
                        ErrorPopup(parentview, activity, error_already_exist);
                }
                // Runs on both branches, so after an invalid name the rename popup and menu close
                // and only the error popup stays on screen.
                old_window.dismiss();
                popupWindow.dismiss();
                window.setStatusBarColor(activity.getResources().getColor(R.color.white));
            }
        });


    }



    /**
     * Confirmation popup for deleting delete_tag; it leaves the status bar unchanged and uses the
     * popupWindow animation style.
     */
    public void DeleteTagPopup(View parentview, Activity activity, String delete_tag, View deletedView) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.delete_confirm_popup, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
        // show the popup window
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        // objects from the Pop
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) popupView.findViewById(R.id.tv_save);
        TextView tv_new_category = (TextView) popupView.findViewById(R.id.tv_new_category);
        tv_new_category.setText("Delete Tag " +delete_tag+  "?");

        //dismiss the popup window when touched
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //delete the category and its content
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> tag_list = getArrayList(tag_list_key, getActivity());
                // remove(Object) drops only the first equal entry; if the tag is missing, the list
                // is saved unchanged.
                tag_list.remove(delete_tag);
                ClientDatabaseHelper.GetInstance().deleteTag(delete_tag);
                saveArrayList(tag_list, tag_list_key, getActivity());

                ArrayList<MyOneClickItem> oneClickList = helperFunctions.getItemArrayList(oneclick_list_key, getActivity());
                for (int i = 0; i < oneClickList.size(); i++) {
                    if (oneClickList.get(i).mTag.equals(delete_tag))
                        oneClickList.get(i).mTag = "";
                }
                helperFunctions.saveItemArrayList(oneClickList, oneclick_list_key, getActivity());

                MainActivity.viewPager.getAdapter().notifyDataSetChanged();

                popupWindow.dismiss();

            }
        });
        return;
    }

    /**
     * Menu shown on long press; refresh_list passes the same tag string as both delete_tag
     * and tag. Delete closes this menu right away, while rename leaves it open and hands it to the
     * rename popup to close.
     */
    public void EditPopup(View parentview, Activity activity, String delete_tag, View deletedView, String tag) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.edit_popup_v2, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // show the popup window
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);

        // change status bar color
        Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));
        // The back key closes the popup too, so the status bar is also reset whenever it closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window.setStatusBarColor(activity.getResources().getColor(R.color.white));
            }
        });

        // objects from the Pop
        TextView tv_delete = (TextView) popupView.findViewById(R.id.tv_delete);
        TextView tv_rename = (TextView) popupView.findViewById(R.id.tv_rename);
        TextView tv_tag = (TextView) popupView.findViewById(R.id.tv_tag);
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        tv_tag.setText(tag);
        //shows the tag name

        tv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}});



        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed only after the confirmation popup opens, and its dismiss
                // listener resets the status bar again.
                window.setStatusBarColor(getResources().getColor(R.color.white));
                DeleteTagPopup(parentview, activity, delete_tag, deletedView);
                popupWindow.dismiss();
            }
        });

        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename popup darkens the status bar again right after this reset, and the
                // menu stays open behind it.
                window.setStatusBarColor(getResources().getColor(R.color.white));
                RenameTagPopup(parentview, activity, tag, popupWindow);
            }
        });

        //dismiss the popup window when touched
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                popupWindow.dismiss();
            }
        });

        return;
    }

    /**
     * Serialises the list to a JSON array with Gson and stores it under key; apply() updates the
     * in-memory preferences at once and writes to disk in the background, so an immediate
     * getArrayList already sees the change.
     */
    public void saveArrayList(ArrayList<String> list, String key, Activity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when key was never written; otherwise parses the JSON, e.g. ["Food","Rent"],
     * into a new ArrayList each call, so callers edit a copy until they save it.
     */
    public ArrayList<String> getArrayList(String key, Activity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        if (json == null)
            return null;
        // The TypeToken carries the generic element type that erasure removes, so Gson builds an
        // ArrayList of String.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /** refresh tag list **/
    // re-loads the tag views from the saved tag list
    public void refresh_list() {

        // Old chips are removed first, so repeated calls do not stack duplicates.
        tagLayout.removeAllViews();
        LayoutInflater li = getLayoutInflater();
        final ArrayList<String> tag_list = getArrayList(tag_list_key, getActivity());

        if (tag_list.size() == 0) {
            note.setText("You don't have any tags. Try create one!");
        }
        else {
            note.setText("Long press the tag to edit/delete");
        }

        // Ten tint colours, used in order by tag index.
        ColorStateList[] color_list = new ColorStateList[]{
                ColorStateList.valueOf(getResources().getColor(R.color.blue)),
                ColorStateList.valueOf(getResources().getColor(R.color.pink)),
                ColorStateList.valueOf(getResources().getColor(R.color.yellow)),
                ColorStateList.valueOf(getResources().getColor(R.color.green)),
                ColorStateList.valueOf(getResources().getColor(R.color.purple)),
                ColorStateList.valueOf(getResources().getColor(R.color.orange)),
                ColorStateList.valueOf(getResources().getColor(R.color.turquoise)),
                ColorStateList.valueOf(getResources().getColor(R.color.purple2)),
                ColorStateList.valueOf(getResources().getColor(R.color.pink2)),
                ColorStateList.valueOf(getResources().getColor(R.color.green2)),
        };
        // loop through the tag list
        for (int i = 0; i < tag_list.size(); i++) {
            // Five spaces on each side pad the chip; the click handlers below cut them off again
            // to get the stored name back.
            String tag = "     " + tag_list.get(i) + "     ";
            View view = li.inflate(R.layout.single_tag, null, false);
            TextView tagTextView = (TextView) view.findViewById(R.id.tagTextView);
            // Colours cycle every ten tags: index 0 and index 10 both get blue.
            tagTextView.setBackgroundTintList(color_list[i % 10]);
            tagTextView.setText(tag);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _tag = tagTextView.getText().toString();
                    // Strips the five-space padding on each side: "     Food     " has length 14,
                    // and substring(5, 9) gives "Food".
                    _tag = _tag.substring(5, _tag.length() - 10 + 5);
                    Intent intent = new Intent(getActivity(), ViewTagActivity.class);
                    intent.putExtra("tag", _tag);
                    EditTagFragment.this.startActivity(intent);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String _tag = tagTextView.getText().toString();
                    _tag = _tag.substring(5, _tag.length() - 10 + 5);
                    // The same stripped name goes in as both delete_tag and tag.
                    EditPopup(v, getActivity(), _tag, view, _tag);
                    // Returning true consumes the long press, so the click listener does not also
                    // open ViewTagActivity.
                    return true;
                }
            });

            tagLayout.addView(view);

        }

        // Requests a redraw of the whole fragment view after the chips change.
        mView.invalidate();

    }

    /**
     * Full-screen message popup shown over the calling popup; OK only closes this window, and the
     * status bar is not changed.
     */
    public void ErrorPopup(View parentview, Activity activity, String msg) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.error_msg_popup, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // show the popup window
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        // objects from the Pop
        TextView tv_ok = (TextView) popupView.findViewById(R.id.tv_ok);
        TextView tv_error_msg = (TextView) popupView.findViewById(R.id.tv_error_msg);
        tv_error_msg.setText(msg);
        // click to dismiss the window of error message
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        }); // end of setOnClickListener
    }

}
