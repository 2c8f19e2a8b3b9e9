/*
 * Common base type for the steps that XPathTree joins into a path.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

class XPathNode {

}
