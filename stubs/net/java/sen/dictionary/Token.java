/*
 * Stand-in for the Sen morphological analyser (net.java.sen), which no registry serves.
 * One token: its surface, character offsets into the analysed text (end exclusive) and readings.
 */
package net.java.sen.dictionary;

public class Token {
	private final String surface;
	private final int start;
	private final Morpheme morpheme;

	public Token(String surface, int start, String reading) {
		this.surface = surface;
		this.start = start;
		this.morpheme = new Morpheme(reading);
	}

	public String getSurface() {
		return surface;
	}

	public int getStart() {
		return start;
	}

	public int end() {
		return start + surface.length();
	}

	public Morpheme getMorpheme() {
		return morpheme;
	}
}
