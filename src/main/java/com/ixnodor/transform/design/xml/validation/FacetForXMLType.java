/*
 * Static lookup table from XML type to the names of the schema facets allowed on it. The map is
 * filled once in the static initializer through addFacets. getAllowedFacets is a plain map read,
 * so a type missing from the table yields null rather than an empty array.
 */
package com.ixnodor.transform.design.xml.validation;

import com.ixnodor.transform.design.FormatType;
import com.ixnodor.transform.design.validation.FacetForType;
import com.ixnodor.transform.design.xml.XMLType;

import java.util.HashMap;
import java.util.Map;

public class FacetForXMLType implements FacetForType {
	/**
	 * The stored array itself is returned, not a copy, so a caller that writes into it alters the
	 * answer for every later lookup of that type. The cast holds because only String arrays are
	 * ever put.
	 */
	public String[] getAllowedFacets(Object type) {
		return (String[]) allowedFacets.get(type);
	}

	/**
	 * A repeated key replaces the earlier array, since HashMap.put keeps one value per key.
	 */
	private static void addFacets(FormatType xmlType, String[] facets) {
		allowedFacets.put(xmlType, facets);
	}

	/**
	 * Keys are matched by the types' equals and hashCode. Java runs static initializers in textual
	 * order, so this declaration runs before the static block below and the map exists when
	 * addFacets is first called.
	 */
	static Map allowedFacets = new HashMap();

	static {
		// The two broadest types get the union of the length, bound and digit facets plus
		// whiteSpace, ten names in all.
		addFacets(XMLType.AnyType, new String[] {"length", "minLength","maxLength",
				"whiteSpace",
				"maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits" });
		addFacets(XMLType.AnySimpleType, new String[] {"length", "minLength","maxLength",
				"whiteSpace",
				"maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits" });
		// String-like and binary types get the three length facets plus whiteSpace, four names
		// each.
		addFacets(XMLType.String, new String[] { "length", "minLength","maxLength" ,"whiteSpace" });
		addFacets(XMLType.NormalizedString, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.Token, new String[] { "length", "minLength","maxLength" ,"whiteSpace" });
		addFacets(XMLType.Base64Binary, new String[] { "length", "minLength","maxLength" ,"whiteSpace" });
		addFacets(XMLType.HexBinary, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		// The integer family and Decimal get the four bound facets, both digit facets and
		// whiteSpace, seven names each.
		addFacets(XMLType.Integer, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.PositiveInteger, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.NegativeInteger, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.NonNegativeInteger, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.NonPositiveInteger, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.Long, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.UnsignedLong, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.Int, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.UnsignedInt, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.Short, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.UnsignedShort, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.Byte, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.UnsignedByte, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		addFacets(XMLType.Decimal, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "totalDigits", "fractionDigits","whiteSpace" });
		// Float, Double, Duration and the date and time types get the four bounds and whiteSpace,
		// with no digit facets.
		addFacets(XMLType.Float, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.Double, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive","whiteSpace" });
		addFacets(XMLType.Duration, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.DateTime, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.Date, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.Time, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.GYear, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.GYearMonth, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.GMonth, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.GMonthDay, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		addFacets(XMLType.GDay, new String[] { "maxExclusive", "minExclusive", "maxInclusive", "minInclusive", "whiteSpace" });
		// Name, URI, ID, entity, notation and token types use the same four-name length set as
		// String.
		addFacets(XMLType.Name, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.QName, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.NCName, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.AnyURI, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.Language, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.ID, new String[] { "length", "minLength","maxLength" ,"whiteSpace" });
		addFacets(XMLType.IDREF, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.IDREFS, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.ENTITY, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.ENTITIES, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.NOTATION, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.NMTOKEN, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		addFacets(XMLType.NMTOKENS, new String[] { "length", "minLength","maxLength" ,"whiteSpace"});
		// Boolean gets whiteSpace alone.
		addFacets(XMLType.Boolean, new String[] {"whiteSpace"});

	}
}
