/*
 * Checks that polylines decode into microdegree GeoPoints and that the distance between two
 * longitude-latitude pairs comes out in metres.
 */
package com.elvatix.maputils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.google.android.maps.GeoPoint;

public class MapUtilsTest {

	@Test
	public void decodesAnEncodedPolylineIntoMicrodegrees() {
		List<GeoPoint> points = MapUtils.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
		assertEquals(3, points.size());
		// Microdegrees are degrees times a million, so 38500000 is 38.5°.
		assertEquals(38500000, points.get(0).getLatitudeE6());
		assertEquals(-120200000, points.get(0).getLongitudeE6());
		assertEquals(43252000, points.get(2).getLatitudeE6());
		assertEquals(-126453000, points.get(2).getLongitudeE6());
		// This throws if the returned list cannot be modified.
		points.add(points.get(0));
	}

	@Test
	public void distanceTakesLongitudeFirstAndAnswersInMetres() {
		// Berri-UQAM to Lionel-Groulx, about 3.9 km apart.
		double d = MapUtils.calculateDistanceMeters(-73.5610, 45.5152, -73.5797, 45.4829);
		// Allows 40 m either way around 3880 m.
		assertEquals(3880, d, 40);
		assertEquals(0, MapUtils.calculateDistanceMeters(-73.5, 45.5, -73.5, 45.5), 0.001);
	}
}
