package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Comparator;

/**
 * Joins two inputs. Matched pairs go to the JoinOut. For outer joins, an unmatched row is output
 * with the other side null and index -1.
 */
public class TwoWayJoiner extends Joiner {

	// The following arrays maps the charted positions to the actual index in the original section.
	// For example index1[0] will say the actual position for first element in the charted input 1.
	// If the charted input is same as the input, then these indices are null.
	int[] input1Index;
	int[] input2Index;
	
	
	TwoWayJoiner(JoinCondition joinCondition) {
		super(joinCondition);
	}
	
	void sortMergeJoin(JoinOut joiner) throws TransformException {
		JoinCondition.JoinType joinType = joinCondition.getJoinType();
		JoinSource input1Source = joinCondition.getJoinSource1();
		JoinSource input2Source = joinCondition.getJoinSource2();

		DataObjectSection firstInput = input1Source.getInput();
		// input1Index maps positions in input1Sorted back to firstInput, so join() can report
		// original row numbers.
		input1Index = createArray(firstInput.size());
		DataObjectSection input1Sorted = createIndex(firstInput, input1Index, joinCondition.getInput1Fields());
		
		// Indexed by sorted position (Itr.index()), not by the original row number.
		boolean[] firstMatched = new boolean[firstInput.size()];
		
		DataObjectSection secondInput = input2Source.getInput();
		input2Index = createArray(secondInput.size());
		DataObjectSection input2Sorted = createIndex(secondInput, input2Index, joinCondition.getInput2Fields());
		
		boolean[] secondMatched = new boolean[secondInput.size()];

		Itr input1Iterator = new Itr(input1Sorted);
		Itr input2Iterator = new Itr(input2Sorted);

		DataObject first = next(input1Iterator);
		DataObject second = next(input2Iterator);
		DataObject secondPrime;
		DataObject firstPrime;
		
		// The merge needs both sorted inputs to ascend under objectsFieldComparator. The side with
		// the smaller key is advanced.
		while ((first != null) && (second != null)) {
			int cmpResult = (objectsFieldComparator).compare(first, second);
			if (cmpResult > 0) {
				// A row already joined during an earlier duplicate scan is skipped, not treated as
				// unmatched.
				if(!secondMatched[input2Iterator.index()]) {
					// The current 2 elements are not joined. Move on to the next.
					// join the current element with null
					if (joinType == JoinCondition.JoinType.RightOuter || 
							joinType == JoinCondition.JoinType.FullOuter) {
						// If this is a full outer or right outer join, then output the unmatched row.
						join(null, -1, second, input2Iterator.index(), joiner, objectsFieldComparator);
					} else {
						// Otherwise, reject the row.
						addReject(input2Source, second);
					}
				}
				second = next(input2Iterator);
			} else if(cmpResult < 0) {
				if(!firstMatched[input1Iterator.index()]) {
					// The current 2 elements are not joined. Move on to the next.
					// join the current element with null
					if (joinType == JoinCondition.JoinType.LeftOuter || 
							joinType == JoinCondition.JoinType.FullOuter) {
						// If this is a full outer or left outer join, then output the unmatched row.
						join(first, input1Iterator.index(), null, -1, joiner, objectsFieldComparator);
					} else {
						// Otherwise, reject the row.
						addReject(input1Source, first);
					}
				}
				first = next(input1Iterator);
			} else {
				join(first, input1Iterator.index(), second, input2Iterator.index(), joiner, objectsFieldComparator);
				markAsMatched(firstMatched, input1Iterator);
				markAsMatched(secondMatched, input2Iterator);
				
				// Scans ahead on clones so the main iterators stay put. Here the current first
				// pairs with each later equal second, and the current second with each later equal
				// first. The remaining pairs come when both iterators advance onto them. With two
				// equal keys on each side, this step yields (f1,s1), (f1,s2) and (f2,s1), and the
				// next step yields (f2,s2).
				Itr input2IteratorCloned = (Itr) input2Iterator.clone();
				// First find the duplicates in 2nd section.
				for ( secondPrime = next(input2IteratorCloned);
				(secondPrime != null) && (objectsFieldComparator).compare(first, secondPrime) == 0;
				secondPrime = next(input2IteratorCloned)) {
					// This is a duplicate of current position on 2nd element.
					join(first, input1Iterator.index(), secondPrime, input2IteratorCloned.index(), joiner, objectsFieldComparator);
					markAsMatched(secondMatched, input2IteratorCloned);
				}
				
				// Now find the duplicates in 1st section.
				Itr input1IteratorCloned = (Itr) input1Iterator.clone();
				for ( firstPrime = next(input1IteratorCloned);
				(firstPrime != null) && (objectsFieldComparator).compare(firstPrime, second) == 0;
				firstPrime = next(input1IteratorCloned)) {
					// This is a duplicate of current position on 1st element.
					join(firstPrime, input1IteratorCloned.index(), second, input2Iterator.index(), joiner, objectsFieldComparator);
					markAsMatched(firstMatched, input1IteratorCloned);
				}
				
				first = next(input1Iterator);
				second = next(input2Iterator);
			}
		}
		// Once one side is exhausted, every unmarked row left on the other side is unmatched.
		if(first == null) {
			for(;second != null;second = next(input2Iterator)) {
				if(secondMatched[input2Iterator.index()]) {
					continue;
				}
				if (joinType == JoinCondition.JoinType.RightOuter || 
						joinType == JoinCondition.JoinType.FullOuter) {
					// If this is a full outer join or right outer join, then output the unmatched row.
					join(null, -1, second, input2Iterator.index(), joiner, objectsFieldComparator);
				} else {
					// Otherwise, reject the row.
					addReject(input2Source, second);
				}
			}
		} else if(second == null) {
			for(;first != null;first = next(input1Iterator)) {
				if(firstMatched[input1Iterator.index()]) {
					continue;
				}
				if (joinType == JoinCondition.JoinType.LeftOuter || 
						joinType == JoinCondition.JoinType.FullOuter) {
					// If this is a full outer join or left outer join, then output the unmatched row.
					join(first, input1Iterator.index(), null, -1, joiner, objectsFieldComparator);
				} else {
					// Otherwise, reject the row.
					addReject(input1Source, first);
				}
			}
		}
	}

