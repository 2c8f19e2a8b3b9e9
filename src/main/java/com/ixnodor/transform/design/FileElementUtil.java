/*
 * Searches a design element tree for the file element whose file name matches a given path, either
 * exactly or by its last path component. The search is depth first in child order, and the first
 * match wins. The two-argument form first searches without descending into reference children, and
 * searches again with them only when nothing is found.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

import java.io.File;

public class FileElementUtil {
    public static final String REFERENCE_PARENT = "reference-parent";


    public static FileElement findFileElement(IDesignElement root, String fileName) {
        // The simple name is the last path component, for example "a/b/c.xml" gives "c.xml".
        FileElement fileElement = findFileElement(root, fileName,
                new File(fileName).getName(), true);
        if (fileElement == null) {
            //Try again including references
            fileElement = findFileElement(root, fileName,
                    new File(fileName).getName(), false);
        }
        return fileElement;
    }

    public static FileElement findFileElement(IDesignElement root, String fileName,
            boolean ignoreRef) {
        return findFileElement(root, fileName,
                new File(fileName).getName(), ignoreRef);
    }

    private static FileElement findFileElement(IDesignElement root, String fileName,
            String simpleName, boolean ignoreRef) {

        // The root itself is checked even if it is a reference; only children are skipped.
        if (checkFileElement(root, fileName, simpleName)) {
            return (FileElement) root;
        }

        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            IDesignElement child = root.getChild(i);

            if (ignoreRef && isReference(child)) {
                continue;
            }

            if (checkFileElement(child, fileName, simpleName)) {
                return (FileElement) child;
            }
            // Recurses into the child whether or not it was a file element, so files nested inside
            // groups are found.
            FileElement reference = findFileElement(child, fileName, simpleName, ignoreRef);
            if (reference != null) {
                return reference;
            }
        }

        return null;
    }

    static boolean isReference(IDesignElement elm) {
        if (elm.getTransientProperty(REFERENCE_PARENT) != null) {
            //Is a reference
            return true;
        }
        return false;
    }

    static boolean checkFileElement(IDesignElement designElement, String fileName,
            String simpleName) {

        if (designElement instanceof FileElement) {
            String elementFileName = ((FileElement) designElement).getFileName();
            // An exact match wins; otherwise an element in another folder with the same final name
            // also matches, so "/x/c.xml" matches "a/b/c.xml".
            if (StringUtils.equals(elementFileName, fileName)) {
                return true;
            }
            if (elementFileName != null) {
                // endsWith is a quick test; the getName check then rejects names that only end the
                // same way, such as "xc.xml" when looking for "c.xml".
                if (elementFileName.endsWith(simpleName)) {
                    if (new File(elementFileName).getName().equals(simpleName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


}
