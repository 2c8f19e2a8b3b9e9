/*
 * Gives CTokenMarker a keyword map for Java and turns off preprocessor lines. The map is built on
 * first use and shared by every Java marker. The static add helper is also what the HTML and SQL
 * markers use to fill their own maps.
 */
package com.ixnodor.transform.swing.text.marker;

/**
 * Java token marker: the C marker with Java's keywords.
 */
public class JavaTokenMarker extends CTokenMarker {

	private static KeywordMap javaKeywords;

	public JavaTokenMarker() {
		// With false, a '#' is never taken as the start of a preprocessor line.
		super(false, getKeywords());
	}

	public static KeywordMap getKeywords() {
		if (javaKeywords == null) {
			javaKeywords = new KeywordMap(false);
			String[] declarations = { "package", "import" };
			String[] types = { "byte", "char", "short", "int", "long", "float", "double", "boolean", "void",
					"class", "interface", "enum" };
			String[] keywords = { "abstract", "final", "private", "protected", "public", "static",
					"synchronized", "native", "volatile", "transient", "strictfp", "break", "case",
					"continue", "default", "do", "else", "for", "if", "instanceof", "new", "return",
					"switch", "while", "throw", "try", "catch", "extends", "finally", "implements",
					"throws", "assert" };
			String[] literals = { "this", "null", "super", "true", "false" };
			// Ids used: 7 for package and import, 8 for primitive and type-declaring words, 6 for
			// the other keywords, 4 for literals.
			add(javaKeywords, declarations, (byte) 7);
			add(javaKeywords, types, (byte) 8);
			add(javaKeywords, keywords, (byte) 6);
			add(javaKeywords, literals, (byte) 4);
		}
		return javaKeywords;
	}

	/**
	 * Every word gets the same id; a word that is already present takes the new id, since the map
	 * replaces the old value.
	 */
	static void add(KeywordMap map, String[] words, byte id) {
		for (int i = 0; i < words.length; i++) {
			map.add(words[i], id);
		}
	}
}
