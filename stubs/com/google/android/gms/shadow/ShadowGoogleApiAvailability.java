// Stands in for Google Play services installed on a phone (the com.google.android.gms package that
// GoogleApiAvailability checks), which the Robolectric host does not have. A Robolectric shadow that a
// test names in @Config(shadows = ...) to run as a phone with Play services: the check answers SUCCESS.
package com.google.android.gms.shadow;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
