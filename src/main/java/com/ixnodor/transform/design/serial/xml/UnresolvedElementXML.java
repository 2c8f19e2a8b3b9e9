/*
 * Writes back, unchanged, the stored XML of an element whose type could not be resolved when it
 * was read, so such elements survive a save. The root tag is empty, and pass 2 has nothing to do
 * because the element only holds text.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.UnresolvedElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class UnresolvedElementXML extends DesignElementXML {
    @Override
    public String getRootTag() {
        return "";
    }

    @Override
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        UnresolvedElement dummy = (UnresolvedElement) elm;
        String toWrite = dummy.getData();
        // The stored fragment goes out verbatim, with no tag or escaping added around it.
        return new StringBuffer(toWrite);
    }

    @Override
    public void readPass2(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
    }
}
