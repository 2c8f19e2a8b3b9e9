/*
 * Reads FPML message libraries and imports a chosen format into a message. getMessageFormats scans
 * each format directory for library files, and readMessageFormatInfo turns each message entry into
 * an FPMLFormatInfo holding its root, schema location, validations file and type-substitution
 * rules. importFormat then locates the schema, copying the schema folder into the owning cartridge
 * directory when there is one, and configures the fields format's DTD options. It builds the
 * message structure through XMLMessageInitializer and, only when the context property
 * "validations" is true, adds the validation rules and function folders read from the validations
 * file.
 */
package com.ixnodor.transform.design.fpml;

import com.ixnodor.transform.design.AbstractMessage;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXMLUtils;
import com.ixnodor.transform.design.serial.xml.FieldsValidationRulesXML;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.TypeSubstitutions;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLMessageFormat;
import com.ixnodor.transform.design.xml.XMLMessageFormatManager;
import com.ixnodor.transform.design.xml.XMLMessageInitializer;
import com.ixnodor.transform.design.xml.ui.XMLExternalMessageUI;
import com.ixnodor.transform.util.ExtensionFileNameFilter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FPMLMessageFormatManager extends XMLMessageFormatManager {

    /**
     * Extension matched by the file filter in getMessageFormats.
     */
    public static final String MESSAGE_LIB_XML_EXTENSION = "libxml";
    /**
     * Required tag of a library document's root element; files with any other root produce no
     * formats.
     */
    public static final String MESSAGE_LIBRARY = "message-library";
    public static final String MESSAGE = "message";
    public static final String ROOT = "root";
    /**
     * Child element of a message entry whose text is the schema file and whose folder attribute is
     * the schema folder; also the option key whose presence makes FPMLMessageInitializer skip
     * initialization.
     */
    public static final String SCHEMA_TAG = "schema";
    public static final String FOLDER_TAG = "folder";
    /**
     * Key shared by the serialization context property and the initializer options that switches
     * validation import on.
     */
    public static final String VALIDATIONS = "validations";
    
    public FPMLMessageFormatManager() {
    }

    public FPMLMessageFormatManager(String standardName) {
    }

    /**
     * Walks up from the element to its enclosing Cartridge and returns that cartridge's directory,
     * or null when there is no Cartridge ancestor.
     */
    private String getCartridgeDir(IDesignElement fieldsFormat) {
        Cartridge cartridge = (Cartridge) fieldsFormat.getAncestorElement(Cartridge.class);
        if (cartridge != null) {
            String cartDir = cartridge.getCartridgeDirectory();
            return cartDir;
        }
        return null;
    }

    @Override
    public void importFormat(MessageFormat messageFormat,
                             MessageFormatInfo formatInfo,
                             SerializationContext cxt)
        throws SerialException {

        formatInfo.updateMessageFormatInfo(messageFormat);
        FPMLFormatInfo fpmlFormatInfo = (FPMLFormatInfo)formatInfo;
        String schemaFolder = fpmlFormatInfo.getSchemaFolder();
        String cartDir = getCartridgeDir(messageFormat.getFieldsFormat());
        String schemaFile = IOUtil.fixPath(fpmlFormatInfo.getSchemaFile());
        String destSchemaFile;
        // With no cartridge, the schema is read in place from the library folder. Otherwise the
        // whole folder is copied into the cartridge directory and the file name is resolved there,
        // so it must be relative to the folder root: for example, folder /lib/fpml, file
        // xsd/main.xsd and cartridge /c give /c/xsd/main.xsd.
        if (cartDir == null) {
            File schema = new File(schemaFolder, schemaFile);
            destSchemaFile = schema.getAbsolutePath();
        }
        else {
            IOUtil.copyFiles(new File(schemaFolder), new File(cartDir), true);
            File schema = new File(cartDir, schemaFile);
            destSchemaFile = schema.getAbsolutePath();
        }

        initializeMessage(destSchemaFile, fpmlFormatInfo, (XMLFieldsFormat)messageFormat.getFieldsFormat(), cxt);

        String validationStr = cxt.getProperty(VALIDATIONS);
        // A missing property counts as false here, whereas in FPMLMessageInitializer a missing
        // option counts as true; Boolean.valueOf gives true only for "true" in any letter case.
        boolean includeValidations = validationStr != null && Boolean.valueOf(validationStr);

        if (includeValidations) {
            importValidations((XMLMessageFormat)messageFormat, (FPMLFormatInfo)formatInfo, cxt);
        }
    }

    private FPMLFormatInfo resolveFormatInfo(MessageFormatInfo formatInfo) {
        return null;
    }

    /**
     * Points the fields format's DTD options at the schema, applies the additional options and
     * then builds the message tree from the configured root; schemaFileName must be non-null.
     */
    private void initializeMessage(String schemaFileName, FPMLFormatInfo messageInfo,
                                   XMLFieldsFormat xmlFieldsFormat, SerializationContext cxt) throws SerialException {

        String rootElement = messageInfo.getRoot();
        DTDOptions dtdOptions = xmlFieldsFormat.getDTDOptions();

        if(schemaFileName == null) {
            throw new SerialException("'schema' property not specified");
        }
        try {
            // The canonical form removes "." and ".." segments; if it cannot be computed, the path
            // is kept as given.
            schemaFileName = new File(schemaFileName).getCanonicalPath();
        } catch (IOException e) {
            // well, we tried to be nice
        }
        // The mode is chosen by a case-sensitive suffix test only: main.dtd selects DTD mode,
        // while main.xsd or any other name is treated as XML Schema.
        if(schemaFileName.endsWith("dtd")) {
            dtdOptions.setDTDName(schemaFileName);
            // Only the DTD branch turns batch mode off; the XSD branch leaves batch mode as it
            // was.
            dtdOptions.setBatchMode(false);
            dtdOptions.setUseSpecifiedDTD(true);
            dtdOptions.setUseSpecifiedXSD(false);
        } else {
            dtdOptions.setXSDName(schemaFileName);
            dtdOptions.setUseSpecifiedDTD(false);
            dtdOptions.setUseSpecifiedXSD(true);
            // Only the XSD branch flattens optional groups and copies the library's
            // type-substitution rules, so DTD imports ignore those rules.
            dtdOptions.getModelReductionOptions().setFlattenOptionalGroup(true);
            TypeSubstitutions typeSubstitutions = dtdOptions.getTypeSubstitutions();
            TypeSubstitutions configSubstitutions = messageInfo.getTypeSubstitutions();
            copy(configSubstitutions, typeSubstitutions);
        }
        // Runs after either branch, for both DTD and XSD modes.
        XMLMessageInitializer.fillAdditionalOptions(messageInfo.getAdditionalOptions(), dtdOptions);

        // The fields format's parent is cast to AbstractMessage here and to XMLMessageFormat at
        // the end, so it must be both.
        AbstractMessage xmlExternalMessage = (AbstractMessage)xmlFieldsFormat.getParent();
        try {
            Designer designer = cxt.getDesigner();
            // Only getName() of the parsed root is passed to the non-interactive initializer.
            NameInfo nameInfo = NameInfo.valueOf(rootElement);
            XMLMessageInitializer xmlMessageInitializer = new XMLMessageInitializer();
            xmlMessageInitializer.initializeNoUI(xmlExternalMessage, nameInfo.getName(), designer);
        }
        catch (Exception e) {
            // With a root configured, any failure is rethrown as SerialException, keeping the
            // cause; with a null root, the failure is dropped and XMLExternalMessageUI initializes
            // the message from the context instead.
            if (rootElement != null) {
                throw new SerialException(e.getMessage(), e);
            }
            XMLExternalMessageUI xmlExternalMessageUI = new XMLExternalMessageUI();
            xmlExternalMessageUI.initialize(xmlExternalMessage, cxt);
        }
        
        XMLMessageFormat xmlMessageFormat = (XMLMessageFormat)xmlExternalMessage;
        xmlMessageFormat.updateXMLFormatInfo(messageInfo);
    }

    /**
     * Transfers each type's block and allow lists from the library rules into the DTD options,
     * skipping null or empty lists so any target entry for that type is left untouched.
     * configSubstitutions must not be null; infos built by readMessageFormatInfo always carry a
     * non-null one.
     */
    private void copy(TypeSubstitutions configSubstitutions, TypeSubstitutions typeSubstitutions) {
        List substitutableTypes = configSubstitutions.getSubtitutableTypes();
        for (int i = 0; i < substitutableTypes.size(); i++) {
            NameInfo nameInfo = (NameInfo) substitutableTypes.get(i);
            List blockedTypes = configSubstitutions.getBlockedTypes(nameInfo);
            if (blockedTypes != null && blockedTypes.size() > 0) {
                typeSubstitutions.setBlockedTypes(nameInfo, blockedTypes);
            }
            List allowedTypes = configSubstitutions.getAllowedTypes(nameInfo);
            if (allowedTypes != null && allowedTypes.size() > 0) {
                typeSubstitutions.setAllowedTypes(nameInfo, allowedTypes);
            }

        }
    }

    @Override
    public void exportFormat(MessageFormat messageFormat, SerializationContext cxt)
        throws SerialException {

    }

    /**
     * Returns the list of formats from the standard library
     */
    public List getMessageFormats() {
        List formats = new ArrayList();

        // Every configured directory is scanned, and the formats from all of them are appended to
        // one list in directory order.
        String[] dirs = getFormatDirectories();

        for (int i = 0; i < dirs.length; i++) {
            String dir = dirs[i];
            File formatDir = new File(dir);

            if (!formatDir.exists()) {
                FileUtil.mkdirs(formatDir);
            }

            ExtensionFileNameFilter fileNameFilter =
                        new ExtensionFileNameFilter(new String[] { MESSAGE_LIB_XML_EXTENSION });
            fileNameFilter.setAllowDirectory(false);

            List files =
                    IOUtil.getAllFiles(formatDir.getAbsolutePath(), true,
                                       fileNameFilter);
            String[] formatFiles =
                (String[])files.toArray(new String[files.size()]);

            readMessageFormatInfo(formats, formatFiles);
        }

        return formats;
    }
    
    
    
    /**
     * Parses each library file and appends one FPMLFormatInfo per message element under a
     * message-library root. A file that throws a SAX, parser-configuration or IO error has its
     * stack trace printed to standard error and is skipped, and the loop continues with the next
     * file.
     */
    private void readMessageFormatInfo(List formats, String[] formatFiles) {
        for (int i = 0; i < formatFiles.length; i++) {
            String formatFile = formatFiles[i];
            try {
                // The validation file and the schema folder are made absolute against the
                // directory that holds the library file.
                String libPath = new File(formatFile).getParent();
                Document document = XMLUtils.createDocumentNS(formatFile);
                Element documentElement = document.getDocumentElement();
                if(documentElement.getTagName().equals(MESSAGE_LIBRARY)) {
                    String validationFile = XMLUtils.getSingleChildElementValue(documentElement,
                                    "validation");
                    // A library with no validation value keeps validationFile null, and
                    // importValidations returns early for a null validations file.
                    if(validationFile != null) {
                        validationFile = IOUtil.getAbsolutePath(libPath, validationFile);
                    }
                    NodeList messages = XMLUtils.getChildElementsByTagName(documentElement,
                                    MESSAGE);
                    // Every message in one library shares the same validations file, which is read
                    // once per file.
                    for(int k = 0; k < messages.getLength(); k++) {
                        Element message = (Element)messages.item(k);
                        String messageName = XMLUtils.getSingleChildElementValue(message, "standard-name");
                        String version     = XMLUtils.getSingleChildElementValue(message, "standard-version");
                        String groupName   = XMLUtils.getSingleChildElementValue(message, "standard-group");
                        String category    = XMLUtils.getSingleChildElementValue(message, "standard-category");
                        String detailedName = XMLUtils.getSingleChildElementValue(message, "standard-detailed-name");
                        String description = XMLUtils.getSingleChildElementValue(message, "description");

                        String root        = XMLUtils.getSingleChildElementValue(message, ROOT);
                        // Each message must contain a schema element, because its folder attribute
                        // and its text are read without a null check.
                        Element messageSchema = XMLUtils.getSingleChildElement(message, SCHEMA_TAG);

                        String messageSchemaFolder = messageSchema.getAttribute(FOLDER_TAG);
                        String messageSchemaFile = XMLUtils.getElementText(messageSchema);
                        messageSchemaFolder = IOUtil.getAbsolutePath(libPath, IOUtil.fixPath(messageSchemaFolder));

                        TypeSubstitutions typeSubstitutions = readTypeSubstitutionInfo(message);
                        FPMLFormatInfo fpmlFormatInfo = new FPMLFormatInfo(messageName,
                                        version, detailedName, category, description, groupName);
                        fpmlFormatInfo.setTypeSubstitutions(typeSubstitutions);
                        formats.add(fpmlFormatInfo);
                        fpmlFormatInfo.setRoot(root);
                        fpmlFormatInfo.setSchemaFile(messageSchemaFile);
                        fpmlFormatInfo.setSchemaFolder(messageSchemaFolder);
                        fpmlFormatInfo.setValidationsFile(validationFile);
                    }
                }
            }
            catch (SAXException e) {
                e.printStackTrace();
            }
            catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private final static String TYPE_SUBSTITUTIONS_TAG = "type-substitutions";
    private final static String BLOCK_TYPE_SUBSTITUTION_TAG = "block";
    private final static String NAME_ATTR = "name";

    /**
     * Builds one message's type-substitution rules from an optional type-substitutions child. Each
     * type-substitution element names a type by name and namespace, and its block and allow
     * children are gathered into lists stored with setBlockedTypes and setAllowedTypes. For
     * example, name A with one block child B maps NameInfo(A) to [NameInfo(B)]. A missing section
     * yields an empty, non-null TypeSubstitutions, and a type with neither list adds nothing.
     */
    private TypeSubstitutions readTypeSubstitutionInfo(Element message) {
        TypeSubstitutions typeSubstitutions = new TypeSubstitutions();
        Element typeSubsElm = XMLUtils.getSingleChildElement(message, TYPE_SUBSTITUTIONS_TAG);
        if(typeSubsElm == null) {
            return typeSubstitutions;
        }
        NodeList typeRestrictions = XMLUtils.getChildElementsByTagName(typeSubsElm,
                        "type-substitution");
        for(int i = 0; i < typeRestrictions.getLength(); i++) {
            Element substElm = (Element)typeRestrictions.item(i);
            String name = substElm.getAttribute(NAME_ATTR);
            String namespace = substElm.getAttribute("namespace");
            NameInfo typeInfo = new NameInfo(name, namespace);
            List blockList = new ArrayList();
            List allowList = new ArrayList();
            NodeList blocks = XMLUtils.getChildElementsByTagName(substElm,
                        BLOCK_TYPE_SUBSTITUTION_TAG);
            readTypeSubstitutionList(blockList, blocks);
            NodeList allowed = XMLUtils.getChildElementsByTagName(substElm,
                        "allow");
            readTypeSubstitutionList(allowList, allowed);
            if(blockList.size() > 0) {
                typeSubstitutions.setBlockedTypes(typeInfo, blockList);
            }
            if(allowList.size() > 0) {
                typeSubstitutions.setAllowedTypes(typeInfo, allowList);
            }
        }
        return typeSubstitutions;
    }

    /**
     * Appends a NameInfo built from each element's name and namespace attributes; it serves both
     * the block list and the allow list.
     */
    private void readTypeSubstitutionList(List blockList, NodeList blocks) {
        for(int j = 0; j < blocks.getLength(); j++) {
            Element blockElm = (Element)blocks.item(j);
            String blockName = blockElm.getAttribute(NAME_ATTR);
            String blockNamespace = blockElm.getAttribute("namespace");
            NameInfo blockTypeInfo = new NameInfo(blockName, blockNamespace);
            blockList.add(blockTypeInfo);
        }
    }

    /**
     * Reads a validations XML file and attaches its content to the message. Each validationrules
     * child becomes a FieldsValidationRules bound to the message's fields format, and the folder
     * children are read in two passes into design elements that are added as aspects.
     */
    public static void importValidations(XMLMessageFormat xmlExternalMessage,
                                          FPMLFormatInfo formatInfo,
                                          SerializationContext cxt)
        throws SerialException {
        String validationFileName = formatInfo.getValidationsFile();
        // With no validations file configured, nothing is added and no error is raised.
        if (validationFileName == null) {
            return;
        }
        Document document;
        try {
            document = XMLUtils.createDocument(validationFileName);
        }
        catch (Exception e) {
            // Any exception from parsing is wrapped as a SerialException that keeps the cause.
            throw new SerialException("XML parsing error", e);        
        }

        Element documentElement = document.getDocumentElement();        
        List validations = new ArrayList();
        List functionFolders = null;
        Element parentElm = documentElement;
        if (parentElm != null) {
            NodeList validationList =
                XMLUtils.getChildElementsByTagName(parentElm, "validationrules");

            for (int i = 0; i < validationList.getLength(); i++) {
                Element validationElm = (Element)validationList.item(i);
                // A fresh rule set is created for each element from the message's fields format,
                // then filled from that element by FieldsValidationRulesXML.
                FieldsValidationRules fieldsValidationRules =
                    AbstractMessage.createValidationRules(xmlExternalMessage.getFieldsFormat());
                FieldsValidationRulesXML fieldsValidationRulesXML =
                    new FieldsValidationRulesXML();
                fieldsValidationRulesXML.read(fieldsValidationRules,
                                              validationElm, cxt);
                validations.add(fieldsValidationRules);
            }
            NodeList folderList =
                XMLUtils.getChildElementsByTagName(parentElm, FOLDER_TAG);            
            functionFolders =
                    DesignElementXMLUtils.readElementCollectionPass1(folderList,
                                                                     cxt);            
            // Pass 2 takes the list produced by pass 1, so the order of the two calls is fixed.
            DesignElementXMLUtils.readElementCollectionPass2(folderList,
                                                             functionFolders, cxt);

        }
        
        if (validations != null) {
            for (int i = 0; i < validations.size(); i++) {
                FieldsValidationRules fieldsValidationRules =
                    (FieldsValidationRules)validations.get(i);
                // Rule sets named exactly "Default" are read but not added; every rule set must
                // have a non-null name here.
                if (!fieldsValidationRules.getName().equals("Default")) {
                    xmlExternalMessage.addValidation(fieldsValidationRules);
                }                    
            }
        }
        if (functionFolders != null) {
            for (int i = 0; i < functionFolders.size(); i++) {
                IDesignElement folder = (IDesignElement) functionFolders.get(i);
                // Folders are attached as aspects in the order they appear in the file.
                xmlExternalMessage.addAspect(folder);
            }
        }        
    }
    

}
