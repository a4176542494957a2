/*
 * Orders FileInfo objects by their names using one of three strategies chosen when the comparator
 * is built. FileInfo.cmp holds a UNICODE instance, and FileInfo.compareTo and list sorting go
 * through it.
 */
package cvj2.file.fs;

import cvj2.util.StringComparator;

import java.text.Collator;
import java.util.Comparator;

public class FileInfoComparator implements Comparator<FileInfo> {
	
	public enum Type {
		UNICODE("Unicodeの文字コード順"), JAVA("Javaの自然言語比較順"), CUSTOM("カスタム比較");
		
		private final String name;
		private Type(String name) { this.name=name; }
		public String toString() { return this.name; }
	}
	
	/**
	 * Shared by all instances; FileInfoList raises its cache limit to match the size of the
	 * listings it builds.
	 */
	public static final StringComparator customCmp = new StringComparator();
	private static final Collator collator = Collator.getInstance();
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Type type;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public FileInfoComparator(Type type) {
		this.type = type;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int compare(FileInfo f1, FileInfo f2) {
		switch (type) {
		case UNICODE:
			// Plain String.compareTo orders by UTF-16 code unit, so "B" sorts before "a".
			return f1.getName().compareTo(f2.getName()); /* 濁音も unicode 順 */
		case JAVA:
			// The collator uses the default locale, so the order can vary between systems.
			return collator.compare(f1.getName(), f2.getName());
		case CUSTOM:
			return customCmp.compare(f1.getName(), f2.getName());
		default:
			throw new RuntimeException("??? " + type);
		}
	}
}
