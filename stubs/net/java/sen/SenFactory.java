/*
 * Stand-in for the Sen morphological analyser (net.java.sen), which no registry serves.
 * It hands the analysis on to Kuromoji with its IPADIC dictionary.
 */
package net.java.sen;

public class SenFactory {
	private static StringTagger tagger;

	/** The configuration file is not used: Kuromoji ships its dictionary. */
	public static synchronized StringTagger getStringTagger(String configFile) {
		if (tagger == null) {
			tagger = new StringTagger();
		}
		return tagger;
	}
}
