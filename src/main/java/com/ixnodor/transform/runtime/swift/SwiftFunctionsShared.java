package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.FormatFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.swift.resource.BICIBANDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.BankDirectoryPlusDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.CountryCodeDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.CurrencyCodeDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.GPILoader;
import com.ixnodor.transform.runtime.swift.resource.HolidayDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.HolidayServiceDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.IBANCountryDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.IBANStructureLoader;
import com.ixnodor.transform.runtime.swift.resource.REACHPLUSDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.ResourceBICPlusIBANProvider;
import com.ixnodor.transform.runtime.swift.resource.ResourceBankDirectoryPlusProvider;
import com.ixnodor.transform.runtime.swift.resource.ResourceREACHPLUSProvider;
import com.ixnodor.transform.runtime.swift.resource.ResourceServiceDirectoryProvider;
import com.ixnodor.transform.runtime.swift.resource.ServiceDirectoryLoader;
import com.ixnodor.transform.runtime.swift.resource.TimeZoneDirectoryLoader;
import com.ixnodor.transform.util.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runtime Functions shared across all SWIFT-related standards.
 */
public class SwiftFunctionsShared {

	/**
	 * Character denoting the slash
	 */
	final static char SLASH = '/';

	/**
	 * The line separator as used in SWIFT data (Carriage return + Line Feed)
	 * instead of use Constants.LINE_SEPARATOR.
	 * (CR + LF) has a length 2 chars.
	 */
	private static final String SWIFT_LINE_SEPARATOR = "\r\n";

    public static final String DEFAULT_BRANCH_CODE = "XXX";	
	
//  SWIFT DATE FORMATS
	/**
	 * Date format indicator for mask yyMMdd
	 */
	public final static String YYMMDD = "yyMMdd";
	/**
	 * Date format indicator for mask yyyyMMdd
	 */
	public final static String YYYYMMDD = "yyyyMMdd";
	/**
	 * Sign format indicator for mask N
	 */
	public final static String SIGN_N = "N";    	
	
    /**
     * Date format indicator for mask MMdd
     */
    public final static String MMDD = "MMdd";
    /**
     * Date format indicator for mask ddMM
     */
    public final static String DDMM = "ddMM";
    
    /**
     * Checks whether two double numbers are equal within a tolerance of 0.0001
     * (absolute or relative).
     * 
     * @param d1 the first double number
     * @param d2 the second double number
     * @return True or False
     * 
     */
    public static boolean valueEquals(double d1, double d2) {
    	// Uses 0.0001 for both the absolute and the relative tolerance.
    	return almostEqualRelativeOrAbsolute(d1, d2, 1.0E-4, 1.0E-4);
        
    }
    
    /**
     * Checks if two double-valued numbers are identical
     * up to given relative or absolute precision.
     *
     * @param val1 the first double number
     * @param val2 the second double number
     * @param maxRelativeError - maximum relative error allowed, should be 0 < maxRelativeError < 1
     * @param maxAbsoluteError - maximum absolute error allowed, should be 0 < maxAbsoluteError < 1
     * @return True or False
     */
    public static boolean almostEqualRelativeOrAbsolute(double val1, double val2, double maxRelativeError, double maxAbsoluteError) {
        // The absolute test runs first. It also covers the case where both values are zero, where
        // the relative division below would give NaN.
        if (Math.abs(val1-val2) < maxAbsoluteError)
            return true;  // Big help with small numbers near zero where numerical precision is at its worst.

        double relativeError;
        // Dividing by the larger magnitude makes the result the same whichever order the arguments
        // come in. Example with both tolerances at 0.0001: 1000.0 and 1000.05 differ by 0.05,
        // which fails the absolute test. But 0.05 / 1000.05 is about 0.00005, so they count as
        // equal.
        if ( Math.abs(val2) > Math.abs(val1)) {     //  Always select the larger denominator
            relativeError = Math.abs((val1-val2) / val2);
        } else {
            relativeError = Math.abs((val1-val2) / val1);
        }

        if (relativeError <= maxRelativeError) 
        	return true;  
        
        return false;
    }    
    	
	/**
	 * Checks if the given currency code (alphabetic) is an ISO standard code.
	 * 
	 * @param code  A currency code (alphabetic)
	 * @return True if valid, otherwise False
	 */
    public static boolean isISOCurrencyCode(String code) {
        return CURRENECY_CODE_PROVIDER.isISOCurrencyCode(code);
    }

	/**
	 * Returns the ISO currency code (alphabetic) for the given currency name.
	 * 
	 * @param currencyName  A currency name
	 * @return The currency code (alphabetic)
	 */
	public static String getCurrencyCode(String currencyName) {
		return CURRENECY_CODE_PROVIDER.getCurrencyCode(currencyName);
	}

	public static List getCurrencyCodes() {
		return CURRENECY_CODE_PROVIDER.getCurrencyCodes();
	}

	public static String getCurrencyName(String code) {
		return CURRENECY_CODE_PROVIDER.getCurrencyName(code);
	}
	
	public static int getCurrencyDecimals(String code) {
		return CURRENECY_CODE_PROVIDER.getCurrencyDecimals(code);
	}

	/**
     * Checks if field value satisfies SWIFT character set "N".
     * Allowed Characters: 0 1 2 3 4 5 6 7 8 9
     * 
     * @param str A string to check on SWIFT CharSet Type "N"
     * @return True or False
     */
    public static boolean isSwiftCharSetN(String str) {
        return CharSet.charSetN.isValid(str);
    }
    
	/**
	 * Checks if field content satisfies SWIFT character set "A".
	 * <p>
	 * Allowed Characters: A B C D E F G H I J K L M N O P Q R S T U V W X Y Z
	 * 
	 * @param str
	 *            A string to check on SWIFT CharSet Type "A"
	 * @return True or False
	 */
	public static boolean isSwiftCharSetA(String str) {
		return CharSet.charSetA.isValid(str);
	}

	/**
	 * checks if field content satisfies SWIFT character set "C".
	 * <p>
	 * Allowed Characters: 0 1 2 3 4 5 6 7 8 9 A B C D E F G H I J K L M N O P Q
	 * R S T U V W X Y Z
	 * 
	 * @param str
	 *            A string to check on SWIFT CharSet Type "C"
	 * @return True or False
	 */
	public static boolean isSwiftCharSetC(String str) {
		return CharSet.charSetC.isValid(str);
	}

	/**
     * Checks if field content satisfies SWIFT character set "H".
     * <p>
     * Allowed Characters: 0 1 2 3 4 5 6 7 8 9 A B C D E F a b c d e f
     * 
     * @param str
     *            A string to check on SWIFT CharSet Type "H"
     * @return True or False
     */
	public static boolean isSwiftCharSetH(String str) {
		return CharSet.charSetH.isValid(str);
	}

	/**
	 * Checks if field content satisfies SWIFT character set "X".
	 * <p>
	 * Allowed Characters: 0 1 2 3 4 5 6 7 8 9 A B C D E F G H I J K L M N O P Q
	 * R S T U V W X Y Z a b c d e f g h i j k l m n o p q r s t u v w x y z /
	 * ?:(),-+ and: Carriage Return, Line Feed (CR + LF)
	 * <p>
	 * This implementation is simplified in comparison to checking format X
	 * according to SWIFT standard;<br>
	 * specialized verification methods should be invoked for such purposes,
	 * e.g.:<br>
	 * {@linkplain #verifyField72NarrativeText(String)},<br>
	 * {@linkplain #isValidPartyIdentification(String, String)}
	 */
	public static boolean isSwiftCharSetX(String str) {
		return CharSet.charSetXWithCRLF.isValid(str);
	}

    /**
     * Checks if field content satisfies SWIFT character set "Y".
     * <p>
     * Allowed Characters: A B C D E F G H I J K L M N O P Q R S T U V W X Y Z a b c d e f g h i j k l m n o p q r s t u v w x y z / ?:(),-+
     * 
     * @param str A string to check on SWIFT CharSet Type "Y"
     * @return True or False
     */
	public static boolean isSwiftCharSetY(String str) {
		return CharSet.charSetY.isValid(str);
	}

