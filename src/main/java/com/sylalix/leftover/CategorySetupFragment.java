/*
 * Shows a fixed set of suggested spending categories as tappable tags and keeps the saved
 * "Category List" in line with which tags are selected. On creation it loads the saved list
 * through HelperFunctions, flags each suggestion already in it, and inflates one tag per
 * suggestion into the TagLayout. Each tap flips that suggestion's flag and background, adds or
 * removes its label, and reorders the list so custom entries come first and suggestions follow in
 * suggestion order. The list is then saved straight away.
 */
package com.sylalix.leftover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class CategorySetupFragment extends Fragment {

    private TagLayout tagLayout;

    private ArrayList<String> category_list, category_suggestion;
    /**
     * Parallel to category_suggestion: entry i is true while suggestion i is in category_list.
     */
    private ArrayList<Boolean> ifUse_category_suggestion;

    private String category_list_key = "Category List";

    private HelperFunctions helper = new HelperFunctions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_category_setup, container, false);

        tagLayout = (TagLayout) view.findViewById(R.id.tagLayout);

        // load saved categories
        category_list = helper.getArrayList(category_list_key, getActivity());

        // initialize category suggestion
        category_suggestion = new ArrayList<>();
        // Each label is a name, a space and a character built from a code point with
        // Character.toChars. Saved entries are matched by exact string, so changing a label's text
        // stops old saved entries from matching its tag.
        category_suggestion.add("Food "+new String(Character.toChars(0x1F370)));
        category_suggestion.add("Drink "+new String(Character.toChars(0x1F378)));
        category_suggestion.add("Clothing "+new String(Character.toChars(0x1F455)));
        category_suggestion.add("Rent "+new String(Character.toChars(0x1F4B0)));
        category_suggestion.add("Restaurants "+new String(Character.toChars(0x1F372)));
        category_suggestion.add("Utilities "+new String(Character.toChars(0x1F4A7)));
        category_suggestion.add("Travel "+new String(Character.toChars(0x2708)));
        category_suggestion.add("Skincare "+new String(Character.toChars(0x2728)));
        category_suggestion.add("Transportation "+new String(Character.toChars(0x1F68F)));
        category_suggestion.add("Gasoline "+new String(Character.toChars(0x26FD)));
        category_suggestion.add("Entertainment "+new String(Character.toChars(0x1F3AE)));
        category_suggestion.add("Education "+new String(Character.toChars(0x1F3EB)));
        category_suggestion.add("Baby Care "+new String(Character.toChars(0x1F37C)));
        category_suggestion.add("Groceries "+new String(Character.toChars(0x1F349)));

        // set record of category status
        ifUse_category_suggestion = new ArrayList<>();
        for(int i = 0; i < category_suggestion.size(); i++) ifUse_category_suggestion.add(false);
        // Saved entries that are not suggestions, which are custom categories, leave every flag
        // false.
        for(int i = 0; i < category_list.size(); i++) {
            int suggestion_index = category_suggestion.indexOf(category_list.get(i));
            if (suggestion_index != -1) ifUse_category_suggestion.set(suggestion_index, true);
        }

        LayoutInflater li = getLayoutInflater();
        for(int x=0;x< category_suggestion.size(); x++) {
            // The padding exists only in the displayed text; the list stores the unpadded
            // suggestion string.
            final String str = "     "+category_suggestion.get(x)+"     "; // pad the tag text
            final View tagView = li.inflate(R.layout.single_tag_ini,null,false);
            final TextView tagTextView = tagView.findViewById(R.id.tagTextView);
            tagTextView.setText(str);

            // mark categories already in use
            if(ifUse_category_suggestion.get(x)){
                tagTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_bubble_onclick_ini));
            }

            // A final copy of the loop index for the click listener to capture.
            final int index = x;

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if(ifUse_category_suggestion.get(index)) {
                        // if this tag is selected
                        ifUse_category_suggestion.set(index, false);
                        tagTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_bubble));
                        // -1 means the flags and the list disagree; the list is then left
                        // unchanged and only a warning is printed.
                        int list_index = category_list.indexOf(category_suggestion.get(index));
                        if (list_index == -1)
                            System.out.println("Warning: check the ifUse_category_suggestion !");
                        else category_list.remove(list_index);
                    } else {
                        // if this tag is not selected
                        ifUse_category_suggestion.set(index, true);
                        tagTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_bubble_onclick_ini));
                        category_list.add(category_suggestion.get(index));
                    }

                    // Sorting assigns a new list to category_list, so the save below always writes
                    // the reordered copy.
                    sort_category_list();

                    helper.saveArrayList(category_list, category_list_key, getActivity());
                    System.out.println(helper.getArrayList(category_list_key, getActivity()));

                }
            });

            tagLayout.addView(tagView);
        }

        tagLayout.invalidate();

        return view;
    }

    /**
     * Puts custom entries first in their existing order, then suggestions in suggestion order:
     * with [Travel, Gym, Food] and Gym custom, the result is [Gym, Food, Travel], since Food comes
     * before Travel among the suggestions.
     */
    private void sort_category_list() {
        // custom categories first, then suggested ones in suggestion order
        ArrayList<String> sort_category_list = new ArrayList<>();
        ArrayList<String> appended_category_list = new ArrayList<>();
        for (int i = 0; i < category_list.size(); i++) {
            if (category_suggestion.contains(category_list.get(i))) {
                sort_category_list.add(category_list.get(i));
            } else appended_category_list.add(category_list.get(i));
        }
        // Each suggestion is added at most once here, so a suggestion saved twice collapses to
        // one, while duplicate custom entries are kept.
        for (int i = 0; i < category_suggestion.size(); i++) {
            if (sort_category_list.contains(category_suggestion.get(i))) {
                appended_category_list.add(category_suggestion.get(i));
            }
        }
        category_list = new ArrayList<>(appended_category_list);
    }
}
