/*
 * Presents a Reference by delegating each of its methods to a CartridgeHTML instance. The child
 * filter and the HTML fragment work on the element the reference points to. The report name,
 * detail columns and node name come straight from the cartridge renderer.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

import java.io.IOException;
import java.util.List;

public class ReferenceHTML extends DesignElementDetailHTML {
    /**
     * One CartridgeHTML is created per ReferenceHTML and reused for every call.
     */
    CartridgeHTML cartridgeHTML = new CartridgeHTML();

    public boolean shouldGenerateChild(IDesignElement designElement, IDesignElement child,
            PageContext pageCxt, SerializationContext cxt) {
        // The element must be a Reference. It is replaced by its target before the cartridge logic
        // decides which children to generate.
        Reference ref = (Reference) designElement;
        designElement = ref.getReferenceElement();
        return cartridgeHTML.shouldGenerateChild(designElement, child, pageCxt, cxt);
    }

    public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext,
            SerializationContext cxt) throws SerialException, IOException {
        Reference ref = (Reference) designElement;
        designElement = ref.getReferenceElement();
        cartridgeHTML.writeHTMLFragment(designElement, pageContext, cxt);
    }

    @Override
    public String getReportName() {
        return cartridgeHTML.getReportName();
    }

    @Override
    public void getDetailColumns(List columns) {
        cartridgeHTML.getDetailColumns(columns);
    }

    @Override
    public String getNodeName() {
        return cartridgeHTML.getNodeName();
    }

    

}
