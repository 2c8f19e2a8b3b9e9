/*
 * Runs an XSLT stylesheet loaded from the classpath over one message and returns the output bytes
 * as a ByteArrayInputSource. run takes the stylesheet resource name, the input (a RawMessage,
 * Binary, byte[], String or DataObject), and an optional parameter string of the form
 * name=value;name=value. Compiled Templates and the Transformers made from them are cached per
 * stylesheet name in this instance's maps, and parameters are cleared before each reuse.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;
import com.ixnodor.transform.runtime.xml.dom.MessageDocument;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransform implements IInvokable {
    protected static Log log = LogFactory.getLog(XSLTransform.class);

    public Object run(Object[] args, TransformContext cxt) throws TransformException {
        // At least two arguments are required; any extra arguments after the third are ignored.
        if (args.length < 2) throw new TransformException("Incorrect arguments, syntax:XSLTranform(xslResource, rawData/obj)");
        String xslName = (String) args[0];
        Object toTransform = args[1];
        Map params = new SequencedHashMap();
        if (args.length > 2) {
            String paramList = (String) args[2];
            // The parameters are parsed before the transformer is fetched, because populateParams
            // applies them right after createTransformer clears the old ones.
            prepareParams(params, paramList);
        }
        try {
            Transformer transformer = createTransformer(xslName);
            populateParams(params, transformer);
            Source src = null;
            // A RawMessage is unwrapped first so that its underlying object goes through the type
            // checks below.
            if (toTransform instanceof RawMessage) {
                RawMessage rawMessage = (RawMessage) toTransform;
                toTransform = rawMessage.getAsObject();
            }
            // Byte and text inputs are parsed as XML streams; an input of any other type leaves
            // src null.
            if (toTransform instanceof Binary) {
                src = new StreamSource(((Binary) toTransform).getAsStream());
            } else if (toTransform instanceof byte[]) {
                src = new StreamSource(new ByteArrayInputStream((byte[]) toTransform));
            } else if (toTransform instanceof String) {
                src = new StreamSource(new StringReader((String) toTransform));
            } else if (toTransform instanceof DataObject) {
                // A DataObject is given to the transformer as a DOM view through MessageDocument,
                // without being serialized first.
                src = new DOMSource(new MessageDocument((DataObject) toTransform, new HashMap()));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Result res = new StreamResult(out);
            // The whole result is buffered in memory before it is returned.
            transformer.transform(src, res);
            return  new ByteArrayInputSource(out.toByteArray());
        } catch (TransformerException e) {
            log.error("Error creating transformer", e);
            throw new TransformException(e.getMessage(), e);
        }
    }

    private void populateParams(Map params, Transformer transformer) {
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            // Each value is passed to the stylesheet as a String parameter.
            String value = (String)entry.getValue();
            transformer.setParameter(key,value);
        }
    }

    private void prepareParams(Map params, String paramList) {
        // Example: "a=1;b=2" yields a→1 and b→2; if a name repeats, the later value replaces the
        // earlier one in the map.
        String[] strings = StringUtils.split(paramList, ';');
        for (String string : strings) {
            String[] nameValuePair = StringUtils.split(string, '=');
            String name = nameValuePair[0];
            String value = nameValuePair[1];
            params.put(name, value);
        }
    }

    private Transformer createTransformer(String xslName) throws TransformerConfigurationException {
        // The lookup tries the Transformer cache first, then the Templates cache, and parses the
        // stylesheet only when neither holds the name.
        Transformer transformer = (Transformer) transformers.get(xslName);
        if (transformer == null) {
            Templates template = (Templates) templatesMap.get(xslName);
            if (template == null) {
                TransformerFactory factory = XMLUtils.getSecuredXMLTransformerFactory();
                // The name is resolved through Class.getResourceAsStream, so a name without a
                // leading slash is resolved relative to this class's package.
                InputStream resourceStream = getClass().getResourceAsStream(xslName);
                if (resourceStream == null) throw new TransformerConfigurationException("Missing resource " + xslName);
                // The resource URL is used as the system id so that relative includes and imports
                // in the stylesheet resolve next to it.
                String systemId = getClass().getResource(xslName).toString();
                template = factory.newTemplates(new StreamSource(resourceStream, systemId));
                templatesMap.put(xslName, template);
            }
            transformer = template.newTransformer();
            transformers.put(xslName, transformer);
        }
        // Clearing is needed because the cached Transformer keeps the parameters from the previous
        // call until they are cleared.
        transformer.clearParameters();
        return transformer;
    }

    /**
     * Both caches are keyed by the stylesheet name and live as long as this instance; entries are
     * never removed.
     */
    Map templatesMap = new HashMap();
    Map transformers = new HashMap();

}
