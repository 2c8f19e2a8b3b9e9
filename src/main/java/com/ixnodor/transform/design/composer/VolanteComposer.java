package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.FunctionDefFolder;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.InputOutputFormat;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * VolanteComposer creates and manipulates various Volante Integration Engine objects
 * such as the {@link Cartridge}, InputFormat, OutputFormat, InternalMessage, ExternalMessage,
 * and mapping rules
 *
 **/
public interface VolanteComposer {

    /**
     * Creates a Cartridge and sets its name
     * @param name name for the cartridge that needs to be created
     * @return Cartridge object that got created
     */
    public abstract Cartridge createCartridge(String name);

    /**
     * Opens a Cartridge object based on the name specified
     * @param name name of the cartridge that needs to be opened
     * @return Cartridge object that was opened or null if cartridge was not found or could not be opened
     * @see #openCartridge(String, VolanteProject)
     */
    public abstract Cartridge openCartridge(String name);

    /**
     * Opens a Cartridge object based on the name specified and set parent project to the new Cartridge
     * @param name name of the cartridge that needs to be opened
     * @param project specifies parent project object for this cartridge
     * @return Cartridge object that was opened or null if cartridge was not found or could not be opened
     * @see #openCartridge(String)
     */
    public abstract Cartridge openCartridge(String name, VolanteProject project);

    /**
     * Saves a Cartridge object to a .car file
     * @param car Cartridge object that needs to be saved
     * @param fileName name of the file to which the content of the Cartridge object needs to be saved
     * @throws IOException
     * @throws SerialException
     */
    public abstract void saveCartridge(Cartridge car, String fileName)
        throws IOException, SerialException;

    /**
     * Checks whether the design-time cartridge is complete and valid
     * @param car Cartridge object that needs to be validated
     * @return result of the validation
     */
    public abstract int validateCartridge(Cartridge car);

    /**
     * Adds a Reference object to the Cartridge
     * @param car Cartridge object to which a Reference object needs to be added
     * @param destinationCarName name of the .Car file
     * @return Reference object that got added
     * @throws SerialException
     */
    public abstract Reference addReference(Cartridge car, String destinationCarName)
        throws SerialException;
    
    /**
     * Returns the list of available Message Catalogs
     * @return List consisting of all the available Message Catalogs
     */
    public abstract List getMessageCatalogs();
    
    /**
     * Returns a MessageCatalog with the specified name
     * @param name of the MessageCatalog that needs to be returned
     * @return MessageCatalog object whose name matches with the input name
     */
    public abstract IMessageCatalog getMessageCatalog(String name) throws SerialException;

    /**
     * Maps a standard message (i.e. external message such as X12, EDIFACT, idoc, RosettaNet PIP),
     * to a DataFormat object
     *
     * @param formatInfo MessageFormatInfo object containing information such as standard name, version, and format name
     * @return IMessage object for a standard message that matches the specified formatinfo
     *
     * @see #getMessageCatalogs()
     * @see #getMessageCatalog(String)
     */
    public abstract IMessage loadMessage(MessageFormatInfo formatInfo)
        throws SerialException;

    /**
     * Creates a InternalMessage object which is used to define various business objects of an enterprise
     *
     * @param parent specifies the parent element for the InternalMessage
     * @param name internal business object name
     * @return InternalMessage object that got created
     */
    public abstract IDesignElement createInternalMessage(GroupDesignElement parent, String name)
        throws SerialException;

    /**
     * Creates a PersistenceDesigner object for the specified Table/Stored procedures that can be added to the Cartridge/Mapping
     * to automatically execute each of the Table/Stored procedures
     * @param ele design element such as a table or select statement. The ele specifies the source of the PersistenceDesigner object
     * @return PersistenceDesigner object that got created
     * @throws SerialException
     */
    public abstract IDesignElement createPersistenceDesigner(IDesignElement ele)
        throws SerialException;

    /**
     * Creates a mapping object
     * @param parent Folder under which the mapping is created
     * @param name mapping name
     * @param input input message name
     * @param output output message name
     * @return Mapping object
     * @throws SerialException
     */
    public abstract IDesignElement createMapping(
        GroupDesignElement parent,
        String name,
        String input,
        String output)
        throws SerialException;

    /**
     * Overload of createMapping that takes the input and output as IMessage objects instead of
     * names. The mapping is created under the given parent folder with the given name.
     */
    public abstract IDesignElement createMapping(
        GroupDesignElement parent,
        String name,
        IMessage input,
        IMessage output) throws SerialException;


    /**
     * Creates a Many-to-Many mapping object. The output format in this mapping is not specified in the beginning when
     * the mapping object is created (since the target format incorporates a union of many input formats, and it is
     * not possible to specify this union at design time),
     *
     * @param parent Folder under which the mapping is created
     * @param name mapping name
     * @return Mapping object
     * @throws SerialException
     */
    public abstract IDesignElement createManyToManyMapping(
        GroupDesignElement parent,
        String name)
        throws SerialException;

    /**
     * Creates an ExternalMessage object to be created in the current Volante project
     * @param folder Folder under which the ExternalMessage is created
     * @param name ExternalMessage name
     * @param standard specifies the standard based on which the ExternalMessage object needs to be created
     * @param optionsMap options used to create the ExternalMessage
     * @return ExternalMessage object
     * @throws SerialException
     */
    public abstract IDesignElement createExternalMessage(
        GroupDesignElement folder,
        String name,
        String standard,
        Map optionsMap)
        throws SerialException;

    /**
     * Overload of createExternalMessage that takes a version string instead of an options map. It
     * declares Exception, so callers must handle any checked failure.
     */
    public abstract IDesignElement createExternalMessage(
        GroupDesignElement folder,
        String name,
        String standard,
        String version)
        throws Exception;

