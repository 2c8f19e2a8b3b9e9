package com.ixnodor.transform.util.writer;

/**
 * An abstract class that has all common features of the writers.
 *
 */
public abstract class AbstractWriter {

	/**
	 * Line terminator that YAMLWriter appends after every field and block header.
	 */
	protected static final String LF = "\n";
	
	/**
	 * One indent level is two spaces, so a level of 3 gives six spaces. This matches the width of
	 * the "- " array marker in YAMLWriter.
	 */
	protected static final String INDENT_SPACE = "  ";
	
	/**
	 * Nesting level, not a character count. YAMLWriter reads a negative value as "no indentation
	 * at all". Its decrementIndent can take the level from 0 to -1, so an unbalanced end call
	 * switches indentation off until the next increment.
	 */
	protected int indent = 0;
	
	/**
	 * Write the given string in the writer's format.
	 * @param name string to be encoded.
	 * @param toRet String to write to
	 */
	public void write(String name, StringBuilder toRet) {}
	
	/**
	 * Write some meta data field for a type.
	 * @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	public void writeField(String name, boolean value, StringBuilder toRet) {}

	/**
	 * Write some meta data field for a type.
	 * @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	public void writeField(String name, int value, StringBuilder toRet) {}
	
	/**
	 * Write some meta data field for a type.
	 * @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	public void writeField(String name, String value, StringBuilder toRet) {}
	/**
	 * Write some meta data field for a type.
	 * @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 * @param toQuote Using single quotes flag.
	 */
	public void writeField(String name, String value, StringBuilder toRet, boolean toQuote) {}
	/**
	 * Write some meta data field for a type.
	 * @param name Name of the field to write
	 * @param values Values of the field
	 * @param toRet String to write to
	 */
	public void writeField(String name, String[] values, StringBuilder toRet) {}

	/**
	 * Write the '\n' or ',' or '\n,' depending on the subclass.
	 * @param toRet String to write to
	 */
	public void writeFieldTerminator(StringBuilder toRet) {}

	/**
	 * Insert indent
	 * @param toRet String to write to
	 */
	public void insertIndent(StringBuilder toRet) {}
	
	/**
	 * Increments indent by one level.
	 * 
	 */
	public void incrementIndent(){}
	
	
	/**
	 * Decrements indent by one level.
	 * 
	 */
	public void decrementIndent(){}
	
	
	/**
	 * Reset the indent and start with no indentation
	 */
	public void resetIndent() {
		// Changes only the level used for later writes; text already in a buffer is left as it is.
		this.indent=0;
	}
	
	
	/**
	 * Reset the indent and start with at the request indentation.
	 */
	public void resetIndent(int toIndent) {
		// Any value is accepted. A negative value turns off indentation in YAMLWriter.
		this.indent=toIndent;
	}
	
	/**
	 * Write beginning of a block inside an array
	 * @param name Name of the first field
	 * @param value Value of the first field
	 * @param toRet String to write to
	 */
	public void startBlockInArray(String name, String value, StringBuilder toRet) {}
	
	
	/**
	 * Write end of a block inside an array. 
	 * @param toRet String to write to
	 */
	public void endBlockInArray(StringBuilder toRet) {}
	
	
	/**
	 * Start a block.
	 * @param toRet String to write to
	 */
	public void startBlock(StringBuilder toRet) {}
	
	
	/**
	 * End a block 
	 * @param toRet String to write to
	 */
	public void endBlock(StringBuilder toRet) {}
	
	/**
	 * Start a block.
	 * @param toRet String to write to
	 */
	public void startBlock(String name, StringBuilder toRet) {}
	
	
	/**
	 * End a block 
	 * @param toRet String to write to
	 */
	public void endBlock(String name, StringBuilder toRet) {}
	
	
	
	/**
	 * Start an array.
	 * @param toRet String to write to
	 */
	public void startArray(StringBuilder toRet) {}
	
	
	/**
	 * End an array. 
	 * @param toRet String to write to
	 */
	public void endArray(StringBuilder toRet) {}
	
	/**
	 * Start an array.
	 * @param toRet String to write to
	 */
	public void startArray(String name, StringBuilder toRet) {}
	
	
	/**
	 * End an array. 
	 * @param toRet String to write to
	 */
	public void endArray(String name, StringBuilder toRet) {}
	
	/**
	 * Write beginning of a field
	 * @param name Name of the field
	 * @param toRet String to write to
	 */
	public void startField(String name, StringBuilder toRet) {}
	
	
	/**
	 * Write end of a field. 
	 * @param toRet String to write to
	 */
	public void endField(String name, StringBuilder toRet) {}
	
	
	/**
	 * Fix the ending of files to avoid parsing errors
	 * @param toRet String containing to fix
	 */
	public void fixTrailingEnd(StringBuilder toRet) {}
}
