/*
 * Stand-in for the Sen morphological analyser (net.java.sen), which no registry serves.
 * It hands the analysis on to Kuromoji with its IPADIC dictionary.
 */
package net.java.sen;

import java.io.IOException;
import java.util.List;

import com.atilika.kuromoji.ipadic.Tokenizer;

import net.java.sen.dictionary.Token;

public class StringTagger {
	private final Tokenizer tokenizer = new Tokenizer();

	/** Adds the tokens of text to list in text order and returns list. */
	public List<Token> analyze(String text, List<Token> list) throws IOException {
		for (com.atilika.kuromoji.ipadic.Token t : tokenizer.tokenize(text)) {
			String reading = t.isKnown() ? t.getReading() : null;
			list.add(new Token(t.getSurface(), t.getPosition(),
					reading == null || reading.equals("*") ? null : reading));
		}
		return list;
	}
}
