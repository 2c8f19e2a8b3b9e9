/*
 * Accumulates manifests into a single Manifest, which getMergedManifest returns directly, so
 * changes made through it change the merge. Main and section attributes keep the first value seen,
 * while Class-Path entries go into an ordered set that is rewritten as one space-joined value
 * whenever it changes. The expected order of calls is addManifest for each input, then
 * setMainAttribute, then finish, then getMergedManifest for writing.
 */
package com.volante.jar.merge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Merges the manifests of several jars into the manifest of one jar. A main attribute keeps the
 * value of the first manifest that has it, except Class-Path, whose entries are joined; a named
 * section keeps the attributes of the first manifest that has them. setMainAttribute then sets or
 * removes main attributes, and finish completes the manifest before it is read.
 */
public class MergeManifest {

    private final Manifest mergedManifest = new Manifest();

    /**
     * Class-Path entries of all manifests, in order, without repeats.
     */
    private final Set classPath = new LinkedHashSet();

    public void addManifest(InputStream is) throws IOException {
        Manifest manifest = new Manifest(is);
        Attributes merged = mergedManifest.getMainAttributes();
        for (Iterator it = manifest.getMainAttributes().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Attributes.Name name = (Attributes.Name) entry.getKey();
            // Class-Path from every manifest contributes: "a.jar b.jar" followed by "b.jar c.jar"
            // gives "a.jar b.jar c.jar".
            if (Attributes.Name.CLASS_PATH.equals(name)) {
                StringTokenizer tokens = new StringTokenizer((String) entry.getValue());
                while (tokens.hasMoreTokens()) {
                    classPath.add(tokens.nextToken());
                }
                // The joined value is rewritten after each manifest, so the merged attributes
                // always hold the current union.
                setClassPath();
            } else if (!merged.containsKey(name)) {
                merged.put(name, entry.getValue());
            }
        }
        for (Iterator it = manifest.getEntries().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Attributes section = mergedManifest.getEntries().get(entry.getKey());
            if (section == null) {
                // The section is copied, so later merges into it leave the source manifest's
                // Attributes unchanged.
                mergedManifest.getEntries().put((String) entry.getKey(), new Attributes((Attributes) entry.getValue()));
            } else {
                for (Iterator attrs = ((Attributes) entry.getValue()).entrySet().iterator(); attrs.hasNext();) {
                    Map.Entry attr = (Map.Entry) attrs.next();
                    // Within a section the first value stays, and later manifests only add
                    // attributes it lacked.
                    if (!section.containsKey(attr.getKey())) {
                        section.put(attr.getKey(), attr.getValue());
                    }
                }
            }
        }
    }

    /**
     * A null value removes the attribute. Setting Class-Path replaces the joined entries.
     */
    public void setMainAttribute(String name, String value) {
        // Attributes.Name throws IllegalArgumentException for a name containing characters that a
        // manifest does not allow.
        Attributes.Name attrName = new Attributes.Name(name);
        if (Attributes.Name.CLASS_PATH.equals(attrName)) {
            // The set is replaced, so any later addManifest call joins its entries onto this value
            // rather than onto the old ones.
            classPath.clear();
            if (value != null) {
                StringTokenizer tokens = new StringTokenizer(value);
                while (tokens.hasMoreTokens()) {
                    classPath.add(tokens.nextToken());
                }
            }
        }
        if (value == null) {
            mergedManifest.getMainAttributes().remove(attrName);
        } else {
            mergedManifest.getMainAttributes().put(attrName, value);
        }
    }

    /**
     * Adds the Manifest-Version that a manifest needs in order to be written, when no merged
     * manifest gave one.
     */
    public void finish() {
        Attributes main = mergedManifest.getMainAttributes();
        if (!main.containsKey(Attributes.Name.MANIFEST_VERSION)) {
            main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        }
    }

    public Manifest getMergedManifest() {
        return mergedManifest;
    }

    private void setClassPath() {
        StringBuffer value = new StringBuffer();
        for (Iterator it = classPath.iterator(); it.hasNext();) {
            if (value.length() > 0) {
                value.append(' ');
            }
            value.append(it.next());
        }
        // If a Class-Path held only whitespace, the set is empty and an empty value is written.
        mergedManifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, value.toString());
    }
}
