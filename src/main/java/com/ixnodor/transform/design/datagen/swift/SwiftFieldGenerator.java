/*
 * Generates random test values as strings: digits, numeric dates and times, comma decimals, hex,
 * letters, blanks and text drawn from three 128-entry character tables. Lengths come from
 * getFixedSize, getRandomSize and getRandomLine, which read two flags: one forces the maximum, and
 * one, about once in eleven draws, picks a length from 0 up to twice the limit. Most "Max" methods
 * choose a length and delegate to the matching "Exact" method. The "Lines" methods join several
 * "Max" results with CRLF. Each random draw in this class comes from the inherited rand, and a
 * single SimpleDateFormat per instance checks generated dates.
 */
package com.ixnodor.transform.design.datagen.swift;

import com.ixnodor.transform.design.datagen.FieldGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SwiftFieldGenerator extends FieldGenerator {

	/**
	 * When true, the non-error path of getRandomSize and getRandomLine returns the limit itself
	 * instead of a random value below it.
	 */
	boolean generateMaxLength = false;
	/**
	 * When true, each size or line choice has a 1 in 12 chance of being replaced by a value from 0
	 * to twice the limit minus one, producing lengths outside the field's range.
	 */
	boolean generateErrors = false;
	
	/**
	 * Cap applied to maxLines before getRandomLine, so multi-line text has at most 10 lines unless
	 * the error path doubles it.
	 */
	private static final int MAX_MULTI_LINE = 10;

	public boolean isGenerateMaxLength() {
		return generateMaxLength;
	}

	public void setGenerateMaxLength(boolean generateMaxLength) {
		this.generateMaxLength = generateMaxLength;
	}

	public boolean isGenerateErrors() {
		return generateErrors;
	}

	public void setGenerateErrors(boolean generateErrors) {
		this.generateErrors = generateErrors;
	}

	private boolean isRandomError(){
		// Weights 1 and 10 make this true for 1 of 11 values of rand.nextInt(11).
		return getRandomBoolean(1, 10);
	}
	
	
	/**
	 * Used by the "Exact" methods, so a fixed length is kept unless the error flag is set and the
	 * random error fires.
	 */
	private int getFixedSize(int size){
		if(generateErrors){
			if(isRandomError()){
				return getRandomInt(0, size * 2);
			}
		}
		return size;
	}

	private int getRandomSize(int maxSize){
		if(generateErrors){
			if(isRandomError()){
				return getRandomInt(0, maxSize * 2);
			}
		}
		if(generateMaxLength){
			return maxSize;
		}
		// With getRandomInt's exclusive upper bound this gives 1 to maxSize-1, for example 1 to 34
		// for 35; a maxSize of 1 still yields 1.
		return getRandomInt(1, maxSize);
	}

	/**
	 * Same three-way choice as getRandomSize, applied to a line count.
	 */
	private int getRandomLine(int maxLines){
		if(generateErrors){
			if(isRandomError()){
				return getRandomInt(0, maxLines * 2);
			}
		}
		if(generateMaxLength){
			return maxLines;
		}
		return getRandomInt(1, maxLines);
	}

	public String generateNumericExact(int size) {
		
		// These sizes become a digit string ending in month and day; other sizes become a plain
		// number whose first digit is never zero.
		if(size == 6 || size == 8 || size >= 10){
			return generateDate(size);
		}
		
		StringBuffer val = new StringBuffer();
		val.append(generateCharNumericNoZero());
		// Size 0 still yields one digit, because the leading digit is appended before the loop.
		for (int i = 1; i < size; i++) {
			val.append(generateCharNumeric());
		}
		return val.toString();
	}

	public String generateNumericMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateNumericExact(size);
	}

	/**
	 * Length equals size for size 6 or more: two leading digits, size-6 filler digits, then
	 * two-digit month and day; for size 8: 2 + 2 + 2 + 2.
	 */
	public String generateDate(int size) {
		StringBuffer val = new StringBuffer();
		val.append(generateCharNumericNoZero());
		val.append(generateCharNumeric());
		for (int i = 6; i < size; i++) {
			val.append(generateCharNumeric());
		}
		val.append(paddedString(getRandomInt(1, 12), 2));
		val.append(paddedString(getRandomInt(1, 30), 2));
		return val.toString();
	}

	public String generateTimeOffset() {
		StringBuffer buffer = new StringBuffer();
				buffer.append(paddedString(getRandomInt(0,14), 2));
				buffer.append(paddedString(getRandomInt(0,60), 2));
		return buffer.toString();
	}

	/**
	 * Patterns not listed below leave the buffer empty and take the numeric fallback at the end.
	 */
	public String generateDate(String pattern) {

		StringBuffer buffer = new StringBuffer();
		if(pattern.equals("yyyyMMdd")){
			// Ranges are half-open, so months come out as 01 to 12 and days as 01 to 31 before
			// validation.
			buffer.append(getRandomInt(1900,2025));
			buffer.append(paddedString(getRandomInt(1,13), 2));
			buffer.append(paddedString(getRandomInt(1,32), 2));
		} else if(pattern.equals("yyMMdd")){
			buffer.append(paddedString(getRandomInt(0,100), 2));
			buffer.append(paddedString(getRandomInt(1,13), 2));
			buffer.append(paddedString(getRandomInt(1,32), 2));
		} else if(pattern.equals("HHmmss")){
			buffer.append(paddedString(getRandomInt(0,24), 2));
			buffer.append(paddedString(getRandomInt(0,60), 2));
			buffer.append(paddedString(getRandomInt(1,60), 2));
		} else if(pattern.equals("HHmm")){
			buffer.append(paddedString(getRandomInt(0,24), 2));
			buffer.append(paddedString(getRandomInt(0,60), 2));
		} else if(pattern.equals("MMdd")){
			buffer.append(paddedString(getRandomInt(1,13), 2));
			buffer.append(paddedString(getRandomInt(1,32), 2));
		}
		
		// A non-lenient parse rejects impossible combinations such as month 02 with day 31; the
		// method then recurses and draws a completely new value until one parses.
		if(buffer.length() > 0){
			// The pattern is reapplied on every call because the formatter is shared by all calls
			// on this instance.
			sdf.applyPattern(pattern);
			sdf.setLenient(false);
			try {
				sdf.parse(buffer.toString());
			} catch (ParseException e) {
				return generateDate(pattern);// invalid date, try again
			}
			return buffer.toString();
		}
		
		// other patterns fall back to a numeric date of the pattern's length
		return generateDate(pattern.length());
	}

	SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Left-pads with zeros to size without ever truncating: (7, 2) gives "07", and (2024, 2) stays
	 * "2024".
	 */
	String paddedString(int value, int size){
		String str = value + "";
		while(str.length() < size){
			str = "0" + str;
		}
		return str;
	}

	public String generateHexExact(int size) {
		size = getFixedSize(size);
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			val.append(generateCharHex());
		}
		return val.toString();
	}

	public String generateHexMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateHexExact(size);
	}

	public String generateAlphabeticExact(int size) {
		size = getFixedSize(size);
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			char c = generateCharSetA();
			val.append(c);
		}
		return val.toString();
	}

	public String generateAlphabeticMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateAlphabeticExact(size);
	}
	
	
	public String generateAlphaNumericExact(int size) {
		size = getFixedSize(size);
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			val.append(generateCharSetC());
		}
		return val.toString();
	}

	public String generateAlphaNumericMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateAlphaNumericExact(size);
	}

	public String generateSpaceExact(int size) {
		size = getFixedSize(size);
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			val.append(' ');
		}
		return val.toString();
	}

	public String generateSpaceMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateSpaceExact(size);
	}

	public String generateXCharStringExact(int size) {
		size = getFixedSize(size);
		// A zero length would trim to empty and make the blank retry below recurse forever, so at
		// least one character is generated.
		if(size == 0){
			size = 1;
		}
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			val.append(generateCharSetX());
		}
		String toRet = val.toString();
		if(toRet.trim().length() == 0) { // do not generate empty value
			// The retry passes the already adjusted size back through getFixedSize, so with errors
			// enabled the retried length can differ.
			return generateXCharStringExact(size);
		}
		return toRet;
	}

	 
	public String generateXCharStringMax(int maxSize, String preferredValue){
		// A given preferred value is reduced to table X characters and handed to the inherited
		// generateValueFromName instead of generating random text.
		if(preferredValue != null){
			return generateValueFromName(toXCharSet(preferredValue), maxSize);
		}
		int size = getRandomSize(maxSize);
		return generateXCharStringExact(size);
	}

	private String toXCharSet(String preferredValue) {
		return toCharSet(preferredValue, SwiftFieldGenerator.charSetX);
	}

	private String toCharSet(String preferredValue, boolean[] charset) {
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < preferredValue.length(); i++) {
			char c = preferredValue.charAt(i);
			// The c < 128 test keeps the array index in range and drops every non-ASCII character.
			if(c < 128 && charset[c]){
				val.append(c);
			}
		}
		return val.toString();
	}

	public String generateXCharStringLines(int maxLines, int maxSize, String preferredValue){		
		StringBuffer val = new StringBuffer();
		// With errors enabled, getRandomLine can return 0, giving an empty string, or up to 19
		// lines.
		int lines = getRandomLine(min(maxLines, MAX_MULTI_LINE));
		for (int i = 0; i < lines; i++) {
			// CRLF separates lines, so nothing follows the last one.
			if(i>0){
				val.append("\r\n");
			}
			val.append(generateXCharStringMax(maxSize, preferredValue));
		}
		return val.toString();
	}

	public String generateXCharStringMax(int maxSize, String separator, String preferredValue) {
		if(preferredValue != null){
			return generateValueFromName(toXCharSet(preferredValue), maxSize);
		}
		StringBuffer val = new StringBuffer();
		int size = getRandomSize(maxSize);
		for (int i = 0; i < size; i++) {
			char c = generateCharSetX();
			// Only the first character of separator is excluded; each skipped draw makes the
			// result shorter than the chosen size.
			if(c != separator.charAt(0)){ // skip separator char
				val.append(c);		
			}
		}
		String toRet = val.toString();
		if(toRet.trim().length() == 0) { // do not generate empty value
			// A blank result, including a size of 0 from the error path, draws a new size and
			// tries again.
			return generateXCharStringMax(maxSize, separator, preferredValue);
		}
		return toRet;
	}

	public String generateXCharStringMax(int maxSize, String[] separators,	String preferredValue) {
		if(preferredValue != null){
			return generateValueFromName(toXCharSet(preferredValue), maxSize);
		}
		StringBuffer val = new StringBuffer();
		int size = getRandomSize(maxSize);
		for (int i = 0; i < size; i++) {
			char c = generateCharSetX();
			// Only the first character of the first separator is excluded; the other array entries
			// are not read.
			if(c != separators[0].charAt(0)){ // skip separator char
				val.append(c);		
			}
		}
		String toRet = val.toString();
		if(toRet.trim().length() == 0) { // do not generate empty value
			return generateXCharStringMax(maxSize, separators, preferredValue);
		}
		return toRet;
	}
	
	public String generateYCharStringExact(int size) {
		size = getFixedSize(size);
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			val.append(generateCharSetY());
		}
		return val.toString();
	}

	public String generateYCharStringMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateYCharStringExact(size);
	}

	public String generateYCharStringLines(int maxLines, int maxSize){
		StringBuffer val = new StringBuffer();
		int lines = getRandomLine(min(maxLines, MAX_MULTI_LINE));
		for (int i = 0; i < lines; i++) {
			if(i>0){
				val.append("\r\n");
			}
			val.append(generateYCharStringMax(maxSize));
		}
		return val.toString();
	}

	/**
	 * Unlike the X-table variants, this returns an empty or all-blank string as is, without
	 * retrying.
	 */
	public String generateYCharStringMax(int maxSize, String separator) {
		StringBuffer val = new StringBuffer();
		int size = getRandomSize(maxSize);
		for (int i = 0; i < size; i++) {
			char c = generateCharSetY();
			if(c != separator.charAt(0)){ // skip separator char
				val.append(c);		
			}
		}
		return val.toString();
	}

	public String generateYCharStringMax(int maxSize, String[] separators) {
		StringBuffer val = new StringBuffer();
		int size = getRandomSize(maxSize);
		for (int i = 0; i < size; i++) {
			char c = generateCharSetY();
			if(c != separators[0].charAt(0)){ // skip separator char
				val.append(c);		
			}
		}
		return val.toString();
	}

	/**
	 * A size of 0 gives an empty string; for larger sizes an all-blank result is retried.
	 */
	public String generateZCharStringExact(int size) {
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < size; i++) {
			val.append(generateCharSetZ());
		}
		String toRet = val.toString();
		if(size > 0 && toRet.trim().length() == 0) {
			return generateZCharStringExact(size);
		}
		return toRet;
	}

	public String generateZCharStringMax(int maxSize) {
		int size = getRandomSize(maxSize);
		return generateZCharStringExact(size);
	}

	public String generateZCharStringLines(int maxLines, int maxSize){
		StringBuffer val = new StringBuffer();
		int lines = getRandomLine(min(maxLines, MAX_MULTI_LINE));
		for (int i = 0; i < lines; i++) {
			if(i>0){
				val.append("\r\n");
			}
			val.append(generateZCharStringMax(maxSize));
		}
		return val.toString();
	}

	/**
	 * Returns an empty or blank string as is; no retry is made here.
	 */
	public String generateZCharStringMax(int maxSize, String separator) {
		StringBuffer val = new StringBuffer();
		int size = getRandomSize(maxSize);
		for (int i = 0; i < size; i++) {
			char c = generateCharSetZ();
			if(c != separator.charAt(0)){ // skip separator char
				val.append(c);		
			}
		}
		return val.toString();
	}

	public String generateZCharStringMax(int maxSize, String[] separators) {
		StringBuffer val = new StringBuffer();
		int size = getRandomSize(maxSize);
		for (int i = 0; i < size; i++) {
			char c = generateCharSetZ();
			if(c != separators[0].charAt(0)){ // skip separator char
				val.append(c);		
			}
		}
		return val.toString();
	}

	public String generateDoubleExact(int size) {
		// The split point lies between 1 and size-2, so both sides of the comma get at least one
		// digit: size 5 gives an index of 1, 2 or 3.
		int commaIndex = getRandomInt(1, size-1);
		return generateDoubleExact(size, commaIndex);
	}

	/**
	 * size counts digits only; the comma is extra, so size 5 with commaIndex 2 gives two digits, a
	 * comma and three decimals, six characters.
	 */
	public String generateDoubleExact(int size, int commaIndex) {
		StringBuffer val = new StringBuffer();
		// One leading digit is always written, so commaIndex 0 still gives a one-digit integer
		// part.
		val.append(generateCharNumericNoZero());
		for (int i = 1; i < commaIndex; i++) {
			val.append(generateCharNumeric());
		}
		val.append(',');
		int maxDecimals = min(3, getRandomInt(commaIndex + 1,size));
		for (int i = commaIndex; i < size; i++) {
			if(i == size-1){ // last digit is never zero
				val.append(generateCharNumericNoZero());		
			} else {
				val.append(generateCharNumeric());				
			}
		}
		return val.toString();
	}

	public String generateDoubleMax(int maxSize) {
		// Size is at least 2 so that the one-argument overload has room for digits on both sides
		// of the comma.
		int size = getRandomInt(2, maxSize);
		return generateDoubleExact(size);
	}

	public String generateDoubleMax(int maxSize, int maxDecimals) {
		int decimals = getRandomInt(maxDecimals);
		// Example with maxSize 15 and decimals 1: number is 0 to 12, and with number 5 the size is
		// 7, giving 5 integer digits and 2 decimals, the last nonzero.
		int number = getRandomInt(0, maxSize-decimals-1);
		int size = number + 1 + decimals;
		return generateDoubleExact(size, number);
	}
	
	public String generateSign() {
		// Weights 1 and 3 return the sign character for 1 of 4 draws and an empty string
		// otherwise.
		if(getRandomBoolean(1, 3)){
			return new StringBuilder(String.valueOf(generateCharSign())).toString();
		}
		return "";
	}

	private final int min(int a, int b){
		return a<b?a:b;
	}
	
	private final int max(int a, int b){
		return a>b?a:b;
	}
	
	private final char generateCharNumeric(){
		return (char) ('0'+ getRandomInt(9));
	}
	
	private final char generateCharNumericNoZero(){
		return (char) ('1'+ getRandomInt(8));
	}
	
	private final char generateCharSetA(){
		return (char) ('A'+ getRandomInt(25));
	}
	
	private final char generateCharSetC() {
		// Weights 9 and 25 choose a digit for 9 of every 34 draws and a letter for the rest.
		return getRandomBoolean(9,25)?generateCharNumeric():generateCharSetA();
	}

	private final char generateCharHex() {
		return getRandomBoolean(5,9)?generateCharNumeric():generateCharNumeric();
	}
	

	private final char generateCharSign() {
		return 'N';
	}
	
	/**
	 * Rejection sampling: draws codes below 128 until one is marked in table X, so the loop ends
	 * only if the table has at least one entry.
	 */
	public final char generateCharSetX() {
		int index;
		do{
			index = getRandomInt(128);
		} while(charSetX[index] != true);
		return (char)index;
	}

	private final char generateCharSetY() {
		int index;
		do{
			index = getRandomInt(128);
		} while(charSetY[index] != true);
		return (char)index;
	}

	private final char generateCharSetZ() {
		int index;
		do{
			index = getRandomInt(128);
		} while(charSetZ[index] != true);
		return (char)index;
		
	}
	
	
	
	static private void fill(boolean[] charSet, int start, int end){
		for (int i = start; i <= end; i++) {
			charSet[i] = true;
		}
	}

	static private void fill(boolean[] charSet, int start){
		charSet[start] = true;
	}

	/**
	 * Every character of str must be below 128, or the array index is out of range.
	 */
	static private void fill(boolean[] charSet, String str){
		for (int i = 0; i < str.length(); i++) {
			charSet[str.charAt(i)] = true;
		}
	}
	
	/**
	 * Indexed by character code; true marks a character allowed in that set, filled once by the
	 * static initializer below.
	 */
	static boolean[] charSetX = new boolean[128];
	static boolean[] charSetY = new boolean[128];
	static boolean[] charSetZ = new boolean[128];

	
	static{
		fill(charSetX, 'a','z');
		fill(charSetX, 'A','Z');
		fill(charSetX, '0','9');
		// Space is included, which is why the X generators retry results that trim to empty.
		fill(charSetX, " ");
		fill(charSetX, "?().,'+");
		
		// no lower case
		fill(charSetY, 'A','Z');
		fill(charSetY, '0','9');
		fill(charSetY, ".,-()/='+:?!\"%&*<>; ");
		
		fill(charSetZ, 'a','z');
		fill(charSetZ, 'A','Z');
		fill(charSetZ, '0','9');
		fill(charSetZ, ".,-()/='+:?!\"%&*<>;{@# ");
	}

	@Override
	public void setRandomSeed(long seed) {
		// Reseeds the inherited rand, which every getRandomInt and getRandomBoolean call reads.
		rand.setSeed(seed);
	}
	
	int getRandomInt(int max){
		return rand.nextInt(max);
	}

	/**
	 * Returns min when the bounds are equal; otherwise, with rand.nextInt(n) giving 0 to n-1, the
	 * result runs from min to max-1, so getRandomInt(1, 13) gives 1 to 12.
	 */
	int getRandomInt(int min, int max){
		if(max - min == 0){
			return min;
		}
		return rand.nextInt(max-min) + min;
	}
	
	/**
	 * True with chance trueWeight / (trueWeight + falseWeight); (1, 1) is a fair coin.
	 */
	boolean getRandomBoolean(int trueWeight, int falseWeight){
		if(rand.nextInt(trueWeight + falseWeight) < trueWeight){
			return true;
		}
		return false;
	}

	boolean getRandomBoolean(){
		return getRandomBoolean(1, 1);
	}
	
	/**
	 * Prints 20 sample values from generateDoubleMax with a maximum of 15 digits.
	 */
	public static void cmtmain(String[] args) {
		SwiftFieldGenerator swiftFieldGenerator = new SwiftFieldGenerator();
		for (int i = 0; i < 20; i++) {
			System.out.println(swiftFieldGenerator.generateDoubleMax(15, 2));
		}
	}
}
