/*
 * Reads and writes exception formats as normalized formats plus an optional baseformat child that
 * names a base exception message. Reading resolves that name through ExceptionHelper, against the
 * cartridge taken from the serialization context, and stores the found message's format as the
 * base before the superclass reads the rest. Writing emits the base message's name ahead of the
 * superclass output, so a round trip links formats by message name.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.exception.ExceptionFormat;
import com.ixnodor.transform.design.exception.ExceptionHelper;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class ExceptionFormatXML extends NormalizedFormatXML {

	public static final String BASE_FORMAT = "baseformat";
	public static final String PROPERTIES_TAG = "properties";
    public static final String PROPERTY_TAG = "property";
    public static final String NAME_ATTR = "name";
    public static final String VALUE_ATTR = "value";

    /**
     * Returns null for any context that is not a CartridgeSerializationContext, and that null is
     * what gets passed on to ExceptionHelper.
     */
    protected static Cartridge getCartridge(SerializationContext cxt) {
        if(cxt instanceof CartridgeSerializationContext ) {
           CartridgeSerializationContext ccxt = (CartridgeSerializationContext)cxt;
           Cartridge cart = ccxt.getCartridge();
           return cart;
        }
        return null;
    }

	public void readDataFormat(DataFormat nf, Element nd, SerializationContext cxt) throws SerialException {
        ExceptionFormat ex = (ExceptionFormat)nf;
        String baseMessageName = getNormalizedSingleChildElementValue(nd, BASE_FORMAT);
        ExceptionFormat baseFormat = null;
        // With no baseformat child the base stays null, so setBaseExceptionFormat clears any base
        // the format held before.
        if(baseMessageName != null) {
            ExceptionMessage baseMessage = ExceptionHelper.getExceptionMessage(getCartridge(cxt), baseMessageName);
            baseFormat = baseMessage.getExceptionFormat();
        }
        // The base is set before the superclass reads, so it is already in place during the
        // normalized-format read.
        ex.setBaseExceptionFormat(baseFormat);
		super.readDataFormat(nf, nd, cxt);
	}

	public void writeDataFormat(DataFormat nf, StringBuffer toRet, SerializationContext cxt) {
		ExceptionFormat ex = (ExceptionFormat)nf;
        ExceptionFormat baseFormat = ex.getBaseExceptionFormat();
        if(baseFormat != null) {
            String baseMessageName = baseFormat.getMessageName();
            // Only the base message's name is stored, which readDataFormat looks up again by name.
            toRet.append(tagValue(BASE_FORMAT, baseMessageName));
        }
		super.writeDataFormat(nf, toRet, cxt);
    }
}
