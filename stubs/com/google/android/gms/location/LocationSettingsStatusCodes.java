// Stand-in for Play services' LocationSettingsStatusCodes (see LocationServices.java).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() { }
}
