/*
 * Holds a repeating section: an ordered list of DataObject elements that belongs to a parent
 * DataObject and has minimum and maximum occurrence bounds. The List-style methods (add, set,
 * remove, get, size) forward to element operations that subclasses and the AbstractValueList base
 * supply. Metadata and new elements both come through the parent: metadata is read from the
 * parent's field metadata by section name when it was not given, and the parent builds new
 * elements. Qualified names and IDs are built by walking up through the parent, while XML output
 * and list import are handed to DataObjectXML and DataObjectConverter.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.AbstractValueList;

import java.util.List;

abstract public class AbstractDataObjectSection extends AbstractValueList<DataObject> implements DataObjectSection {

    /**
     * Transient, so it is null after deserialization, and getSectionMetaInfo then reloads it from
     * the parent on first use.
     */
    private transient SectionMetaInfo metaInfo;

    /**
     * A value of -1 means no upper bound; assertConstraints skips the maximum check in that case.
     */
    int maxOccurs;

    int minOccurs;

    DataObject parent;

    String sectionName;

    /**
     * Default UID
     */
    static final long serialVersionUID = 5053794282503561001L;

    /**
     * Name and bounds are read from metaInfo, so metaInfo must not be null here.
     */
    public AbstractDataObjectSection(DataObject parent, SectionMetaInfo metaInfo) {
        this(parent, metaInfo.getName(), metaInfo.getMinOccurs(), metaInfo.getMaxOccurs(), metaInfo);
    }

    protected AbstractDataObjectSection(DataObject parent, String sectionName, int minOccurs, int maxOccurs) {
        // Builds metadata from the given name and bounds, with null as the first argument.
        this(parent, sectionName, minOccurs, maxOccurs, new SectionMetaInfoImpl(null, sectionName, minOccurs, maxOccurs));
    }

    protected AbstractDataObjectSection(DataObject parent, String sectionName, int minOccurs, int maxOccurs, SectionMetaInfo metaInfo) {
        this.parent = parent;
        this.sectionName = sectionName;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        this.metaInfo = metaInfo;
    }

    public SectionMetaInfo getSectionMetaInfo() {
        // Resolved lazily; while there is no parent it stays null and is tried again on the next
        // call. The parent's field metadata for this name must be a SectionMetaInfo, or the cast
        // fails.
        if (metaInfo == null) {
            DataObject parent = getParent();
            if (parent != null) {
                this.metaInfo = (SectionMetaInfo) parent.getMetaInfo().getFieldMetaInfo(this.sectionName);
            }
        }
        return metaInfo;
    }

    public DataObject getParent() {
        return parent;
    }


    public void setParent(DataObject parent) {
        this.parent = parent;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * On an empty section this passes -1, so the outcome depends on removeElement's handling of
     * that index.
     */
    public boolean removeLastElement() throws FieldNotFoundException {
        return removeElement(getElementCount() - 1);
    }

    public DataObject createElement() {
        if (parent != null) {
            // Index-based creation is used when metadata can be found; otherwise creation falls
            // back to the section name. The new element is not added here, whereas addNewElement
            // adds it.
            if (metaInfo == null) {
                getSectionMetaInfo();
            }
            if (metaInfo == null) {
                return parent.createSectionElement(sectionName, this);
            } else {
                return parent.createSectionElement(metaInfo.getIndex(), this);
            }
        } else {
            throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT167");
        }
    }

    public String getName() {
        return this.sectionName;
    }

    /**
     * Prefixes the qualified name of the section holding the parent, recursively. For example,
     * section "items" whose parent sits in section "order", whose own parent has no section, gives
     * "order.items".
     */
    public String getQualifiedName() {
        String name = sectionName;
        if (parent != null) {
            DataObjectSection parentSection = parent.getParentSection();
            if (parentSection != null) {
                name = parentSection.getQualifiedName() + '.' + name;
            }
        }
        return name;
    }

    public DataObject getRootDataObject() {
        if (parent != null) {
            return parent.getRootDataObject();
        }
        return null;
    }

    public void assertConstraints() throws SectionConstraintException {
        // SRT300 is used when exactly one element is required and none is present. Any other
        // shortfall uses SRT301 with the minimum: minOccurs 2 and count 1 reports "2". Both cases
        // attach this section to the exception.
        if (getElementCount() < minOccurs) {
            SectionConstraintException sce;
            if ((getElementCount() == 0) && (minOccurs == 1)) {
                sce = SectionConstraintException.createSectionConstraintExceptionFormatted("SRT300", new Object[]{getQualifiedName()});
            } else {
                sce = SectionConstraintException.createSectionConstraintExceptionFormatted("SRT301", new Object[]{getQualifiedName(), String.valueOf(minOccurs)});
            }
            sce.setSection(this);
            throw sce;
        } else if (maxOccurs != -1 && getElementCount() > maxOccurs) {
            SectionConstraintException sce = SectionConstraintException.createSectionConstraintExceptionFormatted("SRT302", new Object[]{String.valueOf(getElementCount()), getQualifiedName(), String.valueOf(maxOccurs)});
            sce.setSection(this);
            throw sce;
        }
    }

    public void fromList(List list) throws TransformException {
        DataObjectConverter.fromList(this, list);
    }

    public String toXMLString() {
        return toXMLString(null);
    }

    public String toXMLString(TransformContext cxt) {
        return toXMLString(1, cxt);
    }

    public String toXMLString(int indent) {
        return toXMLString(indent, null);
    }

    public String toXMLString(int indent, TransformContext cxt) {
        return DataObjectXML.toXMLString(this, indent, cxt);
    }

    /**
     * Empty means no elements, or every element reports empty. An element whose lookup throws
     * FieldNotFoundException is skipped and counts as empty.
     */
    public boolean isEmpty() {
        if (getElementCount() == 0) {
            return true;
        }
        for (int i = 0; i < getElementCount(); i++) {
            try {
                DataObject obj = getElement(i);
                if (!obj.isEmpty()) {
                    return false;
                }
            } catch (FieldNotFoundException e) {
            }
        }
        return true;
    }

    /**
     * Returns the parent's ID, a dot and the section name. With no parent, or a parent ID of
     * length zero, it returns just the section name.
     */
    public String getID() {
        DataObject parent = getParent();
        if (parent != null) {
            String parentId = parent.getID();
            if (parentId.length() > 0) {
                return parentId + '.' + sectionName;
            }
        }
        return sectionName;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        this.minOccurs = minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }


    public void reset() {
        clear();
    }

    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public Object clone() {
        return super.clone();
    }

    public boolean add(DataObject elm) {
        addElement(elm);
        return true;
    }

    public DataObject addNewElement() {
        DataObject element = createElement();
        addElement(element);
        return element;
    }

    public void add(int index, DataObject element) {
        addElement(index, element);
    }

    protected abstract void addElement(int index, DataObject element);

    /**
     * The old element is read before it is overwritten so that it can be returned.
     */
    public DataObject set(int index, DataObject element) {
        DataObject object = getElement(index);
        setElement(index, element);
        return object;
    }

    protected abstract void setElement(int index, DataObject element);

    public DataObject remove(int index) {
        DataObject element = getElement(index);
        removeElement(index);
        return element;
    }

    /**
     * Only the bounds and section name are compared, not the elements or the parent, so two
     * sections with different contents can be equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractDataObjectSection)) return false;

        final AbstractDataObjectSection abstractDataObjectSection = (AbstractDataObjectSection) o;

        if (maxOccurs != abstractDataObjectSection.maxOccurs) return false;
        if (minOccurs != abstractDataObjectSection.minOccurs) return false;
        if (!sectionName.equals(abstractDataObjectSection.sectionName)) return false;

        return true;
    }

    public int hashCode() {
        // Uses the same three fields as equals, so equal sections get equal hash codes.
        int result = maxOccurs;
        result = 29 * result + minOccurs;
        result = 29 * result + sectionName.hashCode();
        return result;
    }

    // Collection methods

    public DataObject get(int index) {
        return getElement(index);
    }

    public int size() {
        return getElementCount();
    }

    /**
     * Gives the XML form with indent 1 and no context.
     */
    public String toString() {
        return toXMLString();
    }

    /**
     * Always throws. The return type lets callers write "return throwFieldNotFound(i)". The
     * message carries the qualified name, the element count and the requested index.
     */
    protected DataObject throwFieldNotFound(int index) {
        throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT162", new Object[]{getQualifiedName(), String.valueOf(getElementCount()), String.valueOf(index)});
    }
}
