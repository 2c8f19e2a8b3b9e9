/*
 * Turns text into DataObjects for a named message, as one record or as a list, in XML or in comma-
 * or tab-delimited form. Single XML records go through the InternalMessage found in the
 * LookupContext. Delimited text is split by CSVParser, and each record comes from an ObjectFactory
 * that repeats the message lookup on every create. Lists are held in section 0 of a wrapper built
 * by ResourceHelper. Any other format name ends in a TransformRuntimeException.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.ResourceHelper.ObjectFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.List;

import javax.naming.NamingException;

public class Resource {
	public final static String CHARSET = "iso-8859-1"; 
	/**
	 * parseMessage compares these format names ignoring case, while parseMessages compares them
	 * exactly.
	 */
	public final static String XML = "XML";
	public final static String CSV = "CSV";
	public final static String TXT = "TXT";
	public static DataObject parseMessage(String data, String messageName)  throws TransformException {
		return parseMessage( data, messageName, XML );
	}

    /**
     * format must be non-null, as it is dereferenced first. For CSV and TXT the whole data string
     * is handed to parseDelimitedRecord as one record.
     */
    public static DataObject parseMessage(String data, String messageName, String format) throws TransformException {
        try {
            if( format.equalsIgnoreCase( XML ) ) {
                InternalMessage internalMessage = lookupInternalMessage( messageName );
                return internalMessage.parse( new StringInputSource( data ), new TransformContextImpl() );
            }
            else if( format.equalsIgnoreCase( CSV ) || format.equalsIgnoreCase( TXT ) ) {
                ObjectFactory objectPool = createObjectFactory( messageName );
                String separator = getSeparator(format);
                return parseDelimitedRecord( data, separator, objectPool );
            }
        }
        catch( RemoteException | NamingException e ) {
            throw new TransformRuntimeException( "Error parsing resource of type " + messageName, e );
        }
        // throwInvalidFormat always throws, so the return after it only satisfies the compiler.
        throwInvalidFormat( format );
        return null;
    }

	/**
	 * Any name but CSV, which at both call sites can only be TXT here, gives a tab.
	 */
	private static String getSeparator(String format) {
		return format.equalsIgnoreCase(CSV) ? "," : "\t";
	}

	public static DataObjectSection parseMessages(String data, String messageName) throws TransformException {
		return parseMessages( data, messageName, XML );
	}
	
	/**
	 * Format names match case-sensitively here, so csv is rejected as illegal. The factory, and
	 * with it a LookupContext, is created before the format is checked.
	 */
	public static DataObjectSection parseMessages(String data, String messageName, String format) throws TransformException {
		try {
			ObjectFactory objectPool = createObjectFactory( messageName );
			if (format.equals( XML ))
				return ResourceHelper.parseMessages( new StringInputSource( data ), messageName, objectPool );
			else if (format.equals( CSV ) || format.equals( TXT ))
				return parseDelimitedRecords( data, messageName, getSeparator(format), objectPool );
		}
		catch( NamingException e ) {
			throw new TransformRuntimeException( e.getMessage(), e );
		}
		throwInvalidFormat( format );
		return null;
	}

	private static void throwInvalidFormat(String format) {
		throw new TransformRuntimeException( "Illegal format " + format );
	}

	/**
	 * The LookupContext is fetched once, but each create call looks the message up again and asks
	 * it for a normalized object. Checked errors are rethrown unchecked because create declares
	 * none.
	 */
	private static ObjectFactory createObjectFactory(final String messageName) throws NamingException {
		final LookupContext lookupContext = LookupContextFactory.getLookupContext();
		ObjectFactory objectPool = new ObjectFactory() {

			@Override
			public Object create() {
				try {
				    InternalMessage internalMessage = lookupContext.lookupInternalMessage( messageName );
				    return internalMessage.createNormalizedObject();
				}
                catch( RemoteException | NamingException e ) {
					throw new TransformRuntimeException( e.getMessage(), e );
				}
			}
		};
		return objectPool;
	}
	
	/**
	 * Each line read by BufferedReader is parsed into one element of section 0 of the wrapper.
	 * Record errors pass through unwrapped, while reader failures become TransformException.
	 */
	public static DataObjectSection parseDelimitedRecords(String data, String messageName, String separator, ObjectFactory objectFactory) throws TransformException {
		try {
			DataObject internalMessageWrapperObject = ResourceHelper.createInternalMessageWrapperObject( messageName, objectFactory );
			DataObjectSection section = internalMessageWrapperObject.getSection( 0 );
			
			try (BufferedReader reader = new BufferedReader( new StringReader( data ) )) {
			    String line = null;
			    int j = 0;
			    while ( (line = reader.readLine()) != null ) {
			        DataObject code = parseDelimitedRecord( line, separator, objectFactory );
			        section.add( code );
			        j++;
			    }
			}
	        catch( TransformException e ) {
	            throw e;
	        }
	        catch( IOException e ) {
	            throw new TransformException( e.getMessage(), e );
	        }
			return section;
		}
		catch( IOException e ) {
			throw new TransformException( e.getMessage(), e );
		}
	}
	/**
	 * Token i is parsed by the designer type of field i and stored in that field. With a comma
	 * separator, 12,abc sets field 0 from "12" and field 1 from "abc". Null tokens are skipped,
	 * and a line with no tokens returns null before any object is made.
	 */
	public static DataObject parseDelimitedRecord(String line, String separator, ObjectFactory objectFactory) throws TransformException {
		try {
			List lineFields = CSVParser.tokenizeLine( line, separator );
			if (lineFields.size() == 0)
				return null;
			DataObject codeObj = (DataObject )objectFactory.create();
			for (int i = 0; i < lineFields.size(); i++) {
				String s = (String )lineFields.get( i );
				if (s != null) {
					Object value = codeObj.getFieldDesignerType( i ).parse( s );
					codeObj.setField( i, value );
				}
			}
			return codeObj;
		}
		catch( CSVException e ) {
			throw new TransformException( "Error parsing record", e );
		}
	}
	/**
	 * Any failure reading the resource relative to cls, checked or not, becomes a
	 * TransformException.
	 */
	public static String getResourceAsString(Class cls, String resourceName) throws TransformException {
		try {
			return IOUtil.readStreamAsString( cls, resourceName );
		}
		catch( Exception e ) {
		    throw new TransformException( e.getMessage(), e );
		}
	}
	
	private static InternalMessage lookupInternalMessage(String messageName) throws NamingException {
		LookupContext lookupContext = LookupContextFactory.getLookupContext();
		InternalMessage internalMessage = lookupContext.lookupInternalMessage( messageName );
		return internalMessage;
	}
	
	/**
	 * Builds a one-section wrapper typed messageName plus "List", so Order gives OrderList, whose
	 * elements come straight from the looked-up message. A RemoteException while making an element
	 * is logged and null is returned in its place.
	 */
	private static DataObject createInternalMessageWrapperObject(String messageName) throws RemoteException, NamingException, TransformException {
		InternalMessage internalMessage = lookupInternalMessage( messageName );
		NormalizedObject normalizedObject = internalMessage.createNormalizedObject();
		DataObjectMetaInfo info = new DataObjectMetaInfoImpl( messageName + "List", new FieldMetaInfo[] {new SectionMetaInfoImpl( normalizedObject.getMetaInfo(), messageName )} );
		DataObject messageListObject = new SimpleGenericDataObject( info ) {
			@Override
			public DataObject createSectionElement(int secIndex, DataObjectSection dataObjectSection) throws FieldNotFoundException {
				try {
					return internalMessage.createNormalizedObject();
				}
                catch( RemoteException e ) {
					LogFactory.getRuntimeLog().error( e.getMessage(), e );
					return null;
				}
			}
		};
		return messageListObject;
	}
	

}
