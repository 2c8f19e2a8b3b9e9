/*
 * Converts between strings, primitives, boxed values and BigDecimal with uniform static helpers,
 * reusing precomputed objects for small values. Integers from -15 to 1023 get cached String,
 * Integer and BigDecimal instances, and characters 0 to 127 get cached Character instances. All
 * caches are filled once in static blocks. BigDecimal text goes through a converter chosen at
 * class load: toPlainString where BigDecimal has it, otherwise plain toString.
 * removeTrailingDecimalZeros shortens trailing fraction zeros but keeps at least one digit after
 * the point. The NumberFormatInfo overload then adjusts the decimal point and decimal component.
 */
package com.ixnodor.transform.lang;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper - a wrapper around primitive values to give a uniform access interface for them.
 */
public class Wrapper
{
	static Method toPlainStringMethod;
	/**
	 * Starts as the base converter and is replaced in the static block below when toPlainString
	 * exists, so toString output avoids exponent notation when possible.
	 */
	static BigDecimalConverter bigDecimalConverter = new BigDecimalConverter();
	
	static {
		try {
			toPlainStringMethod = BigDecimal.class.getMethod("toPlainString");
			bigDecimalConverter = new BigDecimalConverterJRE15();
		}
		catch (NoSuchMethodException nsme) {
		}
	}
	
	    /**
     * Parses a string into an int.
     */
    public static int parseInt(String arg)
    {
    	// Strips a single leading '+', so "+42" parses as 42. A null argument reaches
    	// Integer.parseInt, which throws NumberFormatException.
    	if (arg != null && arg.length() > 0 && arg.charAt(0) == '+')
    		arg = arg.substring(1);
        return Integer.parseInt(arg);
    }

    /**
     * Parses a string into a long.
     */
    public static long parseLong(String arg)
    {
    	if (arg.length() > 0 && arg.charAt(0) == '+')
    		arg = arg.substring(1);
        return Long.parseLong(arg);
    }

    /**
     * Parses a string into a big integer.
     */
    public static BigInteger parseBigInteger(String arg)
    {
    	if (arg.length() > 0 && arg.charAt(0) == '+')
    		arg = arg.substring(1);
        return new BigInteger(arg);
    }

    /**
     * Parses a string into a big decimal.
     */
    public static BigDecimal parseBigDecimal(String arg)
    {
    	if (arg.length() > 0 && arg.charAt(0) == '+')
    		arg = arg.substring(1);
        return new BigDecimal(arg);
	}
    
    public static BigDecimal toBigDecimal(BigInteger val) {
    	return new BigDecimal(val);
    }
    
    public static BigDecimal toBigDecimal(int val) {
    	// Values 0 to 1023 come from the positive cache, and -1 to -15 come from the negative
    	// cache indexed by the magnitude, e.g. -5 reads slot 5. Anything else, including -16, is
    	// built fresh.
    	if (val >= 0) {
			if (val < MAX_INT_CACHE)
				return positiveBigDecimalIntegerCache[val];
    	}
    	else if (val < 0) {
    		if (val > MIN_INT_CACHE)
    				return negativeBigDecimalIntegerCache[-val];
    	}
    	return BigDecimal.valueOf(val);
    }
    
    public static BigDecimal toBigDecimal(double arg)
    {
    	// -0.0 also compares equal to 0.0 and so returns the shared zero.
    	if (arg == 0.0)
    		return ZERO_BIG_DECIMAL;
    	// The converter parses Double.toString output, so 0.1 yields exactly 0.1 rather than the
    	// full binary expansion of the double.
    	return bigDecimalConverter.valueOf(arg);
    }
    
    public static BigDecimal toBigDecimal(String arg) {
    	return new BigDecimal(arg);
    }
    
    public static Integer box(int val) {
    	return toInteger(val);
    }

    public static Integer boxInt(int val) {
    	return box(val);
    }
    
    public static Integer boxInt(Integer val) {
    	return val;
    }
    
    public static Long box(long val) {
    	return new Long(val);
    }

    public static Long boxLong(long val) {
    	return box(val);
    }
    
    public static Long boxLong(Integer val) {
    	// Null passes through as null; otherwise the int is widened to long.
    	return val == null ? null : boxLong(val.intValue());
    }
    
    public static Long boxLong(Long val) {
    	return val;
    }
    
    public static Float box(float val) {
    	return new Float(val);
    }
    
    public static Float boxFloat(Integer val) {
    	return val == null ? null : boxFloat(val.intValue());
    }

    public static Float boxFloat(float val) {
    	return box(val);
    }
    
    public static Double box(double val) {
    	return new Double(val);
    }
    
    public static Double boxDouble(Double val) {
    	return val;
    }

    public static Double boxDouble(Integer val) {
    	return val == null ? null : boxDouble(val.intValue());
    }
    
