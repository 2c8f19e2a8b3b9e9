/*
 * Carries one join's definition from generated code to the join that runs it. The six constructor
 * values are fixed, while the input indexes and sources start unset and are filled in later
 * through the setters, once the join has matched input1 and input2 to its inputs. isFieldJoin
 * tells field matching apart from matching by a DataObjectJoinCondition.
 */
package com.ixnodor.transform.runtime.etl;

/**
 * How two inputs of a join match: by equal values of the listed fields, or by a condition given
 * as code, and which unmatched elements are kept (the join type). The inputs are given by name;
 * the join resolves them to their positions and sources.
 */
public class JoinCondition {
	/**
	 * The same names as the designer's join types, which generated code refers to.
	 */
	public enum JoinType { Inner, LeftOuter, RightOuter, FullOuter }

	private final JoinType joinType;
	private final String input1;
	private final String[] input1Fields;
	private final String input2;
	private final String[] input2Fields;
	private final DataObjectJoinCondition joinCondition;

	/**
	 * A value of -1 means the input has not yet been resolved; the setters accept any value
	 * without checking it.
	 */
	private int inputIndex1 = -1;
	private int inputIndex2 = -1;
	private JoinSource joinSource1;
	private JoinSource joinSource2;

	public JoinCondition(JoinType joinType, String input1, String[] input1Fields, String input2,
			String[] input2Fields, DataObjectJoinCondition joinCondition) {
		this.joinType = joinType;
		this.input1 = input1;
		this.input1Fields = input1Fields;
		this.input2 = input2;
		this.input2Fields = input2Fields;
		this.joinCondition = joinCondition;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public String getInput1() {
		return input1;
	}

	/**
	 * The arrays are handed out as stored, not copied, so changing them changes this condition.
	 */
	public String[] getInput1Fields() {
		return input1Fields;
	}

	public String getInput2() {
		return input2;
	}

	public String[] getInput2Fields() {
		return input2Fields;
	}

	public DataObjectJoinCondition getJoinCondition() {
		return joinCondition;
	}

	/**
	 * True when both inputs list the fields to match on; such joins are done by sort and merge.
	 */
	public boolean isFieldJoin() {
		// Both arrays must be non-null and non-empty: fields {"id"} paired with an empty second
		// list give false.
		return input1Fields != null && input1Fields.length > 0
				&& input2Fields != null && input2Fields.length > 0;
	}

	public int getInputIndex1() {
		return inputIndex1;
	}

	public void setInputIndex1(int inputIndex1) {
		this.inputIndex1 = inputIndex1;
	}

	public int getInputIndex2() {
		return inputIndex2;
	}

	public void setInputIndex2(int inputIndex2) {
		this.inputIndex2 = inputIndex2;
	}

	public JoinSource getJoinSource1() {
		return joinSource1;
	}

	public void setJoinSource1(JoinSource joinSource1) {
		this.joinSource1 = joinSource1;
	}

	public JoinSource getJoinSource2() {
		return joinSource2;
	}

	public void setJoinSource2(JoinSource joinSource2) {
		this.joinSource2 = joinSource2;
	}
}
