/*
 * Builds the tree for one message catalog from its message infos, optionally grouping them first
 * under one VersionDesignElement per standard version. populateFormats groups each set by category
 * path, and getOrCreateCategory turns each path into nested CategoryDesignElement nodes, splitting
 * on a backslash or slash. Each format is added to the deepest node, with categories and formats
 * taken in sorted order.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.CaseInsensitiveComparator;
import com.ixnodor.transform.util.InverseComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ExternalStandardCatalog extends CatalogFolderDesignElement {

    public ExternalStandardCatalog(IMessageCatalog messageCatalog) {
        super(messageCatalog.getName(), messageCatalog);
        // The catalog decides the top level: version folders with categories beneath, or
        // categories placed directly under this node.
        if (messageCatalog.shouldCategorizeByVersion()) {
            categorizeByVersion(messageCatalog.getMessageInfos());
        }
        else {
            categorizeByCategory(messageCatalog.getMessageInfos());
        }
    }

    public boolean shouldExpandOnDemand() {
        return true;
    }

    /** 
     * @see com.ixnodor.transform.design.IDesignElement#validate(com.ixnodor.transform.design.ValidationMessageListener)
     * @param listener ValidationMessageListener
     */
    public void validate(ValidationMessageListener listener) {

    }

    private void categorizeByCategory(Collection messages) {
        this.populateFormats(this, new ArrayList(messages));
    }

    private void categorizeByVersion(Collection messages) {
        // Groups infos by their standard version string; each distinct version gets one list,
        // created the first time it is seen.
        Map versionCategorizedMap = new HashMap();
        Iterator it = messages.iterator();

        while (it.hasNext()) {
            MessageFormatInfo info = (MessageFormatInfo) it.next();
            List versionMessages = (List) versionCategorizedMap.get(info.getStandardVersion());
            if (versionMessages == null) {
                versionMessages = new ArrayList();
                versionCategorizedMap.put(info.getStandardVersion(), versionMessages);
            }
            versionMessages.add(info);
        }

        String[] versions = getVersions(versionCategorizedMap);

        for (int i = 0; i < versions.length; i++) {
            VersionDesignElement versionElement = new VersionDesignElement(versions[i],
                    this.getMessageCatalog());
            this.addElement(versionElement);

            populateFormats(versionElement, (List) versionCategorizedMap.get(versions[i]));
        }
    }

    private String[] getVersions(Map versionCategorizedMap) {
        String[] fixVersionArray = (String[]) versionCategorizedMap.keySet().toArray(
                new String[versionCategorizedMap.keySet().size()]);
        // Versions compare as strings, not numbers: for 1.0, 10 and 2.0 the case-insensitive order
        // is 1.0, 10, 2.0, and InverseComparator is applied on top of that order.
        Arrays.sort(fixVersionArray, new InverseComparator(
                CaseInsensitiveComparator.CASE_INSENSITIVE_ORDER));
        return fixVersionArray;
    }

    void populateFormats(CatalogFolderDesignElement parent, List formats) {
        // Keyed by category string with natural ordering, so categories are processed
        // alphabetically; a null category would make TreeMap.put throw a NullPointerException.
        TreeMap categoryTable = new TreeMap();

        for (int i = 0; i < formats.size(); i++) {
            MessageFormatInfo format = (MessageFormatInfo) formats.get(i);

            String category = format.getStandardCategory();

            Set formatSet = (Set) categoryTable.get(category);
            if (formatSet == null) {
                // A TreeSet sorts formats by their natural ordering, so MessageFormatInfo must be
                // comparable, and two infos comparing as equal are kept only once.
                formatSet = new TreeSet();
                categoryTable.put(category, formatSet);
            }
            formatSet.add(format);
        }

        Iterator it = categoryTable.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            String category = (String) entry.getKey();

            Set catFormats = (Set) entry.getValue();

            CatalogFolderDesignElement catItem = getOrCreateCategory(parent, category);
            Iterator its = catFormats.iterator();

            while (its.hasNext()) {
                MessageFormatInfo format = (MessageFormatInfo) its.next();
                catItem.addFormat(format);
            }
        }
    }

    static CatalogFolderDesignElement getOrCreateCategory(CatalogFolderDesignElement parent,
            String path) {
        if (path.equals("")) {
            return parent;
        }

        // A backslash wins over a slash: for A/B\C the first node is named A/B and the rest is C;
        // only paths without a backslash split on slash.
        int index = path.indexOf('\\');

        if (index == -1) {
            index = path.indexOf('/');
        }

        String nodeName;

        if (index != -1) {
            nodeName = path.substring(0, index);
            path = path.substring(index + 1);
        }
        else {
            nodeName = path;
            path = "";
        }

        CategoryDesignElement childItem = findChildCategory(parent, nodeName);

        // A segment with no matching child becomes a new CategoryDesignElement sharing the
        // parent's catalog.
        if (childItem == null) {
            childItem = new CategoryDesignElement(nodeName, parent.getMessageCatalog());
            parent.addElement(childItem);
        }

        // Recursion consumes one segment per call; a trailing separator as in A/ leaves an empty
        // rest and returns node A.
        if (path.length() != 0) {
            return getOrCreateCategory(childItem, path);
        }
        else {
            return childItem;
        }
    }

    /**
     * Finds a child category with the given name; only looked up when the parent holds no formats.
     */
    static CategoryDesignElement findChildCategory(CatalogFolderDesignElement parent, String name) {
        // Whenever the parent already has formats this returns null, and getOrCreateCategory then
        // adds another category with the same name.
        List formats = parent.getFormats();
        if(formats.size() == 0) {
        	for(int i=0; i<parent.getChildCount(); i++) {
        		IDesignElement child = parent.getChild(i);
        		if(child instanceof CategoryDesignElement) {
        			CategoryDesignElement cat = (CategoryDesignElement) child;
        			
        			if(name.equals(cat.getName())) {
        				return cat;
        			}
        		}
        	}
        	return null;
        }
        return null;
    }
}
