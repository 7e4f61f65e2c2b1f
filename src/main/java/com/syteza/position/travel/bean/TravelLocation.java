/*
 * Holds a location with two address strings, the time it was last travelled to and an icon
 * resource id, ordered so that the most recently travelled place comes first and ties fall back to
 * address order.
 */
package com.syteza.position.travel.bean;

import android.location.Location;

import java.text.Collator;

public class TravelLocation implements Comparable<TravelLocation> {
    private Location location;
    private String address = "";
    private String secondAddress = "";
    private long lastTravelTime = 0;
    /**
     * Stays -1 until setIconRes is called.
     */
    private int iconRes = -1;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public long getLastTravelTime() {
        return lastTravelTime;
    }

    public void setLastTravelTime(long lastTravelTime) {
        this.lastTravelTime = lastTravelTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSecondAddress() {
        return secondAddress;
    }

    public void setSecondAddress(String address) {
        this.secondAddress = address;
    }

    @Override
    public int compareTo(TravelLocation another) {
        // The arguments are swapped to get descending order: times 200 and 100 put the 200 entry
        // first.
        int result = Long.compare(another.getLastTravelTime(), this.lastTravelTime);

        if (result == 0) {
            // Ties compare secondAddress followed by address, joined, using the default-locale
            // collator at call time.
            result = Collator.getInstance().compare(this.secondAddress + this.address,
                    another.getSecondAddress() + another.getAddress());
        }
        return result;
    }

}
