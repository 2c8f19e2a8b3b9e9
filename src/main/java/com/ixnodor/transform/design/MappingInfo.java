/*
 * Groups a mapping rule with its comment and additional mapping info in package-private fields
 * with no behaviour.
 */
package com.ixnodor.transform.design;

public class MappingInfo {
    MappingRule mappingRule;
    CommentInfo comment;
    AdditionalMappingInfo additionalMappingInfo;
}