	/**
     * Checks if field content satisfies SWIFT character set "Z".
     * <p>
     * Allowed Characters: 0 1 2 3 4 5 6 7 8 9 A B C D E F G H I J K L M N O P Q R S T U V W X Y Z a b c d e f g h i j k l m n o p q r s t u v w x y z / ?:(),-+ and: CR LF
     * <p>
     * This implementation is simplified in comparison to checking format Z according to the
     * SWIFT standard. Specialised verification methods should be invoked for such purposes, for
     * example {@linkplain #verifyField72NarrativeText(String)}
     * or {@linkplain #isValidPartyIdentification(String, String)}
     * 
     * @param str A string to check on SWIFT CharSet Type "Z"
     * @return True or False
     */
	public static boolean isSwiftCharSetZ(String str) {
		return CharSet.charSetZWithCRLF.isValid(str);
	}

    /**
     * Checks if field content satisfies SWIFT character set "D".
     * 
     * @param str A string to check on SWIFT CharSet Type "D"
     * @return True or False
     */
	public static boolean isSwiftCharSet15D(String str) {
		return CharSet.charSetD.isValid(str);
	}
    
	/**
	 * Checks if field content satisfies SWIFT character with double type.
	 * <p>
	 * Allowed Characters: number up to 15 length
	 * 
	 * @param value Number to check
	 * @return True or False
	 */
	public static boolean isSwiftCharSet15D(double value) {
		String str = toSwiftText(value);
		// The length limit counts the separator, which is always present. So 15 characters allow
		// at most 14 digits; for example 123 becomes "123.", of length 4.
		return CharSet.charSetD.isValid(str) && str.length() <= 15;
	}

	/**
	 * Checks if field content satisfies SWIFT character with {@link BigDecimal} type.
	 * <p>
	 * Allowed Characters: number up to 15 length
	 * 
	 * @param value Number to check
	 * @return True or False
	 */
	public static boolean isSwiftCharSet15D(BigDecimal value) {
		String str = toSwiftText(value);
		return CharSet.charSetD.isValid(str) && str.length() <= 15;
	}

    /**
     * Checks the amount value for given currency whether it has the right number of decimals.<br>
     * The amount value must use ','(comma) as decimal separator.<br>
     * The decimals of the amount value start after the first comma.<br>
     * If the currency code is unknown, then this function returns true. So it does not
     * do the currency code validation at the same time.<br>
     * Example:<br>
     * If the amount value is "123,45" and the currency is 'USD', then the method will return
     * true because 2 decimals are allowed for 'USD'.<br>
     * If the amount value is "123,456" and the currency is 'USD', then the method will return
     * false because currency 'USD' allows max. 2 decimals.
     * 
     * @param currencyCode The three-letter ISO 4217 currency code
     * @param amountValue Amount value to validate
     * @return True or False
     */
    public static boolean isValidAmountDecimals(String currencyCode, String amountValue) {
    	return isValidDecimals(currencyCode, amountValue, ',');	
    }

	/**
	 * Checks the amount value for given currency whether it has the right number
	 * of decimals. <br>
	 * The amount value must use the given decimal separator.<br>
	 * The decimals of the amount value start after the first given separator.<br>
	 * If the currency code is unknown, then this function returns true. So it
	 * does not do the currency code validation at the same time.<br>
	 * Example:<br>
	 * If the amount value is "123.45" and the currency is 'USD', then the method
	 * will return true because 2 decimals are allowed for 'USD' and the given
	 * decimal separator is a dot/period.<br>
	 * If the amount value is "123.456" and the currency is 'USD', then the
	 * method will return false because currency 'USD' allows max. 2 decimals.
	 * 
	 * @param currencyCode
	 *            The three-letter ISO 4217 currency code
	 * @param amountValue
	 *            Amount value to validate
	 * @param decimalSeparator
	 *            A character to represent the decimal mark.
	 * @return True or False
	 */
	public static boolean isValidDecimals(String currencyCode,
			String amountValue, char decimalSeparator) {

		// A result of -1 from the provider means the currency is unknown. In that case any amount,
		// even null, passes. A null amount fails only for a known currency.
		int decimals = CURRENECY_CODE_PROVIDER.getCurrencyDecimals(currencyCode);
		int allowedDigits = -1; // allow unlimited number of decimal digits
		if (decimals != -1) {
			if (amountValue == null) {
				return false;
			}
			allowedDigits = decimals; // allow only needed number of decimal digits
			int commaIndex = amountValue.indexOf(decimalSeparator);
			if (commaIndex != -1 && allowedDigits != -1) {
				// Only the digits after the first separator are counted. "123,456" has its comma
				// at index 3, so 7 - 4 = 3 decimals, more than a two-decimal currency allows. A
				// trailing separator, as in "123.", counts as 0 decimals. A value with no
				// separator always passes.
				int decimalLength = amountValue.length() - (commaIndex + 1);
				if (decimalLength > allowedDigits) {
					return false;
				}
			}
		}
		return true;
	}
    
    
    /**
	 * Checks the amount value for given currency whether it has the right number
	 * of decimals. <br>
	 * The amount value must use the dot/period as decimal separator.<br>
	 * The decimals of the amount value start after the first separator.<br>
	 * If the currency code is unknown, then this function returns true. So it
	 * does not do the currency code validation at the same time.<br>
	 * Example:<br>
	 * If the amount value is "123.45" and the currency is 'USD', then the method
	 * will return true because 2 decimals are allowed for 'USD' and the given
	 * decimal separator is a dot/period.<br>
	 * If the amount value is "123.456" and the currency is 'USD', then the
	 * method will return false because currency 'USD' allows max. 2 decimals.
	 * 
	 * @param currencyCode
	 *            The three-letter ISO 4217 currency code
	 * @param amountValue
	 *            Amount value to validate
	 * @return True or False
	 */
    public static boolean isValidDecimals(String currencyCode, String amountValue) {
    	return isValidDecimals(currencyCode, amountValue, '.');    	
    }    
    
    /**
     * Checks the amount value for given currency whether it has the right number of decimals.<br>
     * If the currency code is unknown, then this function returns true. So it does not
     * do the currency code validation at the same time.<br>
     *
     * @param code A currency code according to ISO 4217
     * @param amount 	The amount to check with eventual decimal part
     * @return True if valid, otherwise False
     */
    public static boolean isValidDecimals(String code, double amount) {
    	String value = toSwiftText(amount);  // use double.toString() won't format the value right.
        return isValidDecimals(code, value, DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }
    
    /**
     * Converts a double value into plain decimal text without grouping.
     * @param amount
     * @return
     */
    private static String toSwiftText(double amount) {
        // DecimalFormat is used instead of Double.toString so that very small or very large values
        // never appear in exponent form such as "1.0E-5". The separator is always shown, so 5.0
        // becomes "5." with zero decimals.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        // Grouping is off, so 1234567 is written as "1234567.". A group separator would otherwise
        // count toward the length or could be mistaken for the decimal separator.
        decimalFormat.setGroupingUsed(false);
    	// Up to 25 fraction digits are kept instead of the default 3. Without this, 0.0001 would
    	// be formatted as "0." and its decimals would be lost before they are counted.
    	decimalFormat.setMaximumFractionDigits(25);
        String value = decimalFormat.format(amount);
		return value;
	}
    
    private static String toSwiftText(BigDecimal amount) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        decimalFormat.setGroupingUsed(false);
    	decimalFormat.setMaximumFractionDigits(25);
        String value = decimalFormat.format(amount);
		return value;
	}
    

