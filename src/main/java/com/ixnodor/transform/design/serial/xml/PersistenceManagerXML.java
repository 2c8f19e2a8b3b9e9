/*
 * Serializes a PersistenceManager design element to XML and back by combining three child
 * serializers, for its database table format, its queries and its database mapping rules, followed
 * by the generic design element properties. writeNode and read visit these parts in the same
 * order. Each child serializer works on the part object the manager already holds, so reading
 * fills in existing objects rather than replacing them. The persist-xml and persist-xml-top-fields
 * flags are plain boolean child elements, and each defaults to false when absent.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.persistence.DatabaseFormatMappingRules;
import com.ixnodor.transform.design.persistence.DatabaseTableDesignElement;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class PersistenceManagerXML extends DesignElementXML {
	/**
	 * Also written as the value of the root's type attribute in writeNode.
	 */
	public static final String PERSISTENCE_MANAGER_TAG = "PersistenceManager";
	private static final String PERSIST_AS_XML = "persist-xml";

	private static final String NOXML_INCLUDE_TOP_FIELD = "persist-xml-top-fields";

	public String getRootTag() {
		return PERSISTENCE_MANAGER_TAG;
	}

	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)
			throws SerialException {
		StringBuffer toRet = new StringBuffer();
		PersistenceManager persistenceManager = (PersistenceManager) elm;
		toRet.append(startTagWithAttr(getRootTag(), "type", getRootTag()));
		// Both flags are written only when XML persistence is on. Because read defaults each
		// missing flag to false, the include-shredded-fields setting is not saved when XML
		// persistence is off and reads back as false.
		if (persistenceManager.isPersistAsXML()) {
			toRet.append(tagValue(PERSIST_AS_XML, true));
			toRet
					.append(tagValue(NOXML_INCLUDE_TOP_FIELD,
							persistenceManager.isIncludeShreddedFields()));
		}
		DatabaseTableDesignElement tableDesign = persistenceManager
				.getDatabaseTableDesignElement();
		DatabaseTableFormatXML databaseTableFormatXML = new DatabaseTableFormatXML();
		// Each child serializer is linked to this one via inheritFrom before writing. Its returned
		// buffer is appended in a fixed order: table format, queries, mapping rules, then
		// properties.
		databaseTableFormatXML.inheritFrom(this);
		StringBuffer retVal = databaseTableFormatXML.writeNode(tableDesign,
				cxt);
		toRet.append(retVal.toString());

		QueryManager queryManager = persistenceManager.getQueryManager();
		QueryManagerXML queryManagerXML = new QueryManagerXML();
		queryManagerXML.inheritFrom(this);
		retVal = queryManagerXML.writeNode(queryManager, cxt);
		toRet.append(retVal.toString());

		DatabaseFormatMappingRules mappingRules = persistenceManager
				.getDatabaseMappingRules();
		DatabaseFormatMappingRulesXML databaseFormatMappingRulesXML = new DatabaseFormatMappingRulesXML();
		databaseFormatMappingRulesXML.inheritFrom(this);
		retVal = databaseFormatMappingRulesXML.writeNode(mappingRules, cxt);
		toRet.append(retVal.toString());

		toRet.append(writeDesignElementProperties(elm, cxt).toString());

		toRet.append(endTag(getRootTag()));
		return toRet;
	}

	public void read(IDesignElement elm, Element nd, SerializationContext cxt)
			throws SerialException {
		checkRootTag(nd, getRootTag(), cxt);
		PersistenceManager persistenceManager = (PersistenceManager) elm;
		boolean persistAsXML = getSingleChildElementBooleanValue(nd,
				PERSIST_AS_XML, false);
		persistenceManager.setPersistAsXML(persistAsXML);
		boolean includeShreddedFields = getSingleChildElementBooleanValue(nd,
				NOXML_INCLUDE_TOP_FIELD, false);
		persistenceManager.setIncludeShreddedFields(includeShreddedFields);
		DatabaseTableDesignElement tableDesign = persistenceManager
				.getDatabaseTableDesignElement();
		// The table format element is looked up by the literal tag databaseformat, not through the
		// child serializer's getRootTag.
		Element fldsElm = getSingleChildElement(nd, "databaseformat");
		DatabaseTableFormatXML databaseTableFormatXML = new DatabaseTableFormatXML();
		// Unlike in writeNode, the child serializers used in read are not linked with inheritFrom.
		databaseTableFormatXML.read(tableDesign, fldsElm, cxt);

		QueryManager queryManager = persistenceManager.getQueryManager();
		Element vrElm = getSingleChildElement(nd, QueryManagerXML.QUERIES_TAG);
		QueryManagerXML queryManagerXML = new QueryManagerXML();
		queryManagerXML.read(queryManager, vrElm, cxt);

		DatabaseFormatMappingRules mappingRules = persistenceManager
				.getDatabaseMappingRules();
		DatabaseFormatMappingRulesXML databaseFormatMappingRulesXML = new DatabaseFormatMappingRulesXML();
		// The mapping rules element is accepted under either of the two root tag names that the
		// mapping-rules serializer reports, so files using either name still load.
		Element imrElm = getSingleChildElement(nd,
				databaseFormatMappingRulesXML.getRootTag(),
				databaseFormatMappingRulesXML.getRootTagOld());
		databaseFormatMappingRulesXML.read(mappingRules, imrElm, cxt);

		// Properties are read last, matching their position in writeNode.
		readDesignElementProperties(elm, nd, cxt);
	}

}
