// Stand-in for Google Maps' UI settings (a renderer that cannot be had here): the plain map view
// draws no zoom or my-location controls, so there is nothing for these settings to change.
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