    /**
     * Checks the amount value for given currency whether it has the right number of decimals.
     */
    public static boolean isValidDecimals(String code, BigDecimal amount) {
    	String value = toSwiftText(amount);  // use double.toString() won't format the value right.
        return isValidDecimals(code, value, DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }
    
	/**
	 * Checks if the given 2-letter country code is an ISO standard code.
	 * 
	 * @param code
	 *            A (2-letter) country code
	 * @return True or False
	 */
	public static boolean isISOCountryCode(String code) {
		return COUNTRY_CODE_PROVIDER.isISOCountryCode(code);
	}

	/**
	 * Returns the ISO country code (2-letter) for the given country name.
	 * 
	 * @param countryName
	 *            Country name
	 * @return Country code (2-letter)
	 */
	public static String getCountryCode(String countryName) {
		return COUNTRY_CODE_PROVIDER.getCountryCode(countryName);
	}

	/**
	 * Returns the ISO country name for the given country code.
	 * 
	 * @param code
	 *            Country code (2-letter)
	 * @return Country name
	 */
	public static String getCountryName(String code) {
		return COUNTRY_CODE_PROVIDER.getCountryName(code);
	}

	/**
	 * Returns a {@link List} with all ISO country codes.
	 * 
	 * @return List with all country codes
	 */
	public static List getCountryCodes() {
		return COUNTRY_CODE_PROVIDER.getCountryCodes();
	}

	/**
	 * Returns true if the given string has a valid SWIFT BIC format.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code to check the format
	 * @return True or False
	 */
	public static boolean isValidBICFormat(String bic) {
		boolean formatValid = false;
		// Any length other than 8 or 11 is checked against the 12-character pattern, which has one
		// extra character before the branch code. Lengths such as 9 or 10 therefore fail. A null
		// argument throws.
		if (bic.length() == 8) {
			formatValid = SwiftFormatVerifier.verifyFormat(bic, "4!a2!a2!c");
		} else if (bic.length() == 11) {
			formatValid = SwiftFormatVerifier.verifyFormat(bic, "4!a2!a2!c3!c");
		} else {
			// Try the form with one extra character before the branch code
			formatValid = SwiftFormatVerifier
					.verifyFormat(bic, "4!a2!a2!c1!c3!c");
		}
		return formatValid;
	}

	/**
	 * Returns true if the given string is a valid BIC code.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code to check
	 * @return True or False
	 */
	public static boolean isValidBICCode(String bic) {
		return BIC_PROVIDER.isValid(bic);
	}

	/**
	 * Returns the name for the given BIC/SWIFT code.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code to check
	 * @return A name for the given bic
	 */
	public static String getBICName(String bic) {
		return BIC_PROVIDER.getName(bic);
	}

	/**
	 * Returns the address for the given BIC/SWIFT code.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code to check
	 * @return Address of the bank
	 */
	public static String getBICAddress(String bic) {
		return BIC_PROVIDER.getAddress(bic);
	}

	/**
	 * This function returns the subtype of the identifier for the given
	 * BIC/SWIFT code.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code to check
	 * @return BIC Sub-type
	 */
	public static String getBICSubType(String bic) {
		return BIC_PROVIDER.getBICSubType(bic);
	}

	/**
	 * Returns the information held by the BIC provider about a given BIC.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code
	 * @return DataObject with all relevant information
	 */
	public static DataObject getBICInfo(String bic) {
		return BIC_PROVIDER.getBICInfo(bic);
	}

	/**
	 * This function returns all BICs information according to given category.
	 * 
	 * @param category
	 * @return DataObjectSection with all BICs and corresponding information
	 */
	public static DataObjectSection getBICInfos(String category) {
		return BIC_PROVIDER.getBICInfos(category);
	}

	/**
	 * Returns true if the given string is a valid BIC, that means complies with
	 * SWIFT format and is a valid BIC code.
	 * 
	 * @param bic
	 *            A BIC/SWIFT code to check the format
	 * @return True if given formatted bic is valid, otherwise False
	 */
	public static boolean isValidBIC(String bic) {
		return isValidBICFormat(bic) && isValidBICCode(bic);
	}

	/**
	 * Returns true if the given string is a valid BEI code.
	 * 
	 * @param bic
	 *            A string to check
	 * @return True if the given BEI is valid; otherwise false.
	 */
	public static boolean isValidBEI(String bic) {
		// A BIC the provider knows but that has no sub-type counts as a BEI. One that has a
		// sub-type must have a BEI sub-type.
		if (BIC_PROVIDER.isValid(bic)) {
			String bicSubType = BIC_PROVIDER.getBICSubType(bic);
			if (!StringUtils.isEmpty(bicSubType)) {
				return BEISubtypes.isBEISubType(bicSubType);
			}
			return true;
		}

		return false;
	}

	/**
	 * The function returns false only if the given string has a valid BIC
	 * format and its sub-type is a BEI sub-type.
	 * 
	 * @param bic
	 *            A string to check
	 * @return False if the given BIC is a BEI code; otherwise true.
	 */
	public static boolean isBICNotBEI(String bic) {
		// Only the format is checked here, not whether the directory knows the BIC. An invalid
		// format or an empty sub-type returns true.
		if (isValidBICFormat(bic)) {
			String bicSubType = BIC_PROVIDER.getBICSubType(bic);
			if (!StringUtils.isEmpty(bicSubType)
					&& BEISubtypes.isBEISubType(bicSubType)) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Returns a date string according to specified format.<br>
	 * This method delegates to {@link FormatFunctions#formatDate(Date, String)}.
	 * 
	 * @param date
	 * @param format
	 *            A format of the wanted output String
	 */
	public static String formatSwiftDate(java.util.Date date, String format) {
		return FormatFunctions.formatDate(date, format);
	}

	/**
	 * Parse method to return a {@link java.util.Date}-date from a string,
	 * which was parsed according to the specified format.<br>
	 * This method uses the {@link FormatFunctions#parseDate(String, String)};
	 * for the format yyMMdd the year is prefixed with "20" and the date is
	 * parsed as yyyyMMdd.
	 * 
	 * @param dateStr
	 *            A source date string.
	 * @param format
	 *            Specifies the format of the date string.
	 */
	public static Date parseSwiftDate(String dateStr, String format) {
		// kind of conversion, maybe needed for SWIFT date formats
		format = StringUtils.fixNull(format);
		// Only the yyMMdd mask is rewritten. "991231" is parsed as "20991231" with yyyyMMdd, so
		// every 2-digit year falls in 2000 to 2099. A null date returns null only on this branch;
		// other masks hand null on to FormatFunctions.parseDate.
		if (format.equals("yyMMdd")) {
			try {
				if (dateStr == null) {
					return null;
				}
				dateStr = fixYYDateStr(dateStr, false);
				format = "yyyyMMdd";
			} catch (Exception ex) {
				// A year that is not numeric raises the NumberFormatException caught here. The
				// message still shows the mask "yyMMdd", because the mask is reassigned only after
				// fixYYDateStr succeeds.
				throw TransformRuntimeException.createFormatted("SRT563",
						new Object[] { dateStr, format });
			}
		}
		return FormatFunctions.parseDate(dateStr, format);
	}

	/**
	 * Alternative to {@link #parseSwiftDate(String, String)} that maps
	 * 2-digit years above 79 to 19xx and the rest to 20xx.
	 * 
	 * @param dateStr
	 * @param format
	 * @return
	 */
	@Deprecated
	public static Date parseSwiftDate2(String dateStr, String format) {
		// kind of conversion, maybe needed for SWIFT date formats
		format = StringUtils.fixNull(format);
		if (format.equals("yyMMdd")) {
			try {
				if (dateStr == null) {
					return null;
				}
				dateStr = fixYYDateStr2(dateStr, false);
				format = "yyyyMMdd";
			} catch (Exception ex) {
				throw TransformRuntimeException.createFormatted("SRT563",
						new Object[] { dateStr, format });
			}
		}
		return FormatFunctions.parseDate(dateStr, format);
	}

	/**
	 * Adds a century to a 2-digit year: 19 for years above 79, otherwise 20.
	 * 
	 * @param dateStr
	 * @param valueDate
	 * @return
	 * @throws TransformException
	 */
	@Deprecated
	private static String fixYYDateStr2(String dateStr, boolean valueDate)
			throws TransformException {
		if (dateStr.length() > 2) {
			int year = Integer.parseInt(dateStr.substring(0, 2));
			// "800101" becomes "19800101" and "790101" becomes "20790101". For value dates, years
			// 61 to 79 throw, so value dates fall in 1980 to 1999 or 2000 to 2060.
			if (year > 79) {
				dateStr = "19" + dateStr;
			} else {
				// valueDate only: check if date is between 61 and 79
				if (valueDate && (year >= 61 && year < 80)) {
					throw new TransformException("Invalid year for value date");
				}
				dateStr = "20" + dateStr;
			}
		}
		return dateStr;
	}

	/**
	 * Adds a century to a 2-digit year to make it 4 digit.
	 * 
	 * @param dateStr
	 *            A date string with a 2 digit year.
	 * @param valueDate
	 *            Set to true to perform special check regarding the fact that a
	 *            valuedate is meant.
	 * @return 4 digit year date string
	 */
	private static String fixYYDateStr(String dateStr, boolean valueDate)
			throws TransformException {
		// Strings of two characters or fewer are returned without a century prefix.
		if (dateStr.length() > 2) {
			int year = Integer.parseInt(dateStr.substring(0, 2));
			// For value dates only the years 01 to 60 pass, that is 2001 to 2060. So "000101" and
			// "610101" are both rejected.
			if (valueDate && (year < 1 || year > 60)) {
				throw new TransformException("Invalid year for value date");
			}
			dateStr = "20" + dateStr;
		} 
		return dateStr;
	}

	/**
	 * Checks if a String represents a date according to the specified format.<br>
	 * This method uses the {@link FormatFunctions#isDate(String, String)} with
	 * some adaption for SWIFT date formats:
	 * <li>If method runs without exception and all checks (dateStr != null, no
	 * parse exceptions, exists in calendar) are successful, the method returns
	 * true (otherwise false).
	 * <li>SWIFT date formats are more limited, means some specific formats are
	 * not supported.
	 * 
	 * @param dateStr
	 *            A String to check
	 * @param format
	 *            A format-mask for a Date
	 * @return True if valid, otherwise False
	 */
	public static boolean isSwiftDate(String dateStr, String format) {
		return isSwiftDate(dateStr, format, false);
	}

	/**
	 * This method is similar to {@link #isSwiftDate(String, String)} but
	 * follows the year logic of {@link #parseSwiftDate2(String, String)}:
	 * 2-digit years above 79 are treated as 19xx, the rest as 20xx.
	 * 
	 * @param dateStr
	 *            A String to check
	 * @param format
	 *            A format-mask for a Date
	 * @return True if valid, otherwise False
	 */
	@Deprecated
	public static boolean isSwiftDate2(String dateStr, String format) {
		return isSwiftDate2(dateStr, format, false);
	}

	/**
	 * This method is similar to
	 * {@link #isSwiftDate(String, String, boolean)} but 2-digit years above 79
	 * are treated as 19xx, the rest as 20xx. For value dates, years from 61 to
	 * 79 are rejected.
	 * 
	 * @param dateStr
	 *            A String to check
	 * @param format
	 *            A format-mask for a Date ,In case of mask 'yyMMdd', the year
	 *            will be extended by a century prefix.
	 * @param valueDate
	 *            Set to true when date should be a value date and so has to
	 *            follow additional rules of a value date.
	 * @return True if valid, otherwise False
	 */
	@Deprecated
	public static boolean isSwiftDate2(String dateStr, String format,
			boolean valueDate) {
		if (format.equals("yyMMdd")) {
			try {
				if (dateStr == null) {
					return false;
				}
				// The valueDate flag here applies the 61 to 79 rejection of fixYYDateStr2.
				dateStr = fixYYDateStr2(dateStr, valueDate);
				format = "yyyyMMdd";
			} catch (Exception ex) {
				return false;
			}
		} else if (format.equals("MMdd") || format.equals("ddMM")) {
			// As in isSwiftDate, the current year is appended, so 29 February passes only in a
			// leap year.
			format += "yyyy";
			dateStr += Calendar.getInstance().get(Calendar.YEAR);
		}
		return FormatFunctions.isDate(dateStr, format);
	}

	/**
	 * Checks if a String represents a date according to the specified format.<br>
	 * This method uses the {@link FormatFunctions#isDate(String, String)} with
	 * some adaption for SWIFT date formats:
	 * <li>If method runs without exception and all checks (dateStr != null, no
	 * parse exceptions, exists in calendar) are successful, the method returns
	 * true (otherwise false).
	 * <li>SWIFT date formats are more limited, means some specific formats are
	 * not supported.
	 * 
	 * @param dateStr
	 *            A String to check
	 * @param format
	 *            A format-mask for a Date ,In case of mask 'yyMMdd', the year
	 *            will be extended by adding prefix '20'.
	 * @param valueDate
	 *            Set to true when date should be a value date and so has to
	 *            follow additional rules of a value date.
	 * @return True if valid, otherwise False
	 */
	public static boolean isSwiftDate(String dateStr, String format,
			boolean valueDate) {
		if (format.equals("yyMMdd")) {
			try {
				if (dateStr == null) {
					return false;
				}
				dateStr = fixYYDateStr(dateStr, valueDate);
				format = "yyyyMMdd";
			} catch (Exception ex) {
				// Any failure while fixing the year, including the value-date range check, gives
				// false instead of an exception.
				return false;
			}
		} else if (format.equals("MMdd") || format.equals("ddMM")) {
			format += "yyyy";
			dateStr += Calendar.getInstance().get(Calendar.YEAR);
		}
		return FormatFunctions.isDate(dateStr, format);
	}

	/**
	 * Returns true if the String is a valid time offset in format <i>HHMM</i>,
	 * where <i>HH</i> (00-13) specifies the hour and <i>MM</i> (00-59)
	 * specifies the minute offset.
	 * 
	 * @param timeOffset
	 *            A String to check
	 */
	public static boolean isTimeOffset(String timeOffset) {
		if (timeOffset.length() != 4)
			return false;

		try {
			// Integer.parseInt accepts a leading '-', so such a value parses as a negative number
			// and is rejected by the range checks below. Other non-digits end in
			// NumberFormatException and false.
			int hours = Integer.parseInt(timeOffset.substring(0, 2));
			int min = Integer.parseInt(timeOffset.substring(2));
			if (hours < 0 || hours > 13)
				return false;
			if (min < 0 || min > 59)
				return false;
		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}    

	/**
	 * Validates that if the sign {@link #SIGN_N} is present then the value
	 * following it is not zero.
	 * 
     * @param utcIndicator  A string with "N" as prefix (like: NHHMM)
	 * @return utcIndicator is not prefixed by "N" or N value is not 0
	 * 
	 */
	public static boolean isValidUTCIndicatorSign(String utcIndicator) {
		if (utcIndicator.startsWith(SwiftFunctionsShared.SIGN_N)) {
	        String str = StringUtils.rightStr(utcIndicator, SwiftFunctionsShared.SIGN_N);
	        // With the N prefix, the rest must be a non-zero integer, so "N0000" is rejected. A
	        // value without the prefix always passes this check.
	        return FormatFunctions.isInt(str) && FormatFunctions.toInt(str) != 0;
		}
		return true;
	}    

	/**
	 * Validates the time part of a UTC Timeindicator is valid.<br>
	 * If the indicator is prefixed with {@link #SIGN_N} then that is ignored for the validation.
	 * 
     * @param utcIndicator  A string with "N" as prefix (like: NHHMM)
	 * @return True if the time part is valid, otherwise False
	 * 
	 */
	public static boolean isValidUTCIndicatorTime(String utcIndicator) {
        String str = StringUtils.rightStr(utcIndicator, SwiftFunctionsShared.SIGN_N);
        int length = str.length();
        // Only HH or HHMM is accepted. Hours may go up to 23 here, unlike the limit of 13 in
        // isTimeOffset. Any conversion failure falls through to false.
        if (length == 2 || length == 4) {
            try {
                return 
                     FormatFunctions.toInt(TextFunctions.left(str, 2)) <= 23 &&
                     (length != 4 || FormatFunctions.toInt(TextFunctions.right(str, 2)) <= 59);
            } catch (Exception e) {}
        }
	    return false;
    }
	
    /**
     * Checks if a string is a valid X-string.<br>
     * Note: X-string means every SWIFT character is allowed except '/' that
     * cannot be first or last character of the string or the
     * double-occurrence "//".<br> 
     * This function may be called on multiline strings also; invalid CRLF
     * patterns are fixed by calling
     * {@linkplain SwiftHelperFunctions#fixMultiLineCRLFIssues(String) } first,
     * and each line is checked.<br> 
     * This function cannot be applied to check special fields,
     * e.g. field 72 of category 1 to 9.<br> 
     * Never use {@linkplain #isSwiftCharSetX(String)} together with this function to
     * check the same field
     * - either check the SWIFT character set or transform it as part of a String. 
     * 
     * @param str A string to check
     * @return True or False
     * @see SwiftHelperFunctions#fixMultiLineCRLFIssues(String) 
     * @see #isSwiftCharSetX(String) 
     */
	public static boolean isSwiftXString(String str) {
		// A null value is accepted.
		if (str == null)
			return true;

        // A value without CRLF is checked as one line. Otherwise each line must on its own avoid a
        // leading '/', a trailing '/' and "//". "AB/CD" passes; "/AB" and "AB//CD" fail.
        if (str.indexOf(SWIFT_LINE_SEPARATOR) == -1) {
            return !(str.startsWith("/") || str.endsWith("/") || str.indexOf("//") != -1);
	    } else {
	        str = SwiftHelperFunctions.fixMultiLineCRLFIssues(str); 
	        StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, str);
	        for (int i = 0; i < lines.size(); i++) {
	            String line = lines.getValue(i);
	            if (line.startsWith("/") || (line.endsWith("/")) || (line.indexOf("//") != -1)) {
	                return false;
	            }
	        }
	        return true;
	    }
	}     
    
	/**
	 * Returns the BBAN portion of an IBAN.<br>
	 * No validation is applied.
	 * Example:
	 * <ul>
	 * <li>iban = INFIFI1010101010101010010</li>
	 * <li>BBANPart = FIFI1010101010101010010</li>
	 * </ul>
	 * 
	 * @param iban The IBAN
	 * @return The BBAN portion without spaces
	 */
	public static String getBBANPart(String iban) {
	    String electronicIBAN = getElectronicIBAN(iban);
		// Spaces are removed first, so paper and electronic forms give the same BBAN. Fewer than 4
		// remaining characters give "".
		if (electronicIBAN.length()<4) return "";
		return electronicIBAN.substring(4);
	}	
	
	/**
	 * Returns the two chars country code portion of an IBAN (no validation).
	 * 
	 * @param iban The IBAN
	 * @return The two character country code portion - or "" if length of <em>iban</em> is less the 2 chars
	 */
	public static String getIBANCountryCode(String iban) {
		// Spaces are not removed here, unlike in getBBANPart.
		if (iban.length()<2) return "";
		return iban.substring(0, 2);
	}		
	
	/**
	 * Checks whether the given string is a valid IBAN.<br>
	 * This function checks:
	 * <li> that the provided IBAN is a valid country.
	 * <li> the check digit. (mod 97)
	 * <li> the BBAN length.
	 * 
	 * @param iban The IBAN
	 * @return True or False
	 */
	public static boolean isISOIBAN(String iban) {
		if (iban.length()<4) return false;
	    String electronicIBAN = getElectronicIBAN(iban);
		String countryCode = electronicIBAN.substring(0, 2);
		// The BBAN length is everything after the 2-letter country code and the 2 check digits.
		int BBANLength = electronicIBAN.length()-4;
		boolean validCountry = isValidIBANCountry(countryCode);		
		boolean validCheckDigit = isValidCheckDigit( electronicIBAN );
		boolean validBBANLength = isValidBBANLength(countryCode, BBANLength);
		return (validCountry && validCheckDigit && validBBANLength);
	}
	
	/**
	 * Verfifies the provided IBAN check digit.
	 * 
	 * @param electronicIBAN the electronic (machine interpretable) IBAN 
	 * @return true if it verifies, false otherwise
	 */
	private static boolean isValidCheckDigit(String electronicIBAN) {
		if (electronicIBAN.length() < 4 ) return false;
		// The first four characters (country code and check digits) are moved to the end before
		// conversion. A correct IBAN then leaves remainder 1 exactly.
		String result = electronicIBAN.substring(4); 
		result += electronicIBAN.substring(0, 4);
		result = lettersToNumerics(result);					
		int remainder;
		try {
			remainder = getModulus97Remainder( result );
			return (remainder == 1);
		} catch ( com.ixnodor.transform.runtime.TransformException e ) {
			return false;
		}
	}	
    
	/**
	 * This function checks whether the given IBAN value has valid IBAN country code.
	 * It does not check for the IBAN value validity otherwise.<br>
	 * If the IBAN value is null, lesser than 2 characters length, or the country code is invalid, it will return false.
	 * 
	 * @param iban The IBAN
	 * @return True or False
	 */
	public static boolean isIBANCountry(String iban) {
		if (iban != null && iban.length() >= 2) {
			String countryCode = iban.substring(0, 2);
			return isValidIBANCountry(countryCode);	    
		} else {
			return false;
		}
	}    

    
	/**
	 * Constructs an electronic IBAN from the given country code,
	 * national ID(bank code) and account number.<br>
	 * Example:
	 * <ul>
	 * <li>countryCode = "FI"</li>
	 * <li>nationalId = "1010"</li>
	 * <li>accountNumber = "101010101010010"</li>
	 * </ul>
	 * 
	 * @param countryCode Two letter country code in uppercase
	 * @param nationalId National ID including possible branch code
	 * @param accountNumber Country specific account number
	 * @return IBAN as electronic representation, "" if some parameter is not valid
	 */
	public static String constructIBAN(String countryCode, String nationalId, String accountNumber) {
		String bban = nationalId + accountNumber;
		return getIBAN(countryCode, bban);
	}	
	
	/**
	 * Converts the BBAN to an electronic IBAN with the specified country code.<br>
	 * This function does not accept empty or invalid IBANCountry or BBAN.
	 * 
	 * @param countryCode country code
	 * @param bBan BBAN (can be paper or electronic)
	 * @return electronic IBAN. "" if it could not converted.
	 */
	public static String getIBAN(String countryCode, String bBan) {
		// Returns "" for an invalid country, a wrong BBAN length or a failed remainder
		// computation. The length is checked only after non-alphanumeric characters have been
		// dropped.
		if (!isValidIBANCountry(countryCode)) return "";
		String bBanAlphaNum = getAlphaNumBBAN( bBan );
		if (!isValidBBANLength(countryCode, bBanAlphaNum.length())) return "";
		
		// append country code and 00
		String ibanNoCheckDigit = bBanAlphaNum + countryCode + "00";
		String numericStr = lettersToNumerics(ibanNoCheckDigit);
		String checkDigit;
		try {
			checkDigit = applyMod97( numericStr );
			String iban = countryCode + checkDigit + bBanAlphaNum;
			return iban;
		} catch ( com.ixnodor.transform.runtime.TransformException e ) {
			return "";
		}    
	}
	
	/**
     * Returns the IBAN in paper format (with space every 4 characters).<br>
     * Example:
     * <ul>
     * <li>electronicIBAN = "INFIFI1010101010101010010"</li>
     * <li>paperIBAN = "INFI FI10 1010 1010 1010 1001 0"</li>
     * </ul>
     * 
	 * @param electronicIBAN
	 *            electronic IBAN representation
	 * @return IBAN in paper format
	 */
	public static String getPaperIBAN(String electronicIBAN) {
	    StringBuffer toRet = new StringBuffer();
	    for( int i=0; i < electronicIBAN.length(); i++ ) {
	        	char c = electronicIBAN.charAt(i);
			// A space goes before every fourth character except the first. 25 characters give six
			// groups of four and a last group of one.
			if (( i % 4) == 0 && i != 0) toRet.append(' ');
			toRet.append(c);
		}
	    return toRet.toString();
	}
	
    /**
     * Returns the electronic representation of IBAN (no spaces).<br>
     * Example:
     * <ul>
     * <li>paperIBAN = "INFI FI10 1010 1010 1010 1001 0"</li>
     * <li>electronicIBAN = "INFIFI1010101010101010010"</li>
     * </ul>
     * 
	 * @param paperIBAN The IBAN in paper format
	 * @return IBAN without spaces
	 */
	public static String getElectronicIBAN(String paperIBAN) {
	    StringBuffer toRet = new StringBuffer();
	    for( int i=0; i < paperIBAN.length(); i++ ) {
	    		char c = paperIBAN.charAt(i);
	    		// Only plain spaces are removed; tabs and other whitespace are kept.
	    		if (c != ' ')
	    			toRet.append(c);
		}
	    return toRet.toString();
	}
	
	/**
	 * Converts a String to alphanumeric BBAN by removing all whitespaces and
	 * non-alphanumeric characters.
	 * 
	 * @param bBan BBAN or IBAN
	 * @return BBAN consisting only from capital letters and numbers.
	 */
	private static String getAlphaNumBBAN(String bBan) {
		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < bBan.length(); i++) {
			char c = bBan.charAt(i);
            // Lowercase letters are upper-cased and everything other than A-Z and 0-9 is dropped,
            // so "ab-12 3" becomes "AB123".
            if (c >= 'a' && c <= 'z')
				c = Character.toUpperCase(c);			
			if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				toRet.append(c);
			}
		}
		return toRet.toString();
	}	
	
	/**
	 * Replaces letters with two-digit numbers.<br>
	 * A=10, B=11, C=12, ..., Z=35
	 * 
	 * @param bBan BBAN or IBAN. Only the letters A-Z are converted,
	 *            other characters are kept as they are.
	 * @return Input string converted to numeric string by using specified
	 *         letter to number conversion.
	 */
	private static String lettersToNumerics(String bBan) {
		StringBuffer toRet = new StringBuffer();		 
		for (int i = 0; i < bBan.length(); i++) {
			char c = bBan.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				// Each letter becomes two digits, so "GB" becomes "1611". Lowercase letters and
				// other characters pass through unchanged. They then make the later remainder
				// computation fail, so the check digit is not accepted.
				int toAppend = (c - 'A') + 10;
				toRet.append(toAppend);
			} else {
				toRet.append(c);
			}			
		}
		return toRet.toString();
	}	
	
	/**
	 * Returns the mod 97 value.
	 * 
	 * @param numericStr
	 * @return remainder of the division by 97
	 */
	static int getModulus97Remainder(String numericStr) throws TransformException {
		// The remainder is computed piece by piece because an IBAN turned into digits is much
		// longer than a long can hold. Each pass parses at most 16 digits, well under the 19 a
		// long allows. The pass then puts its 1- or 2-digit remainder in front of the digits still
		// left, so every later piece again has at most 16 digits. Example: a 20-digit string is
		// read as 16 digits, then as that remainder followed by the last 4 digits.
		try {
			String toProcess = numericStr;
			while (true) {
				int till = Math.min(toProcess.length(), 16);
				String longPart = toProcess.substring(0, till);
				long value = Long.parseLong(longPart);							
				int mod = (int) (value % 97);
				// The loop always ends, because each pass removes 16 digits and adds back at most
				// 2. An empty or non-numeric input makes Long.parseLong fail, and that is reported
				// as SWT334.
				if (till >= toProcess.length()) 
					return mod;
				toProcess = toProcess.substring(till);
				// The remainder must go in front of the rest. Only then does the final result
				// equal the remainder of the whole number; appending it would not.
				toProcess = mod + toProcess;
				continue;
			}		
		} catch (java.lang.NumberFormatException e) {
			SwiftException se = SwiftResource.createSwiftExceptionFormatted("SWT334");
			se.setDetail(e);
			throw se;
		}
	}			
	
	/**
	 * Applies modulus implementation according to ISO 7064:{MOD 97-10}.
	 * 
	 * @param numericStr	A numeric string, converted from BBAN + CountryCode + "00"
	 * @return	Check digit
	 */
	static String applyMod97( String numericStr ) throws TransformException {
		int remainder = getModulus97Remainder( numericStr );
		// MOD 97-10 check digits are 98 minus the remainder of the number with "00" in the
		// check-digit places. Remainders 0 to 96 therefore give 98 down to 2.
		int rest = 98 - remainder;
		String toRet = Parsing.toString(rest);
		// The result is padded to two digits. A remainder of 95 gives rest 3 and the check digits
		// "03".
		if (toRet.length() < 2) {
			toRet = "0" + toRet;
		}
		return toRet;
	}
	
	/**
	 * Checks whether given length is valid length for the given IBAN country.
	 */
	private static boolean isValidBBANLength( String countryCode, int length ) {
		return IBAN_COUNTRY_PROVIDER.isValidBBANLength(countryCode, length);
	}	
	
	/**
	 * Checks whether given string is a valid IBAN Country Code.
	 * 
	 * @param 	countryCode Two uppercase letters which will be checked
	 * @return	<code>true</code> if it is valid country code <code>false</code>otherwise
	 */
	private static boolean isValidIBANCountry(String countryCode) {
		if (countryCode == null) return false;
		if (countryCode.length() != 2) return false;
		return IBAN_COUNTRY_PROVIDER.isValidIBANCountryCode( countryCode );
	}
	
	/**
	 * Indicates whether the bank directory plus resource is available.
	 * This flag can be reset programmatically.
	 */
	public static boolean bankDirectoryPlusResourceAvailable = ResourceBankDirectoryPlusProvider.isResourceAvailable();
	/**
	 * This must stay declared above the static block, because loadBICProvider reads it while the
	 * class is being initialized.
	 */
	public static boolean bicPlusIbanResourceAvailable = ResourceBICPlusIBANProvider.bicPlusIbanResourceAvailable();

	/**
	 * Provider for BIC to Address, Name, etc.<br>
	 * Preference is given to bank directory plus if available.
	 * 
	 */
	public static final BICProvider BIC_PROVIDER; 
    public static final BICPlusIBANProvider BIC_PLUS_IBAN_PROVIDER = BICIBANDirectoryLoader.BIC_PLUS_IBAN_PROVIDER;
	public static final IBANStructureProvider IBAN_STRUCTURE_PROVIDER;
	public static final CountryCodeProvider COUNTRY_CODE_PROVIDER;
	public static final CurrencyCodeProvider CURRENECY_CODE_PROVIDER;
	public static final IBANCountryProvider IBAN_COUNTRY_PROVIDER;
	public static final BankDirectoryPlusProvider BANK_DIRECTORY_PLUS_PROVIDER = BankDirectoryPlusDirectoryLoader.BANK_DIRECTORY_PLUS_PROVIDER;
	public static final GPIProvider GPI_DATA_PROVIDER;
	 
    public static final ServiceDirectoryProvider SERVICE_DIRECTORY_PROVIDER = ServiceDirectoryLoader.SERVICE_DIRECTORY_PROVIDER;
    public static final REACHPLUSProvider REACHPLUS_PROVIDER = REACHPLUSDirectoryLoader.REACH_PLUS_PROVIDER;
	 
	 /**
		 * Indicates whether the service directory resource is available.
		 * This flag can be reset programmatically.
		 */
	 public static boolean serviceDirectoryResourceAvailable; 
	 public static boolean reachPlusResourceAvailable = ResourceREACHPLUSProvider.isResourceAvailable();

	/**
	 * This reads the two availability flags during class initialization. It works only because
	 * their initializers come earlier in the source than the static block that calls it, and Java
	 * runs static initializers in textual order. If the block were moved above them, both flags
	 * would still be false here. When neither resource is available, the bank directory plus
	 * provider is returned anyway.
	 */
	private static BICProvider loadBICProvider() {
		if (bankDirectoryPlusResourceAvailable) {
			return BankDirectoryPlusDirectoryLoader.BIC_PROVIDER;
		} else if (bicPlusIbanResourceAvailable) {
			return BICIBANDirectoryLoader.BIC_PROVIDER;
		} else {
			return BankDirectoryPlusDirectoryLoader.BIC_PROVIDER;
		}
	}
	
	public static final HolidayProvider HOLIDAY_PROVIDER;
	public static final HolidayServiceProvider HOLIDAY_SERVICE_PROVIDER;
	
	public static final TimeZoneProvider TIME_ZONE_PROVIDER;

	static {
		serviceDirectoryResourceAvailable = ResourceServiceDirectoryProvider.isResourceAvailable();
		COUNTRY_CODE_PROVIDER = CountryCodeDirectoryLoader.COUNTRY_CODE_PROVIDER;
		CURRENECY_CODE_PROVIDER = CurrencyCodeDirectoryLoader.CURRENCY_CODE_PROVIDER;
		IBAN_COUNTRY_PROVIDER = IBANCountryDirectoryLoader.IBAN_COUNTRY_PROVIDER;
		IBAN_STRUCTURE_PROVIDER = IBANStructureLoader.IBAN_STRUCTURE_PROVIDER;
		// BIC_PROVIDER is fixed once, here. Resetting the availability flags afterwards does not
		// change which provider is used.
		BIC_PROVIDER = loadBICProvider();
		HOLIDAY_PROVIDER = HolidayDirectoryLoader.HOLIDAY_PROVIDER;
		HOLIDAY_SERVICE_PROVIDER = HolidayServiceDirectoryLoader.HOLIDAY_SERVICE_PROVIDER;
		TIME_ZONE_PROVIDER = TimeZoneDirectoryLoader.TIME_ZONE_PROVIDER;
		GPI_DATA_PROVIDER = GPILoader.GPI_PROVIDER;
	}

	/**
	 * Validates the provided Party Identification 34X field specification and
	 * a value conforms to defined SWIFT constraints.</br> This function
	 * validates the metaStr of a field and a value to check if it conforms to
	 * expected SWIFT constraints (that the field and the value can be
	 * combined). By content constraints validations are not part of this
	 * function; e.g. BIC validity is a subject of
	 * 'swift:isValidBICInPartyIdentification' and 'swift:isValidBIC' functions
	 * 
	 * @param fieldValue Contains the field content
	 * @param metaStr A string containing formatting meta-definition of the field (return value of 'toString' method)
	 * @return True if value conforms to meta, false otherwise
	 */
	public static boolean isValidPartyIdentification(String fieldValue,
			String metaStr) {
		return PartyIdentificationValidation.isValidPartyIdentification(fieldValue, metaStr);
	}
	
	/**
	 * Perform actual BIC check for the BIC provided in the Party Identification
	 * field value.
	 * 
	 * @param fieldValue
	 *            Value of a Party Identification field
	 * @return <code>true</code> if BIC is valid or null, <code>false</code>
	 *         otherwise
	 */
	public static boolean isValidBICInPartyIdentification(String fieldValue) {
		return PartyIdentificationValidation.isValidBICInPartyIdentification(fieldValue);
	}
	
	
	/**
     * Perform actual BIC check for the BIC provided in the Party Identification
     * field value.
     * 
     * @param fieldValue - Value of a Party Identification field
     * @param copyOfFieldsCheck Set to true when checking a copy of fields
     * @return <code>true</code> if BIC is valid or null, <code>false</code>
     *         otherwise
     */
    public static boolean isValidBICInPartyIdentification(String fieldValue, boolean copyOfFieldsCheck) {
        return PartyIdentificationValidation.isValidBICInPartyIdentification( fieldValue, copyOfFieldsCheck );
    }
	

	/**
	 * Perform actual BIC check for the BIC provided in the Party Identification
	 * field value.
	 * 
	 * @param fieldValue
	 *            Value of a Party Identification field
	 * @return <code>true</code> if BIC exists and is not a BEI, <code>false</code>
	 *         otherwise
	 */
	public static boolean isBICNotBEIInPartyIdentification(String fieldValue) {
		return PartyIdentificationValidation.isBICNotBEIInPartyIdentification(fieldValue);
	}
	
    /**
     * Retrieves the Code or Proprietary section that is set for a given party identification field
     * value, if any.
     * 
     * @param fieldValue - the value of the party identification field
     * @return Code or Proprietary sub-section
     * @throws TransformException 
     */
    public static DataObjectSection getCodeValueSection(String fieldValue)
        throws TransformException {
        return PartyIdentificationValidation.getCodeValueSection(fieldValue);
    }
	   
	/**
	 * Applies the ERI rules to the given value date and currency.
	 * 
	 * @param  valueDateObject object holding the value date
	 * @param  dateField name of the value date field
	 * @param  currencyObject object holding the currency
	 * @param  currencyField name of the currency field
	 * @return <code>true</code> or <code>false</code>
	 */
	public static boolean applyERIValidation(DataObject valueDateObject, String dateField, DataObject currencyObject, String currencyField) {
		return ERIValidation.applyERIValidation(valueDateObject, dateField, currencyObject, currencyField);
	}
	
	/**
	 * This function has been deprecated.
	 * 
	 * @param valueDateObject
	 * @param dateField
	 * @param currencyObject
	 * @param currencyField
	 * @return
	 */
	@Deprecated
	public static boolean applyERIValidation2(DataObject valueDateObject, String dateField, DataObject currencyObject, String currencyField) {
		return ERIValidation.applyERIValidation2(valueDateObject, dateField, currencyObject, currencyField);
	}
	
	//This method is a wrapper for the ERIValidation class to be called when the regex is being applied to validate Field 70 Code
	public static boolean applyERICodeValidationStructured(String text) {
		return ERIValidation.applyERICodeValidationStructured(text);
	}
	
	//This method is a wrapper for the ERIValidation class to be called when the regex is being applied to validate
	public static boolean applyERICodeValidationUnstructured(String text) {
		return ERIValidation.applyERICodeValidationUnstructured(text);
	}
	
	//This method is a wrapper for the ERIValidation class to be called when the regex is being applied to validate Field 70 Code
	public static boolean applyERICodeValidation(String text) {
		return ERIValidation.applyERICodeValidation(text);
	}
	
	//This method is a wrapper for the ERIValidation class to be called when the regex is being applied to validate Field 70 Code
	public static boolean applyERICodeValidation(String text, boolean linebreaks, boolean continuation) {
		return ERIValidation.applyERICodeValidation(text, linebreaks, continuation);
	}
	
	/**
	 * Verifies the format of a Field 72 Narrative Text.
	 * 
	 * @param fieldValue Value of the SwiftField to check
	 * @return true, if Field contains a valida format
	 */
	public static boolean verifyField72NarrativeText(String fieldValue) {
		
		// CRLF patterns are fixed before the value is split, so each line is checked on its own.
		fieldValue = SwiftHelperFunctions.fixMultiLineCRLFIssues( fieldValue );
		StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, fieldValue);
		boolean firstLine = true;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.getValue(i);
			boolean isValid = false;
			if (firstLine) {
				firstLine = false;
				isValid = verifyFirstLineFormat(line);
			}
			else {
				isValid = verifyOtherLineFormat(line);
			}
			if (!isValid) return false;
		}
		return true;
	}
	
