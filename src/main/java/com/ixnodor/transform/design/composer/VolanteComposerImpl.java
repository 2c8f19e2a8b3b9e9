/*
 * Serves as the designer's entry point for cartridge work: opening and saving cartridge files,
 * validating them, building messages, mappings, folders and functions under a parent element,
 * exporting and importing elements as text, converting input/output formats, and driving code
 * generation per platform. Most operations start from createSerializationContext, which builds a
 * fresh context sharing this instance's fileReferenceResolver and the output-tab writers;
 * setSerializationContextProperties then attaches the file path, cartridge and project. Code
 * generators are created on first request for a platform name and kept in codegenerators for later
 * calls. Error handling differs by method: the open, clean, generate and convert operations report
 * the problem and return null, false or an empty array, while most creation, import and export
 * methods throw SerialException.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeHolder;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.CartridgeLoaderImpl;
import com.ixnodor.transform.design.ConsoleMessageListenerImpl;
import com.ixnodor.transform.design.DesignElementEvent;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FileReferenceResolver;
import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.FunctionDefFolder;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.InputOutputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.MessageInitializer;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.OutputMappingRules;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.io.NullOutputStream;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the Utility class for basic Designer operations.
 */
public class VolanteComposerImpl implements VolanteComposer {
	/**
	 * Shared logger; in this class it only receives the debug-level stack trace messages written
	 * by the openCartridge methods.
	 */
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.utils");
	
	/**
	 * Source of every factory, message catalog, serial manager and CGManager used here; it is also
	 * handed to each serialization context and to each code generator's init.
	 */
	CartridgeDesigner cartridgeDesigner;
	
	/**
	 * Cache from platform name to an initialized CodeGenerator, filled by getCodeGenerator; a
	 * platform without a generator gets no entry, so the lookup is retried on every call.
	 */
	Map codegenerators = new HashMap();
	private IApplication application;
	/**
	 * Writers from the application's output tab, captured once in the constructor, passed to every
	 * serialization context and used for error messages in the openCartridge methods.
	 */
	PrintWriter outStream;
	PrintWriter errorStream;

	/**
	 * The application must already expose a main window with an output tab, because both writers
	 * are fetched here; ConfigurationManager is also created from the application's configuration
	 * on every construction.
	 */
	public VolanteComposerImpl(CartridgeDesigner cartridgeDesigner, IApplication application) {
		this.cartridgeDesigner = cartridgeDesigner;
		this.application = application; 
		outStream = application.getMainWindow().getOutputTab().getOutputWriter();
		errorStream = application.getMainWindow().getOutputTab().getErrorWriter();
		ConfigurationManager.create(application.getConfig());
	}

	/**
 * Creates a new cartridge with the given name
 * @param name
 * @return
 */
	public Cartridge createCartridge(String name) {
		// Only constructs the cartridge; it is neither saved nor attached to any project or parent
		// here.
		Cartridge car = new Cartridge(name);;
		return car;
	}

