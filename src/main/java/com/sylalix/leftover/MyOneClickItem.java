/*
 * Holds one one-click entry with all string fields: name, price, category, tag, widget and
 * location. HomeWidgetActivity matches widget slots to these entries by exact name and reads the
 * price.
 */
package com.sylalix.leftover;

public class MyOneClickItem {
    String mName = new String();
    String mPrice = new String();
    String mCategory = new String();
    String mTag = new String();
    String mWidget = new String();
    String mLocation = new String();

    public MyOneClickItem(String mName, String mPrice, String mCategory, String mTag, String mWidget, String mLocation){
        this.mName = mName;
        this.mPrice = mPrice;
        this.mCategory = mCategory;
        this.mTag = mTag;
        this.mWidget = mWidget;
        this.mLocation = mLocation;
    }
}
