/*
 * Stand-in for the Sen morphological analyser (net.java.sen), which no registry serves.
 * The katakana readings of a token; empty for an unknown word.
 */
package net.java.sen.dictionary;

import java.util.ArrayList;
import java.util.List;

public class Morpheme {
	private final List<String> readings = new ArrayList<String>();

	public Morpheme(String reading) {
		if (reading != null) {
			readings.add(reading);
		}
	}

	public List<String> getReadings() {
		return readings;
	}
}
