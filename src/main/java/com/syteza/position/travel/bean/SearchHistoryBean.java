/*
 * Holds one search string with an int key, ordered from highest key to lowest: keys 5 and 3 sort
 * as 5 then 3, since 3 − 5 is negative.
 */
package com.syteza.position.travel.bean;

import android.os.Parcel;

public class SearchHistoryBean implements Comparable<SearchHistoryBean> {
    public final int key;
    public String searchStr;

    public SearchHistoryBean(int key) {
        this.key = key;
    }

    /**
     * Only the key is read; searchStr stays null.
     */
    public SearchHistoryBean(Parcel in) {
        key = in.readInt();
    }

    public String toString() {
        return "SearchHistoryBean [key=" + key + ", searchStr=" + searchStr + "]";
    }

    @Override
    public int compareTo(SearchHistoryBean another) {
        return another.key - this.key;
    }

}
