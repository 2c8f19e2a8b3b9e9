/*
 * Changes one thing in LookupScopeImpl: each message it wraps gets a MesImpl whose type output is
 * delegated to RAML.updateTypeProperty.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.LookupScopeImpl;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.MesImpl;
import com.ixnodor.transform.util.writer.AbstractWriter;

/**
 * The lookup scope of the RAML writer: its messages write their field types as RAML types.
 */
public class RAMLLookupScopeImpl extends LookupScopeImpl {

    @Override
    protected Mes getMesImpl(Message msg) {
        // A new anonymous MesImpl is made on every call; its return value and the builder it fills
        // come straight from RAML.updateTypeProperty.
        return new MesImpl<AbstractWriter>(msg) {
            @Override
            protected boolean updateTypeProperty(DesignerType designerType, AbstractWriter documentWriter, StringBuilder toRet) {
                return RAML.updateTypeProperty(designerType, documentWriter, toRet);
            }
        };
    }
}
