/*
 * Replaces a data object with a new object of a requested message type when that type differs from
 * the object's own message name. A resolver is chosen by format name and maps the base name and
 * requested name to a message name. That message is looked up through the lookup context, and the
 * object it creates is checked against the original object's class.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.formula.LookupHelper;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.List;

import javax.naming.NamingException;

public class DataObjectUtils {
	protected static Log log = LogFactory.getRuntimeLog("DataObjectUtils");
	
	public static DataObject checkTypeAndGetObject(DataObject obj, String type) 
			throws TransformException{
		return checkTypeAndGetObject(obj, type, null);
	}
	public static DataObject checkTypeAndGetObject(DataObject obj, String messageName, String format) 
			throws TransformException{
		// If no type is requested, or it already matches the object's message, the object itself
		// is returned unchanged.
		String baseMessageName = obj.getMessageName();
		if(! StringUtils.isEmpty(messageName) &&
				! StringUtils.equals(baseMessageName, messageName)){
			try{
				String resolvedName = getObjectTypeResolver(format).resolve(baseMessageName, messageName);
				Message msg = LookupHelper.getLookupContext().lookupMessage(resolvedName);
				DataObject objByType = msg.createObject();
				// The created object is accepted only if it is an instance of obj's runtime class.
				// It comes from msg.createObject, and obj is not passed to that call.
				if(obj.getClass().isInstance(objByType)){
					return objByType;
				}
				throw new TransformException("Invalid input. The message '" + messageName + 
						"' is not a derived message of '" 
						+ baseMessageName + "'");
			}catch(NamingException | RemoteException e){
				// Naming and remote lookup failures are rethrown as TransformException carrying
				// only the original message.
				throw new TransformException(e.getMessage());
			}
		}
		return obj;
	}
	private static ObjectTypeResolver getObjectTypeResolver(String formatName) throws TransformException{
		List<ObjectTypeResolver> objectTypeResolvers  = 
				VolanteServiceLoader.getFromSystemLoader(ObjectTypeResolver.class, 
						ObjectTypeResolver.class.getClassLoader());
		
		// Resolvers from the system class loader are searched before those from the lookup
		// context, and the first whose format name matches is used.
		for(ObjectTypeResolver next: objectTypeResolvers){
			if(StringUtils.equals(next.getFormatName(), formatName)){
				return next;
			}
		}
		objectTypeResolvers = VolanteServiceLoader.getFromLookupContext(ObjectTypeResolver.class);
		for(ObjectTypeResolver next: objectTypeResolvers){
			if(StringUtils.equals(next.getFormatName(), formatName)){
				return next;
			}
		}
		throw new TransformException("Message Format '" + formatName + "' not supported."
				+ " No Object type resolvers found");
	}
}
