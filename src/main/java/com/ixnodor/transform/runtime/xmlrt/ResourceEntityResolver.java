package com.ixnodor.transform.runtime.xmlrt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Uses a class to resolve entities relative to the class location. Optionally
 * the instance can be loaded with a root entity that can be provided using the
 * resolveEntity method. This approach provides an api compatible with EntityResolver.
 */
public class ResourceEntityResolver implements EntityResolver {
    private Class wrt;

    byte[] entityBytes;
    String entityName;
    String rootSchema;

    public ResourceEntityResolver(Class wrt, String entityName, byte[] entityBytes) {
        this.wrt = wrt;
        this.entityBytes = entityBytes;
        this.entityName = entityName;
    }

    public ResourceEntityResolver(Class wrt) {
        this.wrt = wrt;
    }

    public String getRootSchema() {
        return rootSchema;
    }

    public void setRootSchema(String rootSchema) {
        this.rootSchema = rootSchema;
    }

    /**
     * Returns null when no root schema is set; otherwise the resource is resolved relative to
     * wrt's class.
     */
    public URL getRootSchemaResource() {
        if (rootSchema != null) {
            return wrt.getResource(rootSchema);
        }
        return null;
    }

    /**
     * A null systemId throws NullPointerException. If entityName is set and systemId ends with it
     * (ignoring case), the preloaded bytes are returned with no system id. Otherwise only the last
     * path segment is looked up next to wrt, and null lets the parser fall back to its own
     * resolution.
     */
    public InputSource resolveEntity(String publicId, String systemId) {
        if (entityName != null
                && systemId.toLowerCase().endsWith(entityName.toLowerCase())) {
            return new InputSource(new ByteArrayInputStream(entityBytes));
        }
        // normalize slashes to '/'
        String id = systemId.replace('\\', '/');
        int lastIndex = id.lastIndexOf('/');
        // The index from id is valid for systemId because replace swaps one char for one char, so
        // the lengths match. For example, "C:\\xsd\\a.xsd" gives "a.xsd".
        String resourceName = lastIndex == -1 ? systemId : systemId.substring(lastIndex+1);
        InputStream is = wrt.getResourceAsStream(resourceName);
        if (is != null) {
            InputSource inputSource = new InputSource(is);
            // The source carries the slash-normalized id, not the raw systemId.
            inputSource.setSystemId(id);
            return inputSource;
        }
        return null;
    }
}
