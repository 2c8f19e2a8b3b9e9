/*
 * Feature identifier URIs for configuring a SAX parser: the standard namespace, namespace-prefix
 * and validation features, plus the Apache Xerces switches for schema validation, full schema
 * checking and dynamic validation.
 */
package com.ixnodor.transform.design.input.xml.util;

public interface SAXFeaturesConstants {
    String NAMESPACES_FEATURE_ID =
            "http://xml.org/sax/features/namespaces";

    String NAMESPACE_PREFIXES_FEATURE_ID =
            "http://xml.org/sax/features/namespace-prefixes";

    String VALIDATION_FEATURE_ID =
            "http://xml.org/sax/features/validation";

    String SCHEMA_VALIDATION_FEATURE_ID =
            "http://apache.org/xml/features/validation/schema";

    String SCHEMA_FULL_CHECKING_FEATURE_ID =
            "http://apache.org/xml/features/validation/schema-full-checking";


    /**
     * With this feature, Xerces validates only documents that declare a grammar.
     */
    String DYNAMIC_VALIDATION_FEATURE_ID =
            "http://apache.org/xml/features/validation/dynamic";
}