/**
 * Verifys the format of the first line and its additional information.
 * @param line
 * @return true if line is valid other wise false 
 */
	private static boolean verifyFirstLineFormat(String line) {
		if (line.length() == 0) return false;
		
		// The first line must open with a '/' code. An empty first line fails.
		if (line.charAt(0) == '/') {
			return verifyAdditionalInfo(line);
		}
		else {
			return false;
		}
	}

/**
 *  Verifys the format of the lines within a string 
 * of a different situation then the first line
 * @param line
 * @return true if line is valid otherwise false
 */
	private static boolean verifyOtherLineFormat(String line) {
		if (line.length() == 0) return false;
		
		// The "//" test must come before the single '/' test. Otherwise a continuation line would
		// be read as a code line with an empty code.
		if (line.startsWith("//")) {
			return verifyContinuationOfAdditionalInfo(line);
		}
		else if (line.charAt(0) == '/') {
			return verifyAdditionalInfo(line);
		}
		else {
			return false;
		}
	}

/**
 * Verifys the for matting of all additional informations.
 * @param line
 * @return true if line and additional is valid otherwise false
 */
	private static boolean verifyAdditionalInfo(String line) {
		// The code is the text between the leading '/' and the next '/', and it is checked against
		// "8c". The text after it may be empty but not blank-only: "/ACC/" passes and "/ACC/   "
		// fails. A line with no second '/' fails.
		int closeSlashIndex = line.indexOf(SLASH, 1);
		if (closeSlashIndex == -1) return false; // invalid format
		
		String code = line.substring(1, closeSlashIndex);
		if (!SwiftFormatVerifier.verifyFormat(code, "8c")) return false;
		
		String info = line.substring(closeSlashIndex+1);
		
		return info.length() == 0 || info.trim().length() > 0;
	}

