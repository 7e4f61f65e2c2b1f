/*
 * Shadow that uses the keys of realLocations as the set of test providers. Adding a provider
 * records its current last known location, and the other test-provider calls reject providers
 * never added. Removal restores the recorded location. Calls must therefore start with
 * addTestProvider before any set or remove for that provider.
 */
package com.syteza.position.travel;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Set;

/**
 * Robolectric's LocationManager has no test providers; this one models the platform's: while a
 * test provider stands in for a provider, the locations set on it are what apps get, and
 * removing it gives them the real one again.
 */
@Implements(LocationManager.class)
public class ShadowTestProviderLocationManager extends ShadowLocationManager {
    private final HashMap<String, Location> realLocations = new HashMap<>();

    @Implementation
    protected void addTestProvider(String provider,
            android.location.provider.ProviderProperties properties, Set<String> attributionTags) {
        // A second add keeps the first recorded value, so a test location already set cannot be
        // saved as the real one.
        if (!realLocations.containsKey(provider)) {
            // A null last known location is stored as well; containsKey, not get, decides whether
            // a provider is a test provider.
            realLocations.put(provider, getLastKnownLocation(provider));
        }
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        // Both setters check first, so using a provider that was never added throws instead of
        // silently changing it.
        checkTestProvider(provider);
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        checkTestProvider(provider);
        // The location is handed to the base shadow as that provider's newest fix, which is what
        // apps then read.
        simulateLocation(provider, location);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        checkTestProvider(provider);
        // remove both returns the recorded location and ends the provider's test status; the value
        // put back may be null.
        setLastKnownLocation(provider, realLocations.remove(provider));
    }

    private void checkTestProvider(String provider) {
        if (!realLocations.containsKey(provider)) {
            throw new IllegalArgumentException("provider " + provider + " is not a test provider");
        }
    }
}
