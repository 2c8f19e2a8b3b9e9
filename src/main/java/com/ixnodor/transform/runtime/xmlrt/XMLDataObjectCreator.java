/*
 * Creates and keeps the data objects a parser builds from XML elements, using registered entries
 * that each pair an element name with a class and a one-or-many flag. Entries are addressed by
 * registration index, so callers depend on the order of addDataObjectInfo calls. Element names are
 * first matched exactly across all entries, and only then against wildcard entries, whose name has
 * an empty local part. A wildcard match returns a child object found through ElementState rather
 * than the entry's own object. init clears kept objects between parses, and completed objects are
 * forwarded to an optional listener.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.QName;

import java.util.ArrayList;
import java.util.List;

/**
 * XMLDataObjectCreator is used by the parser to create XML DataObject instances.
 * XMLDataObjectCreator is configured for the type of DataObject instances to be
 * created.
 *
 */
public class XMLDataObjectCreator implements ObjectCreator {
    private ObjectCreationListener objectCreationListener;
    private static final Log log = LogFactory.getRuntimeLog("xml");

    /**
     * List position is the index used by getObject(int), getObjects(int) and createObject(int).
     */
    List creators = new ArrayList();

    private static class CreationInfo {

        private CreationInfo(QName _qName, Class _class, boolean allowMultiple) {
            cls = _class;
            qName = _qName;
            this.allowMultiple = allowMultiple;
        }

        QName qName;
        Class cls;

        /**
         * An entry registered without a name never matches exactly.
         */
        boolean isMatch(QName qName) {
            // Check if this is the qname identified to be created...
            if ((this.qName != null)) {
                return qName.equals(this.qName);
            }
            return false;
        }

        /**
         * The argument is ignored, so any element name matches a wildcard entry.
         */
        private boolean isWildMatch(QName qName) {
            return isWildcardQName();
        }

        private boolean isWildcardQName() {
            return qName != null && qName.getLocalPart().equals("");
        }

        List objects = new ArrayList();

        DataObject[] getObjects() {
            return (DataObject[]) objects.toArray(new DataObject[objects.size()]);
        }

        void clearObjects() {
            objects.clear();
        }

        /**
         * A single-instance entry accepts a new exact-match object only while it keeps none.
         */
        boolean canCreateMore() {
            // Only create new object when needed...
            if (allowMultiple) {
                return true;
            } else {
                return objects.size() == 0;
            }
        }

        /**
         * If an object exists, return the first one.
         */
        DataObject getObject() {
            if (objects.size() > 0) {
                return (DataObject) objects.get(0);
            } else {
                return null;
            }
        }

        /**
         * Clears before adding, so at most one object is kept even when multiple are allowed;
         * getObjects therefore returns zero or one element.
         */
        public void addObject(DataObject obj) {
            if (objects.size() > 0) {
                objects.clear();
            }
            objects.add(obj);
        }

        private boolean allowMultiple;

    }

    public void addDataObjectInfo(QName qName, Class _class, boolean allowMultiple) {
        CreationInfo info = new CreationInfo(qName, _class, allowMultiple);
        creators.add(info);
    }

    public DataObject[] getObjects(int index) {
        CreationInfo info = (CreationInfo) creators.get(index);
        return info.getObjects();
    }

    public DataObject getObject(int index) {
        CreationInfo info = (CreationInfo) creators.get(index);
        return info.getObject();
    }

    /**
     * Classes are compared by identity, so a subclass does not match; the first registered entry
     * with that class wins, and null means none.
     */
    public DataObject getObject(Class cls) {
        for (int i = 0; i < creators.size(); i++) {
            CreationInfo info = (CreationInfo) creators.get(i);
            if (info.cls == cls) {
                return info.getObject();
            }
        }
        return null;
    }

    public DataObject[] getObjects(Class cls) {
        for (int i = 0; i < creators.size(); i++) {
            CreationInfo info = (CreationInfo) creators.get(i);
            if (info.cls == cls) {
                return info.getObjects();
            }
        }
        return null;
    }

    public void init() {
        for (int i = 0; i < creators.size(); i++) {
            CreationInfo info = (CreationInfo) creators.get(i);
            info.clearObjects();
        }
    }

    /**
     * Internal method to create object based directly on DataObject index
     */
    public DataObject createObject(int index) {
        // Bypasses canCreateMore, so this replaces any object already kept for the entry.
        CreationInfo info = (CreationInfo) creators.get(index);
        return createObject(info);
    }

    /**
     * Example: with a single-instance header entry and a wildcard entry, a second header element
     * fails the exact pass because one header is kept, then falls to the first wildcard entry.
     * Null means neither pass matched.
     */
    public DataObject createObject(QName qName) {
        // Loop thru exact match...
        for (int i = 0; i < creators.size(); i++) {
            CreationInfo info = (CreationInfo) creators.get(i);
            if (info.isMatch(qName) && info.canCreateMore()) {
                return createObject(info);
            }
        }

        // Loop thru wildcard match...
        for (int i = 0; i < creators.size(); i++) {
            CreationInfo info = (CreationInfo) creators.get(i);
            if (info.isWildMatch(qName)) {
                return createWildcardObject(info, qName);
            }
        }
        return null;
    }

    /**
     * Needs an accessible no-argument constructor; instantiation and access failures are logged
     * and give null instead of an exception.
     */
    private DataObject createObject(CreationInfo info) {
        DataObject obj = null;
        try {
            obj = (DataObject) info.cls.newInstance();
            info.addObject(obj);
            return obj;
        } catch (InstantiationException e) {
            log.error("Error creating object", e);
            return null;
        } catch (IllegalAccessException e) {
            log.error("Error creating object", e);
            return null;
        }
    }

    /**
     * Reuses or creates the entry's kept object as parent, then lets ElementState move to the
     * field for qName; if the current object is still the parent, no child was made and null is
     * returned.
     */
    private DataObject createWildcardObject(CreationInfo info, QName qName) {
        try {
            DataObject obj = info.getObject();
            if (obj == null) {
                obj = (DataObject) info.cls.newInstance();
                info.addObject(obj);
            }

            ElementState state = new ElementState(null, obj, null);
            state.getNextElementFieldInfo(qName);
            DataObject rval = state.getCurrentObject();
            if (obj == rval) {
                return null;
            } else {
                return rval;
            }
        } catch (InstantiationException e) {
            log.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Checks exact names only, ignoring wildcard entries and whether more objects may be created.
     */
    public boolean isMatchingElement(QName qName) {
        for (int i = 0; i < creators.size(); i++) {
            CreationInfo info = (CreationInfo) creators.get(i);
            if (info.isMatch(qName)) {
                return true;
            }
        }
        return false;
    }

    void setObjectCreationListener(ObjectCreationListener objectCreationListener) {
        this.objectCreationListener = objectCreationListener;
    }

    /**
     * With no listener set the completion notice is dropped.
     */
    public void objectCompleted(DataObject obj, List errors) {
        if (objectCreationListener != null) {
            objectCreationListener.objectCompleted(obj, errors);
        }
    }

}
