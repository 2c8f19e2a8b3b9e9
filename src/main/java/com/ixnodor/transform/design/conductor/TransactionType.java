package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.EnumObject;

/**
 * Provides enumeration for transaction type.
 */
public class TransactionType extends EnumObject {

    /**
     * Only the (name, ordinal) constructor keeps this default. All three constants set the name
     * explicitly.
     */
    private String ejbTransactionName = "Required";
    
    private TransactionType(String name, int ordinal) {
        super(name, ordinal);
    }
    
    /**
     * Used by every constant. Note that NOT_REQUIRED maps to the EJB name "Supports".
     */
    private TransactionType(String name, String ejbTransactionName) {
        super(name);
        this.ejbTransactionName = ejbTransactionName;
    }

    /**
     * Returns the EJB transaction name.
     * @return the EJB transaction name.
     */
    public String getEJBTransactionName() {
        return this.ejbTransactionName;
    }
    
    // Must be initialized before the enumeration constants below.
    private static final EnumClassObjectInfo objInfo =
        new EnumClassObjectInfo(TransactionType.class);

    /**
     * Required transaction.
     */
    public static final TransactionType REQUIRED = new TransactionType("Required", "Required");
    
    /**
     * Requires new transaction.
     */
    public static final TransactionType REQUIRES_NEW = new TransactionType("RequiresNew", "RequiresNew");
    
    /**
     * Not required transaction. 
     */
    public static final TransactionType NOT_REQUIRED = new TransactionType("NotRequired", "Supports");

    /**
     * Returns all enumerations.
     */
    public static Object[] values() {
        return objInfo.values();
    }

    /**
     * Returns all enumeration names.
     */
    public static String[] names() {
        return objInfo.names();
    }

    /**
     * Returns the specified enumeration by the name.
     */
    public static TransactionType valueOf(String name) {
        return (TransactionType) objInfo.valueOf(name);
    }

    /**
     * Returns the specified enumeration by the ordinal.
     */
    public static TransactionType getValue(int ordinal) {
        return (TransactionType) objInfo.valueOf(ordinal);
    }
    
    /**
     * Returns the EnumClassObjectInfo that manages all enumerations.
     */
    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Fixed numbering: REQUIRED=1, REQUIRES_NEW=2, NOT_REQUIRED=0. Null or any other value also
     * gives 0, so it cannot be told apart from NOT_REQUIRED. Identity comparison works because the
     * private constructors allow no instances beyond the constants.
     */
    public static int getTransactionTypeOrdinal(TransactionType transactionType) {
    	int transactionTypeNumber = 0;
    	if(transactionType==TransactionType.REQUIRED) {
    		transactionTypeNumber = 1;
    	}else if(transactionType==TransactionType.REQUIRES_NEW) {
    		transactionTypeNumber = 2;
    	}else if(transactionType==TransactionType.NOT_REQUIRED) {
    		transactionTypeNumber = 0;
    	}
    	return transactionTypeNumber;
    }

}
