/*
 * Ties an external message definition to the universal format. It uses the standard "Universal"
 * unless another standard is given, stores its fields in a UniversalFieldsFormat named "External
 * Format", and uses the "unv" suffix. The universal format name is the rule name. Each call to a
 * format-info getter returns a new UniversalFormatInfo built from this message.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.AbstractExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.universal.ui.UniversalFeature;

public class UniversalExternalMessage extends AbstractExternalMessage 
        implements UniversalMessageFormat {

    private static final long serialVersionUID = -8087809532704668724L;

    public UniversalExternalMessage() {
        super("Universal");
    }

    public UniversalExternalMessage(String standard) {
        super(standard);
    }
    /**
     * Called by the base class whenever it needs the message's fields container.
     */
    protected FieldsFormat createFieldsFormat() {
        return new UniversalFieldsFormat("External Format");
    }
    public boolean isBatchMode() {
        return false;
    }
    public String getFormatSuffix() {
        return "unv";
    }

    public UniversalFieldsFormat getUniversalFieldsFormat() {
        return (UniversalFieldsFormat) getFieldsFormat();
    }

    /**
     * The update runs in the opposite direction: the info object writes its values into this
     * message.
     */
    public void updateUniversalFormatInfo(UniversalFormatInfo formatInfo) {
        formatInfo.updateMessageFormatInfo(this);
    }

    public UniversalFormatInfo getUniversalFormatInfo() {
        return new UniversalFormatInfo(this);
    }

    public MessageFormatInfo getMessageFormatInfo() {
        return new UniversalFormatInfo(this);
    }

    public void setUniversalFormatName(String formatName) {
        setRuleName(formatName);
    }
    public String getUniversalFormatName() {
        return getRuleName();
    }

    /**
     * Initializes with UniversalFeature as the feature class.
     */
    public void onInitialize(SerializationContext cxt) throws SerialException {
        onInitialize(cxt, UniversalFeature.class);
    }
}
