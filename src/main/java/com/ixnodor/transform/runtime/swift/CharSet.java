/*
 * Defines character classes that check single characters or whole strings, and builds length
 * format strings tagged with a one-letter type code. The shared instances are held as interface
 * constants. AbstractCharSet supplies string validation, format rendering and type matching, so
 * each subclass adds only its per-character test; several of those tests read 128-entry ASCII
 * lookup tables that are filled in static initializers. getMultiLineCharSet maps a set to a
 * variant that also accepts carriage return and line feed, or returns the set itself when it has
 * no such variant. allCharSets lists only the single-line sets, not the CRLF, literal or separator
 * instances.
 */
package com.ixnodor.transform.runtime.swift;

/**
 * Character set implementation for conversion/validation 
 */
public interface CharSet {
	boolean isValid(char ch);
	
	boolean isValid(String str);
	
	boolean isType(char type);
	
	char getType();
	
	String getFormat(int length, boolean exact);

	String getFormat(int min, int max);
	
	String getFormat(int length);
	
	String getLinesFormat(int lines, int linelen);
	
	boolean containsSeparator();
	
	CharSet getMultiLineCharSet();
	
	/**
	 * Interface constants are initialized in textual order, so each instance passed to a
	 * CharSetWithCRLF constructor below must be declared above it; otherwise the constructor's
	 * getType call would hit null.
	 */
	static final CharSet charSetN = new CharSetN();
	static final CharSet charSetD = new CharSetD();
	static final CharSet charSetA = new CharSetA();
	static final CharSet charSetC = new CharSetC();
	static final CharSet charSetH = new CharSetH();
	static final CharSet charSetSpace = new CharSetSpace();
	static final CharSet charSetSign = new CharSetSign();
	static final CharSet charSetX = new CharSetX();
	static final CharSet charSetXWithCRLF = new CharSetXWithCRLF();
	static final CharSet charSetNWithCRLF = new CharSetWithCRLF(charSetN);
	static final CharSet charSetAWithCRLF = new CharSetWithCRLF(charSetA);
	static final CharSet charSetCWithCRLF = new CharSetWithCRLF(charSetC);
	static final CharSet charSetY = new CharSetY();
	static final CharSet charSetZ = new CharSetZ();
	static final CharSet charSetZWithCRLF = new CharSetZWithCRLF();
	static final CharSet charSetLiteral = new CharSetLiteral();
	static final CharSet charSetSeparator = new CharSetSeparator();
	
	/**
	 * Holds N, D, A, C, H, space, sign, X, Y and Z, in that order.
	 */
	static final CharSet [] allCharSets = new CharSet[] { charSetN, charSetD, charSetA, charSetC, charSetH, charSetSpace, charSetSign, charSetX, charSetY, charSetZ };
	
	abstract class AbstractCharSet implements CharSet {
		protected AbstractCharSet(char type) {
			this.type = type;
		}
		
		/**
		 * A null or empty string counts as valid; otherwise the loop stops at the first character
		 * the subclass rejects.
		 */
		public boolean isValid(String str) {
			if (str != null) {
				for (int i = 0; i < str.length(); i++) {
					if (!isValid(str.charAt(i))) {
						return false;
					}
				}
			}
			return true;
		}
		
		public String getFormat(int length, boolean exact) {
			// For the 'n' set, length 3 gives "3!n" when exact and "3n" when not.
			return length + (exact ? "!" : "") + type + "";
		}
		
		public String getFormat(int min, int max) {
			// For the 'x' set, min 1 and max 35 give "1-35x"; a min of 0 or below drops the range
			// and gives "35x".
			if (min > 0) {
				return min + "-" + max + type + "";
			} else {
				return max + "" + type;
			}
		}
		
		public String getFormat(int length) {
			return getFormat(length, true);
		}
		
		public String getLinesFormat(int lines, int linelen) {
			// For the 'x' set, 4 lines of 35 characters give "4*35x".
			return lines + "*" + linelen + type;
		}
		
		/**
		 * Only N, A, C, X and Z override this, so every other set, including the CRLF variants,
		 * returns itself.
		 */
		public CharSet getMultiLineCharSet() {
			return this;
		}
		
