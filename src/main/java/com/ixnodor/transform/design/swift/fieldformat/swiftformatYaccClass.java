/*
 * Builds a tree of FormatSpec objects while a table-driven parser reduces a format description.
 * Each reduce call receives a production number, reads earlier values from the production's stack
 * elements by position, and stores a new string or FormatSpec in a freshly allocated
 * FormatStackElement, which is the value it returns. Token productions yield strings, which the
 * SimpleFormat and CompoundFormat productions turn into numbers, type letters and separators. The
 * FormatList reduction keeps the finished format, which getParsedFormat returns once parsing is
 * done.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSYacc;
import com.sandstone.vparse.SSYaccStackElement;
import com.sandstone.vparse.SSYaccTable;

class swiftformatYaccClass extends SSYacc
{
	public swiftformatYaccClass(SSYaccTable q_table, SSLex q_lex)
	{
		super(q_table, q_lex);
	}

	public SSYaccStackElement reduce(int q_prod, int q_size)
	{
		switch(q_prod)
		{
		  case swiftformatYaccProdFormatList1: {
		  // Element 0 holds the whole format built by the lower reductions; it is saved in
		  // parsedFormat for getParsedFormat.
		  parsedFormat = getFormat(0);
		  } break;


		  case swiftformatYaccProdFormatSeparator1: 
		  case swiftformatYaccProdFormatSeparator2: {
		  allocElement().setString( getLexeme( 0 ) );
		  } break;


		  case swiftformatYaccProdFormatSeparator3: {
		  // This separator is stored as the CR LF pair rather than as its lexeme, so
		  // SeparatorFormatSpec receives the two raw characters.
		  allocElement().setString( "\r\n" );
		  } break;


		  case swiftformatYaccProdType1: 
		  case swiftformatYaccProdLength1: {
		   allocElement().setString( getLexeme( 0 ) );
		  } break;


		  case swiftformatYaccProdSignFormat1: {
		  allocElement().setFormat( new SignFormatSpec() );
		  } break;


		  case swiftformatYaccProdSimpleFormat1: {
		  // The length comes before the type: element 0 is the length digits and element 1 the
		  // type letter. For example, 16 and x give length 16, type x, not exact; a length string
		  // that is not an integer makes parseInt throw.
		  int length = Integer.parseInt(getString(0));
		  char type = getString(1).charAt(0);
		  allocElement().setFormat(new SimpleFormatSpec(type,length,false));
		  } break;


		  case swiftformatYaccProdSimpleFormat2: {
		  int length = Integer.parseInt(getString(0));
		  // Element 1 is not read; the type is at index 2 and the format is marked exact.
		  char type = getString(2).charAt(0);
		  allocElement().setFormat(new SimpleFormatSpec(type,length,true));
		  } break;


		  case swiftformatYaccProdSimpleFormat3: {
		  // Element 0 is the line count and element 2 the length, so 4, 35 and x give a
		  // 35-character x format with 4 lines; element 1 is not read.
		  int length = Integer.parseInt(getString(2));
		  int lines = Integer.parseInt(getString(0));
		  char type = getString(3).charAt(0);
		  SimpleFormatSpec simpleFormat = new SimpleFormatSpec(type,length,false);
		  simpleFormat.setLines(lines);
		  allocElement().setFormat(simpleFormat);
		  } break;


		  case swiftformatYaccProdSimpleFormat4: {
		  // The layout matches the lines case, but element 0 becomes the minimum length and
		  // element 2 the maximum.
		  int minlength = Integer.parseInt(getString(0));
		  int length = Integer.parseInt(getString(2));
		  char type = getString(3).charAt(0);
		  SimpleFormatSpec simpleFormat = new SimpleFormatSpec(type,length,false);
		  simpleFormat.setMinLength(minlength);
		  allocElement().setFormat(simpleFormat);
		  } break;


		  case swiftformatYaccProdSimpleFormat5: {
			  SimpleFormatSpec simpleFormat = new SimpleFormatSpec(getLexeme(0));
			  allocElement().setFormat(simpleFormat);
		  } break;


		  case swiftformatYaccProdSimpleFormat6:{
		  String charStr = getLexeme( 0 );
		  // The first and last characters of the lexeme are dropped and the literal is flagged
		  // special, so getFormatText adds single quotes back. A lexeme shorter than two
		  // characters makes substring throw.
		  SimpleFormatSpec simpleFormat = new SimpleFormatSpec (charStr.substring(1,charStr.length()-1),true);
			  allocElement().setFormat(simpleFormat);
		  } break;


		  case swiftformatYaccProdOptionalFormat1: {
		  // The inner format at index 1 is marked optional in place; this case allocates no new
		  // element.
		  FormatSpec format = getFormat(1);
		  format.setOptional(true);
		  } break;


		  case swiftformatYaccProdCompoundFormat1: {
		  FormatSpec format1 = getFormat(0);
		  // A format followed by a separator pairs the format at element 0 with the separator
		  // string at element 1.
		  SeparatorFormatSpec separator = new SeparatorFormatSpec(getString(1));
		  CompoundFormatSpec cmpFormat = new CompoundFormatSpec( format1, separator );
		  allocElement().setFormat(cmpFormat);
		  } break;


		  case swiftformatYaccProdCompoundFormat2: {
		  FormatSpec format1 = getFormat(0);
		  FormatSpec format2 = getFormat(1);
		  CompoundFormatSpec cmpFormat = new CompoundFormatSpec( format1, format2 );
		  allocElement().setFormat(cmpFormat);
		  } break;


		  case swiftformatYaccProdCompoundFormat3: {
		  FormatSpec format = getFormat(1);
		  // In the separator-first form the separator string is at index 0 and the format at index
		  // 1.
		  SeparatorFormatSpec separator = new SeparatorFormatSpec(getString(0));
		  CompoundFormatSpec cmpFormat = new CompoundFormatSpec( separator, format );
		  allocElement().setFormat(cmpFormat);
		  } break;


		  case swiftformatYaccProdCompoundFormat4: {
		  FormatSpec format = getFormat(1);
		  CompoundFormatSpec cmpFormat;
		  // An existing compound is flagged and reused rather than wrapped again; a single format
		  // is wrapped in a new compound so that the flag can be set on it.
		  if( format instanceof CompoundFormatSpec ) {
			  cmpFormat = (CompoundFormatSpec)format;
			  cmpFormat.setUserMerged(true);
		  } else {
			  cmpFormat = new CompoundFormatSpec(format);
			  cmpFormat.setUserMerged(true);
		  }
		  allocElement().setFormat(cmpFormat);
		  } break;


		  case swiftformatYaccProdFormat5: {
		  FormatSpec format = getFormat( 1 );
		  // Unlike CompoundFormat3, the separator text comes straight from the token lexeme at
		  // index 0 rather than from a reduced string element.
		  SeparatorFormatSpec separator  = new SeparatorFormatSpec(getLexeme(0));
		  CompoundFormatSpec cmpformat = new CompoundFormatSpec(separator,format);
		  allocElement().setFormat(cmpformat);
		  } break;

		
		}/*switch*/

		/**
		 * If no element has been allocated yet, return the first element of
		 * the production, or allocate a new one when the production is empty.
		 */
		if(elem == null)
		{
			if(q_size > 0)
				elem = (FormatStackElement)elementFromProduction(0);
			else
				elem = allocElement();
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

public SSYaccStackElement stackElement()
{
	FormatStackElement elem;

	elem = new FormatStackElement();

	return elem;
}

private String getLexeme(int index)
{
	FormatStackElement ele = ((FormatStackElement)elementFromProduction(index));

	// Copies the characters of the token at that production position into a new String.
	return new String(ele.lexeme().lexeme());
}

int getLineNumber(int index)
{
   FormatStackElement element;
   element = (FormatStackElement) elementFromProduction(index);

   return   ( element.lexeme().line()+1);
   
}

FormatStackElement allocElement() 
{
	// Records the element in the shared elem field, which reduce returns.
	elem = new FormatStackElement();
	return elem;
}

FormatStackElement getProductionElement( int index ) {
	FormatStackElement ele = ((FormatStackElement)elementFromProduction(index));
	return ele;
}

public FormatSpec getParsedFormat() {
	return parsedFormat;
}

private void reportError(String message)
{
	System.err.println(message);
}

public boolean error(int q_state, SSLexLexeme q_lookAhead)
{
	// The line is reported 1-based by adding one to the lexeme's line before formatMessage
	// prefixes it.
	reportError(formatMessage(
		"Syntax Error at '" +
		new String(q_lookAhead.lexeme()) +
		"'",
		q_lookAhead.line()+1));
	return true;
}

private String formatMessage(
	String description,
	int lineNumber)
{
	return (58 + lineNumber) +
		": " + description;
}

	private FormatStackElement elem = null;

		FormatSpec parsedFormat;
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

}
