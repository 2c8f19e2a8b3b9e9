/*
 * Tracks a cursor over a DataFormat's field tree while an XPath expression is walked, so each step
 * can be checked against the declared message structure. The cursor is null above the root
 * section, or it is the root section, a field below it, or the shared UNKNOWN_FIELD once a step
 * can no longer be followed. The to* methods move it and return the new position. reset returns it
 * to defaultField, which callers swap in and out around predicates, and a map of variable names to
 * fields serves for, some and every bindings. When the root is a NormalizedExternalFormat, message
 * names and children are read from its "Data" section.
 */
package com.ixnodor.transform.design.xml.saxon;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.NormalizedExternalFormat;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathDataFormatHelper;
import com.ixnodor.transform.util.xml.QName;

import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.om.StructuredQName;

public class Context {

    /**
     * Starts at the root section; defaultField stays null here, so a later reset moves the cursor
     * above the root.
     */
    Context(DataFormat root, NamespaceManager namespaceManager) {
        this.root = root;
        this.namespaceManager = namespaceManager;
        current = root.getRootSection();
    }

    /**
     * The starting field is also the default that reset returns to.
     */
    public Context(DataFormat root, DataField defaultCurrent, NamespaceManager namespaceManager) {
        this.root = root;
        this.defaultField = defaultCurrent;
        current = defaultCurrent;
        this.namespaceManager = namespaceManager;
    }

 

    public void reset() {
        current = defaultField;
    }

    /**
     * Moves to the parent section; from the root section or from above the root the result is
     * null, i.e. above the root. The name is not checked.
     */
    public DataField toParent(QName nameInfo) {
        DataField matchField = null;
        // UNKNOWN_FIELD is sticky: once it is reached, every move stays unknown and none fails.
        if (current == UNKNOWN_FIELD) {
            return UNKNOWN_FIELD;
        }

        if (current != null) {
            if (current == root.getRootSection()) {
                matchField = null;
            } else {
                matchField = current.getParentSection();
            }
        }

        current = matchField;
        return matchField;
    }

    /**
     * A sibling is looked up by name among the children of the current field's parent format, so
     * preceding and following siblings are treated alike and position is ignored; from the root
     * section or above it the result is null.
     */
    public DataField toSibling(QName childQName) {
        DataField matchField = null;
        if (current == UNKNOWN_FIELD) {
            return UNKNOWN_FIELD;
        }

        if (current != null) {
            if (current == root.getRootSection()) {
                matchField = null;
            } else {
                DataFormat parentFormat = current.getParentFormat();
                matchField = parentFormat.findXPathChild(childQName.getLocalPart(), childQName.getNamespaceURI());
            }
        }

        current = matchField;
        return matchField;
    }

    public DataField toSelf(QName nameInfo) {
        return current;
    }

    /**
     * Shared sentinel compared by identity, the same instance for every Context.
     */
    static DataField UNKNOWN_FIELD = new DataField("Unknown", DataTypeConstants.DESIGNER_STRING_TYPE);

    public DataField toUnknown() {
        current = UNKNOWN_FIELD;
        return current;
    }

    /**
     * Above the root only the message XPath name matches, giving the root section. At the root
     * section with no sub-name, the child is looked up directly (inside "Data" for an external
     * wrapper); with a sub-name, only that name matches and yields the Data section. Deeper down
     * only sections have children. The cursor moves only on a match, so on null it stays put.
     */
    public DataField toChild(QName childQName) {
        DataField matchField = null;
        if (current == UNKNOWN_FIELD) {
            return UNKNOWN_FIELD;
        }

        if (current == null) {
            QName qName = this.getMessageXPathName();
            if (qName.equals(childQName)) {
                matchField = root.getRootSection();
            }
        } else if (current == root.getRootSection()) {
            
            DataFieldSection sec = (DataFieldSection) current;
            QName qName = this.getMessageSubXPathName();

            if (qName == null) {
                if (isExternalMessageWrapper(root)) {
                    DataFieldSection dataSection = sec.getSectionFormat().getSection("Data");
                    matchField = dataSection.getSectionFormat().findXPathChild(childQName.getLocalPart(), childQName.getNamespaceURI());
                }else{
                matchField = root.findXPathChild(childQName.getLocalPart(), childQName.getNamespaceURI());
                }
            } else if (qName.equals(childQName)) {
                DataFieldSection dataSection = sec.getSectionFormat().getSection("Data");
                matchField = dataSection;
            }
            
        } else if (current instanceof DataFieldSection) {
            DataFieldSection dataFieldSection = (DataFieldSection) current;
            matchField = dataFieldSection.getSectionFormat().findXPathChild(childQName.getLocalPart(), childQName.getNamespaceURI());
        }

        if (matchField != null) {
            current = matchField;
        }

        return matchField;
    }

    private QName getMessageXPathName() {
        QName qName;
        if (isExternalMessageWrapper(root)) {
            DataFieldSection dataSection = root.getSection("Data");
            qName = dataSection.getSectionFormat().getMessageXPathName();
        } else {
            qName = root.getMessageXPathName();
        }
        return qName;
    }

    
    /**
     * A null result makes toChild match children of the root section directly instead of requiring
     * this name first.
     */
    private QName getMessageSubXPathName() {
        QName qName;
        if (isExternalMessageWrapper(root)) {
            DataFieldSection dataSection = root.getSection("Data");
            qName = dataSection.getSectionFormat().getMessageSubXPathName();
        } else {
            qName = root.getMessageSubXPathName();
        }
        return qName;
    }

    private boolean isExternalMessageWrapper(DataFormat root) {
        return (root instanceof NormalizedExternalFormat);
    }
    
  

    /**
     * Handles '..'; unlike toParent it never leaves the cursor at null, falling back to the root
     * section, so '..' at the top stays on the root section.
     */
    public void parent() {
        if (current == UNKNOWN_FIELD) {
            current = UNKNOWN_FIELD;
            return;
        }

        if (current != null) {
            current = current.getParentSection();
        }

        if (current == null) {
            //Root of the message
            current = root.getRootSection();
        }

    }

    final DataFormat root;
    private NamespaceManager namespaceManager;
    private DataField current;

    DataField defaultField;

    /**
     * Returns the current node.
     *
     * @return The current node.
     */
    public DataField getCurrent() {
        return current;
    }

    /**
     * Gives "/" both above the root and at the root section, otherwise the field's XPath built
     * with the namespace manager.
     */
    public String getCurrentName() {
        DataField field = getCurrent();
        if ((field != null) && (current != root.getRootSection()))
        {
            return XPathDataFormatHelper.getXPath(field, namespaceManager);
        } else {
            return "/";
        }
    }

    /**
     * Null marks the position above the root section, matching the leading '/' of an absolute
     * path.
     */
    public void toRoot() {
        current = null;
    }

    public void setCurrent(DataField current) {
        this.current = current;
    }

    public DataField getDefaultField() {
        return defaultField;
    }

    public void setDefaultField(DataField defaultField) {
        this.defaultField = defaultField;
    }

    public void bindLocal(StructuredQName variableQName, DataField current) {
        locals.put(variableQName, current);
    }

    public void clearLocal(StructuredQName variableQName) {
        locals.remove(variableQName);
    }

    public DataField getLocalType(StructuredQName variableQName) {
        return (DataField) locals.get(variableQName);
    }

    /**
     * Raw map from StructuredQName to DataField; a missing name reads as null.
     */
    Map locals = new HashMap();
}
