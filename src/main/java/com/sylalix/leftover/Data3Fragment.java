/*
 * Shows the three categories with the highest stored spend values, each as a name followed by a
 * rounded amount. It reads the stored category names and values as two lists matched by index and
 * pairs them. It then sorts the pairs from highest to lowest value and writes up to three of them
 * into the labels. Any label without a category keeps the text "None".
 */
package com.sylalix.leftover;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Data3Fragment extends Fragment {

    private TextView tv_cate1;
    private TextView tv_cate2;
    private TextView tv_cate3;

    private ShimmerFrameLayout shimmer_view_container1;


    private String category_list_key = "Category List";
    private String category_value_list_key = "Category Value List";

    private HelperFunctions helper = new HelperFunctions();



    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // UI Initialization
        final View view3 = inflater.inflate(R.layout.fragment_data3, container, false);

        // The two lists are parallel: element i of the value list belongs to category i, and the
        // names list sets the loop count.
        ArrayList<String> category_list = helper.getArrayList(category_list_key, getActivity());
        ArrayList<String> category_value_list = helper.getArrayList(category_value_list_key, getActivity());

        // >>> Update Category TextView <<<
        shimmer_view_container1 = view3.findViewById(R.id.shimmer_view_container1);

        tv_cate1 = view3.findViewById(R.id.cate1);
        tv_cate2 = view3.findViewById(R.id.cate2);
        tv_cate3 = view3.findViewById(R.id.cate3);


        Shimmer shimmer =
                new Shimmer.AlphaHighlightBuilder().setBaseAlpha(0.75f).setIntensity(0.75f).build();

        shimmer_view_container1.setShimmer(shimmer);

        // These defaults remain for any slot the sorted list cannot fill.
        tv_cate1.setText("None");
        tv_cate2.setText("None");
        tv_cate3.setText("None");

        List<Pair<String, Float>> newList = new ArrayList<>();
        for (int i = 0; i < category_list.size(); i++) {
            float currentNum;
            // A value that is missing because the value list is shorter, or that is not a number,
            // is caught here and counted as 0, so the category still appears.
            try{
                currentNum = Float.valueOf(category_value_list.get(i));
            }catch (Exception e){
                currentNum = 0;
            }

            newList.add(new Pair<>(
                    category_list.get(i),
                    currentNum)
            );

        }
        // Sort categories by spent value, highest first
        Collections.sort(newList, new Comparator<Pair>() {
            @Override
            public int compare(Pair o1, Pair o2) {
                // Sorts in descending order: the larger value comes first and equal values return
                // 0, which keeps their input order. For example, Food 120, Rent 900 and Fun 40
                // sort to Rent, Food, Fun.
                Float num1 = (Float) o1.second;
                Float num2 = (Float) o2.second;
                if (num2 < num1) return -1;
                if (num2.floatValue() == num1.floatValue()) return  0;
                return 1;
            }
        });
        String currencySymbol;
        if(helper.getCurrencySymbol(getActivity()).length()==1){
            // Only a one-character symbol is prefixed; longer ones are dropped, so the text reads
            // like "Rent (900)".
            currencySymbol = helper.getCurrencySymbol(getActivity());
        }else{
            currencySymbol = "";
        }
        if (newList.size() > 2) {
            // Each label reads the name, a space, then the symbol and rounded value in
            // parentheses; for example, 120.6 with the symbol $ gives "Food ($121)". Categories
            // after the third are not shown.
            tv_cate1.setText(newList.get(0).first + " (" + currencySymbol + Math.round(newList.get(0).second) + ")");
            tv_cate2.setText(newList.get(1).first + " (" + currencySymbol + Math.round(newList.get(1).second) + ")");
            tv_cate3.setText(newList.get(2).first + " (" + currencySymbol + Math.round(newList.get(2).second) + ")");
        }
        else if (newList.size() == 2) {
            tv_cate1.setText(newList.get(0).first + " (" + currencySymbol + Math.round(newList.get(0).second) + ")");
            tv_cate2.setText(newList.get(1).first + " (" + currencySymbol + Math.round(newList.get(1).second) + ")");
        }else if (newList.size() == 1){
            tv_cate1.setText(newList.get(0).first + " (" + currencySymbol + Math.round(newList.get(0).second) + ")");
        }else{
            // With no categories, all three labels keep "None" and only a debug log entry is
            // written.
            Log.d("Data3Fragment","Wrong: category_list and category_value_list have size 0 !");
        }

        return view3;
    }

}
