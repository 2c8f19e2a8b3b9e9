/*
 * Defines a closed set of named constants. Each constant is an anonymous subclass whose
 * createValidationPattern builds a fresh pattern of its own kind. The constants are registered
 * through objInfo, which backs values and valueOf. supportedValues lists every constant except
 * NATIVE, in a fixed order.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.util.EnumObject;

/**
 * The kinds of subfield validation. Each creates the validation pattern that holds its settings;
 * the validations panel offers the supported ones, and NATIVE is read only from dictionaries.
 */
public abstract class SubFieldValidationType extends EnumObject {

    /**
     * The private constructor means only the constants declared below can exist; each passes its
     * name to EnumObject.
     */
    private SubFieldValidationType(String name) {
        super(name);
    }

    /** A new pattern with the default settings of this kind. */
    public abstract ValidationPattern createValidationPattern();

    public static SubFieldValidationType[] values() {
        return (SubFieldValidationType[]) objInfo.values();
    }

    /** The kinds that can be chosen in the validations panel. */
    public static SubFieldValidationType[] supportedValues() {
        // A new array is built on every call, so callers may change it freely. The order here is
        // the order in which the kinds are offered, and NATIVE is left out.
        return new SubFieldValidationType[]{CODE, DATE, DECIMAL, T14, BIC, BIC_NO_BEI, T26, TIME_OFFSET, UTC_OFFSET,
                                            UTC_SIGN, CURRENCY_CODE, COUNTRY_CODE, PARTY_IDENTIFICATION};
    }

    /**
     * The names are the strings passed to the constructors below, for example "BIC_NO_BEI"; lookup
     * goes through objInfo.
     */
    public static SubFieldValidationType valueOf(String name) {
        return (SubFieldValidationType) objInfo.valueOf(name);
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared before the constants, so static initialization in text order sets this field before
     * any constant is built. Moving it below them would leave it null while they are constructed.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(SubFieldValidationType.class);

    /**
     * Each call returns a new pattern, so two subfields never share settings through the same
     * object.
     */
    public static final SubFieldValidationType CODE = new SubFieldValidationType("CODE") {
        public ValidationPattern createValidationPattern() {
            return new CodeValidationPattern();
        }
    };

    public static final SubFieldValidationType DATE = new SubFieldValidationType("DATE") {
        public ValidationPattern createValidationPattern() {
            return new DateValidationPattern();
        }
    };

    public static final SubFieldValidationType DECIMAL = new SubFieldValidationType("DECIMAL") {
        public ValidationPattern createValidationPattern() {
            return new DecimalValidationPattern();
        }
    };

    public static final SubFieldValidationType T14 = new SubFieldValidationType("T14") {
        public ValidationPattern createValidationPattern() {
            return new T14ValidationPattern();
        }
    };

    /**
     * BIC and BIC_NO_BEI build the same class and differ only in the error code handed to its
     * constructor.
     */
    public static final SubFieldValidationType BIC = new SubFieldValidationType("BIC") {
        public ValidationPattern createValidationPattern() {
            return new BICValidationPattern(BICValidationPattern.BIC_ERROR_CODE);
        }
    };

    public static final SubFieldValidationType BIC_NO_BEI = new SubFieldValidationType("BIC_NO_BEI") {
        public ValidationPattern createValidationPattern() {
            return new BICValidationPattern(BICValidationPattern.NO_BEI_ERROR_CODE);
        }
    };

    public static final SubFieldValidationType T26 = new SubFieldValidationType("T26") {
        public ValidationPattern createValidationPattern() {
            return new T26ValidationPattern();
        }
    };

    public static final SubFieldValidationType TIME_OFFSET = new SubFieldValidationType("TIME_OFFSET") {
        public ValidationPattern createValidationPattern() {
            return new TimeOffsetValidationPattern();
        }
    };

    public static final SubFieldValidationType UTC_OFFSET = new SubFieldValidationType("UTC_OFFSET") {
        public ValidationPattern createValidationPattern() {
            return new UTCIndicatorOffsetValidationPattern();
        }
    };

    public static final SubFieldValidationType UTC_SIGN = new SubFieldValidationType("UTC_SIGN") {
        public ValidationPattern createValidationPattern() {
            return new UTCIndicatorSignValidationPattern();
        }
    };

    public static final SubFieldValidationType CURRENCY_CODE = new SubFieldValidationType("CURRENCY_CODE") {
        public ValidationPattern createValidationPattern() {
            return new CurrecyCodeValidationPattern();
        }
    };

    public static final SubFieldValidationType COUNTRY_CODE = new SubFieldValidationType("COUNTRY_CODE") {
        public ValidationPattern createValidationPattern() {
            return new CountryCodeValidationPattern();
        }
    };

    public static final SubFieldValidationType PARTY_IDENTIFICATION = new SubFieldValidationType("PARTY_IDENTIFICATION") {
        public ValidationPattern createValidationPattern() {
            return new PartyIdentificationValidationPattern();
        }
    };

    /**
     * Built like the other constants, but it is the only one left out of supportedValues.
     */
    public static final SubFieldValidationType NATIVE = new SubFieldValidationType("NATIVE") {
        public ValidationPattern createValidationPattern() {
            return new NativeValidationPattern();
        }
    };

    private static final long serialVersionUID = 1L;
}
