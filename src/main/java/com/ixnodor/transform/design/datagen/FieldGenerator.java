/*
 * Produces random test values for data fields, for strings, integers, longs, big integers, dates,
 * doubles, big decimals, floats and characters, from a comma-separated list of patterns, and also
 * builds regex pattern strings from length limits. Each public generate method picks one entry
 * from the list at random and returns null for an empty entry. An entry with exactly one "--" is a
 * min--max range, and any other entry is first tried as a literal value, then as a regex. Regex
 * entries are parsed by a parser shared by all instances and expanded by a generator built on this
 * instance's Random, so reseeding through setRandomSeed changes the Random that every random
 * choice here draws on.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.datagen.pattern.CachedPatternParser;
import com.ixnodor.transform.design.datagen.pattern.Pattern;
import com.ixnodor.transform.design.datagen.pattern.PatternGenerator;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MathUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FieldGenerator {
	
	public static final String COMMA_SEPARATOR = ",";
	/**
	 * Splits a range entry into min and max; a single hyphen is left free for negative numbers, so
	 * "-5--5" is the range from -5 to 5.
	 */
	public static final String HYPHEN_SEPARATOR = "--";
	
	private static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * Milliseconds in 24 hours; date ranges move in whole steps of this size from the start date.
	 */
	private static final long DAY_IN_MILLIS = 86400000L;
	private static final String LINE_SEPARATOR = IOUtil.LINE_SEPARATOR;
	
	/**
	 * Declared before regExPatternGen so that it is already set when passed to the
	 * PatternGenerator constructor; both draw from this one instance.
	 */
	protected Random rand = new Random();
	/**
	 * Static, so one parser and its cache serve every FieldGenerator instance.
	 */
	private static CachedPatternParser regExPatternParser = new CachedPatternParser();
	private PatternGenerator regExPatternGen = new PatternGenerator(rand);
	
	/**
	 * Cuts the name to its first maxLength characters, e.g. "customerName" with maxLength 4 gives
	 * "cust"; a negative maxLength makes substring throw.
	 */
	public static String generateValueFromName(String name, int maxLength){
		if(name.length() <= maxLength)
			return name;
		else
			return name.substring(0, maxLength);
	}
	
	public String generateString(String fieldName)
	throws DataGenException{
		// The token from lastRightStr is passed on with Integer.MAX_VALUE as the limit, so it is
		// never cut.
		String token = StringUtils.lastRightStr(fieldName, ".");
		return generateValueFromName(token, Integer.MAX_VALUE);
	}
	
	/**
	 * Builds a regex string rather than a value: with the field name as a prefix, the name is cut
	 * to maxLength and word characters fill the gap up to minLength. Example: name "id", minLength
	 * 5, maxLength 10 gives "id\w{3,8}"; a name of 5 or more characters is returned alone.
	 */
	public static String generateValuePattern(DataField dataField, int minLength, int maxLength, boolean useFieldNameAsValue){
		String modifiedName = null;
		if(useFieldNameAsValue)
			modifiedName = generateValueFromName(dataField.getName(), maxLength);
		
		String word = null;
		if(modifiedName != null) {
			int nameLen = modifiedName.length();			
			int lengthLeft = minLength - nameLen;
			
			if(lengthLeft>0) {
				word = new StringBuilder(modifiedName).append(getWordPattern(lengthLeft, maxLength - nameLen)).toString();
			} else {
				word = modifiedName;
			}			
		} else {
			word = getWordPattern(minLength, maxLength);
		}
		return word;
	}
	
	private static String getWordPattern(int minLength, int maxLength) {
		// Equal bounds give the single-count form, e.g. 4 and 4 give "\w{4}" instead of "\w{4,4}".
		if(minLength == maxLength) {
			return getMaxWordPattern(maxLength);
		}
		return new StringBuilder("\\w{").append(minLength).append(COMMA_SEPARATOR).append(maxLength).append("}").toString();
	}
	
	private static String getMaxWordPattern(int maxLength) {
		return new StringBuilder("\\w{").append(maxLength).append("}").toString();
	}
	
	/**
	 * The picked entry always goes through the regex parser, even for plain text; any parse or
	 * generation failure is wrapped with the field name and the pattern.
	 */
	public String generateString(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else
			try{
				Pattern regExPattern = regExPatternParser.parsePattern(pattern);
				return regExPatternGen.generate(regExPattern);
			} catch (Exception ex){
				String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
				message += "Invalid string pattern : '" 
				+ pattern + "'." + LINE_SEPARATOR;
				throw new DataGenException(message, ex);
			}
	}
	
	public Integer generateInt(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			// Single values and regexes go to the expression path; only an entry with exactly one
			// "--" is read as an inclusive integer range.
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateIntFromExpression(pattern, fieldName);
			else
				return generateIntFromRange(pattern, fieldName);
		}
	}
	
	private Integer generateIntFromExpression(String expression, String fieldName)
	throws DataGenException{
		try{
			// A plain integer literal is returned as is; anything that fails to parse, including a
			// value beyond int range, is treated as a regex.
			int generatedValue = Integer.parseInt(expression);
			return new Integer(generatedValue);
		} catch (NumberFormatException e){
			return generateIntFromRegEx(expression, fieldName);
		}
	}
	
	private Integer generateIntFromRegEx(String regEx, String fieldName)
	throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			// The regex output must itself parse as an int, otherwise the Integer constructor
			// fails and the error is reported as an invalid integer pattern.
			return new Integer(generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid integer pattern : '" 
				+ regEx + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	private Integer generateIntFromRange(String range, String fieldName)
	throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			// Both sides are trimmed, so "1 -- 10" works; a side that is not an int lands in the
			// catch block.
			int min = Integer.parseInt(range.substring(0, hyphenIndex).trim());
			int max = Integer.parseInt(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim());
			return generateIntInRange(min, max);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid integer pattern : '" 
				+ range + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	/**
	 * Both bounds are inclusive: min 1 and max 10 can give any of 1 through 10.
	 */
	public Integer generateIntInRange(int min, int max){
		int generatedValue = selectIntInRange(min, max);
		return new Integer(generatedValue);
	}

	
	public Long generateLong(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateLongFromExpression(pattern, fieldName);
			else
				return generateLongFromRange(pattern, fieldName);
		}
	}
	
	private Long generateLongFromExpression(String expression, String fieldName)
	throws DataGenException{
		try{
			long generatedValue = Long.parseLong(expression);
			return new Long(generatedValue);
		} catch (NumberFormatException e){
			return generateLongFromRegEx(expression, fieldName);
		}
	}
	
	private Long generateLongFromRegEx(String regEx, String fieldName)
	throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			return new Long(generatedValue);
		} catch (Exception ex){
			// onIntError always throws, so the return below is never reached through it.
			onIntError(regEx, fieldName, ex);
			return null;
		}
	}
	
	private Long generateLongFromRange(String range, String fieldName)
	throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			long min = Long.parseLong(range.substring(0, hyphenIndex).trim());
			long max = Long.parseLong(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim());
			return generateLongInRange(min, max);
		} catch (Exception ex){
			onIntError(range, fieldName, ex);
			return null;
		}
	}
	
	public Long generateLongInRange(long min, long max){
		long generatedValue = selectLongInRange(min, max);
		return new Long(generatedValue);
	}
	
	public BigInteger generateBigInteger(String patternList, String fieldName)
		throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateBigIntegerFromExpression(pattern, fieldName);
			else
				return generateBigIntegerFromRange(pattern, fieldName);			
		}
	}
	private BigInteger generateBigIntegerFromExpression(String expression, String fieldName)
		throws DataGenException{
		try{
			// Same literal-then-regex order as for int, but with no size limit on the literal.
			BigInteger generatedValue = new BigInteger(expression);
			return generatedValue;
		} catch (NumberFormatException e){
			return generateBigIntegerFromRegEx(expression, fieldName);
		}
	}
	private BigInteger generateBigIntegerFromRegEx(String regEx, String fieldName)
		throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			return new BigInteger(generatedValue);
		} catch (Exception ex){
			onIntError(regEx, fieldName, ex);
			return null;
		}
	}
	/**
	 * Errors here go through onIntError, whose message calls the pattern a long pattern.
	 */
	private BigInteger generateBigIntegerFromRange(String range, String fieldName)
		throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			BigInteger min = new BigInteger(range.substring(0, hyphenIndex).trim());
			BigInteger max = new BigInteger(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim());
			BigInteger generatedValue = selectBigIntegerInRange(min, max);
			return generatedValue;
		} catch (Exception ex){
			return onIntError(range, fieldName, ex);			
		}
	}
	
	/**
	 * Never returns normally; the BigInteger return type only lets callers write "return
	 * onIntError(...)".
	 */
	private BigInteger onIntError(String range, String fieldName, Exception ex)
		throws DataGenException{
		String message = "Data generation error for field '" 
			+ fieldName 
			+ "'." + LINE_SEPARATOR;
		message += "Invalid long pattern : '" 
			+ range + "'." + LINE_SEPARATOR;
		throw new DataGenException(message, ex);
	}
	
	/**
	 * Scales the inclusive count by a double in [0,1) and truncates toward zero. Example: min 100,
	 * max 199 gives count 100; a random 0.537 gives 53.7, cut to 53, so the result is 153.
	 */
	private BigInteger selectBigIntegerInRange(BigInteger min, BigInteger max){
		BigInteger numberCount = max.subtract(min).add(BigInteger.ONE);
		BigInteger randValue = new BigDecimal(numberCount).multiply(new BigDecimal(rand.nextDouble())).toBigInteger();
		return min.add(randValue);
	}
	
	public Date generateDate(String patternList, String fieldName, String dateFormat) throws DataGenException {
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			// True means a single value or a regex, not a date range.
			boolean dateRange = isNonRangePattern(pattern);
			if(dateRange)
				return generateDateFromExpression(pattern, fieldName, dateFormat);
			else
				return generateDateFromRange(pattern, fieldName, dateFormat);
		}
	}
	
	/**
	 * Exactly one "--" makes a range; none, or two or more, make an expression. Example: "1--10"
	 * is a range, "5" and "a--b--c" are not.
	 */
	private boolean isNonRangePattern(String pattern){
		int i = pattern.indexOf(HYPHEN_SEPARATOR);
		
		if(i==-1) 
			return true;
		
		i = pattern.indexOf(HYPHEN_SEPARATOR, i + HYPHEN_SEPARATOR.length());
		if(i!=-1)
			return true;
		else return false;
	}
	
	private Date generateDateFromExpression(String expression, String fieldName, String dateFormat) throws DataGenException{
		try{
			/* The expression could be long or regex. Check if this is long. */
			Long.parseLong(expression);
			/* Since this is a long value, parse the expression as the date value */
			return DataTypeConstants.parseDate(expression, dateFormat);
		} catch (NumberFormatException e){
			return generateDateFromRegEx(expression, fieldName, dateFormat);
		} catch (ParseException e){
			/* Could be a regex expression. Let's try */
			return generateDateFromRegEx(expression, fieldName, dateFormat);
		}
	}
	
	private Date generateDateFromRegEx(String regEx, String fieldName, String dateFormat)
											throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			// A generated string may not be a valid date for the format, so generation is retried
			// up to 25 times, and the last failure is rethrown and reported as an invalid date
			// pattern.
			final int MAX = 25;
			for (int i = 0; i < MAX; i++) {
				try {
					String generatedValue = regExPatternGen.generate(regExPattern);
					return DataTypeConstants.parseDate(generatedValue, dateFormat);
				} catch (Exception e) {
					if (i == (MAX-1)) // error; try for max number of times and throw the exception
						throw e;
				}
			}
			return null;
		} catch (Exception ex){
			onDateError(regEx, fieldName, ex);
			return null;
		}
	}
	
	private Date generateDateFromRange(String range, String fieldName, String dateFormat)
											throws DataGenException{	
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			// Both ends are parsed with the caller's format and turned into epoch milliseconds
			// before a day is picked between them.
			long min = DataTypeConstants.parseDate(range.substring(0, hyphenIndex).trim(),dateFormat).getTime();
			long max = DataTypeConstants.parseDate(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim(),dateFormat).getTime();
			long generatedValue = selectDateInRange(min, max);
			return new Date(generatedValue);
		} catch (Exception ex){
			return onDateError(range, fieldName, ex);			
		}
	}
	
	/**
	 * Always throws; its Date return type lets generateDateFromRange return its call directly.
	 */
	private Date onDateError(String range, String fieldName, Exception ex)
	throws DataGenException{
		String message = "Data generation error for field '" 
		+ fieldName 
		+ "'." + LINE_SEPARATOR;
		message += "Invalid date pattern : '" 
		+ range + "'." + LINE_SEPARATOR;
		throw new DataGenException(message, ex);
	}
	
	public Double generateDouble(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateDoubleFromExpression(pattern, fieldName);
			else
				return generateDoubleFromRange(pattern, fieldName);
		}
	}
	
	private Double generateDoubleFromExpression(String expression, String fieldName)
	throws DataGenException{
		try{
			// Double.parseDouble accepts forms such as "1e3" and "NaN", so those count as literals
			// and never reach the regex path.
			double generatedValue = Double.parseDouble(expression);
			return new Double(generatedValue);
		} catch (NumberFormatException e){
			return generateDoubleFromRegEx(expression, fieldName);
		}
	}
	
	private Double generateDoubleFromRegEx(String regEx, String fieldName)
	throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			return new Double(generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid double pattern : '" 
				+ regEx + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	private Double generateDoubleFromRange(String range, String fieldName)
		throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			double min = Double.parseDouble(range.substring(0, hyphenIndex).trim());
			double max = Double.parseDouble(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim());
					
			double random = rand.nextDouble(); //floating point between 0 and 1
			double diff = max - min;
			// The difference is stretched by 1/0.99 and the result is capped at max. Example: min
			// 0, max 99, random 0.995 gives 99.5, which is returned as 99; random 0.5 gives 50.
			double generatedValue = ((diff)/0.99 * random) + min ;
			
			return new Double(generatedValue > max ? max : generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid double pattern : '" 
				+ range + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	public BigDecimal generateBigDecimal(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateBigDecimalFromExpression(pattern, fieldName);
			else
				return generateBigDecimalFromRange(pattern, fieldName);
		}
	}
	
	private BigDecimal generateBigDecimalFromExpression(String expression, String fieldName)
	throws DataGenException{
		try{
			double generatedValue = Double.parseDouble(expression);
			// Going through Double.toString gives the decimal text of the parsed double, e.g. "3"
			// becomes 3.0, not 3.
			return new BigDecimal(Double.toString(generatedValue));
		} catch (NumberFormatException e){
			return generateBigDecimalFromRegEx(expression, fieldName);
		}
	}
	
	private BigDecimal generateBigDecimalFromRegEx(String regEx, String fieldName)
	throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			return new BigDecimal(generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid double pattern : '" 
				+ regEx + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	private BigDecimal generateBigDecimalFromRange(String range, String fieldName)
		throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			BigDecimal min = new BigDecimal(range.substring(0, hyphenIndex).trim());
			BigDecimal max = new BigDecimal(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim());
			
			double random = rand.nextDouble(); //floating point between 0 and 1
			BigDecimal diff = max.subtract(min);
			// Unlike the double case there is no 1/0.99 stretch; the value is rounded to two
			// places and then capped at max. Example: 1.00--2.00 with random 0.4567 gives 1.4567,
			// rounded to 1.46.
			BigDecimal generatedValue = diff.multiply(new BigDecimal(random)).add(min);
			
			generatedValue = round(generatedValue, 2);
			return generatedValue.compareTo(max) > 0 ? max : generatedValue;
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid double pattern : '" 
				+ range + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	/**
	 * Rounds half up to num_digits places, e.g. 1.455 to 2 places gives 1.46.
	 */
	public static BigDecimal round(BigDecimal number, int num_digits) {
		return number.setScale(num_digits, BigDecimal.ROUND_HALF_UP);
	}
	
	public Float generateFloat(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateFloatFromExpression(pattern, fieldName);
			else
				return generateFloatFromRange(pattern, fieldName);
		}
	}
	
	private Float generateFloatFromExpression(String expression, String fieldName)
	throws DataGenException{
		try{
			float generatedValue = Float.parseFloat(expression);
			return new Float(generatedValue);
		} catch (NumberFormatException e){
			return generateFloatFromRegEx(expression, fieldName);
		}
	}
	
	private Float generateFloatFromRegEx(String regEx, String fieldName)
	throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			return new Float(generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid float pattern : '" 
				+ regEx + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	private Float generateFloatFromRange(String range, String fieldName)
		throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			float min = Float.parseFloat(range.substring(0, hyphenIndex).trim());
			float max = Float.parseFloat(range.substring(hyphenIndex+HYPHEN_SEPARATOR.length()).trim());
			
			double random = rand.nextDouble(); //floating point between 0 and 1
			float diff = max - min;
			// Same stretch and cap as the double range, worked in float arithmetic, with max
			// returned when the result goes past it.
			float generatedValue =(float)(((diff)/0.99f * random)) + min ;
			
			return new Float(generatedValue > max ? max : generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid float pattern : '" 
				+ range + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	public Character generateChar(String patternList, String fieldName)
	throws DataGenException{
		String pattern = selectPattern(patternList);
		if(pattern.equals(""))
			return null;
		else{
			boolean nonRangePattern = isNonRangePattern(pattern);
			if(nonRangePattern)
				return generateCharFromExpression(pattern, fieldName);
			else
				return generateCharFromRange(pattern, fieldName);
		}
	}
	
	private Character generateCharFromExpression(String expression, String fieldName)
	throws DataGenException{
		// A one-character entry is returned as is; anything longer is expanded as a regex and only
		// its first character is kept.
		if(expression.length() > 1)
			return generateCharFromRegEx(expression, fieldName);
		else{
			char generatedValue = expression.charAt(0);
			return new Character(generatedValue);
		}
	}
	
	private Character generateCharFromRegEx(String regEx, String fieldName)
	throws DataGenException{
		try{
			Pattern regExPattern = regExPatternParser.parsePattern(regEx);
			String generatedValue = regExPatternGen.generate(regExPattern);
			return new Character(generatedValue.charAt(0));
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid character pattern : '" 
				+ regEx + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	private Character generateCharFromRange(String range, String fieldName)
	throws DataGenException{
		try{
			int hyphenIndex = range.indexOf(HYPHEN_SEPARATOR);
			// Only the first character of each side is used and the sides are not trimmed, so
			// "a--e" picks one of 'a' to 'e' by char code.
			char min = (range.substring(0, hyphenIndex)).charAt(0);
			char max = (range.substring(hyphenIndex+HYPHEN_SEPARATOR.length())).charAt(0);
			char generatedValue = (char)selectIntInRange(min, max);
			return new Character(generatedValue);
		} catch (Exception ex){
			String message = "Data generation error for field '" 
				+ fieldName 
				+ "'." + LINE_SEPARATOR;
			message += "Invalid character pattern : '" 
				+ range + "'." + LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}
	
	private String selectPattern(String patternList)
										throws DataGenException{
		String patternArr[] = DataGenUtils.asArray(patternList);
		// Each entry in the list is equally likely; nextInt gives an index from 0 to length minus
		// 1.
		int selectionIndex = nextInt(patternArr.length);
		return patternArr[selectionIndex];
	}
	
	private int selectIntInRange(int min, int max)
	{
		// The count is worked out in double, so max minus min cannot overflow int. Example: min 1,
		// max 10 gives count 10; random 0.37 gives floor(3.7 + 1) = 4.
		double numberCount =(double)max - (double)min + 1.0;
		
		return (int)Math.floor(rand.nextDouble() * numberCount + min);
	}
	
	private long selectLongInRange(long min, long max)
	{
		// Same scheme as the int version, with the count and the sum held in double.
		double numberCount =(double)max - (double)min + 1.0;		
		return (long)Math.floor(rand.nextDouble() * numberCount + min);
		
	}
	
	private long selectDateInRange(long min, long max)
	{
		// picks a whole number of days after min
		long numberCount = (max - min) / DAY_IN_MILLIS + 1L;
		double random = rand.nextDouble();
		long selectedNumber = (long)(random * numberCount);
		return (selectedNumber * DAY_IN_MILLIS) + min;
	}

	/**
	 * Splits the list with the CSV tokenizer on commas and turns a CSVException into a
	 * DataGenException with the same message.
	 */
	private static String[] asArray(String list) throws DataGenException{
		try{
			List records = CSVParser.tokenizeLine(list, COMMA_SEPARATOR);
			return (String[])records.toArray(new String[records.size()]);
		} catch (CSVException e){
			throw new DataGenException(e.getMessage(), e);
		}
	}
	
	private int nextInt(int max){
		// Gives 0 to max minus 1 for a positive max.
		return (int)(rand.nextDouble() * max);
	}
	
	public void setRandomSeed(long seed){
		// Reseeding repeats the same sequence of random choices from here on, for this instance
		// only.
		rand.setSeed(seed);
	}

	int getRandomInt(int min, int max){
		return selectIntInRange(min, max);
	}
	
	int getRandomInt(int max){
		return rand.nextInt(max);
	}
	
	/**
	 * True with a chance of p1 out of p1 plus p2, e.g. (1,3) is true about a quarter of the time;
	 * nextInt needs p1 plus p2 to be positive.
	 */
	boolean getRandomBoolean(int p1, int p2){
		if((rand.nextInt(p1+p2)) < p1)
			return true;
		else
			return false;
	}
	
	boolean getRandomBoolean(){
		return getRandomBoolean(1,1);
	}
	
	int getRandomInt(){
		return rand.nextInt();
	}
	
	double getRandomDouble(){
		// A value in [0,1) times a whole number below 1000000, passed to MathUtils.round with 2.
		return MathUtils.round(rand.nextDouble() * getRandomInt(1000000),2);
	}
	
	double getRandomFloat(){
		return MathUtils.round(rand.nextFloat() * getRandomInt(1000000), 2);
	}
	
	char getRandomChar(){
		// Inclusive char codes from 32 to 125.
		return (char)selectIntInRange(32, 125);
	}
		
	long getRandomLong(){
		return rand.nextLong();
	}
	
	/**
	 * Wraps the pattern in quotes, since "\d{n,m}" contains a comma, the same character
	 * COMMA_SEPARATOR splits pattern lists on.
	 */
	public static String generateIntValue(int minLength, int maxLength){
		return quotePattern(intValuePattern(minLength, maxLength));
	}

	private static String intValuePattern(int minLength, int maxLength) {
		return new StringBuilder("\\d{").append(minLength).append(COMMA_SEPARATOR).append(maxLength).append("}").toString();
	}
	
	public static String generateDecimalValue(int minNumberLength, int maxNumberLength, int minDecimalLength, int maxDecimalLength){
		String separatorStr = "\\.";
		// Equal bounds are widened to start at 1. Example: (3,3,2,2) gives \d{1,3}\.\d{1,2}, which
		// then gets quotes because it contains commas.
		if(minNumberLength == maxNumberLength)
			minNumberLength = 1;
		if(minDecimalLength == maxDecimalLength)
			minDecimalLength = 1;
		
		return quotePattern(new StringBuilder(intValuePattern(minNumberLength, maxNumberLength))
						.append(separatorStr).append(intValuePattern(minDecimalLength, maxDecimalLength)).toString());
	}
	
	
	
	public static String quotePattern(String pattern) {
		if(pattern!=null) {
			// Quotes are added only when a comma is present, e.g. "\w{4}" is returned unchanged;
			// null passes through.
			if(pattern.indexOf(',')!=-1) {
				pattern = new StringBuilder("\"").append(pattern).append("\"").toString();
			}
		}
		return pattern;
	}
	
	/**
	 * Pads up to length with paddingChar; when left is false the padding goes before the value,
	 * e.g. ("7", 3, '0', false) gives "007", and when true it goes after. A value already at or
	 * over length is returned unchanged.
	 */
	public static String pad(String value, int length, char paddingChar, boolean left) {
		if(value.length() < length) {
			StringBuffer toRet = new StringBuffer(length);
			
			int remain = length - value.length();
			if(!left) appendChar(remain, paddingChar, toRet);
			
			toRet.append(value);
			if(left) appendChar(remain, paddingChar, toRet);
			
			value = toRet.toString();
		}
		return value;
	}
	
	private static void appendChar(int length, char c, StringBuffer buffer) {
		for(int i=0; i<length; i++) {
			buffer.append(c);
		}
	}	
}
