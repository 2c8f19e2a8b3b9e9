/*
 * Settings for the packed-decimal encoding that hold no settings of their own: initialization,
 * diff and validate do nothing, and every type gets the same default option.
 */
package com.ixnodor.transform.design.universal.encoding.packeddecimal;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingSettings;

public class PackedDecimalEncodingSettings extends EncodingSettings {

    public void initializeSettings() {
    }

    /**
     * Returns the same instance for every type, so a change made to it is seen by every caller of
     * this settings object.
     */
    public EncodingOption getDefaultEncodingOption(DesignerType type) {
        return defaultPackedDecimalEncodingOption;
    }

    public void diff(EncodingSettings other, DiffMessageListener listener) {
    }

    public void validate(ValidationMessageListener listener) {
    }

    private PackedDecimalEncodingOption defaultPackedDecimalEncodingOption = new PackedDecimalEncodingOption();
}