		public boolean isType(char type) {
			return this.type == type;
		}
		
		public char getType() {
			return type;
		}
		
		public boolean containsSeparator() {
			return false;
		}
		
		/**
		 * Both ends are inclusive and are used as array indexes, so they must lie below the table
		 * length (128 for the tables here).
		 */
		static void fill(boolean[] charSet, int start, int end) {
			for (int i = start; i <= end; i++) {
				charSet[i] = true;
			}
		}

		static void fill(boolean[] charSet, int start) {
			charSet[start] = true;
		}
		
		/**
		 * Each character of the string is used directly as an index, so every character must be
		 * below the table length.
		 */
		static void fill(boolean[] charSet, String str) {
			for (int i = 0; i < str.length(); i++) {
				charSet[str.charAt(i)] = true;
			}
		}
		
		/**
		 * The one-letter code used in format strings and compared case-sensitively by isType.
		 */
		private char type;
	}

	static class CharSetN extends AbstractCharSet {
		protected CharSetN() {
			super('n');
		}
		
		public boolean isValid(char ch) {
			return (ch >= '0' && ch <= '9');
		}
		
		public CharSet getMultiLineCharSet() {
			return charSetNWithCRLF;
		}
	}

	static class CharSetD extends AbstractCharSet {
		protected CharSetD() {
			super('d');
		}
		
		public boolean isValid(char ch) {
			return (ch >= '0' && ch <= '9') || (ch == ',');
		}
	}
	
	static class CharSetA extends AbstractCharSet {
		protected CharSetA() {
			super('a');
		}
		
		public boolean isValid(char ch) {
			return (ch >= 'A' && ch <= 'Z');
		}
		
		public CharSet getMultiLineCharSet() {
			return charSetAWithCRLF;
		}
	}

	static class CharSetC extends AbstractCharSet {
		protected CharSetC() {
			super('c');
		}
		
		public boolean isValid(char ch) {
			// Accepts exactly the union of the shared A and N sets: uppercase A to Z and digits.
			return charSetA.isValid(ch) || charSetN.isValid(ch);
		}
		
		public CharSet getMultiLineCharSet() {
			return charSetCWithCRLF;
		}
	}

	static class CharSetH extends AbstractCharSet {
		protected CharSetH() {
			super('h');
		}
		
		public boolean isValid(char ch) {
			return (ch >= 'A' && ch <= 'F') || charSetN.isValid(ch);
		}
	}

	static class CharSetSpace extends AbstractCharSet {
		protected CharSetSpace() {
			super('e');
		}
		
		public boolean isValid(char ch) {
			return ch == ' ';
		}
	}

	static class CharSetSign extends AbstractCharSet {
		protected CharSetSign() {
			// Its type is uppercase 'N', so isType('n') matches the digit set and not this one.
			super('N');
		}
		
		public boolean isValid(char ch) {
			return ch == 'N';
		}
	}

	static class CharSetX extends AbstractCharSet {
		protected CharSetX() {
			super('x');
		}	

		public boolean isValid(char ch) {
			// The bound check comes before the lookup, so a non-ASCII character returns false
			// instead of indexing past the 128-entry table.
			return ch >= 0 && ch < 128 && charSetXRange[ch];
		}

		public boolean containsSeparator() {
			return true;
		}

		public CharSet getMultiLineCharSet() {
			return charSetXWithCRLF;
		}

		static final boolean [] charSetXRange = new boolean[128];

		static {
			fill(charSetXRange, 'a', 'z');
			fill(charSetXRange, 'A', 'Z');
			fill(charSetXRange, '0', '9');
			// Adds the listed punctuation and the space character to the letters and digits.
			fill(charSetXRange, "/-?:().,\'+ ");
		}
	}

	static class CharSetWithCRLF extends AbstractCharSet {
		protected CharSetWithCRLF(CharSet delegate) {
			// Copies the wrapped set's type, so charSetNWithCRLF reports 'n' and renders the same
			// format strings as charSetN.
			super(delegate.getType());
			this.delegate = delegate;
		}

