/*
 * Static helpers write and read an IPManager's entries as an "ip" element holding one "ip-info"
 * per entry, each with an id, an owner and, when present, a signature as hex text. writeIP emits
 * nothing when the manager reports no IP, and readIP does nothing when the element has no "ip"
 * child. Both sides use the same tag constants, so what writeIP produces is what readIP expects.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IPManager;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.HexBinary;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IPManagerXML extends DesignElementXML {
    
    public static final String IP_TAG = "ip";
    public static final String IP_INFO_TAG = "ip-info";
    public static final String ID_TAG = "id";
    public static final String OWNER_TAG = "owner";
    public static final String SIGNATURE_TAG = "signature";
    
    /**
     * Tags are built through the given DesignElementXML, so the output follows that writer's
     * formatting.
     */
    public static void writeIP(DesignElementXML designElementXML, IPManager ipManager, StringBuffer toRet, SerializationContext cxt) {
        if (ipManager.hasIP() == false) {
            return;
        }
        toRet.append(designElementXML.startTag(IP_TAG));
        List ipInfos = ipManager.getIpInfos();
        for (int i = 0; i < ipInfos.size(); i++) {
            IPManager.IPInfo ipInfo = (IPManager.IPInfo) ipInfos.get(i);
            toRet.append(designElementXML.startTag(IP_INFO_TAG));
            toRet.append(designElementXML.tagValue(ID_TAG, ipInfo.getId()));
            toRet.append(designElementXML.tagValue(OWNER_TAG, ipInfo.getOwner()));
            byte[] signature = ipInfo.getSignature();
            // A null signature is left out entirely; readIP turns a missing signature element back
            // into null.
            if (signature != null) {
                toRet.append(designElementXML.tagValue(SIGNATURE_TAG, HexBinary.fromBinary(signature)));
            }
            toRet.append(designElementXML.endTag(IP_INFO_TAG));
        }
        toRet.append(designElementXML.endTag(IP_TAG));
    }

    public static void readIP(IPManager ipManager, Element elm, SerializationContext cxt) {
        Element ipelm = getSingleChildElement(elm, IP_TAG);
        if (ipelm == null) {
            return;
        }
        NodeList nodeList = getChildElementsByTagName(ipelm, IP_INFO_TAG);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element ipInfoElm = (Element) nodeList.item(i);
            String id = getSingleChildElementValue(ipInfoElm, ID_TAG);
            String owner = getSingleChildElementValue(ipInfoElm, OWNER_TAG);
            String signatureStr = getSingleChildElementValue(ipInfoElm, SIGNATURE_TAG);
            byte[] signature = null;
            if (signatureStr != null) {
                signature = HexBinary.toBinary(signatureStr);
            }
            // Each ip-info adds one entry; note the argument order is owner, then id, then
            // signature.
            ipManager.addIP(owner, id, signature);
        }
    }

    @Override
    public String getRootTag() {
        return IP_TAG;
    }
}
