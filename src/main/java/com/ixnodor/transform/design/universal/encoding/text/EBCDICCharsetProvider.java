/*
 * Serves charsets from a name-keyed map, which stays empty until the package-private init puts one
 * EBCDICCharset under the key "ebcdic".
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EBCDICCharsetProvider extends CharsetProvider {

    Map charSets = new HashMap();

    public Iterator charsets() {
        return charSets.values().iterator();
    }

    public Charset charsetForName(String charsetName) {
        // An exact map key match: only "ebcdic" finds the charset, and other names return null.
        return (Charset)charSets.get(charsetName);
    }

    void init() {
        charSets.put("ebcdic", new EBCDICCharset("EBCDIC", new String[] {}));
    }
}
