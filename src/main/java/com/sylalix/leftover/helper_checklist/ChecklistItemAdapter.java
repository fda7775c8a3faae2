/*
 * Shows a saved checklist in a RecyclerView, with one checkbox and one editable text field per
 * row. Item texts and their check states live in two parallel string lists, loaded through
 * HelperFunctions under "Checklist" and "Checklist State", where "1" marks a checked item. Every
 * change to text, state, order or count is written back at once. A row starts in a read-only
 * display mode; tapping the row or its text switches it to edit mode, and Enter, another row tap
 * or losing focus switch it back. Swipe and drag events arrive through ItemTouchHelperAdapter and
 * update both lists together.
 */
package com.sylalix.leftover.helper_checklist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.leftover.HelperFunctions;
import com.sylalix.leftover.R;

import java.util.ArrayList;
import java.util.Collections;

public class ChecklistItemAdapter  extends RecyclerView.Adapter<ChecklistItemAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Holds one row's views, looked up once when the row is inflated, plus the watcher bound to
     * it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        //Store Layout
        CheckBox cb_checklist_item;
        EditText et_checklist_item;
        ConstraintLayout layout;
        // The text watcher of the last bind, taken off when the row is bound again.
        TextWatcher textWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            cb_checklist_item =  (CheckBox) itemView.findViewById(R.id.cb_checklist_item);
            et_checklist_item =  (EditText) itemView.findViewById(R.id.et_checklist_item);
            layout = (ConstraintLayout) itemView.findViewById(R.id.checklist_layout);
        }
    }

    /**
     * Used for colours, the input method service and as the context for every load and save.
     */
    private Activity mActivity;
    private String checklist_key = "Checklist";
    private  String checklist_state_key = "Checklist State";
    /**
     * Parallel lists: index i of mChecklistState holds "1" or "0" for the text at index i of
     * mChecklist, so both must keep the same length and order.
     */
    private ArrayList<String> mChecklist;
    private ArrayList<String> mChecklistState;
    private HelperFunctions helper = new HelperFunctions();

    //Get Underline & Empty background and save them
    private Drawable backgroundUnderline = null;
    private Drawable backgroundEmpty = null;

    public ChecklistItemAdapter(Activity activity){
        this.mActivity = activity;
        mChecklist = helper.getArrayList(checklist_key,mActivity);
        mChecklistState = helper.getArrayList(checklist_state_key,mActivity);
    }

    /**
     * Replaces both lists with freshly loaded copies and redraws every row.
     */
    public void UpdateChecklistItemAdapter(Activity activity){
        this.mActivity = activity;
        mChecklist = helper.getArrayList(checklist_key,mActivity);
        mChecklistState = helper.getArrayList(checklist_state_key,mActivity);
        this.notifyDataSetChanged();  //For RecyclerView, notifyDataSetChanged will work
    }

    @NonNull
    @Override
    public ChecklistItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View ChecklistItemView =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.single_checklist_item,
                                parent,
                                false);
        return new ViewHolder(ChecklistItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistItemAdapter.ViewHolder holder, int position) {
        // Resets the row to display mode, since a recycled holder may still be in edit mode with a
        // disabled checkbox and an underlined, focusable field.
        holder.cb_checklist_item.setEnabled(true);
        holder.cb_checklist_item.setText("");
        holder.et_checklist_item.setTextColor(mActivity.getResources().getColor(R.color.colorTextDark));
        // Reads by layout position rather than the position argument; the listeners below use the
        // same lookup when they write back.
        holder.et_checklist_item.setText(mChecklist.get(holder.getLayoutPosition()));
        holder.et_checklist_item.setFocusable(false);

        holder.et_checklist_item.setFocusableInTouchMode(false);
        // Keeps the field's default background as the underline look. A recycled row already
        // carries the transparent background, so the null check keeps the first capture from being
        // overwritten.
        if (backgroundUnderline == null){
            backgroundUnderline = holder.et_checklist_item.getBackground();
        }
        holder.et_checklist_item.setBackgroundResource(android.R.color.transparent);
        // Captured right after the transparent resource is applied, so it is the drawable that
        // leaving edit mode restores.
        if (backgroundEmpty == null){
            backgroundEmpty = holder.et_checklist_item.getBackground();
        }

        //Change padding of the edit text
        holder.et_checklist_item.setPadding(10,0,10,0);

        // Any state other than "1" counts as unchecked; mChecklistState must have an entry at this
        // position.
        if (mChecklistState.get(holder.getLayoutPosition()).equals("1")){
            checkItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
        } else {
            uncheckItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
        }

        //Responsible to Check Item
        holder.cb_checklist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already flipped itself when this runs, so isChecked gives the
                // new value and both the styling and the saved state follow it.
                if (holder.cb_checklist_item.isChecked()){
                    checkItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());

                    //change checklist state to Checked
                    mChecklistState.set(holder.getLayoutPosition(),"1");
                    helper.saveArrayList(mChecklistState,checklist_state_key,mActivity);

                } else {
                    uncheckItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());

                    //change checklist state to Unchecked
                    mChecklistState.set(holder.getLayoutPosition(),"0");
                    helper.saveArrayList(mChecklistState,checklist_state_key,mActivity);
                }
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusability doubles as the edit-mode flag: a focusable field means the row is
                // being edited, so this tap ends editing and the other branch starts it.
                if (holder.et_checklist_item.isFocusable()){
                    holder.cb_checklist_item.setEnabled(true);
                    holder.et_checklist_item.setFocusable(false);
                    holder.et_checklist_item.setFocusableInTouchMode(false);
                    holder.et_checklist_item.setBackground(backgroundEmpty);

                    if (holder.cb_checklist_item.isChecked()){
                        checkItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
                    } else {
                        uncheckItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
                    }

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                } else {
                    // The checkbox is disabled while editing so a tap on it cannot change the
                    // state mid-edit; leaving edit mode enables it again.
                    holder.cb_checklist_item.setEnabled(false);
                    holder.et_checklist_item.setBackground(backgroundUnderline);
                    holder.et_checklist_item.setFocusable(true);
                    holder.et_checklist_item.setFocusableInTouchMode(true);
                    holder.et_checklist_item.requestFocus();
                    // Puts the cursor after the last character, e.g. text "milk" gives length 4
                    // and selection 4.
                    int pos = holder.et_checklist_item.getText().length();
                    holder.et_checklist_item.setSelection(pos);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(holder.et_checklist_item, InputMethodManager.SHOW_FORCED);
                    // Editing shows dark, unstruck text even for a checked item; leaving edit mode
                    // reapplies the checked look from the checkbox.
                    holder.et_checklist_item.setTextColor(mActivity.getResources().getColor(R.color.colorTextDark));
                    holder.et_checklist_item.setPaintFlags(holder.cb_checklist_item.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); //disable strikethru
                }
            }
        });

        holder.et_checklist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only enters edit mode; a tap on a field already being edited does nothing here.
                if (!holder.et_checklist_item.isFocusable()){
                    holder.cb_checklist_item.setEnabled(false);
                    holder.et_checklist_item.setBackground(backgroundUnderline);
                    holder.et_checklist_item.setFocusable(true);
                    holder.et_checklist_item.setFocusableInTouchMode(true);
                    holder.et_checklist_item.requestFocus();
                    int pos = holder.et_checklist_item.getText().length();
                    holder.et_checklist_item.setSelection(pos);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(holder.et_checklist_item, InputMethodManager.SHOW_FORCED);
                    holder.et_checklist_item.setTextColor(mActivity.getResources().getColor(R.color.colorTextDark));
                    holder.et_checklist_item.setPaintFlags(holder.cb_checklist_item.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); //disable strikethru
                }
            }
        });

        //Bind done button to the edittext
        holder.et_checklist_item.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter ends editing; returning true consumes it so the field
                // does not handle the key too, while other keys return false and reach the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_ENTER)  //There is no done keycode
                    {
                        holder.cb_checklist_item.setEnabled(true);
                        holder.et_checklist_item.setFocusable(false);
                        holder.et_checklist_item.setFocusableInTouchMode(false);
                        holder.et_checklist_item.setBackground(backgroundEmpty);

                        if (holder.cb_checklist_item.isChecked()){
                            checkItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
                        } else {
                            uncheckItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
                        }

                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        return true;
                    }
                }
                return false;
            }

        });

        //Responsible to check and save editted text value into array list
        holder.et_checklist_item.removeTextChangedListener(holder.textWatcher);
        // Each text change saves the whole text list, e.g. typing three characters saves it three
        // times.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String data =  s.toString();
                // The layout position is read on each change, so after a drag the text still goes
                // to the row's current index.
                mChecklist.set(holder.getLayoutPosition(),data);

                helper.saveArrayList(mChecklist,checklist_key,mActivity);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.et_checklist_item.addTextChangedListener(holder.textWatcher);

        //Leave edit mode when the edit text loses focus
        holder.et_checklist_item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ends edit mode the same way as Enter but leaves the keyboard as it is.
                if (!hasFocus){
                    holder.cb_checklist_item.setEnabled(true);
                    holder.et_checklist_item.setFocusable(false);
                    holder.et_checklist_item.setFocusableInTouchMode(false);
                    holder.et_checklist_item.setBackground(backgroundEmpty);

                    if (holder.cb_checklist_item.isChecked()){
                        checkItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
                    } else {
                        uncheckItem(holder.cb_checklist_item, holder.et_checklist_item,mActivity.getApplicationContext());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Rows are counted from the text list alone.
        return mChecklist.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Both lists lose the same index before saving so they stay aligned; notifyItemRemoved
        // then shifts the later rows up without redrawing the whole list.
        mChecklist.remove(position);
        mChecklistState.remove(position);
        helper.saveArrayList(mChecklist,checklist_key,mActivity);
        helper.saveArrayList(mChecklistState,checklist_state_key,mActivity);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        //Rearrange the checklist
        Collections.swap(mChecklist,fromPosition,toPosition);
        // The state list is swapped the same way, so each check mark stays with its text.
        // Collections.swap only exchanges the two entries, which matches notifyItemMoved when the
        // positions are neighbours, e.g. 2 and 3.
        Collections.swap(mChecklistState,fromPosition,toPosition);
        helper.saveArrayList(mChecklist,checklist_key,mActivity);
        helper.saveArrayList(mChecklistState,checklist_state_key,mActivity);

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    //Helper Function
    private void checkItem(CheckBox cb_img, EditText et_text, Context context){
        // Checked look: light text colour and strike-through. The paint flags are built from the
        // checkbox's flags, not from the field's own.
        cb_img.setChecked(true);
        et_text.setTextColor(mActivity.getResources().getColor(R.color.colorTextLight2));
        et_text.setPaintFlags(cb_img.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void uncheckItem(CheckBox cb_img, EditText et_text, Context context){
        // Reverses checkItem: dark text, with the strike-through bit cleared from the checkbox's
        // paint flags.
        cb_img.setChecked(false);
        et_text.setTextColor(mActivity.getResources().getColor(R.color.colorTextDark));
        et_text.setPaintFlags(cb_img.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