/**
 * Verifys the format of a line with a continued information.
 * @param line
 * @return true if line is valid otherwise false
 */
	private static boolean verifyContinuationOfAdditionalInfo(String line) {
		// A continuation line needs some non-blank text after the "//".
		String info = line.substring(2);
		return info.trim().length() > 0;
	}
	
	/**
	 * Verifies the format of a T67 Narrative Text.
	 * 
	 * @param fieldValue Value of the SwiftField to check
	 * @return true, if Field contains a valid T67 format
	 */
	public static boolean verifyT67_T93Format(String fieldValue) {
		return verifyT67_T93Format(fieldValue, true);
	}

/**
 * Verify the format of a T67_T93 narrative.
 * @param fieldValue
 * @param validateNarrativeField
 * @return true if fieldValue is valid otherwise false
 */
	protected static boolean verifyT67_T93Format(String fieldValue,
			boolean validateNarrativeField) {
		// The same split as for field 72; only the per-line rules differ.
		fieldValue = SwiftHelperFunctions.fixMultiLineCRLFIssues( fieldValue );
		StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, fieldValue);
		boolean firstLine = true;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.getValue(i);
			boolean isValid = false;
			if (firstLine) {
				firstLine = false;
				isValid = verifyFirstLineFormat_T67_T93(line, validateNarrativeField);
			}
			else {
				isValid = verifyOtherLineFormat_T67_T93(line, validateNarrativeField);
			}
			if (!isValid) return false;
		}
		return true;
	}