		public boolean isValid(char ch) {
			// Accepts whatever the wrapped set accepts, plus carriage return and line feed.
			return delegate.isValid(ch) || ch == '\r' || ch == '\n';
		}

		CharSet delegate;
	}

	static class CharSetXWithCRLF extends AbstractCharSet {
		protected CharSetXWithCRLF() {
			// Uses the same 'x' code as CharSetX, so format strings do not tell the two apart.
			super('x');
		}	

		public boolean isValid(char ch) {
			return ch >= 0 && ch < 128 && charSetXWithCRLFRange[ch];
		}

		public boolean containsSeparator() {
			return true;
		}

		static final boolean [] charSetXWithCRLFRange = new boolean[128];

		static {
			fill(charSetXWithCRLFRange, 'a', 'z');
			fill(charSetXWithCRLFRange, 'A', 'Z');
			fill(charSetXWithCRLFRange, '0', '9');
			// Same table as CharSetX, with carriage return and line feed added.
			fill(charSetXWithCRLFRange, "/-?:().,\'+" + '\r' + '\n' + ' ');
		}
	}
	
	static class CharSetY extends AbstractCharSet {
		protected CharSetY() {
			super('y');
		}	

		public boolean isValid(char ch) {
			// The table holds uppercase letters only; lowercase a to z returns false.
			return ch >= 0 && ch < 128 && charSetYRange[ch];
		}

		public boolean containsSeparator() {
			return true;
		}

		static final boolean [] charSetYRange = new boolean[128];

		static {
			// Alpha-numeric
			fill(charSetYRange, 'A', 'Z');
			fill(charSetYRange, '0', '9');
			// Special characters 
			fill(charSetYRange, ".,-()/=\'+:?!\"%&*<>;");
			fill(charSetYRange, ' ');
		}
	}

	static class CharSetZ extends AbstractCharSet {
		protected CharSetZ() {
			super('z');
		}	

		public boolean isValid(char ch) {
			return ch >= 0 && ch < 128 && charSetZRange[ch];
		}

		public CharSet getMultiLineCharSet() {
			return charSetZWithCRLF;
		}

		static final boolean [] charSetZRange = new boolean[128];

		static {
			// Alpha-numeric
			fill(charSetZRange, 'a', 'z');
			fill(charSetZRange, 'A', 'Z');
			fill(charSetZRange, '0', '9');
			// Special characters 
			fill(charSetZRange, ".,-()/=\'+:?@#" + ' ' + '{');
			fill(charSetZRange, "!\"%&*;<>_");
		}
	}

	static class CharSetZWithCRLF extends AbstractCharSet {
		protected CharSetZWithCRLF() {
			super('z');
		}	

		public boolean isValid(char ch) {
			return ch >= 0 && ch < 128 && charSetZWithCRLFRange[ch];
		}

		public boolean containsSeparator() {
			return true;
		}

		static final boolean [] charSetZWithCRLFRange = new boolean[128];

		static {
			// Alpha-numeric
			fill(charSetZWithCRLFRange, 'a', 'z');
			fill(charSetZWithCRLFRange, 'A', 'Z');
			fill(charSetZWithCRLFRange, '0', '9');
			// Special characters 
			fill(charSetZWithCRLFRange, ".,-()/=\'+:?@#" + '\r' + '\n' + ' ' + '{');
			// Matches the CharSetZ table exactly, plus carriage return and line feed from the line
			// above.
			fill(charSetZWithCRLFRange, "!\"%&*;<>_");
		}
	}

	static class CharSetSeparator extends AbstractCharSet {
		protected CharSetSeparator() {
			super('/');
		}
		
		public boolean isValid(char ch) {
			// Accepts only slash, colon, carriage return and line feed.
			return ch == '/' || ch == ':' || ch == '\r' || ch == '\n';
		}
	}

	static class CharSetLiteral extends AbstractCharSet {
		protected CharSetLiteral() {
			super('l');
		}
		
		public boolean isValid(char ch) {
			// Accepts the same characters as CharSetA but reports type 'l'.
			return (ch >= 'A' && ch <= 'Z');
		}
	}
}
