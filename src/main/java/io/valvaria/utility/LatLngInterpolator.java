/*
 * Spherical turns both points into unit vectors, weights them by spherical linear interpolation
 * and converts the result back to degrees; fraction 0 yields a and fraction 1 yields b.
 */
package io.valvaria.utility;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Gives the point a fraction of the way from a to b, for animating the replay marker.
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Moves along the great circle through a and b.
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat1 = toRadians(a.latitude), lng1 = toRadians(a.longitude);
            double lat2 = toRadians(b.latitude), lng2 = toRadians(b.longitude);
            double sinLat = sin((lat2 - lat1) / 2), sinLng = sin((lng2 - lng1) / 2);
            // The central angle between a and b in radians, by the haversine formula.
            double angle = 2 * asin(sqrt(sinLat * sinLat + cos(lat1) * cos(lat2) * sinLng * sinLng));
            // For nearly identical points sin(angle) tends to zero and the weights below would
            // divide by it, so degrees are blended linearly instead.
            if (angle < 1E-9) {
                return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                        a.longitude + (b.longitude - a.longitude) * fraction);
            }
            // At fraction 0.5 both weights are sin(angle/2)/sin(angle), which puts the point
            // midway along the arc.
            double weightA = sin((1 - fraction) * angle) / sin(angle);
            double weightB = sin(fraction * angle) / sin(angle);
            double x = weightA * cos(lat1) * cos(lng1) + weightB * cos(lat2) * cos(lng2);
            double y = weightA * cos(lat1) * sin(lng1) + weightB * cos(lat2) * sin(lng2);
            double z = weightA * sin(lat1) + weightB * sin(lat2);
            // Latitude comes from z against the horizontal length and longitude from atan2(y, x),
            // which lies between -180 and 180.
            return new LatLng(toDegrees(atan2(z, sqrt(x * x + y * y))), toDegrees(atan2(y, x)));
        }
    }
}
