/*
 * Keeps a parsed field format under one root compound and works out its subfields from that tree
 * each time they are asked for. Merging and splitting edit the member lists of compounds inside
 * the tree in place, so a list from getFormats, or a count from getFieldCount, is stale after
 * either call. setPreferredFields relies on mergeFormats once it has lifted both ends to members
 * of one common compound.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import java.util.ArrayList;
import java.util.List;

/**
 * The subfields of a parsed field format. Each simple or sign spec is one subfield, separators
 * are none, and a compound the user merged, written "(...)" in the mapped format, is one subfield
 * as a whole. Merging and splitting change which specs make one subfield.
 */
public class FieldFormat {

	private final CompoundFormatSpec compoundFormatSpec;

	public FieldFormat(FormatSpec spec) {
		// A plain compound is used as the root itself. An optional or field compound, or any other
		// spec, is wrapped in a new compound so that it becomes a member of the root rather than
		// the root.
		if (spec instanceof CompoundFormatSpec && !spec.isOptional()
				&& !((CompoundFormatSpec) spec).isField()) {
			compoundFormatSpec = (CompoundFormatSpec) spec;
		} else {
			compoundFormatSpec = new CompoundFormatSpec(spec);
		}
	}

	public CompoundFormatSpec getCompoundFormatSpec() {
		return compoundFormatSpec;
	}

	/** The subfield specs, in format order. */
	public List getFormats() {
		return getFormats(false);
	}

	/** The subfield specs in format order, with the separators between them when asked for. */
	public List getFormats(boolean withSeparators) {
		List toRet = new ArrayList();
		collect(compoundFormatSpec, toRet, withSeparators);
		return toRet;
	}

	/**
	 * Walks depth first in member order and descends only into compounds whose isField is false; a
	 * field compound is added whole. For a root [a, /, C(b, d)] with C not a field, the result
	 * without separators is a, b, d.
	 */
	private static void collect(CompoundFormatSpec cmp, List toRet, boolean withSeparators) {
		for (int i = 0; i < cmp.getFormatSpecCount(); i++) {
			FormatSpec spec = cmp.getFormatSpec(i);
			if (spec instanceof SeparatorFormatSpec && !withSeparators) {
				continue;
			}
			if (spec instanceof CompoundFormatSpec && !((CompoundFormatSpec) spec).isField()) {
				collect((CompoundFormatSpec) spec, toRet, withSeparators);
			} else {
				toRet.add(spec);
			}
		}
	}

	/**
	 * Builds the whole list on every call to count it.
	 */
	public int getFieldCount() {
		return getFormats().size();
	}

	/**
	 * With more subfields than preferredFields names, the last ones are merged into one, so that
	 * "4!a2!a2!c[3!c]" with one name becomes one subfield "(4!a2!a2!c[3!c])".
	 */
	public void setPreferredFields(int preferredFields) {
		// The merge runs from the subfield that takes the last name to the last subfield. A zero
		// or negative count, or one at least as large as the number of subfields, changes nothing.
		List formats = getFormats();
		if (preferredFields > 0 && formats.size() > preferredFields) {
			FormatSpec first = (FormatSpec) formats.get(preferredFields - 1);
			FormatSpec last = (FormatSpec) formats.get(formats.size() - 1);
			List path1 = compoundFormatSpec.getPath(first);
			List path2 = compoundFormatSpec.getPath(last);
			if (path1 != null && path2 != null) {
				int k = 0;
				// The identity comparison walks the common prefix of the two ancestor paths, and k
				// stops at the first level where they differ.
				while (k < path1.size() && k < path2.size() && path1.get(k) == path2.get(k)) {
					k++;
				}
				// Each end is lifted to its ancestor just below the deepest shared compound, so
				// that both ends get one parent. For paths [root] and [root, C], k is 1: first
				// stays as it is and last becomes C, so the merge spans first through C within
				// root.
				if (k < path1.size()) {
					first = (FormatSpec) path1.get(k);
				}
				if (k < path2.size()) {
					last = (FormatSpec) path2.get(k);
				}
			}
			mergeFormats(first, last);
		}
	}

	/** The format text as written in the field definition. */
	public String getFormatString() {
		return compoundFormatSpec.getFormatText(false);
	}

	/** The format text with merged subfields in parentheses. */
	public String getMappedFormatString() {
		return compoundFormatSpec.getMappedText();
	}

	/**
	 * Makes format1, format2 and everything between them one subfield. Both must be members of the
	 * same compound; false otherwise.
	 */
	public boolean mergeFormats(FormatSpec format1, FormatSpec format2) {
		// A spec that is not in the tree, or two specs with different parents, returns false and
		// leaves the tree unchanged. Either argument may come first. With members [a, b, c, d],
		// merging b and d leaves [a, (b c d)].
		List path1 = compoundFormatSpec.getPath(format1);
		List path2 = compoundFormatSpec.getPath(format2);
		if (path1 == null || path2 == null) {
			return false;
		}
		CompoundFormatSpec parent = (CompoundFormatSpec) path1.get(path1.size() - 1);
		if (parent != path2.get(path2.size() - 1)) {
			return false;
		}
		int start = parent.specs.indexOf(format1);
		int end = parent.specs.indexOf(format2);
		if (start > end) {
			int swap = start;
			start = end;
			end = swap;
		}
		CompoundFormatSpec merged = new CompoundFormatSpec(parent.getFormatSpec(start));
		for (int i = start + 1; i <= end; i++) {
			merged.specs.add(parent.getFormatSpec(i));
		}
		merged.setUserMerged(true);
		// subList is a view, so clearing it removes the range from parent.specs, and the add then
		// inserts the merged compound at position start.
		List members = parent.specs.subList(start, end + 1);
		members.clear();
		members.add(merged);
		return true;
	}

	/** Makes the members of a merged compound separate subfields again. */
	public void splitFormat(CompoundFormatSpec format) {
		// The flag is cleared even when the compound is not in the tree or is optional, and such a
		// compound stays where it is. Otherwise its members replace it at its position, so [a, (b
		// c d)] becomes [a, b, c, d].
		format.setUserMerged(false);
		List path = compoundFormatSpec.getPath(format);
		if (path != null && !format.isOptional()) {
			CompoundFormatSpec parent = (CompoundFormatSpec) path.get(path.size() - 1);
			int index = parent.specs.indexOf(format);
			parent.specs.remove(index);
			parent.specs.addAll(index, format.specs);
		}
	}
}
