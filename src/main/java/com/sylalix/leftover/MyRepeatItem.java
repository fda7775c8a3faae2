/*
 * Holds one repeat entry entirely as strings: name, price, category, tag, location, from, to and
 * mode. Each constructor argument replaces its empty-string default, so a null argument leaves
 * that field null.
 */
package com.sylalix.leftover;

public class MyRepeatItem {
    String mName = new String();
    String mPrice = new String();
    String mCategory = new String();
    String mTag = new String();
    String mLocation = new String();
    String mFrom = new String();
    String mTo = new String();
    String mMode = new String();

    public MyRepeatItem(String mName, String mPrice, String mCategory, String mTag, String mLocation, String mFrom, String mTo, String mMode){
        this.mName = mName;
        this.mPrice = mPrice;
        this.mCategory = mCategory;
        this.mTag = mTag;
        this.mLocation = mLocation;
        this.mFrom = mFrom;
        this.mTo = mTo;
        this.mMode = mMode;
    }
}
