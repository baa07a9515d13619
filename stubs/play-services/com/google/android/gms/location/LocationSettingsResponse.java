// Stand-in for Google Play services' LocationSettingsResponse, written for this SDK.
package com.google.android.gms.location;

/** The answer of a successful settings check. The SDK only needs to know that it succeeded. */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
