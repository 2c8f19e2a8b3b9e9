/*
 * Gives formula sections a list base that also satisfies DataObjectSection. Element access comes
 * from AbstractList, so a concrete subclass supplies get and size. The section methods here return
 * fixed values (null, zero, false) or do nothing, and subclasses override the ones they need.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionConstraintException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.AbstractList;
import java.util.List;

public abstract class BaseSection extends AbstractList<DataObject> implements DataObjectSection , Cloneable{

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field shallowly, so a clone shares any element objects
            // referenced by the subclass's fields.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable because the class implements Cloneable, which is the only condition
            // under which Object.clone throws this exception.
            throw new InternalError(); // should not happen.
        }
    }

    @Override
    public String toXMLString(int indent) {
        return null;  //stub
    }

    @Override
    public String toXMLString() {
        return null;  //stub
    }

    @Override
    public String toXMLString(TransformContext cxt) {
        // The context is ignored and the call goes to the no-argument form, so overriding
        // toXMLString() alone changes what both methods return.
        return toXMLString();  //stub
    }

    @Override
    public int getMinOccurs() {
        return 0;  //stub
    }

    @Override
    public int getMaxOccurs() {
        return 0;  //stub
    }

    @Override
    public void reset() {
        //stub
    }

    @Override
    public String getID() {
        return null;  //stub
    }

    @Override
    public void fromList(List list) throws TransformException {
        //stub
    }

    @Override
    public boolean removeLastElement() throws FieldNotFoundException {
        return false;  //stub
    }

    @Override
    public DataObject createElement() {
        return null;  //stub
    }

    @Override
    public void addAll(DataObjectSection collection) {
        //stub
    }

    @Override
    public String getName() {
        return null;  //stub
    }

    @Override
    public String getQualifiedName() {
        return null;  //stub
    }

    @Override
    public DataObject getParent() {
        return null;  //stub
    }

    @Override
    public void setParent(DataObject parent) {
        //stub
    }

    @Override
    public SectionMetaInfo getSectionMetaInfo() {
        return null;  //stub
    }

    @Override
    public DataObject getRootDataObject() {
        return null;  //stub
    }

    @Override
    public void assertConstraints() throws SectionConstraintException {
        //stub
    }
}
