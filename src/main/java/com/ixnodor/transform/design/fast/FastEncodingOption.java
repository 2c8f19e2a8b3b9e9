package com.ixnodor.transform.design.fast;

import java.io.Serializable;

/**
 * How a FAST field is encoded: its type, operator and initial value. A decimal may be a twin
 * field, whose exponent and mantissa are encoded apart; the exponent then has its own option.
 */
public class FastEncodingOption implements Serializable {
	private FastType fastType;
	private EncodeOperator encodeOperator = EncodeOperator.NONE;
	private String initialValue;
	private FastEncodingOption exponentEncoding;

	public FastType getFastType() {
		return fastType;
	}

	public void setFastType(FastType fastType) {
		this.fastType = fastType;
	}

	public EncodeOperator getEncodeOperator() {
		return encodeOperator;
	}

	public void setEncodeOperator(EncodeOperator encodeOperator) {
		this.encodeOperator = encodeOperator;
	}

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	/**
	 * @return true for a decimal whose exponent is encoded apart from its mantissa
	 */
	public boolean isTwinField() {
		return exponentEncoding != null;
	}

	public FastEncodingOption getExponentEncoding() {
		return exponentEncoding;
	}

	public void setExponentEncoding(FastEncodingOption exponentEncoding) {
		this.exponentEncoding = exponentEncoding;
	}

	private static final long serialVersionUID = 1L;
}