	private void addReject(JoinSource input2Source, DataObject second) {
	}

	/**
	 * Compares every pair in original order, so every equal pair is joined without sorting. Cost
	 * is size1 × size2 comparisons.
	 */
	void nestLoopJoin(JoinOut joiner) throws TransformException {
		JoinSource input1Source = joinCondition.getJoinSource1();
		JoinSource input2Source = joinCondition.getJoinSource2();
		DataObjectSection firstSection = input1Source.getInput();
		DataObjectSection secondSection = input2Source.getInput();
		boolean[] firstMatched = new boolean[firstSection.size()];
		boolean[] secondMatched = new boolean[secondSection.size()];
		for (int i = 0; i < firstSection.size(); i++) {
			DataObject first = firstSection.getElement(i);
			for (int j = 0; j < secondSection.size(); j++) {
				DataObject second = secondSection.getElement(j);
				int compare = (objectsFieldComparator).compare(first, second);
				if(compare == 0) {
					join(first, i, second, j, joiner, objectsFieldComparator);
					firstMatched[i] = true;
					secondMatched[j] = true;
				}
			}
		}
		JoinCondition.JoinType joinType = joinCondition.getJoinType();
		for (int i = 0; i < firstSection.size(); i++) {
			if(!firstMatched[i]) {
				DataObject first = firstSection.get(i);
				if (joinType == JoinCondition.JoinType.LeftOuter || 
						joinType == JoinCondition.JoinType.FullOuter) {
					join(first, i, null, -1, joiner, objectsFieldComparator);
				} else {
					addReject(input1Source, first);
				}
			}
		}
		for (int i = 0; i < secondSection.size(); i++) {
			if(!secondMatched[i]) {
				DataObject second = secondSection.get(i);
				if (joinType == JoinCondition.JoinType.RightOuter || 
						joinType == JoinCondition.JoinType.FullOuter) {
					join(null, -1, second, i, joiner, objectsFieldComparator);
				} else {
					addReject(input2Source, second);
				}
			}
		}
	}
	
	/**
	 * Marks the row at the iterator's current sorted position.
	 */
	private static void markAsMatched(boolean[] firstMatched, Itr input1Iterator) {
		firstMatched[input1Iterator.index()] = true;
	}
	
	protected void join(DataObject first, int firstIndex, DataObject second, int secondIndex, JoinOut joiner, Comparator comparator) throws TransformException {
		int firstActualIndex, secondActualIndex;
		// -1 marks the missing side of an outer row and is passed through unmapped.
		firstActualIndex = (input1Index == null || firstIndex == -1) ? firstIndex : input1Index[firstIndex];
		secondActualIndex = (input2Index == null || secondIndex == -1) ? secondIndex : input2Index[secondIndex];
		joiner.joinOutput(first, firstActualIndex, second, secondActualIndex);
	}
}
