// Stand-in for com.google.android.gms.location.LocationSettingsResponse
// (play-services-location needs the Play services app): the success answer.
package com.google.android.gms.location

class LocationSettingsResponse
