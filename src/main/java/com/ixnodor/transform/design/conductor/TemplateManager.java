package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowTemplateXML;
import com.ixnodor.transform.util.HomeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the message flow templates.
 */
public class TemplateManager {

    /**
     * Creates a new TemplateManager
     */
    public TemplateManager() {
    }

    /**
     * Imports the specified format
     * @param formatName Name of the format
     * @return The imported template definition.
     */
    public MessageFlowTemplate importFormat(String formatName, SerializationContext cxt) throws Exception {
        // Resolves to <designer config>/conductor/template/<formatName>.xml, e.g. "Foo" reads
        // template/Foo.xml.
        String fileName = new File(getFormatDirectory(), formatName+".xml").getPath();
        //read the flow
        MessageFlowTemplateXML messageFlowTemplateXML = new MessageFlowTemplateXML();
        messageFlowTemplateXML.read(fileName, cxt);
        return messageFlowTemplateXML.getMessageFlowTemplate();
    }
    
    /**
     * Exports the message flow as a template.
     * @param messageFlow The message flow to be exported
     * @param messageFlowTemplate Meta data to be associated with this message flow as a template.
     */
    public void exportFormat(MessageFlow messageFlow, MessageFlowTemplate messageFlowTemplate, SerializationContext cxt) throws Exception {
        MessageFlowTemplateXML serializer = new MessageFlowTemplateXML();
        serializer.setMessageFlowTemplate(messageFlowTemplate);
        
        // The file name comes from the template's standard name, so importFormat called with that
        // name reads back the same file.
        String formatName = messageFlowTemplate.getMessageTemplateInfo().getStandardName();
        String fileName = getFormatFile(formatName);
        serializer.write(messageFlow, fileName, cxt); 
    }
    
    /**
     * Returns the available templates.
     * @return the available templates.
     */
    public MessageTemplateInfo[] getMessageTemplates() {
        // Scans only the top level of the template directory. Subdirectories, names not ending in
        // ".xml" (case-sensitive) and files whose info reads back null are skipped. A missing
        // directory makes listFiles return null, which gives an empty array. The order follows
        // listFiles and is not specified.
        List formats = new ArrayList();
        String dir = getFormatDirectory();
        File formatDir = new File(dir);
        File[] formatFiles = formatDir.listFiles();
        if(formatFiles != null) {
            for(int i = 0; i < formatFiles.length; ++i) {
                File formatFile = formatFiles[i];
                if(formatFile.isDirectory()) {
                } else {
                    if(formatFile.getName().endsWith(".xml")) {
                        MessageTemplateInfo info = getMessageTemplateInfo(formatFile);
                        if(info != null) {
                            formats.add(info);
                        }
                    }
                }
            }
        }
        return (MessageTemplateInfo[])formats.toArray(new MessageTemplateInfo[formats.size()]);
    }
    
    private MessageTemplateInfo getMessageTemplateInfo(File formatFile) {
        return MessageFlowTemplateXML.readMessageTemplateInfo(formatFile);
    }
    
    /**
     * Computed on every call; nothing is cached here.
     */
    private static String getFormatDirectory() {
        String configDir = HomeUtils.getConfig("designer");
        File swiftConfigDir = new File(configDir, "conductor");
        File swiftConfigFormatDir = new File(swiftConfigDir, "template");
        return swiftConfigFormatDir.getPath();
    }
    
    /**
     * Returns the file name of the specified template name.
     * @param format the template name
     * @return the file name of the specified template name.
     */
    public static String getFormatFile(String format) {
        return new File(getFormatDirectory(), format +".xml").getPath();
    }

    /**
     * Shared instance, created lazily by getTemplateManager() under the class lock. Read it only
     * through that method; calling the constructor directly gives a separate instance.
     */
    static TemplateManager templateManager;
    /**
     * Gets a singleton TemplateManager instance.
     * @return a singleton TemplateManager instance.
     */
    public synchronized static TemplateManager getTemplateManager() {
        if(templateManager == null) {
            templateManager = new TemplateManager();
        }
        return templateManager;
    }
    
}
