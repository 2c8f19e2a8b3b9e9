/*
 * Holds an ordered list of format nodes filled by the two constructors, which flatten plain
 * compounds on entry, so nesting remains only where a compound is optional or user-merged. Text
 * output walks that list, adding brackets for optional compounds and, in mapped text, parentheses
 * for merged ones. The position queries first find the chain of compounds from this one down to a
 * node with getPath, then climb that chain. They are meant to be called on the root and find nodes
 * by identity.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of format nodes, such as ":4!c//35x". Plain sequences are kept flat: a compound
 * built from another compound that is neither optional nor merged by the user takes over that
 * compound's members. An optional compound ("[/34x]") or one the user merged into one field
 * ("(4!a2!a2!c[3!c])") stays one member. The root compound of a field format also answers where a
 * node sits: what follows it, which separators end it, whether it or a compound around it is
 * optional.
 */
public class CompoundFormatSpec extends FormatSpec {

	private static final long serialVersionUID = 1L;

	/**
	 * Members in format order; after flattening, a member is a compound only when that compound is
	 * optional or user-merged.
	 */
	List specs = new ArrayList();
	boolean optional;
	boolean userMerged;

	public CompoundFormatSpec(FormatSpec spec) {
		add(spec);
	}

	public CompoundFormatSpec(FormatSpec spec1, FormatSpec spec2) {
		add(spec1);
		add(spec2);
	}

	private void add(FormatSpec spec) {
		// Flattening is decided when add runs: a plain compound holding ":" and "4!c" adds both
		// nodes directly, while an optional "[/34x]" is added as one member. The optional and
		// merged flags must therefore be set before a compound is passed to another's constructor.
		if (spec instanceof CompoundFormatSpec && !((CompoundFormatSpec) spec).isOptional()
				&& !((CompoundFormatSpec) spec).userMerged) {
			specs.addAll(((CompoundFormatSpec) spec).specs);
		} else {
			specs.add(spec);
		}
	}

	public void setUserMerged(boolean userMerged) {
		this.userMerged = userMerged;
	}

