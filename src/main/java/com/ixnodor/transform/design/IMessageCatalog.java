package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;
import java.util.Properties;

/**
 * A catalog that lists, matches, creates, loads and exports messages of a family of formats.
 */
public interface IMessageCatalog {
   /**
    * Initialize the message catalog as with a context.
    * Expected properties: fIPath - input tree top-level path, fOPath - output tree top-level path.
    *             NOTE: init() gets called before setName() gets called.
    */
    void init(Properties properties);

    void setName(String name);

    String getName();

    List getMessageInfos();

    /**
     * Version support and categorizing by version are reported separately.
     */
    boolean isVersionSupported();

    boolean shouldCategorizeByVersion();

    /**
     * Finds the matching <code>MessageFormatInfo</code> of a
     * <code>MessageFormatInfo</code> passed.
     * The matching MessageFormatInfo does not have to has the same
     * values as the initial MessageFormatInfo instance.
     *
     * Returns the exact match unless there are more than one match
     * in which case it returns the first match it finds.
     */
    MessageFormatInfo getMatchingMessage(MessageFormatInfo format);

    MessageFormatInfo getMatchingMessage(MessageFormatInfo format, List lookupFormatInfos);

    /**
     * Plural form of getMatchingMessage, which returns only the first match.
     */
    MessageFormatInfo[] getMatchingMessages(MessageFormatInfo format);

    MessageFormatInfo[] getMatchingMessages(MessageFormatInfo format, List lookupFormatInfos);

    /**
     * @throws IllegalArgumentException if the format has insufficient information.
     */
    IMessage createMessage(MessageFormatInfo format);

    IMessage loadMessage(MessageFormatInfo format, SerializationContext context) throws SerialException;

    /**
     * @throws IllegalArgumentException if the format doesn't match with design element format. 
     */
    void loadMessage(IMessage message, MessageFormatInfo format, SerializationContext context) throws SerialException;

    /**
     * Writes the message out through the given serialization context.
     */
    void exportFormat(IMessage message, SerializationContext context) throws SerialException;

    /**
     * Filter used to compare messages in this catalog.
     */
    DiffFilter getMessageDiffValidator();

    /**
     * Indicates if group is supported.
     */
    boolean isGroupSupported();

    FieldDictionary getFieldDictionary();

}
