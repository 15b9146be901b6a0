package com.elvatix.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.location.Address;
import android.location.Geocoder;

/**
 * Host-side stand-in for the platform's geocoding service (named in robolectric.properties): the
 * synchronous getFromLocationName answers from the place list stubs/places.txt. A place matches
 * when every word of the query (accents and case ignored, "Montreal" and "mtl" left out) begins a
 * word of its name or street address. Each answer is a Montréal address in Canada, named
 * "name, street".
 */
@Implements(Geocoder.class)
public class PlacesGeocoderShadow {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		List<String> words = words(locationName);
		words.remove("montreal");
		words.remove("mtl");
		List<Address> found = new ArrayList<Address>();
		for (String line : Files.readAllLines(Paths.get("stubs", "places.txt"), StandardCharsets.UTF_8)) {
			String[] place = line.split(";");
			if (line.startsWith("#") || place.length < 4 || found.size() >= maxResults || words.isEmpty()
					|| !matches(words, words(place[0] + " " + place[1]))) {
				continue;
			}
			Address address = new Address(Locale.CANADA_FRENCH);
			address.setFeatureName(place[0]);
			address.setAddressLine(0, place[0] + ", " + place[1]);
			address.setLocality("Montréal");
			address.setCountryCode("CA");
			address.setCountryName("Canada");
			address.setLatitude(Double.parseDouble(place[2]));
			address.setLongitude(Double.parseDouble(place[3]));
			found.add(address);
		}
		return found;
	}

	/** Whether each query word begins a word of the text. */
	private static boolean matches(List<String> query, List<String> text) {
		for (String q : query) {
			if (text.stream().noneMatch(w -> w.startsWith(q))) {
				return false;
			}
		}
		return true;
	}

	private static List<String> words(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<String>();
		for (String w : plain.split("[^a-z0-9]+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		return words;
	}
}
