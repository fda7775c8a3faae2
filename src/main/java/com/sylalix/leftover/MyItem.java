/*
 * Holds one record: string name, date, price and tag plus an Integer ID, each default replaced by
 * the constructor.
 */
package com.sylalix.leftover;

public class MyItem {
    String mNames= new String();
    String mDates= new String();
    String mPrices= new String();
    String mTags= new String();
    Integer mIDs= new Integer(0);

    public MyItem(Integer mIDs, String mNames, String mDates, String mPrices, String mTags){
        this.mNames= mNames;
        this.mDates= mDates;
        this.mPrices= mPrices;
        this.mIDs= mIDs;
        this.mTags= mTags;
    }

}
