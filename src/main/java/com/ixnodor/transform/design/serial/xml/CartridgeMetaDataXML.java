/*
 * Reads cartridge metadata from a cartridge XML document with a StAX event reader and fills a
 * CartridgeMetaData with its name, versions, description, declared services and functions, and
 * referenced cartridges. The public readCartridge overloads go from file path to stream to event
 * reader, and the last one walks the top-level elements and hands each section to a private
 * reader. Each private reader consumes events up to and including its own element's end event, so
 * the caller's loop resumes at the right depth. Every reference is loaded at once by reading the
 * referenced file with a fresh instance, so loading a cartridge also loads its whole reference
 * tree.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Version;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

@SuppressWarnings("unchecked")
public class CartridgeMetaDataXML {
	
	/**
	 * Shared by all instances and created once by init; readers made from it never resolve
	 * external entities.
	 */
	static XMLInputFactory inputFactory;
	
	/**
	 * read and populate cartridgeShadow with metadata From a given cartridge file
	 * @param cartridgeShadow
	 * @param cartFile - full path
	 * @return true if a summary section was read
	 * @throws SerialException
	 */
	public boolean readCartridge(CartridgeMetaData cartridgeShadow, String cartFile) throws SerialException {
		// Any IOException, including a missing file, is rethrown as SerialException; the stream
		// opened here is closed by the stream overload.
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(cartFile));
			return readCartridge(cartridgeShadow, in);
		} catch(IOException ex) {
			throw new SerialException(ex.getMessage(), ex);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create and configure only one factory.
	 */
	static synchronized void init() {
		if(inputFactory == null) {
			inputFactory = XMLInputFactory.newInstance();
			// external entities are never resolved
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		}
	}


	/**
	 * Read and populate cartridgeShadow with metadata from a data stream (car.xml) content and do the load all references
	 * @param cartridgeShadow
	 * @param in
	 * @return true if a summary section was read
	 * @throws SerialException
	 */
	public boolean readCartridge(CartridgeMetaData cartridgeShadow, InputStream in) throws SerialException, IOException {
		// The event reader is closed first and the input stream after it, because closing a StAX
		// event reader does not close its underlying source; XMLStreamException is wrapped as
		// SerialException.
		try {
			init();
			XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
			try {
				return readCartridge(cartridgeShadow, eventReader);
			} finally {
				eventReader.close();
			}
		} catch (XMLStreamException ex) {
			throw new SerialException(ex.getMessage(), ex);
		} finally {
			in.close();
		}
	}

	public boolean readCartridge(CartridgeMetaData cartridgeShadow, XMLEventReader eventReader) throws XMLStreamException, SerialException {
		// Set only when a "private" element is met, which is the value returned to callers.
		boolean hasSummary = false;
		// One flat loop sees the root and its children alike, since the "cartridge" branch reads
		// only attributes and does not consume the children.
		while(eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				String localPart = startElement.getName().getLocalPart();

				// Attributes are matched by local name only, so a namespace prefix is ignored.
				if(localPart.equals("cartridge")) {
					// cartridge
					Iterator attributes = startElement.getAttributes();
					while(attributes.hasNext()) {
						Attribute next = (Attribute)attributes.next();
						if(next.getName().getLocalPart().equals("name")) {
							cartridgeShadow.setName(next.getValue());
						}
						if(next.getName().getLocalPart().equals("version")) {
							cartridgeShadow.setCartridgeFileVersion(CartridgeXMLUtils.getVersionInfo(next.getValue()));
						}
					}
				} else if(localPart.equals("version")) {
					String version = readValue(startElement, eventReader);
					cartridgeShadow.setVersion(new Version(version));
				} else if(localPart.equals("description")) {
					String desc = readValue(startElement, eventReader);
					cartridgeShadow.setDescription(desc);
				} else if(localPart.equals("private")) {
					readSummaryWrapper(cartridgeShadow, eventReader);
					hasSummary = true;
				} else if(localPart.equals("references")) {
					readReferences(cartridgeShadow, eventReader);
				} else {
					// Any start element not named here ends parsing, so later sections such as a
					// "references" after an unknown element are never read.
					break;
				}
			}
		}
		return hasSummary;
	}

	/**
	 * Consumes the "private" element up to its end event; only "summary" children are read, and
	 * all other children are skipped whole.
	 */
	private void readSummaryWrapper(CartridgeMetaData cartridgeShadow, XMLEventReader eventReader) throws XMLStreamException {
		while(eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				String localPart = startElement.getName().getLocalPart();
				if(localPart.equals("summary")) {
					readSummary(cartridgeShadow, eventReader);
				} else {
					skipTillEndElement(startElement, eventReader);
				}
			} else if(event.isEndElement()) {
				// Reached on the end of "private" itself, because readSummary and
				// skipTillEndElement already consume the end events of their own elements.
				break;
			}
		}
	}

	/**
	 * Handles "service" and "function" children and stops at the end event of "summary"; text and
	 * whitespace events fall through and are ignored.
	 */
	private void readSummary(CartridgeMetaData cartridgeShadow, XMLEventReader eventReader) throws XMLStreamException {
		while(eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				String localPart = startElement.getName().getLocalPart();
				if(localPart.equals("service")) {
					readService(cartridgeShadow, startElement, eventReader);
				} else if(localPart.equals("function")) {
					readFunction(cartridgeShadow, startElement, eventReader);
				} else {
					skipTillEndElement(startElement, eventReader);
				}
			} else if(event.isEndElement()) {
				break;
			}
		}
	}

	private void readFunction(CartridgeMetaData cartridgeShadow, StartElement startElement, XMLEventReader eventReader) throws XMLStreamException {
		//TODO add description
		String functionName = getAttribute(startElement, "name");
		// The function is recorded by its name attribute alone.
		cartridgeShadow.addFunction(functionName);
		skipTillEndElement(startElement, eventReader);
	}

	private void readService(CartridgeMetaData cartridgeShadow, StartElement startElement, XMLEventReader eventReader) throws XMLStreamException {
		String serviceName = getAttribute(startElement, "name");
		Version version = new Version(getAttribute(startElement, "version"));
		// Enum.valueOf throws if the type attribute is missing or names no constant, and that
		// exception propagates out of the read.
		ServiceElementType type= ServiceElementType.valueOf(getAttribute(startElement, "type"));
		CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = cartridgeShadow.addServiceElement(type, serviceName, version, null, false);
		while(eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement substartElement = event.asStartElement();
				String localPart = substartElement.getName().getLocalPart();
				if(localPart.equals("entry-point")) {
					String s = readValue(substartElement, eventReader);
					// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or
					// "1" gives false.
					serviceElementMetaData.setEntryPoint(Boolean.valueOf(s));
				} else if(localPart.equals("description")) {
						String s = readValue(substartElement, eventReader);
						serviceElementMetaData.setDescription(s);
				} else {
					skipTillEndElement(startElement, eventReader);
				}
			} else if(event.isEndElement()) {
				break;
			}
		}
	}

	/**
	 * Returns the value of the first attribute whose local name matches, or null when there is
	 * none.
	 */
	String getAttribute(StartElement startElement, String name) {
		Iterator attributes = startElement.getAttributes();
		while(attributes.hasNext()) {
			Attribute next = (Attribute)attributes.next();
			if(next.getName().getLocalPart().equals(name)) {
				String value = next.getValue();
				return value;
			}
		}
		return null;
	}

	/**
	 * Reads each "reference" child and stops at the end event of "references".
	 */
	private void readReferences(CartridgeMetaData cartridgeShadow, XMLEventReader eventReader) throws XMLStreamException, SerialException {
		while(eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				String localPart = startElement.getName().getLocalPart();
				if(localPart.equals("reference")) {
					readReference(cartridgeShadow, startElement, eventReader);
				} else {
					skipTillEndElement(startElement, eventReader);
				}
			}
			if(event.isEndElement()) {
				break;
				
			}
		}
	}

	private void readReference(CartridgeMetaData cartridgeShadow, StartElement startElement, XMLEventReader eventReader) throws XMLStreamException, SerialException {
		// If several "relative-path" children appear, the last one wins.
		String relativePath = null;
		XMLEvent event;

		while(eventReader.hasNext()) {
			event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement childElement = event.asStartElement();
				if(childElement.getName().getLocalPart().equals("relative-path")) {
					relativePath = readValue(childElement, eventReader);
				} else if(childElement.getName().getLocalPart().equals("absolute-path")) {
					// absolute path is read but ignored; the relative path is used
					readValue(childElement, eventReader);
				} else {
					skipTillEndElement(childElement, eventReader);
				}
			} else if(event.isEndElement()) {
				break;
			}

		}

		// The relative path is resolved against the directory of the cartridge being read and then
		// canonicalized, so equal files reached by different paths get the same name.
		String absolutePath = IOUtil.canonicalize(IOUtil.getAbsolutePath(cartridgeShadow.getDirectory(), relativePath));
		CartridgeMetaData childCart = new CartridgeMetaData(absolutePath);
		// The child is attached before it is loaded, so it stays in the reference list even if
		// loading it fails partway.
		cartridgeShadow.addReference(childCart);
		loadReferenceCartridge(childCart);
	}

	private static String readValue(StartElement startElement, XMLEventReader eventReader) throws XMLStreamException {
		// Must be called right after the start event; it returns only text content and throws if
		// the element has child elements.
		String elementText = eventReader.getElementText(); // also consumes the end element event.
		return elementText;
	}

	/**
	 * Nesting is tracked by recursion: for a start event for a, followed by a start event for b,
	 * an end event for b and an end event for a, the call reads the start of b and recurses, and
	 * the inner call reads the end of b and returns. The outer loop then reads the end of a and
	 * stops.
	 */
	private static void skipTillEndElement(StartElement startElement, XMLEventReader eventReader) throws XMLStreamException {
		while(eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if(event.isStartElement()) {
				StartElement subStartElement = event.asStartElement();
				skipTillEndElement(subStartElement, eventReader);
			} 
			if(event.isEndElement()) {
				break;
			}
		}
	}

	/**
	 * Load Meta Data from a referenced cartridge
	 * @param cartridgeShadow
	 * @throws SerialException
	 */
	void loadReferenceCartridge(CartridgeMetaData cartridgeShadow) throws SerialException {
		// A fresh instance reads the referenced cartridge from its own file name, which
		// recursively loads that cartridge's references too.
		CartridgeMetaDataXML cartridgeMetaDataXML = new CartridgeMetaDataXML();
		cartridgeMetaDataXML.readCartridge(cartridgeShadow, cartridgeShadow.getFileName());
	}

	/**
	 * Reads one cartridge, then prints the name of each defined service element, indented,
	 * followed by the file name of each referenced cartridge.
	 */
	public static void main(String[] args) throws SerialException {
		CartridgeMetaDataXML cartridgeMetaDataXML = new CartridgeMetaDataXML();
		String cartridgeFileName = "D:\\Projects\\Example\\test\\EXAMPLE_DEV\\Example-Mappings\\SampleProcessor\\Mappings_SampleProcessor.car";
		CartridgeMetaData cartridgeShadow = new CartridgeMetaData(cartridgeFileName);
		cartridgeMetaDataXML.readCartridge(cartridgeShadow, cartridgeFileName);
		List definedServiceElements = cartridgeShadow.getDefinedServiceElements();
		for(int i = 0; i < definedServiceElements.size(); i++) {
			CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = (CartridgeMetaData.ServiceElementMetaData)definedServiceElements.get(i);
			System.out.println("   " + serviceElementMetaData.getServiceName());
		}
		ICartridge[] referencedICartridges = cartridgeShadow.getReferencedICartridges();
		for(int i = 0; i < referencedICartridges.length; i++) {
			ICartridge referencedICartridge = referencedICartridges[i];
			System.out.println(referencedICartridge.getFileName());
		}
	}
}
