/*
 * Holds the spacing, line-length and wrapping settings for pretty printing formulas. The
 * no-argument constructor sets every spacing, an 80-character limit and the shared fallback wrap
 * rules. The int constructor runs it first, then overrides the limit and registers two default
 * rules: chop down long "if" calls, and never wrap around "=" or "==". Wrap rules are looked up by
 * name in case-insensitive maps, and any name without an entry gets a shared fallback whose
 * setting is WRAP_IF_LONG.
 */
package com.ixnodor.transform.design.formula.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Options for pretty print.
 */
public class PrettyPrintOptions {
	public static final int MAX_LENGTH = 100;
	/**
	 * Line-length limit: 80 from the no-argument constructor, or the value passed to the int
	 * constructor.
	 */
	int maxLength;

	/**
	 * Controls the indentation for an operand that is wrapped onto a new line.
	 */
	int operatorIndent;

	/**
	 * Counts of spaces. The no-argument constructor sets one space after a comma and one on each
	 * side of an operator, and zero everywhere else.
	 */
	private int commaPostSpacing;
	private int commaPreSpacing;
	private int operatorBeforeSpacing;
	private int operatorAfterSpacing;
	private int functionBracketInsideSpacing;
	private int functionBracketBeforeSpacing;
	private int bracketInsideSpacing;
	private int arrayBracketInsideSpacing;
	/**
	 * Defaults to true in the no-argument constructor, as does replaceIfWithImplies through its
	 * initializer.
	 */
	boolean usePreferredFunctionNames;
	boolean replaceIfWithImplies = true;

	/**
	 * The wrap options per method name. If no option exists for a specific
	 * method, defaultMethodWrapOption is used.
	 */
	Map methodWrapOptions;

	/**
	 * Wrap options per operator symbol, falling back to defaultOperatorWrapOption; keys compare
	 * case-insensitively.
	 */
	Map operatorWrapOptions;

	/**
	 * Single shared fallbacks returned for every name without its own entry, so a setter called on
	 * a returned fallback changes the result for all such names.
	 */
	private MethodWrapOption defaultMethodWrapOption;
	private OperatorWrapOption defaultOperatorWrapOption;

	/**
	 * Calls the no-argument constructor first because the maps are created there; the puts below
	 * need them to exist.
	 */
	public PrettyPrintOptions(int maxLength) {
		this();
		this.maxLength = maxLength;
		// Fill in the defaults.
		MethodWrapOption ifMethodWrapOption = new MethodWrapOption();
		ifMethodWrapOption.setWrapOption(WrapOption.CHOP_DOWN_IF_LONG);
		methodWrapOptions.put("if", ifMethodWrapOption);
		// One instance is stored under both keys, so changing the "=" option also changes "==".
		OperatorWrapOption noWrapMethodWrapOption = new OperatorWrapOption();
		noWrapMethodWrapOption.setWrapOption(WrapOption.DO_NOT_WRAP);
		operatorWrapOptions.put("=", noWrapMethodWrapOption);
		operatorWrapOptions.put("==", noWrapMethodWrapOption);
	}

	public boolean isUsePreferredFunctionNames() {
		return usePreferredFunctionNames;
	}

	public void setUsePreferredFunctionNames(boolean usePreferredFunctionNames) {
		this.usePreferredFunctionNames = usePreferredFunctionNames;
	}

	/**
	 * Because the map uses case-insensitive ordering, "IF" or "If" finds the "if" entry registered
	 * by the int constructor.
	 */
	MethodWrapOption getMethodWrapOption(String methodName) {
		MethodWrapOption methodWrapOption = (MethodWrapOption) methodWrapOptions
				.get(methodName);
		if (methodWrapOption == null) {
			return defaultMethodWrapOption;
		} else {
			return methodWrapOption;
		}
	}

	OperatorWrapOption getOperatorWrapOption(String methodName) {
		OperatorWrapOption operatorWrapOption = (OperatorWrapOption) operatorWrapOptions
				.get(methodName);
		if (operatorWrapOption == null) {
			return defaultOperatorWrapOption;
		} else {
			return operatorWrapOption;
		}
	}

