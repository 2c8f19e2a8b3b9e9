/*
 * Answers BIC lookups from a bank directory record provider, exposing the institution name, street
 * address and subtype of a BIC. Every lookup first normalizes the BIC to 11 characters, and only
 * then asks the wrapped provider for a record. Field reads go through getFieldByName, which hands
 * a missing record or field to StringUtils.fixNull. Listing BICs by category is not supported, and
 * only an empty section comes back.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.resource.ResourceProvider;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

public class BankDirectoryPlusAdapterBICProvider extends ResourceProvider implements BICProvider {

	protected static Log log = LogFactory.getRuntimeLog("swift");

	private BankDirectoryPlusProvider bankDirectoryPlusProvider;

	public BankDirectoryPlusAdapterBICProvider(BankDirectoryPlusProvider bankDirectoryPlusProvider) {
		this.bankDirectoryPlusProvider = bankDirectoryPlusProvider;
	}

    /**
     * While the provider reports itself unavailable, every BIC counts as valid; otherwise a BIC is
     * valid only if its normalized form finds a record.
     */
    public boolean isValid(String bic) {
      if (bankDirectoryPlusProvider.isAvailable()) {
        DataObject bankDirPlus = getBankDirPlus(bic);
        return (bankDirPlus != null) ? true : false;
      } else {
        return true;
      }
    }

    public String getName(String bic) {
    	// Normalizing here and again in getBankDirPlus does no harm, because an 11-character code
    	// passes through normalizeBIC unchanged.
    	bic = normalizeBIC(bic);
		DataObject bankDirPlus = getBankDirPlus(bic);
	    return getFieldByName(bankDirPlus, "INSTITUTION NAME");
    }

    public String getAddress(String bic) {
    	bic = normalizeBIC(bic);
		DataObject bankDirPlus = getBankDirPlus(bic);
	    return getFieldByName(bankDirPlus, "STREET ADDRESS 1");
    }

    public String getBICSubType(String bic) {
        bic = normalizeBIC(bic);
        DataObject bankDirPlus = getBankDirPlus(bic);
        return getFieldByName(bankDirPlus, "SUBTYPE INDICATOR");
    }

    /**
     * The returned info keeps the BIC exactly as passed in, not its normalized form; it is null
     * when no record is found.
     */
    public DataObject getBICInfo(String bic) {
      DataObject plusBIC = getBankDirPlus(bic);
      if (plusBIC != null) {
        return new BankDirectoryPlusInfo(bic
                                               , getFieldByName(plusBIC, "INSTITUTION NAME")
                                               , getFieldByName(plusBIC, "STREET ADDRESS 1")
                                               , getFieldByName(plusBIC, "SUBTYPE INDICATOR"));
      }
      return null;
    }

    /**
     * Always false, so this provider reports that no code list is available.
     */
    protected boolean isCodesAvailable() {
      return false;
    }

    public DataObjectSection getBICInfos(String category) {
      return new DataObjectSectionImpl();
    }

	private String getFieldAtIndexOrNull(DataObject bankDirPlus, int bicCodeIndex) {
    String fieldValue = null;

    if (bicCodeIndex != -1) {
    	fieldValue = (String)bankDirPlus.getField(bicCodeIndex);
      }
		return fieldValue;
	}     

    private DataObject getBankDirPlus(String bic) {
    	bic = normalizeBIC(bic);
        // Any other length skips the provider entirely; for example, a 10-character code yields
        // null and so counts as invalid when the provider is available.
        if (bic.length() == 11) {
          return bankDirectoryPlusProvider.getBankDirectoryPlusFromBIC(bic);
        } else {
          return null;
        }
    }

    private String getValueAt(String bicData[], int columnIndex) {
		return getValueAt(bicData, columnIndex, "");
	}

	//if value is not in bicData, get the defaultValue
    private String getValueAt(String bicData[], int columnIndex, String defaultValue) {
        String value = defaultValue;
        if (columnIndex < bicData.length) {
            //fill value from bicData at columnIndex
            value = bicData[columnIndex];
			//Convert escaped newline sequences into real newlines
			value = StringUtils.replace(value, "\\r\\n", "\n");
			value = StringUtils.replace(value, "\\n", "\n");
        }
        
        return value;
    }
    
    /**
     * Package-private; a null record leaves value null, which then goes through fixNull like a
     * missing field.
     */
    String getFieldByName(DataObject info, String fieldName) {
		String value = null;
        if (info != null) {
            value = (String)info.getField(fieldName);
        }
		return StringUtils.fixNull(value);
    }

	/**
	 * For BankDirectoryPlus, if a BIC is 8 characters (BIC Code, Country Code, Locator Code) then append "XXX" to it.
	 * If a BIC is 12 characters then only the first eight and last three characters are needed.
	 */
	public static String normalizeBIC(String bic) {
		String normalizedBIC = bic;
    	if (bic.length() == 8) {
    		normalizedBIC = normalizedBIC + "XXX";
    	} else if (bic.length() == 12){
    		// The ninth character is dropped: "ABCDEFGHIJKL" becomes "ABCDEFGH" plus "JKL", giving
    		// "ABCDEFGHJKL".
    		normalizedBIC = bic.substring(0, 8) + bic.substring(9);
    	}
		return normalizedBIC;
	}
}
