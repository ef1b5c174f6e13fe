// Stand-in for com.google.android.gms.location.LocationResult
// (play-services-location needs the Play services app): one fix.
package com.google.android.gms.location

import android.location.Location

class LocationResult(val lastLocation: Location)
