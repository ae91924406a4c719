package com.galvanor.search;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, as the host gives it (robolectric.properties): it knows one place,
 * Seattle, where AppHost puts the device, so the app never falls back to an outside web service.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        return Arrays.asList(seattle());
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return Arrays.asList(seattle());
    }

    private static Address seattle() {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, "Seattle, WA 98101");
        a.setPostalCode("98101");
        a.setLocality("Seattle");
        a.setAdminArea("WA");
        a.setLatitude(47.6062);
        a.setLongitude(-122.3321);
        return a;
    }
}
