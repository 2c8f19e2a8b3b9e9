/*
 * Turns one join condition into a comparator once, then applies it as a nested loop over the
 * condition's second input. Field joins compare resolved field positions of the two inputs. A
 * DataObjectJoinCondition maps accept to 0 or -1, and with neither, every pair matches. loopJoin
 * uses only whether compare returns 0. The static helpers sort a section into a new one and build
 * identity index arrays. Itr is an index-based iterator.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class Joiner {

	int[] fieldIndex1;
	int[] fieldIndex2;
	/**
	 * In the non-field cases this only tells match from no match, never order, so it cannot be
	 * used for sorting.
	 */
	final Comparator objectsFieldComparator;
	protected JoinCondition joinCondition;

	Joiner(JoinCondition joinCondition) {
		if(joinCondition == null) {
			throw new IllegalArgumentException("Not a valida condition");
		}
		this.joinCondition = joinCondition;
		JoinSource input1Source = joinCondition.getJoinSource1();
		JoinSource input2Source = joinCondition.getJoinSource2();
		if (joinCondition.isFieldJoin()) {
			// Each input gets its own position array because the two sides may name their join
			// fields differently.
			fieldIndex1 = CachedSectionFunctions.prepareIndex(input1Source.getInput(), joinCondition.getInput1Fields());
			fieldIndex2 = CachedSectionFunctions.prepareIndex(input2Source.getInput(), joinCondition.getInput2Fields());
			objectsFieldComparator = new ObjectsFieldComparator(fieldIndex1, fieldIndex2);
		} else {
			final DataObjectJoinCondition dataObjectJoinCondition = joinCondition.getJoinCondition();
			if(dataObjectJoinCondition != null) {
				objectsFieldComparator = new Comparator(){
					public int compare(Object o1, Object o2) {
						try {
							boolean accept = dataObjectJoinCondition.accept((DataObject) o1,(DataObject) o2);
							return accept ? 0 : -1;
						} catch (TransformException e) {
							// Comparator.compare cannot declare the checked TransformException, so
							// it reaches loopJoin's caller as a TransformRuntimeException.
							throw new TransformRuntimeException(e.getMessage(), e);
						}
					}
				};
			} else {
				// Every pair compares equal, so loopJoin produces a cross product.
				objectsFieldComparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						return 0;
					}
				};
			}
		}
	}

	public boolean isFieldJoin() {
		return joinCondition.isFieldJoin();
	}

    /**
     * Nested loop join of source1 against every element of the second input;
     * outer joins emit a null match when nothing matches.
     */
	void loopJoin(final DataObject source1, final JoinSingleOut joiner) throws TransformException {
        // Scans the whole second input once per call. A null source1 skips the scan and counts as
        // no match.
        JoinSource inputSource = joinCondition.getJoinSource2();
        DataObjectSection input = inputSource.getInput();
        int size = input.size();
        boolean match = false;
        if (source1 != null) {
    		for (int i = 0; i < size; i++) {
                DataObject other = input.getElement(i);
                if (objectsFieldComparator.compare(source1,other)==0) {
                    joiner.joinOutput(other, i);
                    match = true;
                }
            }
        }
        // Left and full outer conditions still emit once, with a null second element and index -1.
        // Other join types emit nothing for this row.
        if (!match) {
            if ((joinCondition.getJoinType() == JoinCondition.JoinType.LeftOuter)
                    || (joinCondition.getJoinType() == JoinCondition.JoinType.FullOuter)) {
                joiner.joinOutput(null, -1);
            }
        }
    }

	/**
	 * Sorts an array copy of the elements, not the input itself, and passes index to the Sorter
	 * along with it. The result goes into a new section based on the input.
	 */
	static DataObjectSection createIndex(DataObjectSection input,int[] index,String[] sortByFields) {
		DataObject[] objects = input.toArray(new DataObject[input.size()]);
		int[] fieldIndex = CachedSectionFunctions.prepareIndex(input, sortByFields);
		new Sorter().quicksort(objects,index, new SortFieldComparator(fieldIndex));
		DataObjectSection sectionBasedOn = CachedSectionFunctions.createSectionBasedOn(input);
		sectionBasedOn.addAll(Arrays.asList(objects));
		return sectionBasedOn;
	}

	/**
	 * Identity permutation: length 3 gives {0, 1, 2}.
	 */
	static int[] createArray(int length) {
		int[] index = new int[length];
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}
		return index;
	}

	/**
	 * Returns null at the end instead of throwing, so a null element looks the same as exhaustion.
	 */
	protected static DataObject next(Iterator input1Iterator) {
		if(input1Iterator.hasNext()) {
			return (DataObject) input1Iterator.next();
		} else {
			return null;
		}
	}

	static class SortFieldComparator implements Comparator {
		int[] fieldIndex;

		SortFieldComparator(int[] fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		public int compare(Object o1, Object o2) {
			DataObject obj1 = (DataObject) o1;
			DataObject obj2 = (DataObject) o2;

			// Compares both objects on the same positions in order, returning the first non-zero
			// result.
			for(int index : fieldIndex) {
				Object field1 = obj1.getField(index);
				Object field2 =obj2.getField(index);
				int cmp = CachedSectionFunctions.compareValue(field1, field2);
				if(cmp != 0) {
					return cmp;
				}
			}

			return 0;
		}
	}

	/**
	 * Reads through list.get on every call instead of failing fast. hasNext tests with !=, so if
	 * the list shrinks below cursor, hasNext stays true and next throws NoSuchElementException.
	 */
	static class Itr implements Iterator, Cloneable {

		List list;

		/**
		 * Index of element to be returned by subsequent call to next.
		 */
		int cursor = 0;

		/**
		 * Index of element returned by most recent call to next.
		 */
		int lastRet = -1;

		Itr(List list) {
			this.list = list;
		}

		public boolean hasNext() {
			return cursor != list.size();
		}

		public Object next() {
			try {
				Object next = list.get(cursor);
				lastRet = cursor++;
				return next;
			} catch(IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
		}

		/**
		 * Steps cursor back so the element that shifted into the removed position comes next.
		 * Resetting lastRet makes a second remove without next fail.
		 */
		public void remove() {
			if (lastRet == -1)
				throw new IllegalStateException();

			try {
				list.remove(lastRet);
				if (lastRet < cursor)
					cursor--;
				lastRet = -1;
			} catch (IndexOutOfBoundsException e) {
				throw new ConcurrentModificationException();
			}
		}

		/**
		 * The copy shares the list but has its own cursor and lastRet, so it resumes from the same
		 * point independently.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError();
			}
		}

		/**
		 * This is -1 before the first next and after remove.
		 */
		public int index() {
			return lastRet;
		}
	}
}
