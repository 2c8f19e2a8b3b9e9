/*
 * Text option for character data that adds a trim setting. merge takes the other option's trim
 * setting while the merged result still holds DEFAULT_TRIM_OPTION. toString appends the trim
 * setting to the superclass text.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;

import java.io.Serializable;

public class ASCIIEncodingCharacterOption extends ASCIIEncodingOption implements Cloneable, Serializable {

    /**
     * DEFAULT_TRIM_OPTION is inherited and marks the setting as unset for merge.
     */
    private TrimOption trimOption = DEFAULT_TRIM_OPTION;

    public void setTrimOption(TrimOption trimOption) {
        this.trimOption = trimOption;
    }

    public TrimOption getTrimOption() {
        return trimOption;
    }

    public EncodingOption merge(EncodingOption toMerge) {
        ASCIIEncodingCharacterOption toMergeWith = (ASCIIEncodingCharacterOption) toMerge;
        ASCIIEncodingCharacterOption toRet = (ASCIIEncodingCharacterOption) super.merge(toMergeWith);
        // Compared by reference, so only the DEFAULT_TRIM_OPTION instance itself counts as unset;
        // toMerge must be a character option, or the cast throws.
        if (toRet.trimOption == DEFAULT_TRIM_OPTION) {
            toRet.trimOption = toMergeWith.getTrimOption();
        }
        return toRet;
    }


    @Override
    public String toString() {
        StringBuffer toRetBuffer = new StringBuffer();
        toRetBuffer.append("String Option " + super.toString()).append("\n");
        toRetBuffer.append("String Option TrimOption " + getTrimOption());

        return toRetBuffer.toString();
    }

    private static final long serialVersionUID = 1172822045489593740L;

}
