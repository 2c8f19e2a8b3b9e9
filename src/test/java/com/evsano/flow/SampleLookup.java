/*
 * Builds a LookupContext for tests. It reads every META-INF/tplus-jar.xml on the class path and
 * maps each RuntimeElement's name to its Class. Every call on the returned proxy then answers with
 * a new instance of the class registered under the call's first argument.
 */
package com.evsano.flow;

import com.ixnodor.transform.runtime.LookupContext;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test helper: a lookup context that creates the elements the sample cartridge registers in its
 * META-INF/tplus-jar.xml files, by name. Flows given it start behind the runtime's licence check.
 */
final class SampleLookup {

    static LookupContext context() throws Exception {
        Map<String, String> classes = new HashMap<>();
        // getResources finds the file in every jar and directory on the class path; if a name
        // occurs in two files, the later one replaces the earlier entry.
        for (URL url : Collections.list(SampleLookup.class.getClassLoader().getResources("META-INF/tplus-jar.xml"))) {
            try (InputStream in = url.openStream()) {
                NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("RuntimeElement");
                for (int i = 0; i < elements.getLength(); i++) {
                    Element element = (Element) elements.item(i);
                    classes.put(text(element, "name"), text(element, "Class"));
                }
            }
        }
        // Every proxy method, whatever its name, treats args[0] as the element name. An
        // unregistered name makes classes.get return null, which makes Class.forName throw. The
        // class needs a no-argument constructor.
        return (LookupContext) Proxy.newProxyInstance(SampleLookup.class.getClassLoader(),
                new Class[] { LookupContext.class },
                (proxy, method, args) -> Class.forName(classes.get((String) args[0])).getDeclaredConstructor().newInstance());
    }

    /**
     * Takes the trimmed text of the first child with that tag; a missing tag makes item(0) null
     * and throws NullPointerException.
     */
    private static String text(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
