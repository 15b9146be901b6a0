package com.elvatix.maputils;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Static map helpers: polyline decoding and distances.
 */
public class MapUtils {

	private static final double EARTH_RADIUS_M = 6371000.0;

	private MapUtils() {
	}

	/**
	 * Decodes a Google encoded polyline (values at 1e5 precision) into points in microdegrees.
	 * The returned list can be modified.
	 */
	public static List<GeoPoint> decodePoly(String encoded) {
		List<GeoPoint> poly = new ArrayList<GeoPoint>();
		if (encoded == null) {
			return poly;
		}
		int index = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;
		while (index < len) {
			int[] result = decodeValue(encoded, index);
			if (result == null) {
				break;
			}
			lat += result[0];
			index = result[1];
			result = decodeValue(encoded, index);
			if (result == null) {
				break;
			}
			lng += result[0];
			index = result[1];
			// 1e5 units times 10 gives 1e6 units.
			poly.add(new GeoPoint(lat * 10, lng * 10));
		}
		return poly;
	}

	/**
	 * Reads one signed value starting at index; returns {value, next index}, or null when the
	 * string ends inside the value.
	 */
	private static int[] decodeValue(String encoded, int index) {
		int result = 0;
		int shift = 0;
		int b;
		do {
			if (index >= encoded.length()) {
				return null;
			}
			b = encoded.charAt(index++) - 63;
			result |= (b & 0x1f) << shift;
			shift += 5;
		} while (b >= 0x20);
		int value = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
		return new int[] { value, index };
	}

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees,
	 * longitude first.
	 */
	public static double calculateDistanceMeters(double lon1, double lat1, double lon2, double lat2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dPhi = Math.toRadians(lat2 - lat1);
		double dLambda = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
