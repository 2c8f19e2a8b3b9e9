/*
 * Resolves VersionInfo values for cartridge serialization, either by parsing an element's version
 * attribute or by looking up, through the CartridgeDesigner of a CartridgeSerializationContext,
 * the FormatFactory registered for a design element type name. An empty or unparseable string,
 * unknown element info or a missing factory all yield null instead of an exception.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class CartridgeXMLUtils {
    public static VersionInfo readVersionInfo(SerializationContext cxt, Element elm){
    	String versionStr = elm.getAttribute("version");
    	return getVersionInfo(versionStr);
    }

	/**
	 * An empty string, which is also what getAttribute returns for a missing attribute, gives
	 * null, as does any exception thrown while constructing the VersionInfo.
	 */
	public static VersionInfo getVersionInfo(String versionStr){
		if(versionStr.equals("")){
			return null;
		}
		try{
			VersionInfo info = new VersionInfo(versionStr);
			return info;
		} catch(Exception e){
			return null;
		}
	}

	public static  String getVersionString(SerializationContext cxt, IDesignElement elm){
    	VersionInfo info = getVersionInfo(cxt, elm);
    	if(info == null){
    		return null;
    	}
    	return info.toString();
    }

	/**
	 * Goes from the element to its DesignElementInfo, takes that info's name, and asks the
	 * FormatFactory registered under that name for its version info.
	 */
	public static VersionInfo getVersionInfo(SerializationContext cxt, IDesignElement elm){
    	Designer.DesignElementInfo info = cxt.getDesigner().
    										getDesignElementInfo(elm);
    	if(info == null){
    		return null;
    	}
    	String name = info.getName();
    	return getVersionInfo(cxt, name);
    }

    public static VersionInfo getVersionInfo(SerializationContext cxt, String name){
    	CartridgeDesigner.FormatFactory factory = getFormatFactory(cxt, name);
    	VersionInfo versionInfo = null;
    	if (factory != null) {
    	    versionInfo = factory.getVersionInfo();
    	}
    	return versionInfo;
    }
 
    /**
     * Casts the context to CartridgeSerializationContext, so any other context type fails with
     * ClassCastException; an unknown name gives a null factory.
     */
    public static CartridgeDesigner.FormatFactory getFormatFactory(SerializationContext cxt, String name){
		CartridgeDesigner.FormatFactory factory =
		    ((CartridgeSerializationContext) cxt).getCartridgeDesigner()
				  .getFormatFactory(name);

		return factory;
    }
}
