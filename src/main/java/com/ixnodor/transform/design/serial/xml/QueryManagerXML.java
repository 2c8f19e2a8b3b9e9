/*
 * Converts a QueryManager's finders to and from XML. Each query element carries a name, an
 * optional condition, an SQL condition, pre- and post-select SQL, and a params list of name and
 * type pairs. read first removes all existing finders, then adds one finder per query element in
 * document order, so reading replaces the previous set rather than merging with it. writeNode
 * walks the finders by index and uses writeParameters for each parameter list, and
 * populateParameters is its read counterpart. On write, empty text values are omitted through
 * tagCDATAValueIgnoreEmpty, while the name is always written with tagValue.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryManagerXML extends DesignElementXML {

	public static final String QUERIES_TAG = "queries";
	public static final String QUERY_TAG = "query";
	public static final String CONDITION_TAG = "condition";
	public static final String TYPE_TAG = "type";
	public static final String SQL_TAG = "sql";
	public static final String SQL_PRE_SELECT_TAG = "sql-pre-select";
	public static final String SQL_POST_SELECT_TAG = "sql-post-select";
	public static final String NAME_TAG = "name";
	public static final String PARAMS_TAG = "params";
	public static final String PARAM_TAG = "param";

	public QueryManagerXML() {
	}

	public String getRootTag() {
		return QUERIES_TAG;
	}

	public void read(IDesignElement designElement, Element nd,
			SerializationContext cxt) throws SerialException {
		checkRootTag(nd, cxt);
		QueryManager queryManager = (QueryManager) designElement;
		// Counting down from the last index keeps every index passed to removeFinder valid, even
		// if removal shifts later finders down.
		for (int i = queryManager.getFinderCount() - 1; i >= 0; i--) {
			queryManager.removeFinder(i);
		}
		NodeList queriesList = getChildElementsByTagName(nd, QUERY_TAG);
		for (int i = 0; i < queriesList.getLength(); i++) {
			Element queryElm = (Element) queriesList.item(i);
			String name = getNormalizedSingleChildElementValue(queryElm,
					NAME_TAG);
			// Only name is checked for existence. Condition, SQL and the two select values may be
			// absent and are passed on as whatever getSingleChildElementValue returns.
			checkExistence(name, NAME_TAG);
			String condition = getSingleChildElementValue(queryElm,
					CONDITION_TAG);
			// addFinder creates and registers the finder, and the returned object is then filled
			// in place.
			QueryManager.QueryFinder finder = queryManager.addFinder(name, condition);
			String sqlCondition = getSingleChildElementValue(queryElm, SQL_TAG);
			finder.setSQLCondition(sqlCondition);

			String sqlPreQuery = getSingleChildElementValue(queryElm,
					SQL_PRE_SELECT_TAG);
			finder.setSqlPreSelect(sqlPreQuery);

			String sqlPostQuery = getSingleChildElementValue(queryElm,
					SQL_POST_SELECT_TAG);
			finder.setSqlPostSelect(sqlPostQuery);

			// Parameters are added into the DataFormat the finder already owns.
			DataFormat df = finder.getParameters();
			Element params = getSingleChildElement(queryElm, PARAMS_TAG);
			populateParameters(df, params);
		}
	}

	/**
	 * Returns without change when the finder has no DataFormat. Otherwise each param element
	 * becomes one field, created and added through dataFmt, with its type resolved by
	 * getDesignerType from the string that writeParameters stored using toString.
	 */
	void populateParameters(DataFormat dataFmt, Element fieldsElm) {
		if (dataFmt == null) {
			return;
		}
		NodeList fieldList = getChildElementsByTagName(fieldsElm, PARAM_TAG);
		for (int i = 0; i < fieldList.getLength(); i++) {
			Element fieldElm = (Element) fieldList.item(i);
			String fldName = getNormalizedSingleChildElementValue(fieldElm,
					NAME_TAG);
			String type = getSingleChildElementValue(fieldElm, TYPE_TAG);
			DesignerType designerType = dataFmt.getDesignerType(type);
			DataField fld = dataFmt.createField(fldName, designerType);
			dataFmt.addField(fld);
		}
	}

	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
		StringBuffer toRet = new StringBuffer();
		QueryManager queryManager = (QueryManager) elm;
		toRet.append(startTag(QUERIES_TAG));
		int finderCount = queryManager.getFinderCount();
		for (int i = 0; i < finderCount; i++) {
			QueryManager.QueryFinder finder = queryManager.getFinder(i);
			toRet.append(startTag(QUERY_TAG));
			toRet.append(tagValue(NAME_TAG, finder.getName()));
			toRet.append(tagCDATAValueIgnoreEmpty(CONDITION_TAG, finder
					.getCondition()));
			toRet.append(tagCDATAValueIgnoreEmpty(SQL_TAG, finder
					.getSQLCondition()));
			toRet.append(tagCDATAValueIgnoreEmpty(SQL_PRE_SELECT_TAG, finder
					.getSqlPreSelect()));
			toRet.append(tagCDATAValueIgnoreEmpty(SQL_POST_SELECT_TAG, finder
					.getSqlPostSelect()));
			// writeParameters appends straight into toRet and returns that same buffer, so its
			// return value is not needed here.
			writeParameters(finder.getParameters(), toRet);
			toRet.append(endTag(QUERY_TAG));
		}
		toRet.append(endTag(QUERIES_TAG));
		return toRet;
	}

	StringBuffer writeParameters(DataFormat format, StringBuffer toRet) {
		toRet.append(startTag(PARAMS_TAG));
		// A null format still produces an empty params element, so every written query has a
		// params child.
		if (format != null) {
			int fieldsCount = format.getFieldCount();
			for (int i = 0; i < fieldsCount; i++) {
				DataField fld = format.getField(i);
				toRet.append(startTag(PARAM_TAG));
				toRet.append(tagValue(NAME_TAG, fld.getName()));
				toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
				toRet.append(endTag(PARAM_TAG));
			}
		}
		toRet.append(endTag(PARAMS_TAG));
		return toRet;
	}
}
