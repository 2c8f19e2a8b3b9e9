/*
 * Saves and restores a cartridge's generated-files map as a property map inside a Cartridge-Output
 * root element.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Map;

import org.w3c.dom.Element;

public class CartridgeDependecyXML extends DesignElementXML {

	public String getRootTag() {
		return "Cartridge-Output";
	}

	@Override
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)
			throws SerialException {
		// The element must be a Cartridge; getGeneratedFiles is written as it is, between the root
		// tags.
		StringBuffer toRet = new StringBuffer();
		toRet.append(startTag(getRootTag()));
		Cartridge cart = (Cartridge) elm;
		Map files = cart.getCartridgeInfo().getGeneratedFiles();
		this.writeProperties(files, toRet, "");
		toRet.append(endTag(getRootTag()));
		return toRet;

	}

	@Override
	public void read(IDesignElement elm, Element nd, SerializationContext cxt)
			throws SerialException {
		Cartridge cart = (Cartridge)elm;
		// A node with any other tag name is ignored and leaves the generated files unchanged;
		// otherwise the map read from propertymap replaces the cartridge's current one.
		if (nd.getTagName().equals(getRootTag()) ){
			Element designElmProps = getSingleChildElement(nd, "propertymap");
			Map props = (Map) this.readProperties(designElmProps, cxt);
			cart.getCartridgeInfo().setGeneratedFiles(props);
		}

	}

}
