/*
 * Stand-in for the Java Migemo library (org.monazilla.migemo), which no registry serves.
 * Written from this project's calls: a romaji-to-Japanese regular expression built from a
 * dictionary of lines "reading<TAB>word<TAB>word...".
 */
package org.monazilla.migemo;

import cvj2.util.CnvHira2Kata;
import cvj2.util.CnvRomaji2Kata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Migemo {
	/** katakana reading to its words, shared by every load */
	private static final TreeMap<String, Set<String>> dict = new TreeMap<String, Set<String>>();

	public static boolean loadDictionary(File file) {
		return loadDictionary(file, "EUC-JP");
	}

	public static synchronized boolean loadDictionary(File file, String encoding) {
		try {
			for (String line : Files.readAllLines(file.toPath(), Charset.forName(encoding))) {
				if (line.startsWith(";")) {
					continue;
				}
				String[] spl = line.trim().split("\t");
				if (spl.length < 2) {
					continue;
				}
				Set<String> words = dict.computeIfAbsent(CnvHira2Kata.cnv(spl[0]), k -> new LinkedHashSet<String>());
				for (int i = 1; i < spl.length; i++) {
					words.add(spl[i]);
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * A regular expression that matches the romaji itself, its hiragana and katakana, and every
	 * word whose reading starts with that kana.
	 */
	public static synchronized String lookup(String romaji) {
		Set<String> alts = new LinkedHashSet<String>();
		alts.add(romaji);
		String kata = CnvRomaji2Kata.cnv(romaji);
		if (kata.length() > 0) {
			StringBuilder hira = new StringBuilder();
			for (char c : kata.toCharArray()) {
				hira.append(c >= '\u30a1' && c <= '\u30f6' ? (char) (c - 0x60) : c);
			}
			alts.add(hira.toString());
			alts.add(kata);
			for (Map.Entry<String, Set<String>> e : dict.tailMap(kata).entrySet()) {
				if (!e.getKey().startsWith(kata)) {
					break;
				}
				alts.addAll(e.getValue());
			}
		}
		List<String> list = new ArrayList<String>(alts);
		list.sort((a, b) -> b.length() - a.length());
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(s.replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0"));
		}
		return sb.toString();
	}
}
