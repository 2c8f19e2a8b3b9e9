/*
 * One segment of a slash-separated path template: either literal text that a request segment must
 * equal, or a segment containing "{" that accepts any text and can bind it into a map under
 * componentName. prepareComponents turns a whole template into one component per segment.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.util.StringUtils;

import java.util.Map;

public class PathComponent {
    String componentName;
    String pathComponent;

    public PathComponent(String path) {
        // A placeholder leaves pathComponent null, which is what makes isMatch accept any segment.
        if (path.indexOf("{") == -1) {
            pathComponent = path;
        } else {
            if (path.contains(":")) {
                componentName = StringUtils.leftStr(path, ":").trim();
            } else {
                componentName = StringUtils.leftStr(path, ":").trim();
            }
            componentName = StringUtils.midStr(componentName, "{", "}").trim();
        }
    }

    public boolean isMatch(String path) {
        if (pathComponent != null) {
            return path.equals(pathComponent);
        }
        // Placeholders accept every segment, including an empty one.
        return true;
    }

    /**
     * Literal segments bind nothing; a placeholder put replaces any earlier value under the same
     * name.
     */
    public void bindValue(String path, Map values) {
        if (componentName != null) {
            values.put(componentName, path);
        }
    }

    /**
     * Null yields no components; a single leading slash is dropped before splitting on "/".
     */
    public static PathComponent[] prepareComponents(String path) {
        if (path == null) {
            return new PathComponent[0];
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] split = StringUtils.split(path, "/");
        PathComponent[] pathComponents = new PathComponent[split.length];
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            PathComponent pathComponent = new PathComponent(s);
            pathComponents[i] = pathComponent;
        }
        return pathComponents;
    }

    public String toString() {
        if (pathComponent != null)
            return pathComponent;
        else
            return "{"+componentName+"}";
    }
}
