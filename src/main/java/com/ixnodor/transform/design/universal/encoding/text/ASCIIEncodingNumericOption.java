/*
 * Adds an optional sign setting to the ASCII text encoding option, where null means no sign has
 * been chosen. merge fills an unset sign from the other option, copyFrom copies it from a numeric
 * source, and diff compares it. hasOptions reports whether a sign is set, and the decimal subclass
 * builds its own checks on top of that.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;

import java.io.Serializable;

public class ASCIIEncodingNumericOption extends ASCIIEncodingOption implements Cloneable,Serializable {
    
	/**
	 * The decimal subclass reads this field directly to work out the sign width.
	 */
	public Sign sign = null;

	/**
	 * Keeps this result's sign when it is set and takes the other option's sign only when it is
	 * null. The cast throws ClassCastException for a non-numeric option.
	 */
	public EncodingOption merge(EncodingOption toMerge) {
		ASCIIEncodingNumericOption toMergeWith = (ASCIIEncodingNumericOption) toMerge;
		ASCIIEncodingNumericOption toRet = (ASCIIEncodingNumericOption) super.merge(toMergeWith);
		if (toRet.sign == null) {
			toRet.sign = toMergeWith.getSign();
		}
		return toRet;
	}
	
   /**
    * Compares only the sign, under the property "SIGN" plus the suffix.
    */
   public void diff(EncodingOption with,Object location1,
					Object location2,String propertySuffix,DiffMessageListener listener) {
        ASCIIEncodingNumericOption other = (ASCIIEncodingNumericOption) with;
        DiffHelper.diffObject(getSign(), other.getSign(),
				location1,location2, "SIGN" + propertySuffix,listener,false);
   }
   
   /**
    * The sign is copied only when the source is a numeric option; otherwise it stays as it was.
    */
   public void copyFrom(EncodingOption oldFieldOption, DesignerType type) {
	   super.copyFrom(oldFieldOption, type);
       if (oldFieldOption instanceof ASCIIEncodingNumericOption) {
           ASCIIEncodingNumericOption oldDecimalFieldOption = (ASCIIEncodingNumericOption) oldFieldOption;
           setSign(oldDecimalFieldOption.getSign());
       }
   }

	public Sign getSign() {
		return sign;
	}

	public void setSign(Sign sign) {
		this.sign = sign;
	}

   /**
    * True exactly when a sign is set.
    */
   public boolean hasOptions() {
	   if (sign != null ) {
		   return true;
	   }
	   return false;
   }   
   

}
