/*
 * Converts SSLConnectionInfo to and from XML. read takes property elements into the additional
 * properties and builds fresh identity and trust store objects from the identitystore and
 * truststore children. write appends additional-properties, identitystore and truststore sections
 * to a StringBuffer through an XMLWriterUtil, each only when it carries data. Both directions
 * share the tag constants, so written output reads back the same way.
 */
package com.ixnodor.transform.util.ssl;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SSLConnectionInfoXML {
    public static final String TAG_IDENTITYSTORE = "identitystore";
    public static final String TAG_TRUSTSTORE = "truststore";
    public static final String TAG_KEYSTORE_FILE = "file";
    public static final String TAG_KEYSTORE_TYPE = "type";
    public static final String TAG_KEYSTORE_SECRET = "password";
    public static final String TAG_KEY_SECRET = "keypassword";
    public static final String TAG_KEY_ALIAS = "keyalias";
    public static final String TAG_TRUSTALLCERTIFICATES = "trustallcertificates";

    private static final String TAG_ADDITIONAL_PROPERTIES = "additional-properties";
    private static final String TAG_PROPERTY = "property";
    private static final String TAG_NAME = "name";
    private static final String TAG_VALUE = "value";

    /**
     * If element is null, the result keeps the defaults set by the SSLConnectionInfo constructor.
     */
    public static SSLConnectionInfo read(Element element) {
        SSLConnectionInfo sslConnectionInfo = new SSLConnectionInfo();
        read(sslConnectionInfo, element);
        return sslConnectionInfo;
    }

    /**
     * Fills the given object in place, and a null element leaves it unchanged. Otherwise all three
     * parts are replaced, so a missing identitystore child still yields a new default
     * IdentitystoreInfo rather than keeping the old one.
     */
    public static void read(SSLConnectionInfo sslConnectionInfo, Element element) {
        if (element != null) {
            sslConnectionInfo.setAdditionalProperties(readAdditionalProperties(element));

            IdentitystoreInfo keystoreInfo = new IdentitystoreInfo();
            readKeystore(keystoreInfo, XMLUtils.getSingleChildElement(element, SSLConnectionInfoXML.TAG_IDENTITYSTORE));
            sslConnectionInfo.setIdentitystoreInfo(keystoreInfo);

            TruststoreInfo truststoreInfo = new TruststoreInfo();
            readTruststore(truststoreInfo, XMLUtils.getSingleChildElement(element, SSLConnectionInfoXML.TAG_TRUSTSTORE));
            sslConnectionInfo.setTruststoreInfo(truststoreInfo);
        }
    }

    /**
     * getElementsByTagName searches all descendants, not just direct children. Entries whose name
     * or value attribute is missing or empty are skipped. A repeated name keeps the value that
     * comes last in document order.
     */
    private static Map<String, String> readAdditionalProperties(Element element) {
        Map<String, String> additionalProperties = new LinkedHashMap<String, String>();
        NodeList propertiesNode = element.getElementsByTagName(TAG_PROPERTY);
        for (int i=0; i < propertiesNode.getLength(); i++) {
            Element properties = (Element) propertiesNode.item(i);

            String name = getAttribute(properties, TAG_NAME, null);
            String value = getAttribute(properties, TAG_VALUE, null);

            if (name != null && value != null) {
                additionalProperties.put(name, value);
            }
        }
        return additionalProperties;
    }

    /**
     * A null element leaves the fields untouched. The type lookup falls back to the current type,
     * which is PKCS12 on a fresh object. Both secrets are read as text and turned into char
     * arrays, or left null when absent.
     */
    private static void readKeystore(IdentitystoreInfo identitystoreInfo, Element element) {
        if (element != null) {
            identitystoreInfo.setKeystoreFilePath(XMLUtils.getSingleChildElementValue(element, TAG_KEYSTORE_FILE, null));
            identitystoreInfo.setKeystoreType(XMLUtils.getSingleChildElementValue(element, TAG_KEYSTORE_TYPE, identitystoreInfo.getKeystoreType()));

            String keySecret = XMLUtils.getSingleChildElementValue(element, TAG_KEY_SECRET, null);
            identitystoreInfo.setKeySecret(keySecret != null ? keySecret.toCharArray() : null);

            String keystoreSecret = XMLUtils.getSingleChildElementValue(element, TAG_KEYSTORE_SECRET, null);
            identitystoreInfo.setKeystoreSecret(keystoreSecret != null ? keystoreSecret.toCharArray() : null);

            identitystoreInfo.setKeyAlias(XMLUtils.getSingleChildElementValue(element, TAG_KEY_ALIAS, null));
        }
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so missing and empty both
     * give defaultValue.
     */
    private static String getAttribute(Element element, String name, String defaultValue) {
        String attribute = element.getAttribute(name);
        if (StringUtils.isEmpty(attribute)) {
            return defaultValue;
        }
        return attribute;
    }


    /**
     * Works like readKeystore but has no key secret or alias. Boolean.valueOf is true only for a
     * case-insensitive "true", so the "false" fallback or any other text reads as false.
     */
    private static void readTruststore(TruststoreInfo truststoreInfo, Element element) {
        if (element != null) {
            truststoreInfo.setKeystoreFilePath(XMLUtils.getSingleChildElementValue(element, TAG_KEYSTORE_FILE, null));
            truststoreInfo.setKeystoreType(XMLUtils.getSingleChildElementValue(element, TAG_KEYSTORE_TYPE, truststoreInfo.getKeystoreType()));

            String keySecret = XMLUtils.getSingleChildElementValue(element, TAG_KEYSTORE_SECRET, null);
            truststoreInfo.setKeystoreSecret(keySecret != null ? keySecret.toCharArray() : null);

            truststoreInfo.setTrustAllCertificates(Boolean.valueOf(XMLUtils.getSingleChildElementValue(element, TAG_TRUSTALLCERTIFICATES, Boolean.FALSE.toString())));
        }
    }

    public static void write(SSLConnectionInfo sslConnectionInfo, StringBuffer toWrite) {
        XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
        write(sslConnectionInfo, toWrite, xmlWriterUtil);
    }

    /**
     * Appends the sections in a fixed order: properties, identity store, then trust store. No
     * enclosing element is written around them.
     */
    public static void write(SSLConnectionInfo sslConnectionInfo, StringBuffer toWrite, XMLWriterUtil xmlWriterUtil) {

        writeAdditionalProperties(sslConnectionInfo, toWrite, xmlWriterUtil);
        writeIdentityKeystore(sslConnectionInfo.getIdentitystoreInfo(), toWrite, xmlWriterUtil);
        writeTrustKeystore(sslConnectionInfo.getTruststoreInfo(), toWrite, xmlWriterUtil);
    }

    /**
     * Writes nothing for an empty map. Otherwise it writes one property element per entry with
     * name and value attributes, in the map's iteration order.
     */
    private static void writeAdditionalProperties(SSLConnectionInfo sslConnectionInfo, StringBuffer toWrite, XMLWriterUtil xmlWriterUtil) {
        Map<String, String> additionalProperties = sslConnectionInfo.getAdditionalProperties();

        Set<Map.Entry<String, String>> entries = additionalProperties.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();

        if (entries.size() > 0) {
            toWrite.append(xmlWriterUtil.startTag(TAG_ADDITIONAL_PROPERTIES));
            while (iterator.hasNext()) {
                Map.Entry<String, String> property = iterator.next();
                toWrite.append(xmlWriterUtil.tagWithAttr(TAG_PROPERTY, TAG_NAME, property.getKey(), TAG_VALUE, property.getValue()) );
            }
            toWrite.append(xmlWriterUtil.endTag(TAG_ADDITIONAL_PROPERTIES));
        }
    }

    /**
     * The whole section depends on a non-empty file path, so without one the type, secrets and
     * alias are dropped too. Inside the section, type is always written, but the secrets and alias
     * only when non-empty.
     */
    private static void writeIdentityKeystore(IdentitystoreInfo identitystoreInfo, StringBuffer toWrite, XMLWriterUtil xmlWriterUtil) {
        String keystoreFilePath = identitystoreInfo.getKeystoreFilePath();
        if (StringUtils.isNotEmpty(keystoreFilePath)) {
            toWrite.append(xmlWriterUtil.startTag(TAG_IDENTITYSTORE));
            toWrite.append(xmlWriterUtil.tagValue(TAG_KEYSTORE_FILE, keystoreFilePath));
            toWrite.append(xmlWriterUtil.tagValue(TAG_KEYSTORE_TYPE, identitystoreInfo.getKeystoreType()));

            writeSecret(TAG_KEYSTORE_SECRET, identitystoreInfo.getKeystoreSecret(), toWrite, xmlWriterUtil);

            writeSecret(TAG_KEY_SECRET, identitystoreInfo.getKeySecret(), toWrite, xmlWriterUtil);

            String keyAlias = identitystoreInfo.getKeyAlias();
            if (StringUtils.isNotEmpty(keyAlias)) {
                toWrite.append(xmlWriterUtil.tagValue(TAG_KEY_ALIAS, keyAlias));
            }

            toWrite.append(xmlWriterUtil.endTag(TAG_IDENTITYSTORE));
        }
    }

    /**
     * A true trust-all flag writes only that flag and drops any file, type or secret. Otherwise a
     * section appears only with a non-empty file path. A false flag is never written, which
     * matches the false result on read.
     */
    private static void writeTrustKeystore(TruststoreInfo truststoreInfo, StringBuffer toWrite, XMLWriterUtil xmlWriterUtil) {
        String keystoreFilePath = truststoreInfo.getKeystoreFilePath();
        boolean trustAllCertificates = truststoreInfo.isTrustAllCertificates();
        if (trustAllCertificates) {
            toWrite.append(xmlWriterUtil.startTag(TAG_TRUSTSTORE));
            toWrite.append(xmlWriterUtil.tagValue(TAG_TRUSTALLCERTIFICATES, String.valueOf(trustAllCertificates)));
            toWrite.append(xmlWriterUtil.endTag(TAG_TRUSTSTORE));
        } else  if (StringUtils.isNotEmpty(keystoreFilePath)) {
            toWrite.append(xmlWriterUtil.startTag(TAG_TRUSTSTORE));
            toWrite.append(xmlWriterUtil.tagValue(TAG_KEYSTORE_FILE, keystoreFilePath));
            toWrite.append(xmlWriterUtil.tagValue(TAG_KEYSTORE_TYPE, truststoreInfo.getKeystoreType()));

            writeSecret(TAG_KEYSTORE_SECRET, truststoreInfo.getKeystoreSecret(), toWrite, xmlWriterUtil);

            toWrite.append(xmlWriterUtil.endTag(TAG_TRUSTSTORE));
        }
    }

    /**
     * Null or zero-length arrays produce no element. Otherwise the secret becomes the element's
     * text.
     */
    private static void writeSecret(String key, char[] secretValue, StringBuffer toWrite, XMLWriterUtil xmlWriterUtil) {
        if (secretValue != null && secretValue.length != 0) {
            toWrite.append(xmlWriterUtil.tagValue(key, new String(secretValue)));
        }
    }

}
