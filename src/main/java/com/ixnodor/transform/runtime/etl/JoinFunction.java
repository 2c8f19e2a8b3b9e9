/*
 * Joins several input sections into one output section and records which input rows took part, so
 * the other rows can be copied to each input's reject section. secJoin supplies a default
 * all-fields joiner when none is given and resolves each condition's input names to indexes. It
 * then runs the first condition by sort merge or nested loop. NestedJoinOut carries each matched
 * pair through the remaining conditions and emits a combined row once all of them apply. The
 * emitted flags are never reset, so they carry over if secJoin runs twice on one instance.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class JoinFunction {

	JoinSource[] inputs;
	JoinCondition[] joinConditions;
	DataObjectJoin dataObjectJoin;
	BitSet[] bitSets;
	/**
	 * emitted[i][k] becomes true once row k of input i is part of any emitted row. Rows still
	 * false after the join are the rejects.
	 */
	boolean[][] emitted;

	public JoinFunction(JoinSource[] inputs, JoinCondition[] joinConditions, DataObjectJoin dataObjectJoin) {
		this.inputs = inputs;
		bitSets = new BitSet[inputs.length];
		for(int i=0; i < bitSets.length; i++) {
			bitSets[i] = new BitSet(inputs[i].getInput().size());
		}
		// prepareRejects only appends, so the reject sections must be emptied before joining.
		for (JoinSource input : inputs) {
			DataObjectSection reject = input.getReject();
			if (reject != null) {
				reject.clear();
			}
		}
		this.joinConditions = joinConditions;
		this.dataObjectJoin = dataObjectJoin;
		emitted = new boolean[inputs.length][];
		for (int i = 0; i < emitted.length; i++) {
			emitted[i] = new boolean[inputs[i].getInput().size()];
		}
	}

	public DataObjectSection secJoin() throws TransformException {
		// prepare for data joining
		if(dataObjectJoin == null) {
			dataObjectJoin = createDefaultJoiner(inputs);
		}
		// prepare writes indexes and sources onto the caller's condition objects. It also appends
		// full outer conditions for inputs that no condition names. With at least one input the
		// result is never empty, so index 0 below exists.
		JoinCondition[] preparedJoinConditions = prepare(inputs, joinConditions);

		// join data
		DataObjectSection joined = CachedSectionFunctions.createSectionBasedOn(inputs[0].getInput());
		// joiners[i] always applies preparedJoinConditions[i]. handleNextJoin relies on this
		// pairing when it calls joiners[index].
		TwoWayJoiner[] joiners = new TwoWayJoiner[preparedJoinConditions.length];
		for (int i = 0; i < joiners.length; i++) {
			JoinCondition condition = preparedJoinConditions[i];
			joiners[i] = new TwoWayJoiner(condition);
		}

		JoinCondition firstJoinCondition = preparedJoinConditions[0];

		// field joins use sort merge, other conditions a nested loop
		boolean fieldJoin = joiners[0].isFieldJoin();
		NestedJoinOut nestedJoinOut = new NestedJoinOut(firstJoinCondition, inputs, preparedJoinConditions,
                dataObjectJoin, joined, joiners);
		// Only the first condition chooses the algorithm. Every later condition is applied by
		// loopJoin inside handleNextJoin.
		if(fieldJoin) {
			joiners[0].sortMergeJoin(nestedJoinOut);
		} else {
			joiners[0].nestLoopJoin(nestedJoinOut);
		}

		// prepare rejects
		prepareRejects();
		return joined;
	}

	/**
	 * For each input that has a reject section, appends every row whose flag is still false, in
	 * input order. For example, if rows 1 and 3 of a four-row input were emitted, rows 0 and 2 are
	 * rejected.
	 */
	public void prepareRejects() {
		for (int i =0 ; i < inputs.length;i++) {
			JoinSource joinSource = inputs[i];
			if (joinSource.getReject() != null) {
				DataObjectSection reject = joinSource.getReject();
				DataObjectSection input = joinSource.getInput();
				boolean[] emits = emitted[i];
				for (int k = 0; k < emits.length; k++) {
					boolean emit = emits[k];
					if (!emit) {
						DataObject element = input.getElement(k);
						reject.add(element);
					}
				}
			}
		}
	}

	
	/**
	 * outputs and outputIndex hold the row being built, one slot per input, and are overwritten in
	 * place as the recursion moves from condition to condition.
	 */
	private class NestedJoinOut implements JoinOut {
		final DataObject[] outputs;
		int[] outputIndex;
		private final JoinCondition firstJoinCondition;
		private final JoinCondition[] preparedJoinConditions;
		private final DataObjectJoin dataObjectJoin;
		private final DataObjectSection joined;
		private final Joiner[] joiners;

		public NestedJoinOut(JoinCondition firstJoinCondition, JoinSource[] inputs,
                             JoinCondition[] preparedJoinConditions, DataObjectJoin dataObjectJoin,
                             DataObjectSection joined, Joiner[] joiners) {
			this.firstJoinCondition = firstJoinCondition;
			this.preparedJoinConditions = preparedJoinConditions;
			this.dataObjectJoin = dataObjectJoin;
			this.joined = joined;
			this.joiners = joiners;
			outputs = new DataObject[inputs.length];
			outputIndex = new int[inputs.length];
		}

		public void joinOutput(DataObject first,int firstIndex, DataObject second, int secondIndex) throws TransformException {
			outputs[firstJoinCondition.getInputIndex1()] = first;
			outputs[firstJoinCondition.getInputIndex2()] = second;
			outputIndex[firstJoinCondition.getInputIndex1()] = firstIndex;
			outputIndex[firstJoinCondition.getInputIndex2()] = secondIndex;
			// Condition 0 has filled its two slots, so the chain continues with condition 1.
			handleNextJoin(1);
		}

		/**
		 * With inputs A, B, C and conditions A-B and B-C: joinOutput fills A and B, index 1 loops
		 * B's row over C and fills C, and index 2 equals the condition count and emits. Each match
		 * recurses once, so the output has one row per path through all conditions.
		 */
		void handleNextJoin(final int index) throws TransformException {
			if(preparedJoinConditions.length < index) {
				System.err.println("join condition index error " + index + " more than " + preparedJoinConditions.length);
				return ;
			} else if(preparedJoinConditions.length == index) {
				// all join conditions applied, emit the combined row
				emitOutput(outputs, outputIndex, dataObjectJoin, joined);
			} else {
				JoinCondition nextJoinCondition = preparedJoinConditions[index];
				final DataObject nextInput = outputs[nextJoinCondition.getInputIndex1()];
				final int inputIndex2 = nextJoinCondition.getInputIndex2();
				// If the left input of this condition has no row on this path, right and full
				// outer conditions continue with a null second element and index -1, so that slot
				// marks nothing. For other join types the row is dropped here.
				if(nextInput == null) {
					JoinCondition.JoinType joinType = nextJoinCondition.getJoinType();
					if (joinType == JoinCondition.JoinType.FullOuter ||
                            joinType == JoinCondition.JoinType.RightOuter) {
						outputs[inputIndex2] = null;
						outputIndex[inputIndex2] = -1;
						handleNextJoin(index + 1);
					}
				} else {
					// The callback captures its own index and inputIndex2, so each level writes
					// only its slot before going one level deeper.
					joiners[index].loopJoin(nextInput, new JoinSingleOut() {
						public void joinOutput(DataObject second, int secondIndex) throws TransformException {
							NestedJoinOut.this.outputs[inputIndex2] = second;
							NestedJoinOut.this.outputIndex[inputIndex2] = secondIndex;
							NestedJoinOut.this.handleNextJoin(index + 1);
						}
					});
				}
			}
		}
	}

	/**
	 * Flags are set before the join mapping runs, and only for indexes other than -1. The same
	 * outputs array is passed for every row and then overwritten. A mapping failure is rethrown
	 * with a prefixed message.
	 */
	void emitOutput(DataObject[] outputs,int[] outputIndex, DataObjectJoin finalDataObjectJoin, DataObjectSection joined) throws TransformException {
		for (DataObject object : outputs) {
		}
		for (int i = 0; i < outputIndex.length; i++) {
			int index = outputIndex[i];
			if (index != -1) {
				boolean[] emit = emitted[i];
				emit[index] = true;
			}
		}
		try {
			DataObject join = finalDataObjectJoin.join(outputs);
			joined.addElement(join);
		} catch (TransformException e) {
			throw new TransformException("Error executing join mapping. " + e.getMessage(), e);
		}
	}

	/**
	 * A name that matches no input gives -1, and inputs[-1] throws ArrayIndexOutOfBoundsException.
	 * Free inputs are tied in with FullOuter conditions. With no conditions, the first two free
	 * inputs are joined to each other and i skips the second. Every other free input gets a
	 * condition that sets only its second side. For example, inputs A, B, C with no conditions
	 * yield A full outer B, then a condition for C alone.
	 */
	private static JoinCondition[] prepare(JoinSource[] inputs, JoinCondition[] joinConditions) {
		List freeInputs = new ArrayList(Arrays.asList(inputs));
		List conditions = new ArrayList();
		for (JoinCondition joinCondition : joinConditions) {
			String input1Name = joinCondition.getInput1();
			int input1Index = getInputIndex(inputs, input1Name);
			joinCondition.setInputIndex1(input1Index);
			joinCondition.setJoinSource1(inputs[input1Index]);
			String input2Name = joinCondition.getInput2();
			int input2Index = getInputIndex(inputs, input2Name);
			joinCondition.setInputIndex2(input2Index);
			joinCondition.setJoinSource2(inputs[input2Index]);
			conditions.add(joinCondition);
			freeInputs.remove(inputs[input1Index]);
			freeInputs.remove(inputs[input2Index]);
		}
		for (int i = 0; i < freeInputs.size(); i++) {
			JoinSource joinSource =(JoinSource) freeInputs.get(i);
			String inputName = joinSource.getName();
			// Without any join condition the first two free inputs are joined by an unconditional full outer join
			if ((i == 0) && (conditions.size() == 0) && (freeInputs.size() > 1)) {
				JoinSource joinSource2 =(JoinSource) freeInputs.get(1);
				String inputName2 = joinSource2.getName();
				JoinCondition joinCondition = new JoinCondition(JoinCondition.JoinType.FullOuter, inputName, null,
						inputName2, null, null);
				joinCondition.setInputIndex1(getInputIndex(inputs, inputName));
				joinCondition.setJoinSource1(joinSource);
				joinCondition.setInputIndex2(getInputIndex(inputs, inputName2));
				joinCondition.setJoinSource2(joinSource2);
				conditions.add(joinCondition);
				++i;
			} else {
				JoinCondition joinCondition = new JoinCondition(JoinCondition.JoinType.FullOuter, null, null, inputName,
						null, null);
				joinCondition.setInputIndex2(getInputIndex(inputs, inputName));
				joinCondition.setJoinSource2(joinSource);
				conditions.add(joinCondition);
			}
		}
		return (JoinCondition[]) conditions.toArray(new JoinCondition[conditions.size()]);
	}

	/**
	 * Builds an AllFieldsJoiner over every input section in input order, matching the outputs
	 * array, whose slot i holds inputs[i].
	 */
	private static DataObjectJoin createDefaultJoiner(JoinSource[] inputs) {
		DataObjectSection[] dataObjectSections = new DataObjectSection[inputs.length];
		for(int i=0; i < inputs.length; i++) {
			JoinSource input = inputs[i];
			dataObjectSections[i] = input.getInput();
		}
		DataObjectJoin joiner = new AllFieldsJoiner(dataObjectSections);
		return joiner;
	}

	private static JoinSource getInput(JoinSource[] inputs, String name) {
		for (JoinSource input : inputs) {
			if (input.getName().equals(name)) {
				return input;
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match that returns the first position found, or -1.
	 */
	private static int getInputIndex(JoinSource[] inputs, String name) {
		for (int i = 0; i < inputs.length; i++) {
			JoinSource input = inputs[i];
			if (input.getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean canJoin(DataObject dataObject1, DataObject dataObject2, String fieldName1, String fieldName2) {
		Object field1 = dataObject1.getField(fieldName1);
		Object field2 = dataObject2.getField(fieldName2);
		return CachedSectionFunctions.compareValue(field1, field2) == 0;
	}

	/**
	 * A fresh JoinFunction per call, so flags and reject sections start clean.
	 */
	static public DataObjectSection secJoin(JoinSource[] inputs, JoinCondition[] joinConditions, DataObjectJoin dataObjectJoin) throws TransformException {
		JoinFunction joinFunction = new JoinFunction(inputs, joinConditions, dataObjectJoin);
		return joinFunction.secJoin();
	}
}