/**
 * Verifying the first line format of a T67 or T93 narrative.
 * @param line
 * @param validateNarrativeField
 * @return true if line is a valid Format otherwise false
 */
	private static boolean verifyFirstLineFormat_T67_T93(String line, boolean validateNarrativeField) {
		if (line.length() == 0) return false;
		
		if (line.charAt(0) == '/') {
			return verifyAdditionalInfo_T67_T93(line, validateNarrativeField);
		}
		else {
			return false;
		}
	}

/**
 * Verifying the other lines than the first line format of a T67 or T93 narrative.
 * @param line
 * @param validateNarrativeField
 * @return true if line is a valid Format otherwise false
 */
	private static boolean verifyOtherLineFormat_T67_T93(String line, boolean validateNarrativeField) {
		if (line.length() == 0) return false;
		
		if (line.charAt(0) == '/') {
			return verifyAdditionalInfo_T67_T93(line, validateNarrativeField);
		}
		else {
			// Lines that do not start with '/' are accepted as free text. The first line, however,
			// must still start with a code.
			return true; // no validation for next lines, free format
		}
	}
	
/**
 * Checks if the line has a valid additional info, means it starts with one of the three valid codes
 * @param line
 * @param validateNarrativeField - whether the narrative after the code is checked
 * @return true if the line is valid, otherwise false
 */
	private static boolean verifyAdditionalInfo_T67_T93(String line, boolean validateNarrativeField) {
	        // Only these three codes are accepted, compared case-sensitively.
	        String codes[] = new String[] {"ADD","DELETE","REPALL"};
            int closeSlashIndex = line.indexOf(SLASH, 1);
            if (closeSlashIndex == -1) return false; // invalid format
            
            String code = line.substring(1, closeSlashIndex);
            if (!Arrays.asList(codes).contains(code)) return false;

            // When the narrative is not validated, a valid code is enough, even if only blanks
            // follow it.
            if (!validateNarrativeField) return true;
            
            String narrativeInfo = line.substring(closeSlashIndex+1);
            
            return narrativeInfo.length() == 0 || narrativeInfo.trim().length() > 0;
	}
	

    /**
     * It is common in DataObject that meta information attributes are stored as
     * Integers or as Strings.
     * 
     * @param info -
     *            meta information DataObject
     * @param fieldName -
     *            attribute on which int value has to be returned.
     * @return int value, -1 will be returned if some other type
     *         (means not possible to retrieve the value as Integer-number) will
     *         be found in DataObject for the given attribute name.
     */
    public static int getIntField(DataObject info, String fieldName) {
        Object value = info.getField(fieldName);
        // Number values are truncated by intValue, so 3.7 gives 3. A null or any type other than
        // Number or String gives -1.
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String)
            return Wrapper.parseInt((String) value);
        return -1;
    }	
    
	/**
	 * Returns a String array with two values: BIC without branch code and BIC branch code.
	 */
	public static String[] splitBICBranchCode(String bic) {
		// Any length other than 8, 11 or 12 returns the whole input together with the branch code
		// "XXX".
		String bicCode = bic, branchCode = DEFAULT_BRANCH_CODE; 
		if (bic.length() == 8) {
			bicCode = bic;
			branchCode = DEFAULT_BRANCH_CODE;
		} else if (bic.length() == 12) {
			bicCode = bic.substring(0,8);
			branchCode = bic.substring(9);
		} else if (bic.length() == 11) {
			bicCode = bic.substring(0,8);
			branchCode = bic.substring(8);
		}
		return new String[] {bicCode, branchCode};			
	}	
	
	/**
	 * Method to validate BIC for copy of message.
	 * Its validation logic is stricter than the isValidBICFormat method:
	 * location codes starting with 0 or 1 or ending with O are rejected, as are
	 * branch codes starting with X (other than XXX) and the branch code BIC.
	 */
	public static boolean isValidBICFormatCopyOfMessage(String bic) {
		boolean formatValid = false;
		String locationCode = null;
		String branchCode = null;
		if (bic.length() == 8) {
			formatValid = SwiftFormatVerifier.verifyFormat(bic, "4!a2!a2!c");
			locationCode = bic.substring(6);
		} else {
			// Every length other than 8 is checked against the 11-character pattern.
			formatValid = SwiftFormatVerifier.verifyFormat(bic, "4!a2!a2!c3!c");
			if(formatValid) {
				locationCode = bic.substring(6, 8);
				branchCode = bic.substring(8);
			}
		}
		if(formatValid) {
			if(locationCode != null) {
				// The location code is the 7th and 8th characters. "AAAABB1A" is rejected because
				// it starts with 1, and "AAAABBCO" because it ends with O.
				if(locationCode.startsWith("0") || locationCode.startsWith("1")) return false;
				if(locationCode.endsWith("O")) return false;
			}
			if(branchCode != null) {
				// A branch code such as "XAB" is rejected, while "XXX" is allowed. The branch code
				// "BIC" is always rejected.
				if(branchCode.startsWith("X") && !branchCode.equals("XXX")) return false;
				if(branchCode.equals("BIC")) return false;
			}	
		}
		return formatValid;
	}		
	
}
