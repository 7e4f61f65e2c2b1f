/*
 * Holds one installed app, keyed by a uid, with the display data and travel flag that the app-list
 * code fills in, plus two orderings for sorting lists of them. The natural order groups by
 * appType, then sorts by label with the default-locale collator. Unlabelled items go last, and the
 * key breaks any remaining tie. LocaleComparator applies the same label rules but ignores appType
 * and collates for the Chinese locale.
 */
package com.syteza.position.travel.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.util.SparseBooleanArray;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AppItem implements Comparable<AppItem> {
    /**
     * The uid this item was built for; it is final, breaks ties in both orderings, and serves as
     * the map key in decimal string form.
     */
    public final int key;
    /**
     * Lower values sort first in compareTo; it stays 0 unless a caller sets it.
     */
    public int appType = 0;
    public CharSequence label;
    public Drawable icon;
    /**
     * Only true values are ever stored, one per uid passed to addUid.
     */
    public SparseBooleanArray uids = new SparseBooleanArray();
    public String pckName;
    public boolean isTravelApp;

    public AppItem(int key) {
        this.key = key;
    }

    /**
     * Reads the key and then the uid array, in that order; label, icon, pckName and the flags keep
     * their defaults.
     */
    public AppItem(Parcel in) {
        key = in.readInt();
        uids = in.readSparseBooleanArray();
    }

    public void addUid(int uid) {
        uids.put(uid, true);
    }

    public String toString() {
        return "AppItem [key=" + key + ", isTravelApp=" + isTravelApp + "]";
    }

    @Override
    public int compareTo(AppItem another) {
        // Example: appType 0 against 2 gives -2, so the first item sorts earlier whatever the
        // labels.
        int result = this.appType - another.appType;

        if (result == 0) {
            if (this.label == null && another.label == null) {
                result = this.key - another.key;
            } else {
                // A null label sorts after any non-null label.
                if (this.label == null) {
                    result = 1;
                } else if (another.label == null) {
                    result = -1;
                } else {
                    // Uses the collator for the default locale at call time. Equal labels fall
                    // back to the key, so items with distinct keys never compare as equal.
                    result = Collator.getInstance().compare(this.label, another.label);
                    if (result == 0) {
                        result = this.key - another.key;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Unlike compareTo, appType plays no part here, so default apps are not grouped first.
     */
    public static final class LocaleComparator implements Comparator<AppItem> {
        @Override
        public int compare(AppItem object1, AppItem object2) {
            int result = 0;
            if (object1.label == null && object2.label == null) {
                result = Integer.compare(object1.key, object2.key);
            } else {
                if (object1.label == null) {
                    result = 1;
                } else if (object2.label == null) {
                    result = -1;
                } else {
                    result = Collator.getInstance(Locale.CHINESE).compare(object1.label,
                                object2.label);
                    if (result == 0) {
                        result = Integer.compare(object1.key, object2.key);
                    }
                }
            }
            return result;
        }
    }
}
