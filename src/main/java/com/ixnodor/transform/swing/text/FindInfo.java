/*
 * Holds the settings of a text search and runs that search over a string. One instance keeps the
 * search text, the case and whole-word flags, and two lists of recent texts; getGlobalFindInfo
 * hands out a single shared instance, while callers may also pass their own. Setting the search
 * text or replacing a list notifies the registered ChangeListeners, but the two match flags change
 * without notice. find lowercases both strings when case does not matter. For whole words it steps
 * on to the next occurrence until both ends of the match sit on a word boundary.
 */
package com.ixnodor.transform.swing.text;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * What to search for: the text, how it matches, and the texts searched and replaced before,
 * newest first. The global one is shared by all the find commands of the program.
 */
public class FindInfo {

	/** Most texts kept in the lists of earlier searches and replacements. */
	public static final int MAX_MRU = 20;

	private static FindInfo globalFindInfo;

	private String searchText;
	private boolean matchCase;
	private boolean matchWord;
	private List searchList = new ArrayList();
	private List replaceList = new ArrayList();
	private final EventListenerList listenerList = new EventListenerList();

	public FindInfo() {
		this("");
	}

	public FindInfo(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * The instance is created on the first request under the class lock, so concurrent first
	 * callers all get the same one.
	 */
	public static synchronized FindInfo getGlobalFindInfo() {
		if (globalFindInfo == null) {
			globalFindInfo = new FindInfo();
		}
		return globalFindInfo;
	}

	/**
	 * Puts the text at the front of the list, once, and drops the oldest past MAX_MRU; null or
	 * empty text is left out.
	 */
	public static void addMRUList(List list, String text) {
		// With [a, b, c], adding "b" removes it and reinserts it at the front, giving [b, a, c];
		// trimming removes from the end, where the oldest entries are.
		if (text == null || text.length() == 0) {
			return;
		}
		list.remove(text);
		list.add(0, text);
		while (list.size() > MAX_MRU) {
			list.remove(list.size() - 1);
		}
	}

	public String getSearchText() {
		return searchText;
	}

	/** Sets the text and puts it at the front of the search list. */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		// Every call moves the text to the front of the search list; null or empty text still
		// changes the field but leaves the list alone.
		addMRUList(searchList, searchText);
		fireStateChanged();
	}

	public boolean isMatchCase() {
		return matchCase;
	}

	public void setMatchCase(boolean matchCase) {
		this.matchCase = matchCase;
	}

	/** @return true if only whole words match. */
	public boolean isMatchWord() {
		return matchWord;
	}

	public void setMatchWord(boolean matchWord) {
		this.matchWord = matchWord;
	}

	public List getSearchList() {
		return searchList;
	}

	public void setSearchList(List searchList) {
		// A null list is replaced by an empty one, so getSearchList never hands null to callers
		// such as the find dialog, which iterates it.
		this.searchList = searchList != null ? searchList : new ArrayList();
		fireStateChanged();
	}

	public List getReplaceList() {
		return replaceList;
	}

	public void setReplaceList(List replaceList) {
		this.replaceList = replaceList != null ? replaceList : new ArrayList();
		fireStateChanged();
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		// getListeners returns an array, so a listener that removes itself during the loop does
		// not disturb the iteration.
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].stateChanged(event);
		}
	}

	/**
	 * @return the offset of the first match at or after from (searching backward: the last
	 * match that ends at or before from), or -1.
	 */
	public int find(String text, int from, boolean forward) {
		// With no text there is nothing to match; this also stops an empty needle from matching at
		// every offset.
		if (searchText == null || searchText.length() == 0) {
			return -1;
		}
		String haystack = matchCase ? text : text.toLowerCase();
		String needle = matchCase ? searchText : searchText.toLowerCase();
		// The backward search starts at from minus the needle length, so any match ends at or
		// before from: in "abcabc" with "abc" and from 6, lastIndexOf starts at 3 and finds 3.
		int index = forward ? haystack.indexOf(needle, from) : haystack.lastIndexOf(needle, from - needle.length());
		// For whole words, each rejected hit is passed by one character in the search direction
		// and the search repeats; the boundaries are checked against the original text.
		while (index != -1 && matchWord && !isWord(text, index, needle.length())) {
			index = forward ? haystack.indexOf(needle, index + 1) : haystack.lastIndexOf(needle, index - 1);
		}
		return index;
	}

	private static boolean isWord(String text, int start, int length) {
		int end = start + length;
		// A match counts as a word when the characters just outside it are not letters, digits or
		// underscores, or are the ends of the text; "foo" in "foo_bar" fails because '_' follows
		// it.
		return (start == 0 || !isWordChar(text.charAt(start - 1)))
				&& (end >= text.length() || !isWordChar(text.charAt(end)));
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