    /**
     * Creates a CartridgeSerialicationContext object which provides the additional information such as the Cartridge object
     * that owns the serialization, the folder path to which the object needs to be serialized etc
     * @return CartridgeSerializationContext object
     */
    public abstract CartridgeSerializationContext createSerializationContext();

    /**
     * Exports a VolanteProject or Cartridge as an XML file at the specified location
     * @param format VolanteProject or Cartridge object that needs to be exported as an XML file
     * @param fileName name of the file (along with the path) to which the VolanteProject or Cartridge content needs to be exported
     * @return export status message
     * @throws SerialException
     * @see #importNode(IDesignElement, Reader, String)
     */
    public abstract String exportNode(IDesignElement format, String fileName)
        throws SerialException;

    /**
     * Imports an XMl file into a VolanteProject or a Cartridge
     * @param element VolanteProject or Cartridge object into which the XML file's contents needs to be imported
     * @param reader Reader object which contains XML file's XML content
     * @param filePath path of the XML file
     * @throws SerialException
     * @see #exportNode(IDesignElement, String)
     */
    public abstract void importNode(IDesignElement element, Reader reader, String filePath)
        throws SerialException;

    /**
     * Imports an XMl file into a VolanteProject or a Cartridge using the specified Serialization Context.
     * Serialization can be used for example to import the XML file into a mapping node that uses
     * specific input format and output format.
     *
     * @param element VolanteProject or Cartridge object into which the XML file's contents needs to be imported
     * @param reader Reader object which contains XML file's XML content
     * @param filePath path of the XML file
     * @param cxt SerializationContext object used for the import
     * @throws SerialException
     * @see #exportNode(IDesignElement, String)
     */
    public abstract void importNode(IDesignElement element, Reader reader, String filePath, SerializationContext cxt)
        throws SerialException;

    /**
     * Generates code for all mapping and function elements in the specified Cartridge
     * @param car Cartridge object whose mapping and function elements code needs to be generated
     * @param outputFolder path of the folder in which the code needs to be stored
     * @return true if code is successfully generated
     * @see #clean(String, String)
     */
    public abstract boolean generateCode(Cartridge car, String outputFolder);

    /**
      * Cleans up all the .java and .class files from a Cartridge folder
      * @param car Cartridge object for which the folder's .java and .class files needs to cleaned up
      * @param outputFolder path of the Cartridge's folder
      * @return true if the files were successfully cleaned
      * @see #generateCode(Cartridge, String)
      */
     public abstract boolean clean(Cartridge car, String outputFolder);

    /**
     * Cleans up all the .java and .class files from the specified Cartridge folder
     * @param cartridgeName name of the cartridge
     * @param destinationPath path of the cartridge folder with the .java and .class files need to be cleaned up
     * @return true if the files were successfully cleaned
     * @see #generateCode(Cartridge, String)
     */
    public abstract boolean clean(String cartridgeName, String destinationPath);

    /**
     * Converts an input or an output format into an external message
     * @param format input or output format that needs to be converted to an ExternalMessage
     * @return IDesignElement object that got created
     */
    public abstract IDesignElement[] convertToExternalMessage(InputOutputFormat format);

    /**
     * Deletes a specified IDesignElement object
     * @param element IDesignElement object that needs to be deleted
     * @return true if IDesignElement was successfully deleted
     */
    public abstract boolean deleteNode(IDesignElement element);

    /**
     * Creates a flattened format from a old hierarchical format
     * @param fld FieldFormat object to be flattened
     * @param normalized whether or not flattened format needs to be normalized
     * @return IDesignElement object that got created
     */
    public abstract IDesignElement[] flatten(FieldsFormat fld, boolean normalized);

    /**
     * Maps input format to output format
     * @param ffold FieldsFormat object whose input needs to be mapped to the FieldsFormat output
     * @param separateMapping whether or not mapping needs to be separate
     * @return IDesignElement objects that got created
     */
    public abstract IDesignElement[] map(FieldsFormat ffold, boolean separateMapping);

    /**
     * Saves the contents of a MessageFormat object as a ".sef" file
     * @param message MessageFormat object whose contents need to be saved in a ".sef" file
     * @param fileName filename to which the MessageFormat object contents need to be saved
     * @throws SerialException message indicating whether or not the file was saved successfully
     */
    public abstract void saveMessage(MessageFormat message, String fileName) throws SerialException;

    /**
     * Creates a WebFormDesigner for the specified message
     * @param format message for which the WebFormDesigner needs to be created
     * @param name name of the WebFormDesigner
     * @return WebFormDesigner object that got created
     */
    public abstract IDesignElement createWebFormDesigner(IMessage format, String name);
    
    /**
     * Returns the function folder of a cartridge, creating it if it doesn't exist
     * @param car Cartridge object whose function folder is needed
     * @return FunctionDefFolder object of the cartridge
     */
    public abstract FunctionDefFolder getOrCreateFunctionFolder(Cartridge car);
    
    /**
     * Adds a folder to a specified group design element
     * @param designElement group design element to which the folder is added
     * @param name folder name
     * @return FolderDesignElement object that got created
     */
    public abstract FolderDesignElement addFolder(GroupDesignElement designElement,String name);
    
    /**
     * Adds a formula function definition to a specified folder
     * @param designElement folder to which the function is added
     * @param methodName function name
     * @return FormulaFunctionDef object that got created
     */
    public abstract FormulaFunctionDef addFunction(FolderDesignElement designElement,String methodName);
    
    /**
     * Runs an application with the specified arguments
     * @param args command line arguments
     * @return ClassLoader object that got created
     */
    public abstract ClassLoader runApplication(String[] args);

}
