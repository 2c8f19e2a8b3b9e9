/*
 * Message catalog for FPML that hands loading to a lazily created FPMLMessageFormatManager, after
 * making sure the format info carries a schema folder. Info that is not an FPMLFormatInfo, or has
 * no schema folder, is replaced by the inherited resolveFormatInfo result, which must be an
 * FPMLFormatInfo or the cast fails.
 */
package com.ixnodor.transform.design.fpml;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.XMLMessageCatalog;
import com.ixnodor.transform.design.xml.XMLMessageFormatManager;

public class FPMLMessageCatalog extends XMLMessageCatalog {

    @Override
    protected XMLMessageFormatManager getMessageFormatManager() {
        // Created once and cached in the inherited field, so every later call reuses the same
        // manager.
        if (formatManager == null) {
            formatManager = new FPMLMessageFormatManager(getName());
        }

        return formatManager;
    }
    

    @Override
    public void loadMessage(IMessage message, MessageFormatInfo messageInfo, SerializationContext cxt) throws SerialException {
        FPMLFormatInfo fpmlFormatInfo;
        if (messageInfo instanceof FPMLFormatInfo) {
            fpmlFormatInfo = (FPMLFormatInfo)messageInfo;
            String schemaFolder = fpmlFormatInfo.getSchemaFolder();
            if (schemaFolder == null) {
                fpmlFormatInfo = (FPMLFormatInfo) resolveFormatInfo(messageInfo);
                // The resolved info takes over the caller's additional options, because those are
                // applied to the DTD options during import.
                fpmlFormatInfo.setAdditionalOptions(messageInfo.getAdditionalOptions());
            }
            
        }
        else {
            fpmlFormatInfo = (FPMLFormatInfo) resolveFormatInfo(messageInfo);
            fpmlFormatInfo.setAdditionalOptions(messageInfo.getAdditionalOptions());
        }
        
        getMessageFormatManager().importFormat((MessageFormat)message, fpmlFormatInfo, cxt);
    }    

}
