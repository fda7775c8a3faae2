/*
 * Shows a fixed set of suggested tags and lets the user toggle each one in or out of the tag list
 * saved through HelperFunctions under "Tag List". ifUse_tag_suggestion runs parallel to
 * tag_suggestion, with one flag per suggestion at the same index, and is seeded from the saved
 * list when the view is built. Each tap flips a flag, swaps the bubble background, and adds or
 * removes the tag; it then reorders the list with sort_tag_list and saves it. Saved tags that are
 * not suggestions are kept and stay at the front.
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

public class TagSetupFragment extends Fragment{
    private TagLayout tagLayout;
    /**
     * The order here sets the order of the bubbles, and also the order of the chosen suggestions
     * at the end of the saved list.
     */
    private ArrayList<String> tag_suggestion;
    private String tag_list_key = "Tag List";
    private HelperFunctions helper = new HelperFunctions();
    private ArrayList<Boolean> ifUse_tag_suggestion;
    private ArrayList<String> tag_list;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tag_setup, container, false);

        // initialize tag
        tagLayout = (TagLayout) view.findViewById(R.id.tagLayout);
        // May hold tags that are not suggestions; this screen only moves those, never removes
        // them.
        tag_list = helper.getArrayList(tag_list_key, getActivity());

        //initialize tag suggestion and use helper
        tag_suggestion = new ArrayList<>();

        tag_suggestion.add("Kids"); //No emoji :(
        tag_suggestion.add("Family " + new String(Character.toChars(0x1F46A)));
        tag_suggestion.add("Shipped " + new String(Character.toChars(0x1F4E6)));
        tag_suggestion.add("Need Refill");
        tag_suggestion.add("Split Later");
        tag_suggestion.add("Return");
        tag_suggestion.add("Gift " + new String(Character.toChars(0x1F381)));
        tag_suggestion.add("Reimburse");

        tag_suggestion.add(new String(Character.toChars(0x2B50)));
        tag_suggestion.add("Pets " + new String(Character.toChars(0x1F415)) + new String(Character.toChars(0x1F408)));


        ifUse_tag_suggestion = new ArrayList<>();
        for(int i = 0; i < tag_suggestion.size(); i++)
            ifUse_tag_suggestion.add(false);
        for(int i = 0; i < tag_list.size(); i++){
            // Matching is by exact string, so a saved tag counts only if it has the same emoji
            // suffix and spacing as the suggestion.
            int tag_location = tag_suggestion.indexOf(tag_list.get(i));
            if(tag_location != -1)
                ifUse_tag_suggestion.set(tag_location, true);
        }
        LayoutInflater inflater2 = getLayoutInflater();
        for(int i=0;i<tag_suggestion.size();i++) {

            // The spaces pad the bubble only; the stored tag is the unpadded suggestion.
            String text = "     "+tag_suggestion.get(i)+"     ";
            View tagView = inflater2.inflate(R.layout.single_tag_ini, null, false);
            final TextView tagTextView = (TextView) tagView.findViewById(R.id.tagTextView);
            tagTextView.setText(text);
            if(ifUse_tag_suggestion.get(i)){
                tagTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_bubble_onclick_ini));
            }

            // A final copy of i for the listener; each bubble keeps its own index into both
            // parallel lists.
            final int index = i;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ifUse_tag_suggestion.get(index)) {
                        // add tag to the tag_list
                        ifUse_tag_suggestion.set(index, true);
                        tagTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_bubble_onclick_ini));
                        tag_list.add(tag_suggestion.get(index));
                    }
                    else{
                        //delete tag from the tag_list ---> tag could be emoji
                        ifUse_tag_suggestion.set(index, false);
                        tagTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_bubble));
                        // Removes the first equal entry; -1 means the flag and the list disagree,
                        // and in that case only a warning is printed.
                        int location_for_deletion = tag_list.indexOf(tag_suggestion.get(index));
                        if(location_for_deletion == -1)
                            System.out.println("Warning: check the ifUse_tag_suggestion !");
                        else
                            tag_list.remove(location_for_deletion);
                    }

                    // save the tag list
                    sort_tag_list();
                    // sort_tag_list swaps tag_list for a new sorted list, so this save writes the
                    // sorted order and later taps edit that copy.
                    helper.saveArrayList(tag_list, tag_list_key, getActivity());
                    System.out.println(helper.getArrayList(tag_list_key, getActivity()));
                }
            });

            this.tagLayout.addView(tagView);

        }
        // Requests a redraw once all the bubbles have been added.
        this.tagLayout.invalidate();

        return view;
    }

    /**
     * Puts non-suggestion tags first, in their current order, then the chosen suggestions in
     * suggestion order: ["Return", "Mine", "Kids"] becomes ["Mine", "Kids", "Return"]. A
     * suggestion saved twice comes out once, while repeated user tags are all kept.
     */
    private void sort_tag_list() {
        ArrayList<String> predefined_tags = new ArrayList<>();
        ArrayList<String> user_defined_tags = new ArrayList<>();
        for(int i = 0; i< tag_list.size(); i++){
            if(tag_suggestion.contains(tag_list.get(i)))
                predefined_tags.add(tag_list.get(i));
            else
                user_defined_tags.add(tag_list.get(i));
        }
        // append the selected suggestions after the user tags, in suggestion order
        for(int i = 0; i< tag_suggestion.size(); i++){
            if(predefined_tags.contains(tag_suggestion.get(i)))
                user_defined_tags.add(tag_suggestion.get(i));
        }

        tag_list = new ArrayList<>(user_defined_tags);
    }

}
