// Stand-in for Google Play services' CameraUpdateFactory (play-services-maps is not on this host): the
// camera changes the app asks for; bounds are fitted with the Web Mercator scale of 256 px tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(camera -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(camera -> new CameraPosition(latLng, camera.zoom, camera.bearing));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, clampZoom(camera.zoom + amount), camera.bearing));
    }

    /** Centres the bounds and zooms in as far as they still fit in width x height less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(camera -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) lngSpan += 360;
            double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double zoomX = log2(Math.max(1, width - 2 * padding) * 360.0 / (256 * lngSpan));
            double zoomY = log2(Math.max(1, height - 2 * padding) * 2 * Math.PI / (256 * latSpan));
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    bounds.southwest.longitude + lngSpan / 2);
            return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)), 0f);
        });
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
