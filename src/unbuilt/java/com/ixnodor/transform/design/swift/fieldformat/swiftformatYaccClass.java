/*
 * Holds the parser actions for the field-format grammar; the SSYacc engine calls reduce with a
 * production number and the size of its right-hand side. Separator, type and length tokens are
 * first kept as strings on FormatStackElement entries. Later reductions read them by position to
 * build SimpleFormatSpec, SignFormatSpec and CompoundFormatSpec objects. The format-list reduction
 * stores the top result in parsedFormat, which getParsedFormat returns. Syntax errors are printed
 * to standard error with 1-based line numbers.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSYacc;
import com.sandstone.vparse.SSYaccStackElement;
import com.sandstone.vparse.SSYaccTable;

class swiftformatYaccClass extends SSYacc {

	/**
	 * These are the production numbers that reduce dispatches on.
	 */
	public static final int swiftformatYaccProdStart = 1;

	public static final int swiftformatYaccProdCompilationUnit1 = 2;

	public static final int swiftformatYaccProdFormatList1 = 3;

	public static final int swiftformatYaccProdFormatList2 = 4;

	public static final int swiftformatYaccProdFormatSeparator1 = 5;

	public static final int swiftformatYaccProdFormatSeparator2 = 6;

	public static final int swiftformatYaccProdFormatSeparator3 = 7;

	public static final int swiftformatYaccProdType1 = 8;

	public static final int swiftformatYaccProdLength1 = 9;

	public static final int swiftformatYaccProdSignFormat1 = 10;

	public static final int swiftformatYaccProdSimpleFormat1 = 11;

	public static final int swiftformatYaccProdSimpleFormat2 = 12;

	public static final int swiftformatYaccProdSimpleFormat3 = 13;

	public static final int swiftformatYaccProdSimpleFormat4 = 14;

	public static final int swiftformatYaccProdSimpleFormat5 = 15;

	public static final int swiftformatYaccProdSimpleFormat6 = 16;

	public static final int swiftformatYaccProdOptionalFormat1 = 17;

	public static final int swiftformatYaccProdCompoundFormat1 = 18;

	public static final int swiftformatYaccProdCompoundFormat2 = 19;

	public static final int swiftformatYaccProdCompoundFormat3 = 20;

	public static final int swiftformatYaccProdCompoundFormat4 = 21;

	public static final int swiftformatYaccProdFormat1 = 22;

	public static final int swiftformatYaccProdFormat2 = 23;

	public static final int swiftformatYaccProdFormat3 = 24;

	public static final int swiftformatYaccProdFormat4 = 25;

	public static final int swiftformatYaccProdFormat5 = 26;

	/**
	 * Holds the element most recently created by allocElement; reduce returns it.
	 */
	private FormatStackElement elem = null;

	FormatSpec parsedFormat;

	public swiftformatYaccClass(SSYaccTable table, SSLex lex) {
		super(table, lex);
	}

	public SSYaccStackElement reduce(int production, int size) {
		switch (production) {
		case swiftformatYaccProdStart: {
			break;
		}
		case swiftformatYaccProdCompilationUnit1: {
			break;
		}
		case swiftformatYaccProdFormatList1: {
			parsedFormat = getFormat(0);
			break;
		}
		case swiftformatYaccProdFormatList2: {
			break;
		}
		case swiftformatYaccProdFormatSeparator1: {
			allocElement().setString(getLexeme(0));
			break;
		}
		case swiftformatYaccProdFormatSeparator2: {
			allocElement().setString(getLexeme(0));
			break;
		}
		case swiftformatYaccProdFormatSeparator3: {
			// This separator is always stored as a carriage return plus line feed, whatever the
			// token text is.
			allocElement().setString("\r\n");
			break;
		}
		case swiftformatYaccProdType1: {
			allocElement().setString(getLexeme(0));
			break;
		}
		case swiftformatYaccProdLength1: {
			allocElement().setString(getLexeme(0));
			break;
		}
		case swiftformatYaccProdSignFormat1: {
			allocElement().setFormat(new SignFormatSpec());
			break;
		}
		case swiftformatYaccProdSimpleFormat1: {
			// Length is at position 0 and type at position 1, so tokens 35 and x give a non-exact
			// length-35 'x' spec. parseInt throws NumberFormatException on text that is not a
			// decimal int.
			int length = Integer.parseInt(getString(0));
			char type = getString(1).charAt(0);
			allocElement().setFormat(new SimpleFormatSpec(type, length, false));
			break;
		}
		case swiftformatYaccProdSimpleFormat2: {
			int length = Integer.parseInt(getString(0));
			// Position 1 lies between the length and the type and is not read; the result is
			// exact.
			char type = getString(2).charAt(0);
			allocElement().setFormat(new SimpleFormatSpec(type, length, true));
			break;
		}
		case swiftformatYaccProdSimpleFormat3: {
			int length = Integer.parseInt(getString(2));
			int lines = Integer.parseInt(getString(0));
			char type = getString(3).charAt(0);
			SimpleFormatSpec simpleFormat = new SimpleFormatSpec(type, length, false);
			simpleFormat.setLines(lines);
			allocElement().setFormat(simpleFormat);
			break;
		}
		case swiftformatYaccProdSimpleFormat4: {
			// The minimum is at position 0, the maximum at 2 and the type at 3, so 1, 15 and d
			// print back as "1-15d".
			int minlength = Integer.parseInt(getString(0));
			int length = Integer.parseInt(getString(2));
			char type = getString(3).charAt(0);
			SimpleFormatSpec simpleFormat = new SimpleFormatSpec(type, length, false);
			simpleFormat.setMinLength(minlength);
			allocElement().setFormat(simpleFormat);
			break;
		}
		case swiftformatYaccProdSimpleFormat5: {
			SimpleFormatSpec simpleFormat = new SimpleFormatSpec(getLexeme(0));
			allocElement().setFormat(simpleFormat);
			break;
		}
		case swiftformatYaccProdSimpleFormat6: {
			// Drops the first and last characters of the token and keeps the inner text as a
			// special literal, which getFormatText quotes again. The token needs at least two
			// characters or substring throws.
			String charStr = getLexeme(0);
			SimpleFormatSpec simpleFormat = new SimpleFormatSpec(charStr.substring(1, charStr.length() - 1), true);
			allocElement().setFormat(simpleFormat);
			break;
		}
		case swiftformatYaccProdOptionalFormat1: {
			// Marks the spec at position 1 optional in place and allocates no new element.
			FormatSpec format = getFormat(1);
			format.setOptional(true);
			break;
		}
		case swiftformatYaccProdCompoundFormat1: {
			FormatSpec format1 = getFormat(0);
			// The format at position 0 comes first, followed by a separator built from the string
			// at position 1.
			SeparatorFormatSpec separator = new SeparatorFormatSpec(getString(1));
			CompoundFormatSpec cmpFormat = new CompoundFormatSpec(format1, separator);
			allocElement().setFormat(cmpFormat);
			break;
		}
		case swiftformatYaccProdCompoundFormat2: {
			FormatSpec format1 = getFormat(0);
			FormatSpec format2 = getFormat(1);
			CompoundFormatSpec cmpFormat = new CompoundFormatSpec(format1, format2);
			allocElement().setFormat(cmpFormat);
			break;
		}
		case swiftformatYaccProdCompoundFormat3: {
			FormatSpec format = getFormat(1);
			SeparatorFormatSpec separator = new SeparatorFormatSpec(getString(0));
			CompoundFormatSpec cmpFormat = new CompoundFormatSpec(separator, format);
			allocElement().setFormat(cmpFormat);
			break;
		}
		// An existing compound is reused rather than wrapped, so both branches yield a single
		// compound flagged as user-merged.
		case swiftformatYaccProdCompoundFormat4: {
			FormatSpec format = getFormat(1);
			CompoundFormatSpec cmpFormat;
			if (format instanceof CompoundFormatSpec) {
				cmpFormat = (CompoundFormatSpec) format;
				cmpFormat.setUserMerged(true);
			} else {
				cmpFormat = new CompoundFormatSpec(format);
				cmpFormat.setUserMerged(true);
			}
			allocElement().setFormat(cmpFormat);
			break;
		}
		case swiftformatYaccProdFormat1: {
			break;
		}
		case swiftformatYaccProdFormat2: {
			break;
		}
		case swiftformatYaccProdFormat3: {
			break;
		}
		case swiftformatYaccProdFormat4: {
			break;
		}
		case swiftformatYaccProdFormat5: {
			FormatSpec format = getFormat(1);
			// The separator text comes from the token at position 0 and is placed before the
			// format taken from position 1.
			SeparatorFormatSpec separator = new SeparatorFormatSpec(getLexeme(0));
			CompoundFormatSpec cmpformat = new CompoundFormatSpec(separator, format);
			allocElement().setFormat(cmpformat);
			break;
		}
		default:
			break;
		}
		// elem is null only before the first allocElement call. In that case the production's
		// first element is returned, or a fresh one when the right-hand side is empty.
		if (elem == null) {
			if (size > 0) {
				elem = (FormatStackElement) elementFromProduction(0);
			} else {
				elem = allocElement();
			}
		}
		return elem;
	}

	FormatSpec getFormat(int index) {
		FormatStackElement element = (FormatStackElement) elementFromProduction(index);
		return element.getFormat();
	}

	String getString(int index) {
		FormatStackElement element = (FormatStackElement) elementFromProduction(index);
		return element.getString();
	}

	/**
	 * Supplies the FormatStackElement instances that the casts in getFormat, getString and
	 * getLexeme rely on.
	 */
	public SSYaccStackElement stackElement() {
		FormatStackElement elem = new FormatStackElement();
		return elem;
	}

	private String getLexeme(int index) {
		FormatStackElement ele = (FormatStackElement) elementFromProduction(index);
		return new String(ele.lexeme().lexeme());
	}

	/**
	 * Lexeme line numbers count from 0, so 1 is added.
	 */
	int getLineNumber(int index) {
		FormatStackElement element = (FormatStackElement) elementFromProduction(index);
		return element.lexeme().line() + 1;
	}

	FormatStackElement allocElement() {
		elem = new FormatStackElement();
		return elem;
	}

	FormatStackElement getProductionElement(int index) {
		FormatStackElement ele = (FormatStackElement) elementFromProduction(index);
		return ele;
	}

	public FormatSpec getParsedFormat() {
		return parsedFormat;
	}

	private void reportError(String message) {
		System.err.println(message);
	}

	/**
	 * Reports the lookahead token text with its 1-based line number, for example ":3: Syntax Error
	 * at 'x'".
	 */
	public boolean error(int state, SSLexLexeme lookAhead) {
		reportError(formatMessage("Syntax Error at '" + new String(lookAhead.lexeme()) + "'", lookAhead.line() + 1));
		return true;
	}

	private String formatMessage(String description, int lineNumber) {
		return ":" + lineNumber + ": " + description;
	}
}