	/**
	 * Opens the Cartridge file. Errors are reported on the error stream
	 * and null is returned.
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#openCartridge(java.lang.String)
	 */
	public Cartridge openCartridge(String pathName) {
		try {
			// The context is bound to a placeholder cartridge named "New" so that the file name
			// and directory properties are set before reading; the helper returns the loaded
			// cartridge, which replaces the placeholder as the result.
			CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) createSerializationContext();
			CartridgeHelper cartridgeHelper = new CartridgeHelper(cartridgeDesigner.getDesigner());
			Cartridge cat = new Cartridge("New");
			setSerializationContextProperties(cxt, pathName, cat);
			cat = cartridgeHelper.openCartridgeFile(cat, pathName, cxt);
			return cat;
		} 
		catch (SerialException e) {
			// A SerialException yields a short message, while any other exception also prints its
			// stack trace to the output tab and standard error; both paths end by returning null,
			// so callers must check the result.
			errorStream.println("Error opening cartridge file " + pathName + "\n" + e.getMessage());
			log.debug("Stack Trace" + e);
		}
		catch (Exception e) {
			errorStream.println("Error opening cartridge file. The cartridge format may not be compatible." + e.getClass().getName() + ":" + e.getMessage());
			e.printStackTrace(outStream);
			e.printStackTrace();
			log.debug("Stack Trace" + e);
		}
		return null;
	}

	/** (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#openCartridge(java.lang.String, com.ixnodor.transform.design.VolanteProject)
	 */
	public Cartridge openCartridge(String pathName, VolanteProject project) {
		try {
			// This variant loads through a CartridgeLoaderImpl backed by the project's cartridge
			// cache; the context carries the project but no file name, directory or cartridge
			// properties.
			CartridgeLoaderImpl cartridgeLoader = new CartridgeLoaderImpl(project.getCartridgeCache());
			CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) createSerializationContext();
			cxt.setProject(project);
			CartridgeHolder cartridgeHolder = cartridgeLoader.openCartridge(pathName, cxt, true);
			Cartridge cat = cartridgeHolder.getCartridge();
			return cat;
		} 
		catch (SerialException e) {
			errorStream.println("Error opening cartridge file " + pathName + "\n" + e.getMessage());
			log.debug("Stack Trace" + e);
		}
		catch (Exception e) {
			errorStream.println("Error opening cartridge file. The cartridge format may not be compatible." + e.getClass().getName() + ":" + e.getMessage());
			e.printStackTrace(outStream);
			e.printStackTrace();
			log.debug("Stack Trace" + e);
		}
		return null;
	}

	/**
	 * Unlike openCartridge, failures propagate to the caller. The file is written in the format
	 * recorded in the cartridge's own CartridgeInfo, so saving keeps whatever format the cartridge
	 * already declares.
	 */
	public void saveCartridge(Cartridge cat, String pathName) throws IOException, SerialException {
		// The check and the absolute path are applied here as well as inside
		// setSerializationContextProperties, because pathName itself is passed on to
		// saveCartridgeFile as both path arguments.
		SafeFile.doFileCheck(pathName);
		pathName = new File(pathName).getAbsolutePath();
		CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) createSerializationContext();
		CartridgeHelper cartridgeHelper = new CartridgeHelper(cartridgeDesigner.getDesigner());
		setSerializationContextProperties(cxt, pathName, cat);
		String cartridgeFileFormat = cat.getCartridgeInfo().getCartridgeFileFormat();
		cartridgeHelper.saveCartridgeFile(cat, pathName, pathName, cxt, cartridgeFileFormat);
	}

	/**
	 * Messages go to SystemUtil's writers rather than the output tab. The result is the listener's
	 * error count, and a null cartridge also returns 0, the same as a cartridge with no errors.
	 */
	public int validateCartridge(Cartridge cat) {
		if ( cat != null) {
			ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat, SystemUtil.out, SystemUtil.err);
			cat.validateAll(listener);
			return listener.getErrorCount();
		} 
		return 0;
	}
			
	/**
	 * @param ignoreWarnings If true, it prints only the errors.
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#validateCartridge(com.ixnodor.transform.design.Cartridge)
	 */
	public int validateCartridge(Cartridge cat, boolean ignoreWarnings) {
		if ( cat != null) {
			PrintWriter out = SystemUtil.out;
			if (ignoreWarnings) {
				// Only the first writer is replaced with one that discards its output; the error
				// writer and the returned count are the same as in the single-argument form.
				out = new PrintWriter(new OutputStreamWriter(new NullOutputStream()));
			}
			ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat, out, SystemUtil.err);
			cat.validateAll(listener);
			return listener.getErrorCount();
		} 
		return 0;
	}
			
			/**
			 * @see com.ixnodor.transform.design.composer.VolanteComposer#deleteNode(com.ixnodor.transform.design.IDesignElement)
			 */
	public boolean deleteNode(IDesignElement elm) {
		// An element without a parent, or one whose parent refuses the deletion, leaves the tree
		// unchanged and returns false; otherwise the parent's own delete result is returned.
		IDesignElement parent = elm.getParent();
		if ( parent != null) {
			if (parent.canDelete(elm)) {
				return parent.delete(elm);
			}
		}
		return false;
	}

	/**
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#addReference(com.ixnodor.transform.design.Cartridge, java.lang.String)
	 */
	public Reference addReference(Cartridge cat, String pathName) throws SerialException {
		CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) createSerializationContext();
		CartridgeHelper cartridgeHelper = new CartridgeHelper(cartridgeDesigner.getDesigner());
		// The context carries the cartridge's file name, directory and project before the shared
		// resolver adds the reference; if the cartridge has no file name, only the cartridge and
		// project are set. SerialException is passed on to the caller.
		setSerializationContextProperties(cxt, cat.getCartridgeFileName(), cat);
		Reference reference = fileReferenceResolver.addNewReference(cat, pathName, cxt);
		return reference;
	}	
	
	/**
	 * @return Returns the existing cartridge function folder (one that is not inside a service element).
	 * If more than 1 cartridge function folder exist, then returns the last one found. If none exist then
	 * creates a new cartridge function folder and returns it.
	 */
	public FunctionDefFolder getOrCreateFunctionFolder(Cartridge cat) {
		FunctionDefFolder cartridgeFunctionDefFolder = null;			
		List childElements = cat.getChildElementsIgnoreReferences(FunctionDefFolder.class);
		// The loop does not stop at a match, so the last cartridge-level folder wins: for folders
		// A (cartridge level), B (inside a service element) and C (cartridge level), C is
		// returned.
		for (int i = 0; i < childElements.size(); i++) {
			FunctionDefFolder functionDefFolder = (FunctionDefFolder) childElements.get(i);
			if (functionDefFolder.getAncestorElement(ServiceElement.class) == null) {
				cartridgeFunctionDefFolder = functionDefFolder;
			}
		}
		if (cartridgeFunctionDefFolder == null) {
			cartridgeFunctionDefFolder = new FunctionDefFolder();
			// A new folder is added as a misc element and a change event is fired on the cartridge
			// so listeners see the added folder.
			cat.addMiscElement(cartridgeFunctionDefFolder);
			cat.fireDesignElementChanged(new DesignElementEvent(cat, cartridgeFunctionDefFolder, 1));
		}
		return cartridgeFunctionDefFolder;
	}

	/**
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#addFolder(com.ixnodor.transform.design.GroupDesignElement, java.lang.String)
	 */
	public FolderDesignElement addFolder(GroupDesignElement parent, String folderName) {
		FolderDesignElement functionDefFolder;
		// Inside a FunctionDefFolder the new folder is itself a FunctionDefFolder, so nested
		// function folders keep their type; under any other parent a plain folder is created. The
		// variable holds either kind.
		if ( parent instanceof FunctionDefFolder) {
			functionDefFolder = new FunctionDefFolder();
		} 
		else {
			functionDefFolder = new FolderDesignElement();
		}
		functionDefFolder.setName(folderName);
		parent.addElement(functionDefFolder);
		return functionDefFolder;
	}
	
	/** (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#addFunction(com.ixnodor.transform.design.FolderDesignElement, java.lang.String)
	 */
	public FormulaFunctionDef addFunction(FolderDesignElement folder, String functionName) {
		// The function is added to the folder directly; no check against existing function names
		// is made here.
		FormulaFunctionDef functionDef = new FormulaFunctionDef(functionName);
		folder.addElement(functionDef);
		return functionDef;
	}

	/**
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#createExternalMessage(com.ixnodor.transform.design.GroupDesignElement, java.lang.String, java.lang.String, java.lang.String)
	 */
	public IDesignElement createExternalMessage(GroupDesignElement parent, String name, String messageType, String options) throws SerialException {
		// The option string is parsed by toMap, so "a=1;b=2" becomes the pairs a to 1 and b to 2
		// before delegating.
		return createExternalMessage(parent, name, messageType, toMap(options));
	}
	
	/** 
	 * @param options Represents options that are applicable in creating an external message. Options are key value pairs. 
	 */
	public IDesignElement createExternalMessage(GroupDesignElement parent, String name, String messageType, Map options) throws SerialException
	{
		// The factory lookup happens before anything is created, so an unknown type throws
		// SerialException without touching the parent.
		CartridgeDesigner.ExternalMessageFactory externalMessageFactory = cartridgeDesigner.getExternalMessage(messageType);
		if (externalMessageFactory == null) {
			throw new SerialException("Undefined external message type '" + messageType  + "'");
		}
		ExternalMessage externalMessage = null;
		// The message is added to the parent only as the last step. If one of the caught
		// exceptions occurs, it is never added, and a SerialException is thrown.
		try {
			externalMessage = externalMessageFactory.newExternalMessage();
			// The parent link is set before initialization, even though the parent only adopts the
			// message in the last step of the try block.
			externalMessage.setParent(parent);
			externalMessage.setRuleName(name);
			MessageInitializer messageInitializer = externalMessageFactory.getMessageInitializer();
			// The initializer receives a fresh context without cartridge, file or project
			// properties. Exceptions other than the three caught below leave this method
			// unchanged.
			messageInitializer.initialize(externalMessage, options, createSerializationContext());
			parent.addElement(externalMessage);
		} 
		catch (InstantiationException e) {
			throw new SerialException("Error creating external message '" + name + "': " + e.getClass().getName() + ":" + e.getMessage());
		} 
		catch (IllegalAccessException e) {
			throw new SerialException("Error creating external message '" + name + "': " + e.getClass().getName() + ":" + e.getMessage());
		} 
		catch (ClassNotFoundException e) {
			throw new SerialException("Error creating external message '" + name + "': " + e.getClass().getName() + ":" + e.getMessage());
		}

		return externalMessage;
	}

	/** (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#getMessageCatalogs()
	 */
	public List getMessageCatalogs() {
		// A new list is built on each call, with one catalog per factory in the order the designer
		// returns its factories.
		List factories = cartridgeDesigner.getMessageCatalogs();
		List catalogs = new ArrayList();
		for (int i = 0; i < factories.size(); i++) {
			CartridgeDesigner.MessageCatalogFactory messageCatalogFactory = (CartridgeDesigner.MessageCatalogFactory) factories.get(i);
			IMessageCatalog messageCatalog = messageCatalogFactory.getMessageCatalog();
			catalogs.add(messageCatalog);
		}
		return catalogs;
	}

	public IMessageCatalog getMessageCatalog(String messageType) throws SerialException {
		// Same lookup as loadMessage uses; a missing catalog becomes a SerialException instead of
		// a null result.
		IMessageCatalog messageCatalog = cartridgeDesigner.getMessageCatalog(messageType);
		if (messageCatalog == null) {
			throw new SerialException("Undefined external message type '" + messageType  + "'");
		}
		return messageCatalog;
	}

	/** (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#loadMessage(com.ixnodor.transform.design.MessageFormatInfo)
	 */
	public IMessage loadMessage(MessageFormatInfo formatInfo) throws SerialException {
		// The format info's standard selects the catalog, and the message is loaded with a fresh
		// context that has no cartridge or file properties.
		String messageType = formatInfo.getStandard();
		IMessageCatalog messageCatalog = cartridgeDesigner.getMessageCatalog(messageType);
		if (messageCatalog == null) {
			throw new SerialException("Undefined external message type '" + messageType  + "'");
		}
		CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) createSerializationContext();
		IMessage message = messageCatalog.loadMessage(formatInfo, cxt);
		return message;
	}

	/** (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#createInternalMessage(com.ixnodor.transform.design.GroupDesignElement, java.lang.String)
	 */
	public IDesignElement createInternalMessage(GroupDesignElement parent, String name) throws SerialException {
		// The enclosing Cartridge is found from the parent's ancestors and passed to the static
		// factory; the new message is then added to the parent and returned.
		Cartridge car = (Cartridge) parent.getAncestorElement(Cartridge.class);
		InternalMessage bt = Cartridge.createInternalMessage(car,name);
		parent.addElement( bt );
		return bt;
	}
	
	/**	 * @param internalMessage The internal message for which the persistence should be designed.
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#createPersistenceDesigner(com.ixnodor.transform.design.IDesignElement)
	 */
	public IDesignElement createPersistenceDesigner(IDesignElement internalMessage) throws SerialException {
		return null;
	}

	/**
	 * @param name Name of the Rule
	 * @param srcMessageName  Fully qualified source message name.
	 * @param destMessageName Fully qualified destination message name.
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#createMapping(com.ixnodor.transform.design.GroupDesignElement, java.lang.String, java.lang.String, java.lang.String)
	 */
	public IDesignElement createMapping(GroupDesignElement parent, String name,  String srcMessageName, String destMessageName) throws SerialException{
		// Both names are resolved in the cartridge that encloses parent, so parent must sit inside
		// a cartridge; the found messages go to the overload below.
		Cartridge car = (Cartridge) parent.getAncestorElement(Cartridge.class);
		IMessage srcMessage = car.getMessage(srcMessageName);
		IMessage destMessage = car.getMessage(destMessageName);
		return createMapping(parent, name, srcMessage, destMessage);
	}
	
	public IDesignElement createMapping(GroupDesignElement parent, String name, IMessage src, IMessage dest) throws SerialException {
		// Each side becomes an InternalMessage's normalized format or an ExternalMessage's fields
		// format; for any other IMessage, getFormatFromElement yields null and that null goes into
		// the mapping.
		MessageStructure sourceStructure = getFormatFromElement(src);
		MessageStructure destStructure =  getFormatFromElement(dest);
		MessageMapping mmf = new MessageMapping(name, sourceStructure, destStructure);
		mmf.setParent(parent);
		mmf.setRuleName(name);
		parent.addElement(mmf);
		return mmf;
	}

	/** (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#createManyToManyMapping(com.ixnodor.transform.design.GroupDesignElement, java.lang.String)
	 */
	public IDesignElement createManyToManyMapping(GroupDesignElement parent, String name) throws SerialException {
		// Both sides are multi-message nested formats built by MessageMapping, so no source or
		// destination message is required when the mapping is created.
		NestedDataFormat srcDataFormat = MessageMapping.createMultiSourceFormat();
		NestedDataFormat destDataFormat = MessageMapping.createMultiDestinationFormat();
		MessageMapping mmf = new MessageMapping(name, srcDataFormat, destDataFormat);
		mmf.setParent(parent);
		mmf.setRuleName(name);
		parent.addElement(mmf);
		return mmf;
	}

	/**
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#exportNode(com.ixnodor.transform.design.IDesignElement, java.lang.String)
	 */
	public String exportNode(IDesignElement elm, String type) throws SerialException 
	{
		// The serializer is chosen from the element and the type name, such as SERIAL_TYPE; an
		// unsupported type ends in a SerialException and nothing is written.
		DesignElementSerialManager serialManager = cartridgeDesigner.getDesignElementSerialManager();
		SerializationContext cxt = createSerializationContext();
		serialManager.getExportTypes(elm); 
		DesignElementSerialText serializer = (DesignElementSerialText) serialManager.getDesignElementSerializer(elm, type);
		if ( serializer != null) {
			serializer.setProperty("line.separator", "\n"); // Same line separator on every platform.
			// The whole export is collected in memory and returned as one string.
			StringWriter stringStream = new StringWriter();
			serializer.write(elm, stringStream, cxt);
			String elmText = stringStream.toString();
			return elmText;
		}
		throw new SerialException("Export type " + type + " not supported");
	}

	public void importNode(IDesignElement elm, Reader is, String type) throws SerialException 
	{
		// A fresh context without cartridge or file properties is used; callers that need those
		// properties should call the four-argument form with their own context.
		SerializationContext cxt = createSerializationContext();
		importNode(elm, is, type, cxt);
	}
	
	public void importNode(IDesignElement elm, Reader is, String type, SerializationContext cxt) throws SerialException 
	{
		DesignElementSerialManager serialManager = cartridgeDesigner.getDesignElementSerialManager();
		serialManager.getImportTypes(elm); 
		// The serializer reads into the existing element, so the result of the import is the
		// changed elm rather than a return value.
		DesignElementSerialText serializer = (DesignElementSerialText) serialManager.getDesignElementSerializer(elm, type);
		if ( serializer != null) {
			serializer.read(elm, is, cxt);
			return;
		}
		throw new SerialException("Import  type " + type + " not supported");
	}
	
	private void writeJarNames(Cartridge car) {
		// Prints "-Output " and then each Java assembly followed by a comma to standard output, so
		// two assemblies a and b print as "-Output a,b," with a trailing comma.
		ModuleInfo[] jars = car.getCartridgeInfo().getGeneratedAssemblies("java");
		System.out.print("-Output ");
		for (int j = 0; j < jars.length; j++) {
			ModuleInfo jar = jars[j];
			System.out.print(jar);
			System.out.print(",");
		}
		System.out.println();
	}	
		
	
	/**
	 * @param car
	 * @param platform platform for determining the jar names.
	 * @return
	 */
	public boolean clean(Cartridge car, String platform) {
		// Any exception raised while obtaining or running the generator is reported to the console
		// listener as class name and message, and the method returns false; true means the clean
		// call returned normally.
		MessageListener listener = new ConsoleMessageListenerImpl();
		try 
		{
			CodeGenerator codeGenerator = getCodeGenerator(platform);
			codeGenerator.onCleanCartridge(car,listener);
			return true;
		} 
		catch (Exception e) {
			listener.onError(e.getClass().getName() + ":" + e.getMessage());
			return false;
		}
	}

	/**
	 * @param carFile
	 * @param platform platform for determining the jar names.
	 * @return
	 */
	public boolean clean(String carFile, String platform) {
		// Same flow as the Cartridge variant, but the generator is given the cartridge file path
		// instead of a loaded cartridge.
		MessageListener listener = new ConsoleMessageListenerImpl();
		try 
		{
			CodeGenerator codeGenerator = getCodeGenerator(platform);
			codeGenerator.onCleanCartridge(carFile,listener);
			return true;
		} 
		catch (Exception e) {
			listener.onError(e.getClass().getName() + ":" + e.getMessage());
			return false;
		}
	}

	/**
	 * @param car The Cartridge for which code needs to be generated. 
	 * @param platform platform for determining the jar names.
	 * @return
	 */
	public boolean generateCode(Cartridge car, String platform) {
		MessageListener listener = new ConsoleMessageListenerImpl();
		try {
			CodeGenerator codeGenerator = getCodeGenerator(platform);
			// A missing generator is turned into an exception naming the platform, which the catch
			// below reports before returning false; otherwise the generator's own success flag is
			// returned.
			if ( codeGenerator == null) {
				throw new Exception("No code generator for the specified platform '" + platform + "'");
			}
			boolean success = codeGenerator.onGenerateCartridge(car, listener);
			return success;
		} 
		catch (Exception e) {
			listener.onError(e.getClass().getName() + ":" + e.getMessage());
			return false;
		}
	}

	/**
	 * @param cart
	 * @param platform platform for determining the jar names.
	 * @return
	 */
	public ModuleInfo[] getGeneratedJarFiles(Cartridge cart, String platform) {
		// Delegates to CartridgeInfo, which collects the generated assemblies for the given
		// platform across the cartridge.
		ModuleInfo[] jars = CartridgeInfo.getAllGeneratedAssemblies(platform, (ICartridge) cart);
		return jars;
	}

	/**
	 * Runtime library names that every result of getDependentJarFiles includes, whatever the
	 * cartridge declares.
	 */
	private static final Set SIMPLERT_RunTimeLibraries = new HashSet(Arrays.asList(new String[]{"simplert.jar", "transformrt.jar", "generalutils.jar","log4j.jar", "commons-logging.jar"}));
	/**
	 * @param cart
	 * @param platform
	 * @return
	 */
	public String[] getDependentJarFiles(Cartridge cart, String platform) {
		// Results are merged in a HashSet, so repeated names collapse and array order is
		// unspecified: dependencies {x.jar, log4j.jar} give six names, not seven.
		Set allLibraries = new HashSet(SIMPLERT_RunTimeLibraries);
		allLibraries.addAll(getAllDependencies(cart,platform));
		return (String[]) allLibraries.toArray(new String[allLibraries.size()]);
	}

	private Set getAllDependencies(Cartridge cart, String platform) {
		// Only dependency names in the "DEPENDENCY" category for the given platform are collected.
		return CartridgeInfo.getAllDependencyNamesByCategory(cart, platform, "DEPENDENCY");
	}	

	private CodeGenerator getCodeGenerator( String name) throws ClassNotFoundException {
		// The first request for a platform asks the designer's CGManager for a generator,
		// initializes it with the designer and application, reads the configuration and caches it;
		// later requests reuse that instance without rereading configuration.
		CodeGenerator codeGen = (CodeGenerator) codegenerators.get(name);
		if ( codeGen == null) {
			CGManager cgmanager = cartridgeDesigner.getCGManager(name);
			if ( cgmanager != null) {
				codeGen = cgmanager.getCodeGenerator();
				if ( codeGen != null) {
					codeGen.init(cartridgeDesigner, application);
					codeGen.readProperties(application.getConfig());
					codegenerators.put(name, codeGen);
				}
			} 
		}
		// Returns null when there is no CGManager for the name or it supplies no generator.
		return codeGen;
	}

	
	/** 
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#convertToExternalMessage(com.ixnodor.transform.design.InputOutputFormat)
	 * @return The first element is External message. The second element is the Mapping.
	 * For an output format the mapping goes from the internal format to the external message; for an input format it is vice versa.
	 * Returns an empty array if no matching format plugin is found.
	 */
	public IDesignElement []convertToExternalMessage(InputOutputFormat inputOutputFormat) 
	{
		// The factory is found from the concrete class name of the format, and plugins are matched
		// by reference equality on their input or output factory; the first matching plugin is
		// used.
		CartridgeDesigner.FormatFactory inputOutputFormatFactory = cartridgeDesigner.getFormatFactoryForClass(inputOutputFormat.getClass().getName());
		List formatPlugins = cartridgeDesigner.getFormatPlugins();
		for (int i = 0; i < formatPlugins.size(); i++) {
			CartridgeDesigner.FormatPlugin plugin = (CartridgeDesigner.FormatPlugin) formatPlugins.get(i);
			CartridgeDesigner.FormatFactory factory1 = plugin.getInputFormatFactory();
			CartridgeDesigner.FormatFactory factory2 = plugin.getOutputFormatFactory();
			if ( factory1 == inputOutputFormatFactory || 
				 factory2 == inputOutputFormatFactory) {
				CartridgeDesigner.FormatFactory exfactory = plugin.getExternalMessageFactory();
				try {
					// If instantiation or class loading fails, the stack trace is printed and the
					// loop continues with the next plugin, so the result may still come from a
					// later match.
					ExternalMessage externalMessage = (ExternalMessage) exfactory.newInstance();
					// Names are derived from the format's rule name: a format named Payment yields
					// the message PaymentExternal and the mapping PaymentMapping.
					String newRuleName = inputOutputFormat.getRuleName() + "External";
					MessageFormatInfo info = inputOutputFormat.getMessageFormatInfo();
					// The format info is applied to the new message first; its rule name,
					// description and version are then set from the input/output format.
					info.updateMessageFormatInfo(externalMessage);
					externalMessage.setRuleName(newRuleName);
					externalMessage.setDescription(inputOutputFormat.getDescription());
					externalMessage.setVersion(inputOutputFormat.getVersion());
					// One context built for the format's fields format is used for all three clone
					// steps that follow.
					SerializationContext serializationContext = cartridgeDesigner.createSerializationContext(inputOutputFormat.getFieldsFormat());
					// Update the Fields Format from IO to the Message
					DesignElementXML.cloneDesignElement(inputOutputFormat.getFieldsFormat(), externalMessage.getFieldsFormat(), serializationContext);
					// Copy the Validation Rules to the new Message
					DesignElementXML.cloneDesignElement(inputOutputFormat.getValidationRules(), externalMessage.getValidationRules(), serializationContext);
					InternalMessage bt = inputOutputFormat.getInternalMessage();
					MessageMapping messageMapping = new MessageMapping();
					String mappingRulename = inputOutputFormat.getRuleName() + "Mapping";
					messageMapping.setRuleName(mappingRulename);
					// For an OutputFormat with internal message T, T's normalized format is the
					// source and the new fields format the destination; every other format gets
					// the reverse direction.
					if ( inputOutputFormat instanceof OutputFormat) {
						messageMapping.setSourceElement(bt.getNormalizedFormat());						
						messageMapping.setDestinationElement(externalMessage.getFieldsFormat());
					} else {
						messageMapping.setDestinationElement(bt.getNormalizedFormat());
						messageMapping.setSourceElement(externalMessage.getFieldsFormat());
					}
					// No addElement call is made here, so the returned message and mapping have no
					// parent until the caller places them.
					DesignElementXML.cloneDesignElement(inputOutputFormat.getMappingRules(), messageMapping.getMappingRules(), serializationContext);
					return new IDesignElement[] {externalMessage, messageMapping};
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}		
		return new IDesignElement[0];
	}

	/**
	 * Copies design elements of the same type using XML export. 
	 */
	public void copy(IDesignElement source, IDesignElement dest) throws SerialException {
		// Export and import both use SERIAL_TYPE, so copying works only for element types whose
		// serializer supports that type in both directions.
		String exportedStr = exportNode(source, VolanteComposerImpl.SERIAL_TYPE);
		importNode(dest, new StringReader(exportedStr),VolanteComposerImpl.SERIAL_TYPE);
	}

	/**
	 * Used for both the source and destination sides of a mapping, despite the parameter name.
	 */
	private MessageStructure getFormatFromElement(IMessage dest) {
		if ( dest instanceof InternalMessage) {
			return ((InternalMessage) dest).getNormalizedFormat();
		} else if ( dest instanceof ExternalMessage) {
			return ((ExternalMessage) dest).getFieldsFormat();
		} 
		return null;
	}
 /**
  * Return an array of three elements - Normalized Format, Input Mapping, Output Mapping
  */
	public IDesignElement []flatten( FieldsFormat fieldsFormat, boolean includeHeaderTrailer) 
	{
		// The normalized format and both rule sets are created empty and linked to fieldsFormat,
		// then FormatFlattener fills all three in one map call.
		MessageNormalizedFormat nf = new MessageNormalizedFormat("Internal Format");
		InputMappingRules inputMappingRules = new InputMappingRules("Input Mapping", fieldsFormat, nf);
		OutputMappingRules outputMappingRules = new OutputMappingRules("Output Mapping", fieldsFormat, nf);
		FormatFlattener flattener = new FormatFlattener(true);
		flattener.setIncludeHeaderTrailer(includeHeaderTrailer);
		flattener.map(fieldsFormat, nf, inputMappingRules, outputMappingRules);
		return new IDesignElement[] {nf, inputMappingRules, outputMappingRules};
	}	
	
	/**
	 * Return an array of three elements - Normalized Format, Input Mapping, Output Mapping
	 */
	public IDesignElement []map( FieldsFormat fieldsFormat, boolean includeHeaderTrailer) 
	{
		// Same setup as flatten, but the FormatMapper engine fills the three elements instead of
		// FormatFlattener.
		MessageNormalizedFormat nf = new MessageNormalizedFormat("Internal Format");
		InputMappingRules inputMappingRules = new InputMappingRules("Input Mapping", fieldsFormat, nf);
		OutputMappingRules outputMappingRules = new OutputMappingRules("Output Mapping", fieldsFormat, nf);
		FormatMapper flattener = new FormatMapper();
		flattener.setIncludeHeaderTrailer(includeHeaderTrailer);
		flattener.map(fieldsFormat, nf, inputMappingRules, outputMappingRules);
		return new IDesignElement[] {nf, inputMappingRules, outputMappingRules};
	}


	public void saveMessage(MessageFormat messageFormat, String messageOptionStr) throws SerialException {
		// The option string goes through toMap and then toMessageFormatInfo before the catalog
		// export.
		Map map = toMap(messageOptionStr);
		saveMessage(messageFormat, map);
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.composer.VolanteComposer#createWebFormDesigner(com.ixnodor.transform.design.IMessage, java.lang.String)
	 */
	public IDesignElement createWebFormDesigner(IMessage message, String name) {
		try {
			// The class is loaded by name at run time; neither argument is passed to the new
			// instance, and any of the three caught failures prints a stack trace and returns
			// null.
			return (IDesignElement) Class.forName("com.ixnodor.transform.design.webforms.WebFormDesigner").newInstance();
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveMessage(MessageFormat messageFormat, Map messageOptions) throws SerialException {
		// Map keys are turned into a MessageFormatInfo before export, so only the keys read by
		// toMessageFormatInfo have any effect.
		MessageFormatInfo info = toMessageFormatInfo(messageOptions);
		saveMessage(messageFormat, info);
	}

	private MessageFormatInfo toMessageFormatInfo(Map messageOptions) {
		// Missing keys give null values. The constructor takes detailedName before category, so
		// the argument order differs from the order in which the keys are read.
		String standard = (String) messageOptions.get("standard");
		String name = (String) messageOptions.get("name");
		String version = (String) messageOptions.get("version");
		String category = (String) messageOptions.get("category");
		String detailedName = (String) messageOptions.get("detailedName");
		String group = (String) messageOptions.get("group");
		String description = (String) messageOptions.get("description");
		MessageFormatInfo info = new MessageFormatInfo(standard, name, version, detailedName, category, description,group);
		return info;
	}	
	
	public void saveMessage(MessageFormat messageFormat, MessageFormatInfo info) throws SerialException {
			
			// The catalog is chosen by the format's standard as it is before
			// updateMessageFormatInfo runs, and the info is applied before the export.
			SerializationContext cxt = createSerializationContext();
			// The local variable shadows the field; it holds the designer stored in the context,
			// which createSerializationContext takes from that same field.
			CartridgeDesigner cartridgeDesigner =((CartridgeSerializationContext)cxt).getCartridgeDesigner();
			IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(messageFormat.getStandard());
			updateMessageFormatInfo(messageFormat, info);
			catalog.exportFormat(messageFormat, cxt);			
		}
		
		public void updateMessageFormatInfo(IMessage  messageFormat, MessageFormatInfo messageFormatInfo) 
		{
			// Each field is overwritten only when the info value is non-empty, so an info with
			// only version "2" set changes just the standard version and leaves every other field
			// as it was.
			if ( StringUtils.isNotEmpty(messageFormatInfo.getStandard()))
			{      
				messageFormat.setStandard(messageFormatInfo.getStandard());
			}
			if ( StringUtils.isNotEmpty(messageFormatInfo.getStandardName()))
			{      
				messageFormat.setStandardName(messageFormatInfo.getStandardName());
		
			}
			if ( StringUtils.isNotEmpty(messageFormatInfo.getStandardVersion()))
			{      
				messageFormat.setStandardVersion(messageFormatInfo.getStandardVersion());
		
			}
			if ( StringUtils.isNotEmpty(messageFormatInfo.getStandardDetailedName()))
			{      
				messageFormat.setStandardDetailedName(messageFormatInfo.getStandardDetailedName());
		
			}
		
			if ( StringUtils.isNotEmpty(messageFormatInfo.getDescription()))
			{      
				messageFormat.setDescription(messageFormatInfo.getDescription());
			}
			
			if ( StringUtils.isNotEmpty(messageFormatInfo.getStandardCategory()))
			{
				messageFormat.setStandardCategory(messageFormatInfo.getStandardCategory());
		
			}
			if ( StringUtils.isNotEmpty(messageFormatInfo.getGroup()))
				{
					messageFormat.setStandardGroup(messageFormatInfo.getGroup());
		
				}		
			
			if ( StringUtils.isNotEmpty(messageFormatInfo.getStandardReleaseQualifier()))
			{
				messageFormat.setStandardReleaseQualifier(messageFormatInfo.getStandardReleaseQualifier());
			}

		}

	/**
	 * Builds a class loader over the given jar files.
	 * @param jars List of Jar Files to be included in the classpath.
	 * @return The URLClassloader with which class can be instantiated for testing.
	 */
	public ClassLoader runApplication(String []jars) {
		// One URL is built per jar path; when a path cannot be converted, the IOException is
		// swallowed and that array slot stays null.
		URL []urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			String jar = jars[i];
			try {
				urls[i] = IOUtil.toURL(new File(jar));
			} catch (IOException e) {
			}
		}
		// The loader's parent is the loader of the VolanteComposer interface, so classes visible
		// there are also visible to the loaded jars.
		URLClassLoader urlClassLoader = new URLClassLoader(urls, VolanteComposer.class.getClassLoader());
		return urlClassLoader;
	}

	/* ***********************  Utility Routines ******************** */
	FileReferenceResolver fileReferenceResolver = new FileReferenceResolver();
	
	/**
	 * Creates a serialization context that uses the shared reference resolver.
	 * @return
	 */
	public CartridgeSerializationContext createSerializationContext() {
		// Each call returns a new context sharing the same fileReferenceResolver and output-tab
		// writers; cartridge, file and project properties are not set here.
		CartridgeSerializationContextImpl cxt = new CartridgeSerializationContextImpl(cartridgeDesigner, fileReferenceResolver, outStream, errorStream );
		return cxt;
	}
	
	/**
	 * @param fileName may be null in which case the file properties are not set.
	 * @return
	 */
	private CartridgeSerializationContext createSerializationContext( String fileName, Cartridge car) {
		// Combines a fresh context with the file, cartridge and project properties of the given
		// cartridge.
		CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) createSerializationContext();
		setSerializationContextProperties(cxt, fileName,car);
		return cxt;
	}

	public static void setSerializationContextProperties(CartridgeSerializationContextImpl cxt, String fileName, Cartridge cat) {
		// The project is taken from the cartridge's ancestors and is null when the cartridge is
		// not inside a VolanteProject.
		VolanteProject project = (VolanteProject) cat.getAncestorElement(VolanteProject.class);
		setSerializationContextProperties(cxt, fileName, cat,project);
	}
	
	public static void setSerializationContextProperties(CartridgeSerializationContextImpl cxt, String fileName, Cartridge cat, VolanteProject project) {
		// A null file name skips the path check and both file properties, while the cartridge and
		// project are still set. A relative path such as data/a.car is made absolute, and its
		// parent folder becomes cartridge.directory.
		if ( fileName != null) {
			SafeFile.doFileCheck(fileName);
			fileName = new File(fileName).getAbsolutePath();
			cxt.setProperty("cartridge.filename", fileName);
			cxt.setProperty("cartridge.directory", new File(fileName).getParent());
		}
		cxt.setCartridge(cat);
		cxt.setProject(project);
	}

	private Map toMap(String options) {
		// Splits on ";" into pairs and on "=" into name and value: "a=1;;b" gives a to 1 and b to
		// an empty string, empty pairs are skipped, and a repeated name keeps its last value. Null
		// input gives an empty map.
		Map toRet = new SequencedHashMap();
		if (options != null) {
			String pairs[] = StringUtils.split(options, ";");
			for (int i = 0 ; i < pairs.length; i++) {
				String pair = pairs[i];
				if ( !StringUtils.isEmpty(pair)) {
					String[] nv = StringUtils.split(pair, "=");
					toRet.put(nv[0], nv.length > 1 ? nv[1] : "");
				}
			}
			return toRet;
		}
		return toRet;
	}

	/**
	 * Serial type name used by copy for both the export and import steps.
	 */
	public static final String SERIAL_TYPE = "xml";
}
