/*
 * Builds an Order format with a field Ref and a section Trade holding Amount, names Saxon's XPath
 * factory through the system property, and validates two paths in the context of Ref. The first
 * path must resolve to the very Amount field object; the second only has to validate without
 * throwing.
 */
package com.ixnodor.transform.design.xml.saxon;

import static org.junit.Assert.assertSame;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.xml.XPathContextImpl;
import com.ixnodor.transform.design.xml.XPathSupport;

/**
 * An XPath validation rule on the field Ref of an Order holding Ref and a section Trade with an
 * Amount, checked the way the validation rules check it.
 */
public class SaxonExpressionValidatorTest {

    @Test
    public void selfAndFollowingStepsPassTheCheck() throws Exception {
        // The property applies to the whole JVM and stays set after this test ends.
        System.setProperty("javax.xml.xpath.XPathFactory:" + XPathFactory.DEFAULT_OBJECT_MODEL_URI, "net.sf.saxon.xpath.XPathFactoryImpl");
        MessageNormalizedFormat order = new MessageNormalizedFormat("Order");
        DataField ref = order.addField("Ref", DataTypeConstants.DESIGNER_STRING_TYPE);
        DataFieldSection trade = order.addSection("Trade");
        DataField amount = trade.getSectionFormat().addField("Amount", DataTypeConstants.DESIGNER_STRING_TYPE);
        XPathContextImpl onRef = new XPathContextImpl(order, ref);
        // The self step stays on Trade, so Amount is found under it.
        assertSame(amount, XPathSupport.validateXPath("../Trade/self::Trade/Amount", order.getXpathNamespaceManager(), onRef).getReturnType());
        // A following-axis step from Ref must be accepted as well; its return type is not checked.
        XPathSupport.validateXPath("following::Amount", order.getXpathNamespaceManager(), onRef);
    }
}