	/** A compound the user merged stands for one subfield. */
	public boolean isField() {
		return userMerged;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public int getFormatSpecCount() {
		return specs.size();
	}

	public FormatSpec getFormatSpec(int index) {
		return (FormatSpec) specs.get(index);
	}

	public FormatSpec[] getSubFormats() {
		return (FormatSpec[]) specs.toArray(new FormatSpec[specs.size()]);
	}

	public FormatSpec[] getValidFormats() {
		List toRet = new ArrayList();
		for (int i = 0; i < specs.size(); i++) {
			// Each member's own valid formats are concatenated in order, so nested compounds
			// expand recursively.
			FormatSpec[] valid = getFormatSpec(i).getValidFormats();
			for (int j = 0; j < valid.length; j++) {
				toRet.add(valid[j]);
			}
		}
		return (FormatSpec[]) toRet.toArray(new FormatSpec[toRet.size()]);
	}

	public String getFormatText() {
		return getFormatText(false);
	}

	/**
	 * The format text, in brackets when optional; skipLeadingSeparators leaves out the separators
	 * this compound starts with, so "/34x" gives "34x".
	 */
	public String getFormatText(boolean skipLeadingSeparators) {
		return getText(skipLeadingSeparators, false);
	}

	/** The text with user-merged compounds in parentheses, as the mapped format is written. */
	String getMappedText() {
		return getText(false, true);
	}

	private String getText(boolean skipLeadingSeparators, boolean mapped) {
		StringBuffer toRet = new StringBuffer();
		// Skips by count: for members "/" and "34x" the loop starts at 1 and gives "34x". The
		// optional brackets are still added afterwards, so an optional one gives "[34x]".
		int start = skipLeadingSeparators ? getLeadingSeparators().length : 0;
		for (int i = start; i < specs.size(); i++) {
			FormatSpec spec = getFormatSpec(i);
			// Outside mapped mode, nested compounds answer with getFormatText, which gives their
			// brackets but no parentheses.
			if (mapped && spec instanceof CompoundFormatSpec) {
				toRet.append(((CompoundFormatSpec) spec).getMappedText());
			} else {
				toRet.append(spec.getFormatText());
			}
		}
		// Parentheses go on before brackets, so a merged and optional compound reads "[(...)]".
		if (mapped && userMerged) {
			toRet.insert(0, '(');
			toRet.append(')');
		}
		if (optional) {
			toRet.insert(0, '[');
			toRet.append(']');
		}
		return toRet.toString();
	}

	/** The separators this compound starts with. */
	public SeparatorFormatSpec[] getLeadingSeparators() {
		List toRet = new ArrayList();
		// Stops at the first member that is not a separator; a compound made only of separators
		// returns all its members.
		for (int i = 0; i < specs.size() && specs.get(i) instanceof SeparatorFormatSpec; i++) {
			toRet.add(specs.get(i));
		}
		return (SeparatorFormatSpec[]) toRet.toArray(new SeparatorFormatSpec[toRet.size()]);
	}

	/** The separators this compound ends with. */
	public SeparatorFormatSpec[] getTrailingSeparators() {
		int start = specs.size();
		// Walks back from the end: for ":", "4!c", "//" it stops at 2 and returns just "//".
		while (start > 0 && specs.get(start - 1) instanceof SeparatorFormatSpec) {
			start--;
		}
		List toRet = new ArrayList(specs.subList(start, specs.size()));
		return (SeparatorFormatSpec[]) toRet.toArray(new SeparatorFormatSpec[toRet.size()]);
	}

	/** The one simple spec among the members besides separators, or null. */
	public SimpleFormatSpec getSingleSimpleFormatSpec() {
		SimpleFormatSpec single = null;
		for (int i = 0; i < specs.size(); i++) {
			FormatSpec spec = getFormatSpec(i);
			if (spec instanceof SeparatorFormatSpec) {
				continue;
			}
			// Two simple specs, or any compound member, give null; a compound made only of
			// separators also gives null, since nothing was found.
			if (single != null || !(spec instanceof SimpleFormatSpec)) {
				return null;
			}
			single = (SimpleFormatSpec) spec;
		}
		return single;
	}

	/** The compounds from this one down to the one holding spec, or null when spec is not inside. */
	List getPath(FormatSpec spec) {
		// Depth-first and by identity; the last compound in the returned list is spec's direct
		// parent. For a root holding A and C1, where C1 holds x and y, getPath(y) is root then C1.
		for (int i = 0; i < specs.size(); i++) {
			FormatSpec member = getFormatSpec(i);
			if (member == spec) {
				List path = new ArrayList();
				path.add(this);
				return path;
			}
			if (member instanceof CompoundFormatSpec) {
				List path = ((CompoundFormatSpec) member).getPath(spec);
				if (path != null) {
					path.add(0, this);
					return path;
				}
			}
		}
		return null;
	}

	/**
	 * The node that follows spec inside this compound: its next sibling, or, after the last member
	 * of an inner compound, what follows that compound. Null after the last node.
	 */
	public FormatSpec getNextSpec(FormatSpec spec) {
		List path = getPath(spec);
		if (path == null) {
			return null;
		}
		FormatSpec current = spec;
		// Climbs the path from spec's parent upward until some level has a member after the
		// current node. For a root holding A, C1 with x and y, then B: y is last in C1, so the
		// climb moves to C1 and returns B, while the next of B is null.
		for (int level = path.size() - 1; level >= 0; level--) {
			CompoundFormatSpec parent = (CompoundFormatSpec) path.get(level);
			int index = parent.specs.indexOf(current);
			if (index + 1 < parent.specs.size()) {
				return parent.getFormatSpec(index + 1);
			}
			current = parent;
		}
		return null;
	}

	/**
	 * The separators that may end spec's value: those that follow it, including the leading
	 * separators of a following compound. An optional compound that follows adds its leading
	 * separators and lets the search go on past it, since it may be absent.
	 */
	public List getNextSeparators(FormatSpec spec) {
		List toRet = new ArrayList();
		FormatSpec next = getNextSpec(spec);
		// For the flat ":4!c//35x", the separators after "4!c" are just "//", since "35x" stops
		// the search. Calling getNextSpec on a compound returns what follows it, so the loop steps
		// past compounds rather than into them.
		while (next != null) {
			if (next instanceof SeparatorFormatSpec) {
				toRet.add(next);
			} else if (next instanceof CompoundFormatSpec) {
				CompoundFormatSpec cmp = (CompoundFormatSpec) next;
				SeparatorFormatSpec[] leading = cmp.getLeadingSeparators();
				for (int i = 0; i < leading.length; i++) {
					toRet.add(leading[i]);
				}
				// A mandatory compound with content beyond its leading separators ends the search;
				// one made only of separators is passed through like plain separators.
				if (!cmp.isOptional() && leading.length < cmp.getFormatSpecCount()) {
					break;
				}
			} else {
				break;
			}
			next = getNextSpec(next);
		}
		return toRet;
	}

	/** Whether spec, or a compound inside this one that holds it, is optional. */
	public boolean isOptionalSpec(FormatSpec spec) {
		if (spec.isOptional()) {
			return true;
		}
		// The path starts at this compound, so an optional root makes every node inside it
		// optional. For this compound itself no path is found and only its own flag counts.
		List path = getPath(spec);
		if (path == null) {
			return false;
		}
		for (int i = 0; i < path.size(); i++) {
			if (((FormatSpec) path.get(i)).isOptional()) {
				return true;
			}
		}
		return false;
	}
}