    public static Double boxDouble(Float val) {
    	// The float is widened to double, so 0.1f becomes about 0.10000000149, not 0.1.
    	return val == null ? null : boxDouble(val.floatValue());
    }

    public static Double boxDouble(Long val) {
    	return val == null ? null : boxDouble(val.longValue());
    }
    
    public static Double boxDouble(double val) {
    	return box(val);
    }

    public static Short box(short val) {
    	return new Short(val);
    }
    
    public static Byte box(byte val) {
    	return new Byte(val);
    }
    
    public static Character box(char val) {
    	return toCharacter(val);
    }

    public static Character boxCharacter(char val) {
    	return box(val);
    }
    
    public static Boolean box(boolean val) {
    	return val ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Boolean boxBoolean(boolean val) {
    	return box(val);
    }

    public static String toString(int val)
    {
    	if (val >= 0) {
			// Same cache ranges as toBigDecimal(int): "7" and "-3" come from interned cached
			// strings, and 2000 is formatted fresh.
			if (val < MAX_INT_CACHE)
				return positiveIntStringCache[val];
    	}
    	else if (val < 0) {
    		if (val > MIN_INT_CACHE)
    				return negativeIntStringCache[-val];
    	}
        return Integer.toString(val);
    }

    public static String toString(BigDecimal val)
    {
        String toRet = toStringImpl(val);
        // Unlike the format overload, trailing zeros are always trimmed here: "2.500" becomes
        // "2.5".
        toRet = removeTrailingDecimalZeros(toRet);
        return toRet;
    }

    /**
     * Returns a string representation of the bigdecimal. If a format is specified
     * then trailing decimal zeros are removed.
     */
    public static String toString(BigDecimal val, String format)
    {
        String toRet = toStringImpl(val);
        if (format != null)
            toRet = removeTrailingDecimalZeros(toRet);
        return toRet;
    }

    public static String toString(BigDecimal val, DoubleUtils.NumberFormatInfo numberFormatInfo)
    {
        String toRet = toStringImpl(val);
        // After trimming, a whole number reads like "2.0", or like "20" when it had no point at
        // all.
        toRet = removeTrailingDecimalZeros(toRet);

        // Worked cases: with alwaysUseDecimalPoint, "20" becomes "20.". When
        // alwaysUseDecimalComponent is off, "2.0" becomes "2." through the later strip. Without
        // alwaysUseDecimalPoint and with the component off, "2.0" loses ".0" and becomes "2".
        if (numberFormatInfo.isAlwaysUseDecimalPoint()) {
        	//
        	// If alwaysUseDecimalPoint=true, ensure that the
        	// number has a decimal point.
        	//
        	
        	if (toRet.indexOf('.') == -1)
        		toRet += ".";
        }
        else {
	        if (! numberFormatInfo.isAlwaysUseDecimalComponent() && toRet.endsWith(".0"))
	                toRet = toRet.substring(0, toRet.length() - 2);
        }
        
        //
        // Strip away the "0" of a trailing ".0".
        //
        if (! numberFormatInfo.isAlwaysUseDecimalComponent() && toRet.endsWith(".0"))
            toRet = toRet.substring(0, toRet.length() - 1);
        
        //
        // Convert decimal point to specified decimal point
        //
        if (numberFormatInfo.getDecimalPoint() != '.') {
        	// Only the point produced by BigDecimal is replaced, e.g. "2.5" becomes "2,5" when the
        	// decimal point is ','.
        	toRet = toRet.replace('.', numberFormatInfo.getDecimalPoint());
        }
        
        return toRet;
    }

    static class BigDecimalConverter {
    	public BigDecimal valueOf(double d) {
    		// Going through the shortest decimal string of the double is what keeps values like
    		// 0.1 exact.
    		return new BigDecimal(Double.toString(d));
    	}
    	
    	public String toString(BigDecimal val) {
    		return val.toString();
    	}
    }
    
    static class BigDecimalConverterJRE15 extends BigDecimalConverter {
		@Override public String toString(BigDecimal val) {
			return val.toPlainString();
		}
    }
    
    private static String toStringImpl(BigDecimal val) {
    	return bigDecimalConverter.toString(val);
    }
    
    private static String removeTrailingDecimalZeros(String toRet)
    {
        // Remove trailing decimal zeros.
        int length = toRet.length();

        // If there are zeros after the decimal point, replace them with nothing.
        int lastTrailingZero = -1;
        int i;
        boolean nonZeroSeen = false;
        // Scans right to left, remembering the leftmost zero of the trailing run until a non-zero
        // digit is seen. At the '.', the cut keeps at least one fraction digit. "1.500" becomes
        // "1.5", "1.00" becomes "1.0", and "1.0" or "100" come back unchanged.
        for (i = length - 1; i >= 0; i--)
        {
            char c = toRet.charAt(i);
            if (c == '0' && ! nonZeroSeen)
                lastTrailingZero = i;
            else if (c == '.')
            {
                // i < length - 2 requires at least two characters after the point, so a lone ".0"
                // is never touched.
                if (i < length - 2 && lastTrailingZero > 0)
                {
                    // If there are anything other than the first trailing zero after decimal point,
                    // skip the trailing zeros.
                    lastTrailingZero = Math.max(lastTrailingZero, i + 2);
                    return toRet.substring(0, lastTrailingZero);
                }
            }
            else
                nonZeroSeen = true;
        }
        return toRet;
    }

	public static Integer toInteger(int val) {
    	if (val >= 0) {
			if (val < MAX_INT_CACHE)
				return positiveIntIntegerCache[val];
    	}
    	else if (val < 0) {
    		if (val > MIN_INT_CACHE)
    				return negativeIntIntegerCache[-val];
    	}
    	return new Integer(val);
    }
    
    public static Character toCharacter(char val) {
    	// A char is never negative, so only the upper bound matters: characters 0 to 127 come from
    	// the cache.
    	if (val >= 0 && val < MAX_CHAR_CACHE)
    		return charCache[val];
    	return new Character(val);
    }
    
    public static Class getWrapperClass(Class primitive) {
    	// Returns null for any class that is not one of the nine primitive types, void included in
    	// the map.
    	return (Class)PRIMITIVES_TO_WRAPPERS.get(primitive);
    }
    
	private static final int MAX_INT_CACHE = 1024;
	private static final int MIN_INT_CACHE = -16;
	private static String[] positiveIntStringCache = new String[MAX_INT_CACHE];
	private static Integer[] positiveIntIntegerCache = new Integer[MAX_INT_CACHE];
	/**
	 * Sized 16 although only slots 1 to 15 are ever read, because the lookups require val > -16.
	 */
	private static String[] negativeIntStringCache = new String[-MIN_INT_CACHE];
	private static Integer[] negativeIntIntegerCache = new Integer[-MIN_INT_CACHE];
	static {
		
		for(int i = 0; i < MAX_INT_CACHE; i++) {
			// Interning makes cached strings identical to equal string literals.
			positiveIntStringCache[i] = Integer.toString(i).intern();
			positiveIntIntegerCache[i] = new Integer(i);
		}
		for(int i = 0; i < -MIN_INT_CACHE; i++) {
			negativeIntStringCache[i] = Integer.toString(-i).intern();
			negativeIntIntegerCache[i] = new Integer(-i);
		}
	}

	private static final char MAX_CHAR_CACHE = 128;
	private static Character[] charCache = new Character[MAX_CHAR_CACHE];
	static {
		for(char i = 0; i < MAX_CHAR_CACHE; i++) {
			charCache[i] = new Character(i);
		}
	}
	
	private static BigDecimal[] positiveBigDecimalIntegerCache = new BigDecimal[MAX_INT_CACHE];
	private static BigDecimal[] negativeBigDecimalIntegerCache = new BigDecimal[-MIN_INT_CACHE];
	static {
		
		for(int i = 0; i < MAX_INT_CACHE; i++) {
			positiveBigDecimalIntegerCache[i] = BigDecimal.valueOf(i);
		}
		for(int i = 0; i < -MIN_INT_CACHE; i++) {
			negativeBigDecimalIntegerCache[i] = BigDecimal.valueOf(-i);
		}
	}
	
	/**
	 * Shared by toBigDecimal(double) for zero inputs.
	 */
	public final static BigDecimal ZERO_BIG_DECIMAL = BigDecimal.valueOf(0);
	
	static final Map PRIMITIVES_TO_WRAPPERS;
	static {
		PRIMITIVES_TO_WRAPPERS = new HashMap();
		PRIMITIVES_TO_WRAPPERS.put(Boolean.TYPE, Boolean.class);
		PRIMITIVES_TO_WRAPPERS.put(Byte.TYPE, Byte.class);
		PRIMITIVES_TO_WRAPPERS.put(Character.TYPE, Character.class);
		PRIMITIVES_TO_WRAPPERS.put(Double.TYPE, Double.class);
		PRIMITIVES_TO_WRAPPERS.put(Float.TYPE, Float.class);
		PRIMITIVES_TO_WRAPPERS.put(Integer.TYPE, Integer.class);
		PRIMITIVES_TO_WRAPPERS.put(Long.TYPE, Long.class);
		PRIMITIVES_TO_WRAPPERS.put(Short.TYPE, Short.class);
		PRIMITIVES_TO_WRAPPERS.put(Void.TYPE, Void.class);
	}

	
	public static void main(String[] args) {		
		// Demonstrates trimming: these print 1212121.1, 1212121.0 and 1212121.0101.
		System.out.println(removeTrailingDecimalZeros("1212121.100000000000000000000000000000"));
		System.out.println(removeTrailingDecimalZeros("1212121.00"));
		System.out.println(removeTrailingDecimalZeros("1212121.01010"));
		
		System.out.println(toStringImpl(new BigDecimal("020.310000")));
	}
	
}
