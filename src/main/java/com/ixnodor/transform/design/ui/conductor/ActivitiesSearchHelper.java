/*
 * Holds find-dialog settings read once from FindProperties and tests link notes against the search
 * text. The constructor reads each search-field flag, with name searching on and the others off by
 * default. fill copies the raw settings into a DesignElementFindProperties, and find matches a
 * link's comment. The match-case and match-word options are read again on every match.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.conductor.AbstractLink;
import com.ixnodor.transform.design.conductor.LinkComment;
import com.ixnodor.transform.design.ui.find.FindProperties;

import java.util.Map;

public class ActivitiesSearchHelper {

	FindProperties propertiesMap;
	/**
	 * The empty default is replaced by the Search.Text property in the constructor.
	 */
	String searchText="";

	boolean shouldSearchName;
	boolean shouldSearchLabel;
	boolean shouldSearchDescription;
	boolean shouldSearchFormula;
	boolean shouldSearchNote;

	private static final String SHOULD_SEARCH_LABEL = "Search.Label";
	private static final String SHOULD_SEARCH_DESCRIPTION = "Search.Description";
	private static final String SHOULD_SEARCH_FORMULA = "Search.Formula";
	private static final String SHOULD_SEARCH_NOTE = "Search.Note";

	public ActivitiesSearchHelper(FindProperties propertiesMap) {
		this.propertiesMap=propertiesMap;
		this.searchText= propertiesMap.getProperty("Search.Text");

		// Name searching defaults to on; the label, description, formula and note flags default to
		// off.
		this.shouldSearchName= FindProperties.toBooleanValue(propertiesMap.get("Search.Name"),true);
		this.shouldSearchLabel= FindProperties.toBooleanValue(propertiesMap.get(SHOULD_SEARCH_LABEL), false);
		this.shouldSearchDescription= FindProperties.toBooleanValue(propertiesMap.get(SHOULD_SEARCH_DESCRIPTION),false);
		boolean shouldSearchFormula = FindProperties.toBooleanValue(propertiesMap.get(SHOULD_SEARCH_FORMULA), false);
		this.shouldSearchFormula = shouldSearchFormula;

		this.shouldSearchNote= FindProperties.toBooleanValue(propertiesMap.get(SHOULD_SEARCH_NOTE),false);
	}
	
	/**
	 * Copies the SearchCriteria in findProperties
	 * @param findProperties
	 */
	public void fill(DesignElementFindProperties findProperties) {
		// The whole settings map is copied, not just the flags parsed in the constructor.
		Map	props = this.propertiesMap.getProps();
		
		findProperties.putAll(props);	// Put all information
	}

	/**
	 * Checks whether the note of the given link matches the search text.
	 *
	 * @param link
	 * @return boolean - true if the link should be added
	 *                 - false if the link should not be added
	 */
	public boolean find(AbstractLink link) {
		// Only the link's note is tested; none of the field flags is consulted here.
		LinkComment linkComment = link.getLinkComment();

		String note = linkComment.getComment();
		if(isMatch(note ,searchText)){
			return true;
		}

		return false;
	}
	
	public boolean shouldSearchNote() {
		return shouldSearchNote;
	}

	
	/**
	 * A null note never matches. Without match-case both strings are lowercased. MatchWord
	 * requires whole-string equality; otherwise a substring is enough. Example: note "Retry Order"
	 * and text "order" match as a substring but fail under MatchWord.
	 */
	private boolean isMatch(String searchIn, String searchText){
		boolean matchCase= FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchCase"),false);
		boolean exact = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchWord"),false);

		if(searchIn == null) {
			return false;	// Search string null
		}
		// Lowercasing reassigns only the parameters, so the stored searchText field keeps its
		// original case.
		if(!matchCase){
			searchText=searchText.toLowerCase();
			searchIn=searchIn.toLowerCase();
		}
		if(exact) {
			if(searchIn.equals(searchText)){
				return true;
			}else{
				return false;
			}
		}else{
			if(searchIn.indexOf(searchText)!=-1){
				return true;
			}		
		}
		
		return false;
	}


}