	/**
	 * Case-insensitive TreeMaps make every wrap-option lookup ignore the case of the name.
	 */
	public PrettyPrintOptions() {
		operatorIndent = 2;
		commaPostSpacing = 1;
		commaPreSpacing = 0;
		operatorBeforeSpacing = 1;
		operatorAfterSpacing = 1;
		functionBracketBeforeSpacing = functionBracketInsideSpacing = 0;
		bracketInsideSpacing = 0;
		arrayBracketInsideSpacing = 0;
		maxLength = 80;
		usePreferredFunctionNames = true;
		methodWrapOptions = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		operatorWrapOptions = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		defaultMethodWrapOption = new MethodWrapOption();
		defaultOperatorWrapOption = new OperatorWrapOption();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getOperatorIndent() {
		return operatorIndent;
	}

	public boolean isReplaceIfWithImplies() {
		return replaceIfWithImplies;
	}

	public void setReplaceIfWithImplies(boolean replaceIfWithImplies) {
		this.replaceIfWithImplies = replaceIfWithImplies;
	}

	public void setOperatorIndent(int operatorIndent) {
		this.operatorIndent = operatorIndent;
	}

	public int getFunctionBracketInsideSpacing() {
		return functionBracketInsideSpacing;
	}

	public int getCommaPostSpacing() {
		return commaPostSpacing;
	}

	public int getCommaPreSpacing() {
		return commaPreSpacing;
	}

	/**
	 * The operator argument is not read; every operator gets the same after-spacing, and
	 * getOperatorBeforeSpacing behaves the same way.
	 */
	public int getOperatorAfterSpacing(String operator) {
		return operatorAfterSpacing;
	}

	public int getOperatorBeforeSpacing(String operator) {
		return operatorBeforeSpacing;
	}

	public int getFunctionBracketBeforeSpacing() {
		return functionBracketBeforeSpacing;
	}

	public int getBracketInsideSpacing() {
		return bracketInsideSpacing;
	}

	public int getArrayBracketInsideSpacing() {
		return arrayBracketInsideSpacing;
	}

	/**
	 * This class holds the wrapping option for each operator.
	 */
	public static class OperatorWrapOption {
		/**
		 * Set to WRAP_IF_LONG by the instance initializer below; operatorOnNextLine starts false.
		 */
		private WrapOption wrapOption;
		/**
		 * If set to true, the operator comes in the next line.
		 */

		boolean operatorOnNextLine;

		{
			wrapOption = WrapOption.WRAP_IF_LONG;
		}

		public WrapOption getWrapOption() {
			return wrapOption;
		}

		public void setWrapOption(WrapOption wrapOption) {
			this.wrapOption = wrapOption;
		}

		public boolean isOperatorOnNextLine() {
			return operatorOnNextLine;
		}

		public void setOperatorOnNextLine(boolean operatorOnNextLine) {
			this.operatorOnNextLine = operatorOnNextLine;
		}
	}

	/**
	 * This class holds the wrapping options for each function.
	 */
	public static class MethodWrapOption {

		/**
		 * The instance initializer runs before this body and also gives WRAP_IF_LONG, so a new
		 * option always starts at WRAP_IF_LONG.
		 */
		public MethodWrapOption() {
			wrapOption = WrapOption.WRAP_IF_LONG;
		}

		public WrapOption getWrapOption() {
			return wrapOption;
		}

		public void setWrapOption(WrapOption wrapOption) {
			this.wrapOption = wrapOption;
		}

		public boolean isNewLineAfterStartBrac() {
			return newLineAfterStartBrac;
		}

		public void setNewLineAfterStartBrac(boolean newLineAfterStartBrac) {
			this.newLineAfterStartBrac = newLineAfterStartBrac;
		}

		public boolean isEndBracOnNewLine() {
			return endBracOnNewLine;
		}

		public void setEndBracOnNewLine(boolean endBracOnNewLine) {
			this.endBracOnNewLine = endBracOnNewLine;
		}

		WrapOption wrapOption;

		{
			wrapOption = WrapOption.WRAP_IF_LONG;
		}

		/**
		 * Both brace-placement flags start false, keeping the brackets on the same line as the
		 * content unless a setter changes them.
		 */
		boolean newLineAfterStartBrac = false;
		boolean endBracOnNewLine = false;

	}
}
