/*
 * One widget slot: the chosen item name and the drawable resource name.
 */
package com.sylalix.leftover;

public class MyWidgetItem {
    String mNames= new String();
    String mDrawable;

    public MyWidgetItem(String mNames, String mDrawable){
        this.mNames= mNames;
        this.mDrawable = mDrawable;
    }
}
