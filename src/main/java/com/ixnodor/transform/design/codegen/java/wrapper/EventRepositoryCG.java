/*
 * Writes an XML fragment file into the working directory that registers an event type for each
 * message of a cartridge, naming the generated bean class that represents it. The document header
 * and the repository element are fixed text; each entry's class name comes from FieldsFormatBeanCG
 * or NormalizedFormatBeanCG name resolution, so the names listed here follow those generators.
 */
package com.ixnodor.transform.design.codegen.java.wrapper;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class EventRepositoryCG extends DesignElementCG {
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException {
		// The element must be a Cartridge; any other type fails this cast.
		Cartridge car = (Cartridge)elm;
		
		String simpleName = "WLEVS-EventRepository-Fragment.xml";
    	String fileName = JavaCGHelper.getFilePath(ds.getWorkingDirectory(), null, simpleName);
		PrintWriter pw = new PrintWriter(new FileWriter(fileName));
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<beans xmlns=\"http://www.springframework.org/schema/beans\"\n" +
		"       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
		"       xmlns:osgi=\"http://www.springframework.org/schema/osgi\"\n" +
		"       xmlns:wlevs=\"http://www.bea.com/ns/wlevs/spring\"\n" +
		"       xsi:schemaLocation=\"\n" +
		"  http://www.springframework.org/schema/beans\n" +
		"  http://www.springframework.org/schema/beans/spring-beans.xsd\n" +
		"  http://www.springframework.org/schema/osgi\n" +
		"  http://www.springframework.org/schema/osgi/spring-osgi.xsd\n" +
		"  http://www.bea.com/ns/wlevs/spring\n" +
		"  http://www.bea.com/ns/wlevs/spring/spring-wlevs.xsd\">").append(lineSeparator);
		
		
		buffer.append("\t<wlevs:event-type-repository>").append(lineSeparator);
		

		List messages = car.getMessages();
		
		buffer.append(lineSeparator);
		
		// An empty message list still yields a complete file with an empty repository element.
		for (int i=0; i < messages.size(); i++){
			IMessage message = (IMessage) messages.get(i);  
			IDesignElement messageElm = (IDesignElement) message;
			// Messages without a parent are left out of the repository.
			if (messageElm.getParent() == null){
				continue;
			}
			String className;
			// External messages map to their fields-format bean; every other message is cast to
			// InternalMessage and maps to its normalized-format bean, so a message of any third
			// type fails the cast.
			if (message instanceof ExternalMessage){
				ExternalMessage externalMessage = (ExternalMessage) message;
				FieldsFormatBeanCG fieldsFormatBeanCG = new FieldsFormatBeanCG();
				className = fieldsFormatBeanCG.getQualifiedClassName(externalMessage.getFieldsFormat(), ds);
			} else {
				InternalMessage internalMessage = (InternalMessage) message;
				NormalizedFormatBeanCG normalizedFormatBeanCG = new NormalizedFormatBeanCG();
				className = normalizedFormatBeanCG.getQualifiedClassName(internalMessage.getNormalizedFormat(), ds);
			}
            
			
			// Each entry names the type by the quoted message name and the class by its
			// package-qualified bean name, e.g. type Trade with class p.trade.TradeBean.
			buffer.append("\t\t<wlevs:event-type type-name=").append(getQuotedString(message.getMessageName(),true)).append(">").append(lineSeparator);
			buffer.append("\t\t\t<wlevs:class>").append(className).append("</wlevs:class>").append(lineSeparator);
			buffer.append("\t\t</wlevs:event-type>").append(lineSeparator);
		}
		buffer.append("\t</wlevs:event-type-repository>").append(lineSeparator);
		buffer.append(lineSeparator);
	    buffer.append("</beans>").append(lineSeparator);
	    // The whole document is built in memory and written at once; the file is closed before
	    // returning true.
	    pw.print(buffer);
		pw.close();
		return true;
		
	}

}
