/*
 * Builds the list wrapper that holds many records of one message and fills it from XML. The
 * wrapper's single section takes its element layout from one sample object made by the
 * ObjectFactory. Every element the parser asks for is made by the same factory.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.DataObjectXMLParserImpl;

import java.rmi.RemoteException;
import java.util.List;

public class ResourceHelper {
	/**
	 * Parse errors are collected by the cascading handler and thrown together as one
	 * TransformException after parsing; otherwise section 0 of the wrapper is returned.
	 */
	public static DataObjectSection parseMessages(InputSource data, String messageName, ObjectFactory objectFactory) throws TransformException {
		try {
			DataObject object = createInternalMessageWrapperObject( messageName, objectFactory );			
			DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();
			ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
			dataObjectXMLParser.parse( object, cascadingExceptionHandler, data, null ) ;
			List exceptions = cascadingExceptionHandler.getExceptions();
			if (exceptions.size() > 0)
				throw new TransformException( exceptions );
			return object.getSection( 0 );
		} catch( RemoteException e ) {
			throw new TransformRuntimeException( e.getMessage(), e );
		}
		
	}

	public static DataObject createInternalMessageWrapperObject(String messageName, ObjectFactory objectPool) throws RemoteException, TransformException {
		DataObjectMetaInfo info = createListMeta( messageName, objectPool );
		DataObject messageListObject = new SimpleGenericDataObject( info ) {
			@Override
			public DataObject createSectionElement(int secIndex, DataObjectSection dataObjectSection) throws FieldNotFoundException {
					return (DataObject )objectPool.create();
			}
		};
		return messageListObject;
	}
	
	/**
	 * Calls the factory once just to read its meta info; the list type is named messageName plus
	 * "List", so Order gives OrderList.
	 */
	private static DataObjectMetaInfo createListMeta(String messageName, ObjectFactory objectPool) {
		NormalizedObject normalizedObject = (NormalizedObject )objectPool.create();
		return new DataObjectMetaInfoImpl( messageName + "List", new FieldMetaInfo[] {new SectionMetaInfoImpl( normalizedObject.getMetaInfo(), messageName )} );
	}

	public static interface ObjectFactory {
	    Object create();
	}

}
