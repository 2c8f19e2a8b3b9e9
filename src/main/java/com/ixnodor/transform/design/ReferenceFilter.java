/*
 * Decides which called elements a calling element may see, using three flags fixed at
 * construction: whether References folders are included, whether excluded elements are hidden, and
 * whether private elements are always hidden. Two shared instances cover the common cases, and
 * getReferenceFilter picks one of them by whether the caller is itself excluded.
 */
package com.ixnodor.transform.design;

public class ReferenceFilter implements ElementFilter {
	
	final boolean includeReferences;
	final boolean ignoreExcluded;
	final boolean alwaysIgnorePrivate;

	public static final ReferenceFilter INCLUDE_EXCLUDED_FILTER = new ReferenceFilter(true, false, false);
	public static final ReferenceFilter DEFAULT_FILTER = new ReferenceFilter(true, true, false);

	
	private ReferenceFilter(boolean includeReferences, boolean ignoreExcluded, boolean alwaysIgnorePrivate) {
		this.includeReferences = includeReferences;		
		this.ignoreExcluded = ignoreExcluded;
		this.alwaysIgnorePrivate = alwaysIgnorePrivate;
	}
	
	/**
	 * An excluded caller gets the filter that lets excluded elements through; any other caller
	 * gets the default, which hides them.
	 */
	public static ReferenceFilter getReferenceFilter(IDesignElement callerElm) {
		return StandAloneElementHelper.isExcluded(callerElm) ? INCLUDE_EXCLUDED_FILTER : DEFAULT_FILTER;   
	}
	/**
	 * @return Returns the includeReferences.
	 */
	public boolean isIncludeReferences() {
		return includeReferences;
	}
	/**
	 * @return Returns the ignoreExcluded.
	 */
	public boolean isIgnoreExcluded() {
		return ignoreExcluded;
	}
	
	public boolean isAlwaysIgnorePrivate() {
		return alwaysIgnorePrivate;
	}
	
	/**
	 * Returns a new filter and leaves this one unchanged, so the shared constants keep their
	 * settings.
	 */
	public ReferenceFilter createIncludeReferences(boolean includeReferences) {
		return new ReferenceFilter(includeReferences, ignoreExcluded, alwaysIgnorePrivate);
	}

	/**
	 * Checks run in order: a private element is rejected when alwaysIgnorePrivate is set, and a
	 * References folder when includeReferences is off. With ignoreExcluded, an excluded element is
	 * rejected and any other is accepted only if canElementBeAccessed allows it; without it,
	 * whatever is left is accepted.
	 */
	public boolean accept(IDesignElement callingElement, IDesignElement calledElement) {
		if (alwaysIgnorePrivate && StandAloneElementHelper.isPrivate(calledElement)) {
			return false;
		}
		if (calledElement instanceof References) {
			if (!includeReferences) {
				return false;
			}
		}
		if (StandAloneElementHelper.isExcluded(calledElement)) {
			if (ignoreExcluded) {
				return false;
			}
		} else {
			if (ignoreExcluded) {
				return StandAloneElementHelper.canElementBeAccessed(calledElement, callingElement);
			}
		}
		return true;
	}
	
	/**
	 * True only when both elements have the very same root ancestor object.
	 */
	public static boolean inSameScope(IDesignElement callingElement, IDesignElement calledElement) {
		IDesignElement callingScope = callingElement.getRootAncestor();
		IDesignElement calledScope = calledElement.getRootAncestor();
		if (callingScope == calledScope) {
			return true;
		}
		return false;
	}
	
}
