/*
 * Shows an editable checklist stored as two parallel string lists in preferences, with item texts
 * under "Checklist" and states under "Checklist State", where index i of each describes the same
 * item. onCreate applies the theme, seeds both lists as empty on first run, attaches the adapter
 * and a drag and swipe touch helper to the RecyclerView, and wires the back, add and help buttons.
 * The add button puts an empty item with state "0" at the front of both saved lists and calls
 * UpdateChecklistItemAdapter. It then taps the new first row so that row opens for editing.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.leftover.helper_checklist.ChecklistItemAdapter;
import com.sylalix.leftover.helper_checklist.ChecklistItemTouchHelperCallback;

import java.util.ArrayList;

public class ChecklistActivity extends AppCompatActivity {
    private String checklist_key = "Checklist";
    private String checklist_state_key = "Checklist State";

    /**
     * Kept the same length and order; states are stored as the strings "0" and "1".
     */
    private ArrayList<String> checklist, checklist_state;

    private RecyclerView recyclerview;
    private ChecklistItemAdapter checklistItemAdapter;

    private Button bt_back, bt_add;

    private ImageView iv_faq;

    private Activity mActivity;

    private HelperFunctions helper = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners can reach the activity, since this inside them is the
        // listener.
        mActivity = this;

        // Set before setContentView so the inflated layout picks up the theme.
        helper.setTheme(this);

        setContentView(R.layout.activity_checklist);

        checklist = helper.getArrayList(checklist_key, mActivity);
        checklist_state = helper.getArrayList(checklist_state_key, mActivity);

        // new install
        if(checklist == null) {
            // A first run stores empty lists, so later reads from preferences find a list instead
            // of null.
            checklist = new ArrayList<>();
            helper.saveArrayList(checklist, checklist_key, mActivity);
        }

        if(checklist_state == null) {
            checklist_state = new ArrayList<>();
            helper.saveArrayList(checklist_state, checklist_state_key, mActivity);
        }

        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Hides the soft keyboard before finishing, so it does not stay open over the
                // previous screen.
                finish();
            }
        });

        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads both lists from preferences instead of using the fields, so the new item
                // is prepended to what is currently saved rather than to the copies loaded in
                // onCreate.
                checklist = helper.getArrayList(checklist_key, mActivity);
                checklist_state = helper.getArrayList(checklist_state_key, mActivity);
                // Inserting at index 0 in both lists keeps each text aligned with its state.
                checklist.add(0, "");
                checklist_state.add(0, "0");
                helper.saveArrayList(checklist, checklist_key, mActivity);
                helper.saveArrayList(checklist_state, checklist_state_key, mActivity);
                checklistItemAdapter.UpdateChecklistItemAdapter(mActivity);
                // Sets the adapter again and gives the RecyclerView a fresh LinearLayoutManager
                // after the data reload.
                recyclerview.setAdapter(checklistItemAdapter);
                recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));

                // open the new empty item for editing
                recyclerview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerview.findViewHolderForAdapterPosition(0) != null)
                            recyclerview.findViewHolderForAdapterPosition(0).itemView.performClick();
                    }
                }, 50);
            }
        });

        // show checklist in recyclerview
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // The touch helper callback gets the same adapter, so drag and swipe gestures act on the
        // data the list shows.
        checklistItemAdapter = new ChecklistItemAdapter(mActivity);
        ItemTouchHelper.Callback callback = new ChecklistItemTouchHelperCallback(checklistItemAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerview);

        recyclerview.setAdapter(checklistItemAdapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));

        iv_faq = (ImageView) findViewById(R.id.iv_faq);
        iv_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQPopup(v, mActivity);
            }
        });
    }

    /**
     * Replaces both saved lists with seven sample items, the first three with state "1" and the
     * rest "0".
     */
    private void addTestChecklist() {
        checklist = new ArrayList<>();
        checklist.add("Potato x 2");
        checklist.add("Bell Pepper x 4");
        checklist.add("Orange Juice x 2");
        checklist.add("Pineapple Juice x 2");
        checklist.add("Gelato x 2");
        checklist.add("Chicken x 4");
        checklist.add("Steak x 2");

        checklist_state = new ArrayList<>();
        checklist_state.add("1");
        checklist_state.add("1");
        checklist_state.add("1");
        checklist_state.add("0");
        checklist_state.add("0");
        checklist_state.add("0");
        checklist_state.add("0");

        helper.saveArrayList(checklist, checklist_key, mActivity);
        helper.saveArrayList(checklist_state, checklist_state_key, mActivity);
    }

    /**
     * Opens a full-width, focusable popup 150 dp tall, 16 dp below the tapped view; with a density
     * of 2.0 that is 300 px tall and offset by 32 px.
     */
    public void FAQPopup(View view, Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View pwv = inflater.inflate(R.layout.faq_popup, null);
        float density = getResources().getDisplayMetrics().density;
        int height = Math.round(density * 150);
        PopupWindow popupWindow = new PopupWindow(pwv, WindowManager.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.showAsDropDown(view, 0, Math.round(16 * density));
        TextView tv_faq = (TextView) pwv.findViewById(R.id.tv_faq);
        // Explains the gestures the touch helper and the rows respond to.
        tv_faq.setText("EDIT: Click the item. \n" +
                "SWITCH POSITION: Long press the item and drag. \n" +
                "DELETE: Swipe the item to the right. ");
    }
}
