/*
 * Keeps design elements in one insertion-ordered list that every method reads or changes, with
 * lookup by exact class, index access, removal and move checks for reordering.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides default implementation of the ContainerElement interface.
 */
public class ContainerElementImpl implements ContainerElement {

	@Override
	public void addAspect(IDesignElement elm) {
		miscAspects.add(elm);
	}

	@Override
	public IDesignElement getAspect(Class cls) {
		for (int i = 0; i < miscAspects.size(); i++) {
			IDesignElement elm = (IDesignElement) miscAspects.get(i);
			// Only the exact runtime class matches, so subclass instances are skipped; the first
			// match in list order wins.
			if (cls == elm.getClass()) {
				return elm;
			}
		}
		return null;
	}

	public List getAspects(Class cls) {
		List toRet = new ArrayList();
		for (int i = 0; i < miscAspects.size(); i++) {
			IDesignElement elm = (IDesignElement) miscAspects.get(i);
			if (cls == elm.getClass()) {
				toRet.add(elm);
			}
		}

		return toRet;
	}

	@Override
	public List getAspects() {
		// Returns the live list, so changes made by callers alter this container.
		return miscAspects;
	}

	@Override
	public boolean delete(IDesignElement elm) {
		// Removes the first element equal to elm and reports whether one was removed.
		if (miscAspects.contains(elm)) {
			return miscAspects.remove(elm);
		}
		return false;
	}

	/**
	 * Returns null for indexes at or past the end.
	 */
	public IDesignElement getChild(int aspectIndex) {
		// A negative index is not caught here; it reaches List.get and throws.
		if (aspectIndex < miscAspects.size()) {
			return (IDesignElement) miscAspects.get(aspectIndex);
		}
		return null;
	}

	public int getChildCount() {
		return miscAspects.size();
	}

	public boolean canDelete(IDesignElement designElement) {
		return miscAspects.contains(designElement);
	}

	public boolean canMoveUp(IDesignElement elm) {
		// An absent element gives -1, so it cannot move up either.
		if (miscAspects.indexOf(elm) > 0) {
			return true;
		}
		return false;
	}

	public boolean canMoveDown(IDesignElement elm) {
		int index = miscAspects.indexOf(elm);
		// With three elements, only indices 0 and 1 can move down.
		if (index != -1 && index < miscAspects.size() - 1) {
			return true;
		}
		return false;
	}

	public boolean swapElements(int index, int newIndex) {
		return ListUtil.swapItems(miscAspects, index, newIndex);
	}

	@Override
	public void removeAllAspects() {
		miscAspects.clear();
	}
	
	/**
	 * Package-private, so classes in the same package can change the list directly.
	 */
	List miscAspects = new ArrayList();
}
