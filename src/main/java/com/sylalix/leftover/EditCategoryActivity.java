/*
 * Shows the stored category list as tags and lets the user add, rename and delete categories
 * through a chain of full-screen popups. refresh_list rebuilds every tag from the saved list. A
 * long click on a tag opens EditPopup, which leads on to DeleteTagPopup or RenameCategoryPopup,
 * and the add button opens AddTagPopup. Each change rereads the lists from storage, saves them
 * back through HelperFunctions, mirrors the change into ClientDatabaseHelper and the one-click
 * item list, then calls refresh_list. "Uncategorized" is the default: it is seeded when no list is
 * stored, can't be renamed or deleted, and takes over items whose category is deleted.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class EditCategoryActivity extends AppCompatActivity {
    public TagLayout tagLayout;
    /**
     * Set to this in onCreate so the anonymous listeners below can reach the activity as a
     * context.
     */
    private Activity mActivity;
    private String category_list_key = "Category List";
    private String goal_list_key = "Goal List";
    private String oneclick_list_key = "One Click List";
    public String error_cate_in_goal  = "The category you want to delete is currently set in your goal.\nPlease change your goal first.";
    public String error_cate_too_less = "Can't have number of categories < 2.";
    public String error_delete_default = "Can't change default category.";
    public String error_empty_cate = "Category can't be empty.";
    public String error_already_exist = "Category already exist.";
    /**
     * Compared against the list size before a deletion, not after it.
     */
    public int    least_category_num = 2;
    public HelperFunctions helperFunctions = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mActivity=this;
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_edit_category);
        // Must run before the delete and rename handlers call ClientDatabaseHelper.GetInstance().
        ClientDatabaseHelper.Initialize(this);
        tagLayout = (TagLayout) findViewById(R.id.tagLayout);

        ArrayList<String> cats = helperFunctions.getArrayList(category_list_key,this);

        Button exit = findViewById(R.id.bt_back);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        Button bt_add = findViewById(R.id.iv_add);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                AddTagPopup(v,mActivity);
            }
        });

        // With nothing stored yet, a list holding only "Uncategorized" is saved, so refresh_list
        // below always finds a list to read.
        if(cats==null){
            ArrayList<String> tmp = new ArrayList<>();
            tmp.add("Uncategorized");
            helperFunctions.saveArrayList(tmp,category_list_key,this);
        }

        refresh_list();
    }

    public void refresh_list(){
        // Starts from an empty layout so tags are never duplicated when this runs again after an
        // edit.
        tagLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        ArrayList<String> arrayList = helperFunctions.getArrayList(category_list_key,this);

        for(int i=0;i<arrayList.size();i++){
            // Five spaces are added on each side to widen the tag, and the long-click handler
            // strips exactly these again.
            String strings = "     "+arrayList.get(i)+"     ";

            final View view = inflater.inflate(R.layout.single_tag,null,false);
            final TextView tv = (TextView) view.findViewById(R.id.tagTextView);
            tv.setText(strings);

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String tempstr = tv.getText().toString();
                    // For "     Food     " (length 14) this takes substring(5, 9), which is
                    // "Food", so the name matches the stored entry.
                    String cate    = tempstr.substring(5,tempstr.length()-10+5); // strip the first and last five white spaces
                    // The same name is passed both as the category to delete and as the old name
                    // for renaming.
                    EditPopup(v,mActivity,cate,view,cate);
                    return true;
                }
            });

            tagLayout.addView(view);
        }
        tagLayout.invalidate();
    }

    public void AddTagPopup(final View parentview, final Activity activity){

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_category_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView,width,height,focusable);

        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        final Window window = activity.getWindow();
        // The status bar is tinted with the shadow color while the popup covers the screen, and it
        // is reset to white on cancel or after a successful save.
        window.setStatusBarColor(mActivity.getResources().getColor(R.color.shadow));

        TextView tv_save   = (TextView)  popupView.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView)  popupView.findViewById(R.id.tv_cancel);
        TextView tv_new_cate = (TextView) popupView.findViewById(R.id.tv_new_category);
        tv_new_cate.setText("Create a New Category");


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                popupWindow.dismiss();
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
            }
        });

        final EditText et_category = (EditText) popupView.findViewById(R.id.et_category);

        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // hide keyboard when clicking save button
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_category.getWindowToken(),0);

                String new_cate = et_category.getText().toString();
                ArrayList<String> arrayList = helperFunctions.getArrayList(category_list_key,mActivity);

                //get the layout inflater
                LayoutInflater inflater = getLayoutInflater();

                // The duplicate check uses exact string equality, so names that differ only in
                // case or spacing both get accepted.
                if(!new_cate.equals("")&&arrayList.indexOf(new_cate)==-1){
                    arrayList.add(new_cate);

                    helperFunctions.saveArrayList(arrayList,category_list_key,activity);

                    final View view = inflater.inflate(R.layout.single_tag,null,false);
                    final TextView tv = (TextView) view.findViewById(R.id.tagTextView);

                    tv.setText(new_cate);
                    // The tag is shown by rebuilding the whole layout from the list that was just
                    // saved.
                    refresh_list();

                    popupWindow.dismiss();
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                }else{
                    // Both checks run, but an empty name is never in the list, so at most one
                    // error shows. The add popup stays open so the user can retry.
                    if(new_cate.equals(""))ErrorPopup(parentview,activity,error_empty_cate);
                    if(arrayList.indexOf(new_cate)!=-1)ErrorPopup(parentview,activity,error_already_exist);
                }

            }
        });
    }

    public void DeleteTagPopup(final View v, final Activity activity,final String delete_category, final View tag_view){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.delete_confirm_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView,width,height,focusable);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        TextView tv_save   = (TextView)  popupView.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView)  popupView.findViewById(R.id.tv_cancel);
        TextView tv_new_cate = (TextView) popupView.findViewById(R.id.tv_new_category); // reuse the layout

        tv_new_cate.setText("Delete This Category "+delete_category+"?");

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                return;
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> arrayList = helperFunctions.getArrayList(category_list_key,mActivity);
                ArrayList<String> arrayList_goal = helperFunctions.getArrayList(goal_list_key,mActivity);

                // Deletion needs all three conditions: the category is not in the goal list, the
                // list had at least 2 entries before removal, and it isn't the default. A list of
                // exactly 2 passes and is left with 1.
                if(arrayList_goal.indexOf(delete_category)==-1&&
                        arrayList.size()>=least_category_num&&
                        !delete_category.equals("Uncategorized")){
                    arrayList.remove(delete_category); // removing the category passed in

                    // The database is told first, then the shortened list is saved.
                    ClientDatabaseHelper.GetInstance().deleteCategory(delete_category);

                    helperFunctions.saveArrayList(arrayList,category_list_key,mActivity);

                    // update every item category in oneclick list
                    ArrayList<MyOneClickItem> item_list = helperFunctions.getItemArrayList(oneclick_list_key,mActivity);
                    // One-click items that used the deleted category are moved to "Uncategorized",
                    // so no item points at a missing category.
                    for (int i=0;i<item_list.size();i++){
                        if(item_list.get(i).mCategory.equals(delete_category)){
                            item_list.get(i).mCategory = "Uncategorized";
                        }
                    }
                    helperFunctions.saveItemArrayList(item_list,oneclick_list_key,mActivity);

                    refresh_list();
                    popupWindow.dismiss();
                }else{
                    // The checks run in this order, so the default-category message wins when
                    // several conditions fail. Each branch closes the confirm popup before the
                    // error appears.
                    if(delete_category.equals("Uncategorized")){
                        popupWindow.dismiss();
                        ErrorPopup(v,mActivity,error_delete_default);
                    } else if(arrayList.size()<least_category_num){
                        popupWindow.dismiss();
                        ErrorPopup(v,mActivity,error_cate_too_less);
                    }else if(arrayList_goal.indexOf(delete_category)!=-1){
                        popupWindow.dismiss();
                        ErrorPopup(v,mActivity,error_cate_in_goal);
                    }
                }
            }
        });
    }

    public void RenameCategoryPopup(final View parentview, final Activity activity,final String old_category, final PopupWindow old_window){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_category_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Made transparent below so the edit popup it opens over stays visible behind it.
        ConstraintLayout constraintLayout = popupView.findViewById(R.id.background_layout);
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView,width,height,focusable);
        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        final Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));

        constraintLayout.setBackgroundColor(Color.TRANSPARENT);
        TextView tv_save   = (TextView)  popupView.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView)  popupView.findViewById(R.id.tv_cancel);
        final TextView tv_new_cate = (TextView) popupView.findViewById(R.id.tv_new_category);
        tv_new_cate.setText("Rename This Category: ");


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                old_window.dismiss();
                popupWindow.dismiss();
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });

        final EditText et_category = (EditText) popupView.findViewById(R.id.et_category);

        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // hide keyboard when clicking save button
                InputMethodManager inputManager = (InputMethodManager)
                        mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tv_new_cate.getWindowToken(),0);

                String new_cate = et_category.getText().toString();
                ArrayList<String> arrayList = helperFunctions.getArrayList(category_list_key,mActivity);
                ArrayList<String> arrayList_goal = helperFunctions.getArrayList(goal_list_key,mActivity);

                // Saving the same name as before is allowed, and the checks below still run for
                // it.
                if(!new_cate.equals("")&&(arrayList.indexOf(new_cate)==-1||
                        new_cate.equals(old_category))){

                    // old_category must be in the list, because its index is where the new name is
                    // written.
                    arrayList.set(arrayList.indexOf(old_category),new_cate);
                    helperFunctions.saveArrayList(arrayList,category_list_key,activity);

                    ClientDatabaseHelper.GetInstance().UpdateCategory(old_category,new_cate);

                    // A category named in the goal list is renamed there too, so the goal keeps
                    // pointing at it.
                    if(arrayList_goal.indexOf(old_category)!=-1){
                        arrayList_goal.set(arrayList_goal.indexOf(old_category),new_cate);
                        helperFunctions.saveArrayList(arrayList_goal,goal_list_key,activity);
                    }


                    // update every item category in oneclick list
                    ArrayList<MyOneClickItem> item_list = helperFunctions.getItemArrayList(oneclick_list_key,mActivity);
                    // Each one-click item carrying the old name takes the new one.
                    for (int i=0;i<item_list.size();i++){
                        if(item_list.get(i).mCategory.equals(old_category)){
                            item_list.get(i).mCategory = new_cate;
                        }
                    }
                    helperFunctions.saveItemArrayList(item_list,oneclick_list_key,mActivity);

                    refresh_list();

                    // Both this popup and the edit popup beneath it are closed, the same as on
                    // cancel.
                    old_window.dismiss();
                    popupWindow.dismiss();
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));

                }else{
                    if(new_cate.equals(""))ErrorPopup(parentview,activity,error_empty_cate);
                    // The duplicate error is skipped when the name found is the old name itself.
                    if(arrayList.indexOf(new_cate)!=-1&&!new_cate.equals(old_category))ErrorPopup(parentview,activity,error_already_exist);
                }

            }
        });
    }

    public void EditPopup(final View parentview, final Activity activity,final String delete_category, final View tag_view, final String old_category){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.edit_popup_v2, null);

        int width  = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView,width,height,focusable);

        popupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
        final Window window = activity.getWindow();
        window.setStatusBarColor(mActivity.getResources().getColor(R.color.shadow));

        TextView tv_delete   = (TextView)  popupView.findViewById(R.id.tv_delete);
        TextView tv_rename   = (TextView)  popupView.findViewById(R.id.tv_rename);
        TextView tv_tag = (TextView) popupView.findViewById(R.id.tv_tag);
        TextView tv_cancel = (TextView)popupView.findViewById(R.id.tv_cancel);

        tv_tag.setText(old_category);
        // An empty listener here makes taps on the tag label do nothing.
        tv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                // The edit popup is closed before the confirmation opens, so only one popup is on
                // screen.
                DeleteTagPopup(parentview,activity,delete_category,tag_view);
            }
        });

        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default category can't be renamed, and the same default-category message as
                // for deletion is shown.
                if(delete_category.equals("Uncategorized")){
                    popupWindow.dismiss();
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                    ErrorPopup(v,mActivity,error_delete_default);
                } else{
                    // The edit popup is passed along so that the rename popup can close it when it
                    // finishes.
                    RenameCategoryPopup(parentview,activity,old_category,popupWindow);
                    // no need to dismiss popw, the new pop will cover it
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Shows msg in a full-screen popup that closes when OK is tapped. It opens over whatever popup
     * is still showing and does not change the status bar color.
     */
    public void ErrorPopup(View v, Activity activity,String msg){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.error_msg_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView,width,height,focusable);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        TextView tv_ok   = (TextView)  popupView.findViewById(R.id.tv_ok);
        TextView tv_msg  = (TextView) popupView.findViewById(R.id.tv_error_msg); // reuse the layout

        tv_msg.setText(msg);

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

}
