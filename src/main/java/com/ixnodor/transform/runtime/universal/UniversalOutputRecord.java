/*
 * Assembles one output record, or one nested section of a record, in a CharBinaryBuffer, appending
 * text fields, tags, fillers, padding, delimiters, fixed-width binary numbers and packed and zoned
 * decimals in call order. Every field writer first calls an onWrite* hook that updates three
 * buffer positions: where a run of trailing empty fields began, and where the delimiters around it
 * started. When the last sequence of a section ends, endSection0 uses those positions to chop the
 * trailing pieces off, appends the section delimiter and merges the buffer into the enclosing
 * record through addSequence, which rebases the positions. Range and digit problems are reported
 * through writer.onError; if that call returns, the numeric writers go on writing, with a negated
 * or clamped value where they set one. init must run before a record is reused, since it empties
 * the buffer and resets every marker.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.DoubleUtils;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.MathFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;

public class UniversalOutputRecord extends UniversalRecord {	
	public static final char SPACE_CHAR = 0x20;
	protected static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Buffer position where the current run of trailing null or filler fields began, or -1 while
	 * no run is open; any data field resets it, so after the last field it covers only empty
	 * fields at the very end.
	 */
	int trailingFieldMarker = -1;
	
	/**
	 * Buffer position where the most recent delimiter starts, taken before the append, or -1 once
	 * something else is written after it; endSection0 can chop here to drop a dangling delimiter.
	 */
	int lastDelimiterPosition = -1;
	/**
	 * The lastDelimiterPosition captured when the trailing run opened, i.e. the start of the
	 * delimiter just before the first trailing empty field, so chopping here also removes that
	 * delimiter.
	 */
	int trailingDelimiterMarker = -1;
	
	/**
	 * Holds text and raw bytes together; init and clearOutput empty it and getOutput hands its
	 * contents out.
	 */
	CharBinaryBuffer buffer;
	/**
	 * Parent record that receives this buffer in addSequence once the last sequence of this
	 * section ends; null for a top-level record.
	 */
	UniversalOutputRecord enclosingRecord;
	private UniversalOutputWriter writer;
	private boolean mixedFormat;
		
	/**
	 * The writer supplies the charset handler, the multiple-charset switch and error handling;
	 * mixedFormat is handed to the buffer on every init.
	 */
	public UniversalOutputRecord(UniversalOutputWriter writer, boolean mixedFormat){
		this.writer = writer;
		this.mixedFormat = mixedFormat;
		buffer = new CharBinaryBuffer(150);
	}
	
	/**
	 * Top-level form: no enclosing record and no delimiter, trailing fields kept, trailing
	 * delimiters dropped.
	 */
	void init(String encoding){
		init(encoding, null, null, false, true);
	}
	
	/**
	 * The superclass settings come first, then every marker returns to -1 and the buffer is
	 * emptied before its encoding is set. With a multiple-charset writer the buffer always uses
	 * byte lengths, matching getOutput, which then returns bytes.
	 */
	void init(String encoding, UniversalOutputRecord encosingRecord, String delimiter, boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter){
		super.init(delimiter, ignoreTrailingFields, ignoreTrailingDelimiter);
		this.resetTrailingFieldMarker();
		this.lastDelimiterPosition = -1;
		this.trailingDelimiterMarker = -1;
		this.enclosingRecord = encosingRecord;
		this.buffer.setLength(0);
		this.buffer.setEncoding(encoding, mixedFormat);
		this.buffer.setAlwaysUseByteLength(writer.isMultipleCharset());
	}
	
	public void startSequence() throws TransformException {
		super.startSequence();
	}
	
	/**
	 * Empty when nothing was written since the sequence start, or when the buffer ends exactly
	 * where the last delimiter began, which is what remains after endSection0 has chopped a
	 * dangling delimiter.
	 */
	boolean isEmpty(){
		return getRecordLength() == 0 || buffer.length() == this.lastDelimiterPosition;
	}
	
	/**
	 * Length of the current sequence only: the buffer end minus the superclass's sequence start
	 * index, so a record reused across sequences measures from that start, not from 0.
	 */
	public int getRecordLength(){
		return this.buffer.length() - getSequenceStartIndex();
	}
	
	/**
	 * Reports the buffer end as this record's sequence position.
	 */
	protected int getSequencePosition() {
		return buffer.length();
	}
	
	/**
	 * Each end method trims and merges through endSection0 first and only then lets the superclass
	 * close the sequence, all or choice.
	 */
	public void endSequence() throws TransformException {
		endSection0();
		super.endSequence();
	}
	
	public void endAll() throws TransformException {
		endSection0();
		super.endAll();
	}
	
	public void endChoice() throws TransformException {
		endSection0();
		super.endChoice();
	}
	
	/**
	 * Acts only after the last sequence: trims trailing empties, appends the section delimiter
	 * unless excludeDelimiter, then merges into the parent. Example with delimiter ',' and fields
	 * A, null, null, where the nulls count as trailing fields: after A the buffer is 'A,' with
	 * lastDelimiterPosition 1; the first null sets trailingFieldMarker 2 and
	 * trailingDelimiterMarker 1; the buffer ends 'A,,,'. With ignoreTrailingDelimiter the chop at
	 * 1 leaves 'A', otherwise the chop at 2 leaves 'A,'. With no trailing run, only a lone final
	 * delimiter is chopped, and only when ignoreTrailingDelimiter is set.
	 */
	private void endSection0() {
		if (isLastSequence()){
			if (canIgnoreTrailing()){				
				if (this.trailingFieldMarker != -1){
					if (this.trailingDelimiterMarker != -1 && ignoreTrailingDelimiter){
						buffer.chop(this.trailingDelimiterMarker);
					}
					else {
						buffer.chop(this.trailingFieldMarker);
					}
				}
				else if (this.lastDelimiterPosition != -1 && ignoreTrailingDelimiter){
					buffer.chop(this.lastDelimiterPosition);
				}
			}
			// The section delimiter goes through appendDelimiter, so it can become
			// lastDelimiterPosition and the parent can still chop it as trailing.
			if (this.getDelimiter() != null && !this.excludeDelimiter){
				appendDelimiter(getDelimiter());
			}
			// Merging happens here, while the child's markers are current, so addSequence can
			// rebase them into the parent.
			if (this.enclosingRecord != null){
				enclosingRecord.addSequence(this);
			}
		}		
	}
	
	/**
	 * Trimming applies to delimited sections and to sections set to ignore trailing fields; an
	 * undelimited section without that flag keeps its trailing empty fields.
	 */
	private boolean canIgnoreTrailing() {
		return this.getDelimiter() != null || this.isIgnoreTrailingFields();
	}
	
	/**
	 * Appends a finished child section and carries its markers into this record. An empty child
	 * counts like a null field and may open a trailing run; a child with data resets the markers,
	 * except that when the child's last delimiter sits at offset 0 neither hook runs and the
	 * current markers stay as they are.
	 */
	void addSequence(UniversalOutputRecord sub){
		if (sub.isEmpty()){
			onWriteNullSequence();
		}
		else if (sub.lastDelimiterPosition != 0){
			onWriteSequence(); 
		}
		
		buffer.append(sub.buffer);
		if (sub.lastDelimiterPosition != -1){
			if (lastDelimiterPosition == -1){ // no previous delimiter position
				// The child position is relative to the child buffer, so it is converted through
				// its distance from the end: child length 5 with its delimiter at 4 is 1 from the
				// end; if this buffer is 12 long after the append, the position becomes 11.
				int delimiterAsOffsetFromEnd = sub.buffer.length() - sub.lastDelimiterPosition;
				lastDelimiterPosition = buffer.length() - delimiterAsOffsetFromEnd; 
			}
			// When this section is a trailing field, a child ending in a delimiter opens a
			// trailing run at the new buffer end, using that delimiter as the chop point; if a run
			// was already open, the else branch closes it.
			if (isTrailingField()){
				if (trailingFieldMarker == -1){
					trailingFieldMarker = buffer.length();
					trailingDelimiterMarker = lastDelimiterPosition;
					lastDelimiterPosition = -1;
				}
				else { // as this field has data trailingFieldMarker is no longer valid
					resetTrailingFieldMarker();
					lastDelimiterPosition = -1;
				}
			}		
		}
		else if (isTrailingField()){
			resetTrailingFieldMarker();
		}
	}
	
	private void resetTrailingFieldMarker(){
		trailingFieldMarker = -1;
	}
	
	public UniversalOutputRecord getEnclosingRecord(){
		return this.enclosingRecord;
	}
	
	/**
	 * A byte array when the writer handles multiple charsets, matching the byte lengths set in
	 * init; otherwise the buffer's own object form from getAsObject.
	 */
	public Object getOutput(){
		if (writer.isMultipleCharset()){
			return buffer.toByteArray();
		}
		else {
			return buffer.getAsObject();
		}
	}
	
	/**
	 * Empties the buffer but leaves every marker as it is; init resets both.
	 */
	public void clearOutput(){
		this.buffer.clear();
	}
	
	/**
	 * An empty child is treated like a null field: the first one in a trailing position opens the
	 * run at the current end and remembers the preceding delimiter; the delimiter mark is then
	 * cleared because the delimiter is no longer the last thing written.
	 */
	void onWriteNullSequence(){
		if (isTrailingField() && trailingFieldMarker == -1){
			trailingFieldMarker = buffer.length();
			trailingDelimiterMarker = lastDelimiterPosition;
		}
		lastDelimiterPosition = -1;
	}
	
	/**
	 * A child with data closes any trailing run and any dangling-delimiter mark, so nothing before
	 * it can be chopped.
	 */
	void onWriteSequence(){
		resetTrailingFieldMarker();
		lastDelimiterPosition = -1;
	}
	

	/**
	 * Forwards a field value to the superclass's onField; being final, subclasses cannot reroute
	 * it.
	 */
	public final void onWriteField(DataObject obj, int index){
		super.onField(obj, index);
	}


	/**
	 * Called by every data-writing method before it appends, so a field with content ends any
	 * trailing run and protects the delimiter before it.
	 */
	void onWriteField(){
		resetTrailingFieldMarker();
		lastDelimiterPosition = -1;
	}
	
	/**
	 * Null fields extend a trailing run rather than ending it; only the first one in a run records
	 * the start, so a run of several nulls is chopped back to where the first one began.
	 */
	void onWriteNullField(){
		if (isTrailingField() && trailingFieldMarker == -1){
			trailingFieldMarker = buffer.length();
			trailingDelimiterMarker = lastDelimiterPosition;
		}
		lastDelimiterPosition = -1;
	}
	
	/**
	 * Filler is tracked exactly like a null field, so trailing filler can be trimmed too.
	 */
	void onWriteFillerField(){
		if (isTrailingField() && trailingFieldMarker == -1){
			trailingFieldMarker = buffer.length();
			trailingDelimiterMarker = lastDelimiterPosition;
		}
		lastDelimiterPosition = -1;
	}
	
	/**
	 * Recorded before the delimiter is appended, so the position is the delimiter's first
	 * character and chopping there removes all of it.
	 */
	void onWriteDelimiter(){
		this.lastDelimiterPosition = buffer.length();
	}
	
	/**
	 * A delimiter after a data field is marked only when retainDelimiterForNonNullFields is off;
	 * with it on, the delimiter after the last data field is never chopped.
	 */
	void onWriteNonNullDelimiter(){
		if (!this.retainDelimiterForNonNullFields){
			this.lastDelimiterPosition = buffer.length();
		}
	}
	
	/**
	 * Pads the current sequence with spaces up to length: a 7-character record padded to 10 gets 3
	 * spaces, one of exactly 10 gets none. A longer record is reported as UNV125 and gets no
	 * padding.
	 */
	public void padRecordToLength(int length) throws TransformException {
		int recordLength = getRecordLength();
		if (recordLength > length){// too big
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV125", new Object[]{String.valueOf(recordLength), String.valueOf(length)}));		
		}
		else {
			writeChoicePadding(length - recordLength);			
		}
	}
	
	/**
	 * Padding calls no marker hook, so it does not affect trailing-field trimming.
	 */
	private void writeChoicePadding(int length) throws TransformException {
		appendPaddingChar(length, SPACE_CHAR, buffer);
	}
		
	/**
	 * Null fixed-width field: opens or extends the trailing run, then writes length spaces; a
	 * length of 0 or less appends nothing.
	 */
	public void appendASCIINullField(int length){
		onWriteNullField();
		appendEmptyFieldSpace(length, buffer);
	}
	
	/**
	 * With a charset the spaces are collected first and encoded once through the writer's charset
	 * handler.
	 */
	public void appendASCIINullField(int length, String charsetName){
		onWriteNullField();
		appendEmptyFieldSpace(length, charsetName);
	}
	
	public void appendASCIINullField(int length, char paddingChar){
		onWriteNullField();
		appendPaddingChar(length, paddingChar, buffer);
	}
	
	public void appendASCIINullField(int length, char paddingChar, String charsetName){
		onWriteNullField();
		appendPaddingChar(length, paddingChar, charsetName);
	}
	
	/**
	 * Filler joins trailing-run tracking before its spaces are written.
	 */
	public void appendFiller(int length){
		onWriteFillerField();
		appendFillerSpace(length, buffer);
	}
	
	/**
	 * The default value is appended as characters, with no charset conversion.
	 */
	public void appendFiller(String defValue){
		onWriteFillerField();
		buffer.append(defValue);		
	}
	
	/**
	 * Tags go through the value path and honour the charset, but they call no marker hook, so they
	 * neither open nor close a trailing run.
	 */
	public void appendTag(String tag) {
		appendValueToBuffer(tag, null);
	}
	
	public void appendTag(String tag, String charsetName) {
		appendValueToBuffer(tag, charsetName);
	}
	
	
	private int appendASCIIFieldImpl(CharSequence value){
		return appendASCIIFieldImpl(value, null);
	}
	
	private int appendASCIIFieldImpl(CharSequence value, String charsetName){
		onWriteField();
		return appendValueToBuffer(value, charsetName);
	}
	
	private int appendASCIIFieldImpl(String value){
		return appendASCIIFieldImpl(value, null);
	}
	
	private int appendASCIIFieldImpl(String value, String charsetName){
		onWriteField();
		return appendValueToBuffer(value, charsetName);	
	}
	
	/**
	 * The public text writers return the length appended: characters without a charset, encoded
	 * bytes with one, and -1 if the charset lookup fails.
	 */
	public int appendASCIIField(String value) {
		return appendASCIIFieldImpl(value, null);
	}

	public int appendASCIIField(String value, String charsetName) {
		return appendASCIIFieldImpl(value, charsetName);
	}

	public int appendASCIIField(StringBuffer value) {
		return appendASCIIField(value, null);
	}

	public int appendASCIIField(StringBuffer value, String charsetName) {
		return appendASCIIFieldImpl(value, charsetName);
	}

	public int appendASCIIField(CharSequence value) {
		return appendASCIIField(value, null);
	}

	public int appendASCIIField(CharSequence value, String charsetName) {
		return appendASCIIFieldImpl(value, charsetName);
	}

	/**
	 * These are plain character and byte counts; they take no charset encoding into account.
	 */
	public int getASCIIFieldLength(String value) {
		return value.length();
	}
	
	public int getASCIIFieldLength(CharSequence value) {
		return value.length();
	}

	public int getBinaryFieldLength(byte[] value) {
		return value.length;
	}

	/**
	 * Appends c length times directly; a zero or negative length appends nothing.
	 */
	private static void appendChar0(int length, char c, CharBinaryBuffer buffer){
		for (int i = 0; i < length; i++){
			buffer.append(c);
		}
	}
	
	/**
	 * Builds the repeated characters first, so the charset path encodes them in a single call.
	 */
	private void appendChar0(int length, char c, String charsetName){
		FastStringBuffer value = new FastStringBuffer();
		for (int i = 0; i < length; i++){
			value.append(c);
		}
		appendValueToBuffer(value, charsetName);		
	}

	
	private static void appendFillerSpace(int length, CharBinaryBuffer buffer){
		appendPaddingChar(length, SPACE_CHAR, buffer);
	}
	
	private static void appendEmptyFieldSpace(int length, CharBinaryBuffer buffer){
		appendPaddingChar(length, SPACE_CHAR, buffer);
	}
	
	private void appendEmptyFieldSpace(int length, String charsetName){
		appendPaddingChar(length, SPACE_CHAR, charsetName);
	}
	
	private static void appendPaddingChar(int length, char paddingChar, CharBinaryBuffer buffer){
		if (length > 0){
			appendChar0(length, paddingChar, buffer);
		}
	}
	
	private void appendPaddingChar(int length, char paddingChar, String charsetName){
		if (length > 0){
			appendChar0(length, paddingChar, charsetName);
		}
	}
	
	private static void appendPaddingChar(int length, char paddingChar, FastStringBuffer buffer){
		appendChar0(length, paddingChar, buffer);
	}
	
	private static void appendChar0(int length, char c, FastStringBuffer buffer){
		for (int i = 0; i < length; i++){
			buffer.append(c);
		}
	}
		
	private static void appendTerminator(CharBinaryBuffer buffer, int terminator){
		if (terminator != -1){
			buffer.append((char)terminator);
		}		
	}
	
	/**
	 * Section tags are raw character appends, with no charset and no marker hook.
	 */
	public void appendSectionTag(String tag){
		buffer.append(tag);
	}
	
	public void appendSectionTag(String tag, String separator){
		buffer.append(tag);
		buffer.append(separator);
	}
	
	/**
	 * A delimiter after a null field is always marked through onWriteDelimiter, whatever
	 * retainDelimiterForNonNullFields says.
	 */
	void appendNullDelimiter(String delimiter){
		appendNullDelimiter(delimiter, null);
	}
	
	void appendNullDelimiter(String delimiter, String charsetName){
		onWriteDelimiter();
		appendValueToBuffer(delimiter, charsetName);
	}
	
	/**
	 * A delimiter after data, or one closing a section, is marked only when
	 * retainDelimiterForNonNullFields is off.
	 */
	void appendDelimiter(String delimiter){
		appendDelimiter(delimiter, null);
	}
	
	void appendDelimiter(String delimiter, String charsetName){
		onWriteNonNullDelimiter();
		appendValueToBuffer(delimiter, charsetName);
	}
	
	/**
	 * Filler consisting only of a delimiter: the filler opens or extends the trailing run before
	 * the delimiter is appended and possibly marked.
	 */
	public void appendDelimitedFiller(String delimiter){
		onWriteFillerField();
		appendDelimiter(delimiter);
	}
	
	/**
	 * This overload and the other array overloads below use only element 0 of the delimiter array.
	 */
	public void appendDelimitedFiller(String[] delimiter){
		appendDelimitedFiller(delimiter[0]);
	}
	
	public void appendDelimitedFiller(String value, String delimiter){
		appendDelimitedFiller(value, delimiter, false);
	}
	
	public void appendDelimitedFiller(String value, String[] delimiter){
		appendDelimitedFiller(value, delimiter[0]);
	}
	
	/**
	 * Appends the filler value and then, unless excludeDelimiter is set, a delimiter after it.
	 */
	public void appendDelimitedFiller(String value, String delimiter, boolean excludeDelimiter){
		onWriteFillerField();
		appendDelimitedImpl(value, delimiter, excludeDelimiter);
	}
	
	public void appendDelimitedFiller(String value, String[] delimiter, boolean excludeDelimiter){
		appendDelimitedFiller(value, delimiter[0], excludeDelimiter);
	}
	
	public void appendDelimitedFiller(CharSequence value, String delimiter) {
		appendDelimitedFiller(value, delimiter, false);
	}

	public void appendDelimitedFiller(CharSequence value, String[] delimiter) {
		appendDelimitedFiller(value, delimiter[0]);
	}

	public void appendDelimitedFiller(CharSequence value, String delimiter, boolean excludeDelimiter) {
		onWriteFillerField();
		appendDelimitedImpl(value, delimiter, excludeDelimiter);
	}

	public void appendDelimitedFiller(CharSequence value, String[] delimiter, boolean excludeDelimiter) {
		appendDelimitedFiller(value, delimiter[0], excludeDelimiter);
	}
	
	public void appendDelimitedNullField(String delimiter){
		appendDelimitedNullField(delimiter, null);
	}
	
	public void appendDelimitedNullField(String delimiter, String charsetName){
		appendDelimitedNullField(delimiter, false, charsetName);		
	}
	
	public void appendDelimitedNullField(String[] delimiter){
		appendDelimitedNullField(delimiter, null);
	}
	
	public void appendDelimitedNullField(String[] delimiter, String charsetName){
		appendDelimitedNullField(delimiter[0], charsetName);
	}
	
	public void appendDelimitedNullField(String delimiter, boolean excludeDelimiter){
		appendDelimitedNullField(delimiter, excludeDelimiter, null);
	}
	
	/**
	 * A delimited null field writes no value, only its delimiter; with excludeDelimiter it writes
	 * nothing and only updates the markers.
	 */
	public void appendDelimitedNullField(String delimiter, boolean excludeDelimiter, String charsetName){
		onWriteNullField();
		if (!excludeDelimiter){
			appendNullDelimiter(delimiter, charsetName);
		}
	}
	
	public void appendDelimitedNullField(String[] delimiter, boolean excludeDelimiter){
		appendDelimitedNullField(delimiter, excludeDelimiter, null);
	}
	
	public void appendDelimitedNullField(String[] delimiter, boolean excludeDelimiter, String charsetName){
		appendDelimitedNullField(delimiter[0], excludeDelimiter, charsetName);
	}
	
	/**
	 * Like a null field whose delimiter is always written, with no charset.
	 */
	public void appendDelimitedNullSection(String delimiter){
		onWriteNullField();
		appendNullDelimiter(delimiter);
	}
	
	public void appendDelimitedNullSection(String[] delimiter){
		appendDelimitedNullSection(delimiter[0]);
	}
	
	/**
	 * Section delimiters take the non-null delimiter route and call no field hook.
	 */
	public void appendSectionDelimiter(String delimiter){
		appendDelimiter(delimiter);
	}
	
	public void appendSectionDelimiter(String[] delimiter){
		appendSectionDelimiter(delimiter[0]);
	}

	public int appendDelimitedField(CharSequence value, String delimiter) {
		return appendDelimitedField(value, delimiter, null);
	}
	
	public int appendDelimitedField(CharSequence value, String delimiter, String charsetName) {
		return appendDelimitedField(value, delimiter, false, charsetName);
	}

	public int appendDelimitedField(CharSequence value, String[] delimiter) {
		return appendDelimitedField(value, delimiter, null);
	}

	public int appendDelimitedField(CharSequence value, String[] delimiter, String charsetName) {
		return appendDelimitedField(value, delimiter[0], charsetName);
	}

	public int appendDelimitedField(CharSequence value, String delimiter, boolean excludeDelimiter) {
		return appendDelimitedField(value, delimiter, excludeDelimiter, null);
	}

	/**
	 * Data field: closes any trailing run, appends the value, then the delimiter unless it is
	 * excluded; the return value counts the value only, never the delimiter.
	 */
	public int appendDelimitedField(CharSequence value, String delimiter, boolean excludeDelimiter, String charsetName) {
		onWriteField();
		return appendDelimitedImpl(value, delimiter, excludeDelimiter, charsetName);
	}

	public int appendDelimitedField(CharSequence value, String[] delimiter, boolean excludeDelimiter) {
		return appendDelimitedField(value, delimiter, excludeDelimiter, null);
	}

	public int appendDelimitedField(CharSequence value, String[] delimiter, boolean excludeDelimiter, String charsetName ) {
		return appendDelimitedField(value, delimiter[0], excludeDelimiter, charsetName);
	}
	
	public int appendDelimitedField(String value, String delimiter){
		return appendDelimitedField(value, delimiter, null);
	}
	
	public int appendDelimitedField(String value, String delimiter, String charsetName){
		return appendDelimitedField(value, delimiter, false, charsetName);
	}
	
	public int appendDelimitedField(String value, String[] delimiter){
		return appendDelimitedField(value, delimiter, null);
	}
	
	public int appendDelimitedField(String value, String[] delimiter, String charsetName){
		return appendDelimitedField(value, delimiter[0], charsetName);
	}
	
	public int appendDelimitedField(String value, String delimiter, boolean excludeDelimiter){
		return appendDelimitedField(value, delimiter, excludeDelimiter, null);
	}

	public int appendDelimitedField(String value, String delimiter, boolean excludeDelimiter, String charsetName){
		onWriteField();
		return appendDelimitedImpl(value, delimiter, excludeDelimiter, charsetName);
	}

	public int appendDelimitedField(String value, String[] delimiter, boolean excludeDelimiter){
		onWriteField();
		return appendDelimitedImpl(value, delimiter, excludeDelimiter);
	}

	private int appendDelimitedImpl(String value, String delimiter, boolean excludeDelimiter){
		return appendDelimitedImpl(value, delimiter, excludeDelimiter, null);
	}
	
	/**
	 * The delimiter is encoded with the same charset as the value, so a charset-encoded field gets
	 * its delimiter as encoded bytes too.
	 */
	private int appendDelimitedImpl(String value, String delimiter, boolean excludeDelimiter, String charsetName){
		int length = appendValueToBuffer(value, charsetName);
		if (!excludeDelimiter){
			appendDelimiter(delimiter, charsetName);
		}
		return length;
	}
	
	private int appendDelimitedImpl(CharSequence value, String delimiter, boolean excludeDelimiter){
		return appendDelimitedImpl(value, delimiter, excludeDelimiter, null);
	}
	
	private int appendDelimitedImpl(CharSequence value, String delimiter, boolean excludeDelimiter, String charsetName){
		// The value is turned into a String first, so the String path does the append.
		int length = appendValueToBuffer(value.toString(), charsetName);
		if (!excludeDelimiter){
			appendDelimiter(delimiter, charsetName);
		}
		return length;
	}
	
	private int appendDelimitedImpl(CharSequence value, String[] delimiter, boolean excludeDelimiter){
		return appendDelimitedImpl(value, delimiter[0], excludeDelimiter);
	}

	
	/**
	 * Without a charset the characters go straight into the buffer and their count is returned;
	 * with one the text is encoded and the byte count is returned.
	 */
	private int appendValueToBuffer(String value, String charsetName) {
		if (charsetName == null) {
			buffer.append(value);
			return value.length();
		}

		return appendByteData(value, charsetName);
	}

	private int appendValueToBuffer(CharSequence value, String charsetName) {
		if (charsetName == null) {
			buffer.append(value);
			return value.length();
		}
		return appendByteData(value.toString(), charsetName);
	}

	/**
	 * Encodes with the charset the writer's handler resolves for charsetName; if that lookup
	 * throws TransformException, nothing is appended and -1 is returned, which the callers pass
	 * back unchanged.
	 */
	private int appendByteData(String value, String charsetName){
		try {
			byte[] bytes = value.getBytes(writer.getCharsetHandler().getCharset(charsetName));
			buffer.append(bytes);
			return bytes.length;
		}
		catch(TransformException e){
			return -1;
		}
	}
	
	/**
	 * Checks value against the signed or unsigned range for the byte length, then writes that many
	 * bytes. Length 8 needs no check because any int fits, and an int written as 8 bytes is
	 * sign-extended, so -1 becomes eight 0xFF bytes. Lengths other than 1, 2, 4 and 8 throw UNV104
	 * directly instead of going through onError; if onError returns after a range error, the value
	 * is still written, cut to its low bytes.
	 */
	public void writeBinaryInt(int length, int value, boolean signed, boolean bigEndian) throws TransformException {
		switch (length){
		case 1:
			if (signed) assertRange(value, MIN_INT1_VALUE, MAX_INT1_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT1_VALUE, MAX_UNSIGNED_INT1_VALUE);
			writeBinaryInt1(value);
			return;
		case 2:
			if (signed) assertRange(value, MIN_INT2_VALUE, MAX_INT2_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT2_VALUE, MAX_UNSIGNED_INT2_VALUE);
			writeBinaryInt2(value, bigEndian);
			return;
		case 4:
			if (signed) assertRange(value, MIN_INT4_VALUE, MAX_INT4_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT4_VALUE, MAX_UNSIGNED_INT4_VALUE);
			writeBinaryInt4(value, bigEndian);
			return;
		case 8:
			// no need to assert a range as the integer can't be bigger than 8 bytes
			writeBinaryInt8(value, bigEndian);
			return;
		default:
			throw UniversalResource.createUniversalWriteExceptionFormatted("UNV104", new Object[]{String.valueOf(length)});
		}
	}
	
    /**
     * Range checks are inclusive at both ends, so the limits themselves are accepted.
     */
    private void assertRange(int value, int start, int end) throws TransformException {
        if (value < start || value > end) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV128", 
					new Object[]{String.valueOf(value)}));
        }
    }

    private void assertRange(long value, long start, long end) throws TransformException {
        if (value < start || value > end) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV128", 
					new Object[]{String.valueOf(value)}));
        }
    }
    
    /**
     * BigInteger.compareTo returns -1 below and 1 above, so a value equal to a limit passes.
     */
    private void assertRange(BigInteger value, BigInteger startRange, BigInteger endRange) throws TransformException {
        if (value.compareTo(startRange) == -1 || value.compareTo(endRange) == 1) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV128", 
					new Object[]{String.valueOf(value)}));			
        }
    }
	
	/**
	 * Same as writeBinaryInt, with 6-byte fields added; the checked long is cast to int for the 1,
	 * 2 and 4 byte writers, which keep only the low bytes, so an unsigned 4-byte 4294967295
	 * becomes int -1 and is written as FF FF FF FF.
	 */
	public void writeBinaryLong(int length, long value, boolean signed, boolean bigEndian) throws TransformException {
		switch (length){
		case 1:
			if (signed) assertRange(value, MIN_INT1_VALUE, MAX_INT1_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT1_VALUE, MAX_UNSIGNED_INT1_VALUE);
			writeBinaryInt1((int)value);
			return;
		case 2:
			if (signed) assertRange(value, MIN_INT2_VALUE, MAX_INT2_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT2_VALUE, MAX_UNSIGNED_INT2_VALUE);
			writeBinaryInt2((int)value, bigEndian);
			return;
		case 4:
			if (signed) assertRange(value, MIN_INT4_VALUE, MAX_INT4_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT4_VALUE, MAX_UNSIGNED_INT4_VALUE);
			writeBinaryInt4((int)value, bigEndian);
			return;
		case 6:
			if (signed) assertRange(value, MIN_INT6_VALUE, MAX_INT6_VALUE);
			else assertRange(value, MIN_UNSIGNED_INT6_VALUE, MAX_UNSIGNED_INT6_VALUE);
			writeBinaryInt6(value, bigEndian);
			return;
		case 8:
			writeBinaryInt8(value, bigEndian);
			return;
		default:
			throw UniversalResource.createUniversalWriteExceptionFormatted("UNV104", new Object[]{String.valueOf(length)});
		}
	}
	
	/**
	 * The range is checked at the width each length needs before the primitive is written; for 8
	 * bytes the unsigned upper limit is already a BigInteger, and longValue keeps the low 64 bits,
	 * which are exactly the bytes an unsigned 8-byte field needs.
	 */
	public void writeBinaryBigInteger(int length, BigInteger value, boolean signed, boolean bigEndian) throws TransformException {
		switch (length){
		case 1:
			if (signed) assertRange(value.intValue(), MIN_INT1_VALUE, MAX_INT1_VALUE);
			else assertRange(value.intValue(), MIN_UNSIGNED_INT1_VALUE, MAX_UNSIGNED_INT1_VALUE);
			writeBinaryInt1(value.intValue());
			return;
		case 2:
			if (signed) assertRange(value.intValue(), MIN_INT2_VALUE, MAX_INT2_VALUE);
			else assertRange(value.intValue(), MIN_UNSIGNED_INT2_VALUE, MAX_UNSIGNED_INT2_VALUE);
			writeBinaryInt2(value.intValue(), bigEndian);
			return;
		case 4:
			if (signed) assertRange(value.longValue(), MIN_INT4_VALUE, MAX_INT4_VALUE);
			else assertRange(value.longValue(), MIN_UNSIGNED_INT4_VALUE, MAX_UNSIGNED_INT4_VALUE);
			writeBinaryInt4(value.intValue(), bigEndian);
			return;
		case 6:
			if (signed) assertRange(value, BigInteger.valueOf(MIN_INT6_VALUE), BigInteger.valueOf(MAX_INT6_VALUE));
			else assertRange(value, BigInteger.valueOf(MIN_UNSIGNED_INT6_VALUE), BigInteger.valueOf(MAX_UNSIGNED_INT6_VALUE));
			writeBinaryInt6(value.longValue(), bigEndian);
			return;
		case 8:
			if (signed) assertRange(value, BigInteger.valueOf(MIN_INT8_VALUE), BigInteger.valueOf(MAX_INT8_VALUE));
			else assertRange(value, BigInteger.valueOf(MIN_UNSIGNED_INT8_VALUE), MAX_UNSIGNED_INT8_VALUE);
			writeBinaryInt8(value.longValue(), bigEndian);
			return;
		default:
			throw UniversalResource.createUniversalWriteExceptionFormatted("UNV104", new Object[]{String.valueOf(length)});
		}
	}
	
	/**
	 * Writes length zero bytes but calls onWriteField, so it counts as data and ends any trailing
	 * run; a negative length fails when the array is created.
	 */
	public int appendBinaryNullField(int length) {
		onWriteField();
		byte[] bytes = new byte[length];
		buffer.append(bytes);
		return length;
	}
	
	public int appendBinaryField(byte[] value) {
		onWriteField();
		buffer.append(value);
		return value.length;
	}

	/**
	 * A single byte, 1 for true and 0 for false.
	 */
	public void writeBinaryBoolean(boolean value) throws TransformException {
		onWriteField();
		buffer.write(value ? 1 : 0);		
	}
			
	public void writeBinaryBinary(byte[] bytes) throws TransformException {
		onWriteField();
		buffer.write(bytes);
	}


	/**
	 * A length mismatch is reported as UNV132; if onError returns, all of bytes is still written,
	 * not length bytes.
	 */
	public void writeBinaryBinary(byte[] bytes, int length) throws TransformException {
		onWriteField();
		if (bytes.length != length) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV132", 
					new Object[]{String.valueOf(bytes.length), String.valueOf(length)}));
		}
		buffer.write(bytes);
	}
		
	/**
	 * A single byte with no masking here; writeBinaryInt and writeBinaryLong range-check the value
	 * before calling it.
	 */
	public void writeBinaryInt1(int value) throws TransformException {
		onWriteField();
		buffer.write(value);
	}

	/**
	 * Most significant byte first when bigEndian, so 0x1234 is written as 0x12 0x34, otherwise as
	 * 0x34 0x12; the unsigned shifts and the 0xFF mask keep each written value in 0..255.
	 */
	public void writeBinaryInt2(int value, boolean bigEndian) throws TransformException {
		onWriteField();
		if (bigEndian){
			buffer.write((value >>> 8) & 0xFF);
			buffer.write((value >>> 0) & 0xFF);
		}
		else {
			buffer.write((value >>> 0) & 0xFF);
			buffer.write((value >>> 8) & 0xFF);
		}
	}

	public void writeBinaryInt4(int value, boolean bigEndian) throws TransformException {
		onWriteField();
		if (bigEndian){
			buffer.write((value >>> 24) & 0xFF);
			buffer.write((value >>> 16) & 0xFF);
			buffer.write((value >>> 8) & 0xFF);
			buffer.write((value >>> 0) & 0xFF);		
		}
		else {
			buffer.write((value >>> 0) & 0xFF);
			buffer.write((value >>> 8) & 0xFF);
			buffer.write((value >>> 16) & 0xFF);
			buffer.write((value >>> 24) & 0xFF);		
		}
	}

	/**
	 * Writes the low 48 bits of value as six bytes and drops anything above bit 47;
	 * writeBinaryLong and writeBinaryBigInteger check the 6-byte range before calling it.
	 */
	public void writeBinaryInt6(long value, boolean isBigEndian) throws TransformException {
		onWriteField();
		if (isBigEndian){
			buffer.write(((int)(value >>> 40)) & 0xFF);
			buffer.write(((int)(value >>> 32)) & 0xFF);
			buffer.write(((int)(value >>> 24)) & 0xFF);
			buffer.write(((int)(value >>> 16)) & 0xFF);
			buffer.write(((int)(value >>> 8)) & 0xFF);
			buffer.write(((int)(value >>> 0)) & 0xFF);
		}
		else {
			buffer.write(((int)(value >>> 0)) & 0xFF);
			buffer.write(((int)(value >>> 8)) & 0xFF);
			buffer.write(((int)(value >>> 16)) & 0xFF);
			buffer.write(((int)(value >>> 24)) & 0xFF);
			buffer.write(((int)(value >>> 32)) & 0xFF);
			buffer.write(((int)(value >>> 40)) & 0xFF);
		}
	}
	
	/**
	 * All 64 bits as eight bytes in the chosen order; 1L big-endian is seven 0x00 bytes followed
	 * by 0x01.
	 */
	public void writeBinaryInt8(long value, boolean bigEndian) throws TransformException {
		onWriteField();
		if (bigEndian){
			buffer.write(((int)(value >>> 56)) & 0xFF);
			buffer.write(((int)(value >>> 48)) & 0xFF);
			buffer.write(((int)(value >>> 40)) & 0xFF);
			buffer.write(((int)(value >>> 32)) & 0xFF);
			buffer.write(((int)(value >>> 24)) & 0xFF);
			buffer.write(((int)(value >>> 16)) & 0xFF);
			buffer.write(((int)(value >>> 8)) & 0xFF);
			buffer.write(((int)(value >>> 0)) & 0xFF);
		}
		else {
			buffer.write(((int)(value >>> 0)) & 0xFF);
			buffer.write(((int)(value >>> 8)) & 0xFF);
			buffer.write(((int)(value >>> 16)) & 0xFF);
			buffer.write(((int)(value >>> 24)) & 0xFF);
			buffer.write(((int)(value >>> 32)) & 0xFF);
			buffer.write(((int)(value >>> 40)) & 0xFF);
			buffer.write(((int)(value >>> 48)) & 0xFF);
			buffer.write(((int)(value >>> 56)) & 0xFF);
		}
	}
		
	/**
	 * Writes the float's IEEE 754 bit pattern as a 4-byte integer, so byte order applies to it in
	 * the same way.
	 */
	public void writeBinaryFloat(float value, boolean bigEndian) throws TransformException {
		writeBinaryInt4(Float.floatToIntBits(value), bigEndian);
	}
	
	/**
	 * Writes the double's IEEE 754 bit pattern as an 8-byte integer.
	 */
	public void writeBinaryDouble(double value, boolean bigEndian) throws TransformException {
		writeBinaryInt8(Double.doubleToLongBits(value), bigEndian);
	}

	/**
	 * Signed packed decimal by default.
	 */
	public void writePackedDecimalInt(int value, int ndigits) throws TransformException {
		writePackedDecimalInt(value, ndigits, false);
	}
	
	public void writePackedDecimalInt(int originalValue, int ndigits, boolean unsigned) throws TransformException {
		// ndigits is the number in digits that is a maximum value for the field. 
		// digits == 3 can hold 3 digits 000 to 999
		onWriteField();
		int value = originalValue;
		// An unsigned field cannot hold a negative value: after UNV129A is reported, the magnitude
		// is written with the unsigned sign nibble.
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{Wrapper.box(originalValue)}));
			value = -value;
		}
		
		boolean plusSign = value >= 0;
		
		// 0xC for a positive signed value, 0xD for a negative one, 0xF when unsigned.
		int signDigit = getSignDigit(unsigned, plusSign);
		
		value = Math.abs(value);
		// Each byte holds two nibbles and the last byte ends in the sign, so an even digit count
		// gets one leading zero nibble: maxDigits is 3 for ndigits 3 and 5 for ndigits 4, and
		// ndigits / 2 + 1 bytes are written.
		int maxDigits = ndigits + (ndigits % 2 == 0 ? 1 : 0);
		
		int high, low;
		// Each pass takes the digit at position i as the high nibble and, after the second
		// decrement, the next digit as the low nibble, dividing by powers of ten from the top; at
		// i 0 the sign takes the low nibble. For 123 in 3 digits the passes give 0x12 and 0x3C;
		// for 1234 in 4 digits they give 0x01, 0x23 and 0x4C.
		for (int i = maxDigits; i  >= 0; i--){
			high = 0;
			if (i > 0){
				if (i <= ndigits){
					high = value / INT_POWERS_OF_10[i - 1];
					value = value % INT_POWERS_OF_10[i - 1];
					
					// A leading quotient above 9 means the value has more digits than ndigits:
					// 1234 in 3 digits gives 12 here, which is reported as UNV129 and written as
					// 9, producing 0x93 0x4C.
					if(high > 9){
						onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129", new Object[]{Wrapper.box(originalValue), Wrapper.box(ndigits)}));
						high = 9;
					}					
				}
			}
			else {
				high = signDigit;
			}
			
			if (--i > 0){				
				low = value / INT_POWERS_OF_10[i - 1];
				value = value % INT_POWERS_OF_10[i - 1];
								
				if (low > 9){
					onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129", new Object[]{Wrapper.box(originalValue), Wrapper.box(ndigits)}));
					low = 9;
				}
			}
			else if (i == 0){
				low = signDigit;
			}
			else {
				low = 0;
			}
			
			buffer.write(((high & 0xFF) << 4) | (low & 0xFF));
		}
	}
	
	
	/**
	 * The unsigned flag wins for non-negative values; every negative value gets 0xD.
	 */
	private int getSignDigit(boolean unsigned, boolean plusSign){
		return plusSign ? (unsigned ? 0xF : 0xC) : 0xD;
	}
	
	
	public void writePackedDecimalLong(long value, int ndigits) throws TransformException {
		writePackedDecimalLong(value, ndigits, false);
	}
	
	/**
	 * Packs a string of at least ndigits decimal digits, with the sign passed separately. For an
	 * even count the first byte is a zero nibble plus the first digit; after that the digits go in
	 * pairs, and the last digit shares its byte with the sign. '1234' in 4 digits gives 0x01 0x23
	 * 0x4C and '123' in 3 gives 0x12 0x3C, the same bytes writePackedDecimalInt produces for a
	 * positive signed value.
	 */
	public void writePackedDecimalString(String originalValue, int ndigits, boolean negative, boolean unsigned)
		throws TransformException {
		String value = originalValue;
		onWriteField();
		if (unsigned && negative){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{originalValue}));
			negative = false;
		}
		
		int signDigit = getSignDigit(unsigned, !negative);
		
		// digits is the number of digits so length - 1 will be the position of the last digit 
		int high = 0;
		int low = 0;
		boolean evenDigits = ndigits % 2 == 0;
		for (int i = 0; i < ndigits;){
			if (i == 0 && evenDigits){
				high = 0;
				low = toPackedNibble(value.charAt(i));
				i++;
			}
			else {
				high = toPackedNibble(value.charAt(i));			
				if (i == ndigits - 1){
					low = signDigit;
					i++;
				}				
				else {
					low = toPackedNibble(value.charAt(i + 1));
					i += 2;
				}
			}
			buffer.write(((high & 0xFF) << 4) | (low & 0xFF));
		}
	}
	
	/**
	 * Any character outside '0' to '9', including a minus sign or a decimal point left in the
	 * text, throws UNV129 at once instead of going through onError.
	 */
	private int toPackedNibble(char c) throws UniversalWriteException{
		if (c >= '0' && c <= '9'){
			return c - '0';	
		}
		throw UniversalResource.createUniversalWriteExceptionFormatted(
				"UNV129", new Object[]{Wrapper.box(c), Wrapper.box(c)});
	}
	
	/**
	 * Long version of writePackedDecimalInt, with the same layout and sign rules, dividing by
	 * LONG_POWERS_OF_10.
	 */
	public void writePackedDecimalLong(long orignalValue, int ndigits, boolean unsigned) throws TransformException {
		long value = orignalValue;
		onWriteField();
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{Wrapper.box(orignalValue)}));
			value = -value;
		}
		
		boolean plusSign = value >= 0;
		
		int signDigit = getSignDigit(unsigned, plusSign);
		
		value = Math.abs(value);		
		int maxDigits = ndigits + (ndigits % 2 == 0 ? 1 : 0);
		
		long high, low;
		for (int i = maxDigits; i  >= 0; i--){
			high = 0;
			if (i > 0){
				if (i <= ndigits){
					high = value / LONG_POWERS_OF_10[i - 1];
					value = value % LONG_POWERS_OF_10[i - 1];
					
					if(high > 9){
						onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129", new Object[]{Wrapper.box(orignalValue), Wrapper.box(ndigits)}));
						high = 9;
					}					
				}
			}
			else {
				high = signDigit;
			}
			
			if (--i > 0){				
				low = value / LONG_POWERS_OF_10[i - 1];
				value = value % LONG_POWERS_OF_10[i - 1];
								
				if (low > 9){
					onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129", new Object[]{Wrapper.box(orignalValue), Wrapper.box(ndigits)}));
				}
			}
			else if (i == 0){
				low = signDigit;
			}
			else {
				low = 0;
			}
			
			buffer.write(((((int)high) & 0xFF) << 4) | (((int)low) & 0xFF));
		}
	}
	
	/**
	 * Works from the decimal text of the magnitude: a value with more digits than ndigits is
	 * reported as UNV129A, then the text is left-padded with zeros to ndigits and packed by
	 * writePackedDecimalString with the sign passed separately.
	 */
	public void writePackedDecimalBigInteger(BigInteger value, int ndigits, boolean unsigned) throws TransformException {
		if (unsigned && value.signum() == -1){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{value}));
			value = value.negate();
		}
		
		int totalDigits = ndigits;
		boolean negative = false;
		if (value.signum() == -1){
			value = value.negate();
			negative = true;
		}

		String toWrite = value.toString();
		if (toWrite.length() > totalDigits) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{value}));
		}
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writePackedDecimalString(toWrite, totalDigits, negative, unsigned);
	}

	
	/**
	 * Scales to a whole number before packing: the point moves right by decimalDigits and the
	 * result is rounded to 0 places, so 12.34 with 3 integer and 2 decimal digits becomes 1234,
	 * then '01234', packed as 5 digits into 0x01 0x23 0x4C.
	 */
	public void writePackedDecimalBigDecimal(BigDecimal value, int intDigits, int decimalDigits, boolean unsigned)
		throws TransformException{
		if (unsigned && value.signum() == -1){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{value}));
			value = value.negate();
		}
		
		int totalDigits = intDigits + decimalDigits;
		boolean negative = false;
		if (value.signum() == -1){
			value = value.negate();
			negative = true;
		}
		BigDecimal bigDecimal = MathFunctions.round(value.movePointRight(decimalDigits), 0);
		String toWrite = Parsing.toString(bigDecimal);
		// leftStr keeps only the text before a decimal point, because writePackedDecimalString
		// accepts digits only.
		toWrite = StringUtils.leftStr(toWrite, ".");
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writePackedDecimalString(toWrite, totalDigits, negative, unsigned);
	}

	/**
	 * Rounds at decimalDigits, then scales by moving the point and rounds again to 0 places; the
	 * sign comes from getMantissa and only the magnitude is packed.
	 */
	public void writePackedDecimalScaledDecimal(ScaledDecimal value, int intDigits, int decimalDigits, boolean unsigned)
		throws TransformException{
		if (unsigned && value.getMantissa() < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{value}));
			value = value.negate();
		}
		
		int totalDigits = intDigits + decimalDigits;
		boolean negative = false;
		if (value.getMantissa() < 0){
			value = value.negate();
			negative = true;
		}
		value = value.round(decimalDigits);
		value = value.movePointRight(decimalDigits).round(0);
		String toWrite = value.toString();
		toWrite = StringUtils.leftStr(toWrite, ".");
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writePackedDecimalString(toWrite, totalDigits, negative, unsigned);
	}
		
	/**
	 * Picks a route by total digit count. Above 18 digits the text route is used, since a long
	 * holds every 18-digit number but not every 19-digit one; above 8 the value goes to
	 * writePackedDecimalLong, otherwise to writePackedDecimalInt. On the numeric routes Math.round
	 * scales and rounds and the sign stays in the number, so 1.5 with 1 integer and 1 decimal
	 * digit becomes int 15, packed as 2 digits.
	 */
	public void writePackedDecimalDouble(double value, int intDigits, int decimalDigits, boolean unsigned)
		throws TransformException {
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{Wrapper.box(value)}));		
			value = -value;
		}
			
		int totalDigits = intDigits + decimalDigits; 
		
		if (totalDigits > 18){
			boolean negative = false;
			if (value < 0){
				value = -value;
				negative = true;
			}

			// Rounds half up on the magnitude, since the sign was removed above; doubleToString
			// always includes a decimal point, which leftStr then removes.
			String toWrite = doubleToString(Math.floor(value * LONG_POWERS_OF_10[decimalDigits] + .5d));
			toWrite = StringUtils.leftStr(toWrite, ".");
			toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
			writePackedDecimalString(toWrite, totalDigits, negative, unsigned);
		}
		else if (totalDigits > 8){
			long toWrite = Math.round(value * LONG_POWERS_OF_10[decimalDigits]);					
			writePackedDecimalLong(toWrite, totalDigits, unsigned);
		}
		else {
			int toWrite = (int) Math.round(value * INT_POWERS_OF_10[decimalDigits]);
			writePackedDecimalInt(toWrite, totalDigits, unsigned);
		}
	}

	/**
	 * Float version with no text route: more than 8 digits go to the long writer, the rest to the
	 * int writer.
	 */
	public void writePackedDecimalFloat(float value, int intDigits, int decimalDigits, boolean unsigned)
		throws TransformException {
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV129A", new Object[]{Wrapper.box(value)}));		
			value = -value;
		}
			
		int totalDigits = intDigits + decimalDigits; 
		
		if (totalDigits > 8){
			long toWrite = Math.round(value * LONG_POWERS_OF_10[decimalDigits]);					
			writePackedDecimalLong(toWrite, totalDigits, unsigned);
		}
		else {
			int toWrite = Math.round(value * INT_POWERS_OF_10[decimalDigits]);
			writePackedDecimalInt(toWrite, totalDigits, unsigned);
		}
	}
	
	/**
	 * The zoned writers share one pattern: report and negate a negative value for an unsigned
	 * field, move the sign into a flag, render the magnitude as digit text, report UNV141 when it
	 * has more digits than ndigits, left-pad with zeros and pass the text to
	 * writeZonedDecimalString.
	 */
	public void writeZonedDecimalInt(int value, int ndigits, boolean unsigned, int zonedCharset) throws TransformException {
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{Wrapper.box(value)}));
			value = -value;
		}
		
		int totalDigits = ndigits;
		boolean negative = false;
		if (value < 0){
			value = -value;
			negative = true;
		}

		String toWrite = Parsing.toString(value);
		if (toWrite.length() > totalDigits) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141", new Object[]{Wrapper.box(value)}));
		}
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}

	public void writeZonedDecimalLong(long value, int ndigits, boolean unsigned, int zonedCharset) throws TransformException {
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{Wrapper.box(value)}));
			value = -value;
		}
		
		int totalDigits = ndigits;
		boolean negative = false;
		if (value < 0){
			value = -value;
			negative = true;
		}

		String toWrite = Parsing.toString(value);
		if (toWrite.length() > totalDigits) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141", new Object[]{Wrapper.box(value)}));
		}
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}

	public void writeZonedDecimalBigInteger(BigInteger value, int ndigits, boolean unsigned, int zonedCharset) throws TransformException {
		if (unsigned && value.signum() == -1){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{value}));
			value = value.negate();
		}
		
		int totalDigits = ndigits;
		boolean negative = false;
		if (value.signum() == -1){
			value = value.negate();
			negative = true;
		}

		String toWrite = value.toString();
		if (toWrite.length() > totalDigits) {
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141", new Object[]{value}));
		}
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}

	/**
	 * Float and double values are scaled by 10 to the power decimalDigits, rounded half up on the
	 * magnitude and formatted with doubleToString; 2.5 with 2 integer and 1 decimal digits gives
	 * 25, then '025'.
	 */
	public void writeZonedDecimalFloat(float value, int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
		throws TransformException {
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{Wrapper.box(value)}));		
			value = -value;
		}
			
		int totalDigits = intDigits + decimalDigits; 
		
		boolean negative = false;
		if (value < 0){
			value = -value;
			negative = true;
		}

		String toWrite = doubleToString(Math.floor(value * LONG_POWERS_OF_10[decimalDigits] + .5d));
		toWrite = StringUtils.leftStr(toWrite, ".");
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}
	
	public void writeZonedDecimalDouble(double value, int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
		throws TransformException {
		if (unsigned && value < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{Wrapper.box(value)}));		
			value = -value;
		}
			
		int totalDigits = intDigits + decimalDigits; 
		
		boolean negative = false;
		if (value < 0){
			value = -value;
			negative = true;
		}

		String toWrite = doubleToString(Math.floor(value * LONG_POWERS_OF_10[decimalDigits] + .5d));
		toWrite = StringUtils.leftStr(toWrite, ".");
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}
	
	/**
	 * Same scaling and rounding as writePackedDecimalBigDecimal, written as zoned digits.
	 */
	public void writeZonedDecimalBigDecimal(BigDecimal value, int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
		throws TransformException{
		if (unsigned && value.signum() == -1){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{value}));
			value = value.negate();
		}
		
		int totalDigits = intDigits + decimalDigits;
		boolean negative = false;
		if (value.signum() == -1){
			value = value.negate();
			negative = true;
		}
		BigDecimal bigDecimal = MathFunctions.round(value.movePointRight(decimalDigits), 0);
		String toWrite = Parsing.toString(bigDecimal);
		toWrite = StringUtils.leftStr(toWrite, ".");
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}
	
	/**
	 * Same two-step rounding as writePackedDecimalScaledDecimal, written as zoned digits.
	 */
	public void writeZonedDecimalScaledDecimal(ScaledDecimal value, int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
		throws TransformException{
		if (unsigned && value.getMantissa() < 0){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{value}));
			value = value.negate();
		}
		
		int totalDigits = intDigits + decimalDigits;
		boolean negative = false;
		if (value.getMantissa() < 0){
			value = value.negate();
			negative = true;
		}
		value = value.round(decimalDigits);
		value = value.movePointRight(decimalDigits).round(0);
		String toWrite = value.toString();
		toWrite = StringUtils.leftStr(toWrite, ".");
		toWrite = TextFunctions.lpad(toWrite, '0', totalDigits);
		writeZonedDecimalString(toWrite, totalDigits, negative, unsigned, zonedCharset);
	}
	
	/**
	 * Writes one byte per digit: the digit in the low nibble under a zone nibble of 0xF for
	 * zonedCharset 1 and 0x3 otherwise. For a signed field the last byte carries the sign: charset
	 * 1 uses 0xC or 0xD as its zone, charset 3 uses 0x3 or 0x7, and charset 2 replaces the whole
	 * byte from a fixed table keyed by the digit. '123' signed positive with charset 1 gives F1 F2
	 * C3; negative with charset 3 it gives 31 32 73.
	 */
	private void writeZonedDecimalString(String originalValue, int ndigits, boolean negative, boolean unsigned, int zonedCharset)
		throws TransformException {			
		String value = originalValue;
		onWriteField();
		// If negative and unsigned arrive together, UNV141A is reported and the digits are written
		// without a sign.
		if (unsigned && negative){
			onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV141A", new Object[]{originalValue}));
			negative = false;
		}
		
		for (int i = 0; i < ndigits; i++){
			char c = value.charAt(i);
			int lowNibble = toPackedNibble(c);
			int highNibble = zonedCharset == 1 ? 0xF : 0x3;
			
			
			int byteVal = ((highNibble << 4) & 0xFF) | (lowNibble & 0xFF); 
			// Unsigned fields skip this block, so their last byte keeps the plain zone nibble.
			if (i == ndigits - 1 && !unsigned){
				if (zonedCharset == 1){
					highNibble = (negative ? 0xD : 0xC) & 0xFF;
					byteVal = ((highNibble << 4) & 0xFF) | (lowNibble & 0xFF); 
				}
				else if (zonedCharset == 2) {
					// For charset 2 the whole byte comes from these constants, one pair for digit
					// 0 and an offset pair for 1 to 9, each split by sign.
					switch (lowNibble){
					case 0:					
						byteVal = negative ? 0x7D : 0x7B;
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:						
						byteVal = negative ? 0x49 + lowNibble: 0x40 + lowNibble;
						break;
					default:
					}
				}
				else if (zonedCharset == 3){
					highNibble = (negative ? 0x7 : 0x3) & 0xFF;
					byteVal = ((highNibble << 4) & 0xFF) | (lowNibble & 0xFF); 					
				}
			}
			
			if (zonedCharset == 2 || zonedCharset == 3){
				buffer.write(byteVal);
			}
			else {
				buffer.write(byteVal);	
			}			
		}
	}
	
	
	/**
	 * Shared format for doubleToString: up to 30 digits and always a '.' decimal point, so callers
	 * can cut at the point with leftStr.
	 */
	public static final DoubleUtils.NumberFormatInfo DEFAULT_NUMBER_FORMAT = new DoubleUtils.NumberFormatInfo();
	static {
		DEFAULT_NUMBER_FORMAT.setMaxDigits(30);
		DEFAULT_NUMBER_FORMAT.setDecimalPoint('.');
		DEFAULT_NUMBER_FORMAT.setAlwaysUseDecimalPoint(true);
		DEFAULT_NUMBER_FORMAT.setAlwaysUseDecimalComponent(true);
	}

	/**
	 * Formats through DoubleUtils with DEFAULT_NUMBER_FORMAT; the packed and zoned writers use it
	 * on values already rounded to whole numbers.
	 */
	public static String doubleToString(double val){
		return DoubleUtils.toString(val, DEFAULT_NUMBER_FORMAT);
	}

		
	
	private static final char NEGATIVE_SIGN = '-';
	private static final char POSITIVE_SIGN = '+';
	
	/**
	 * Returns the record's own buffer; appending through it calls no marker hook.
	 */
	public CharBinaryBuffer getBuffer(){
		return buffer;
	}
	
	/**
	 * Hands the error and this record to the writer; whether that call throws decides whether the
	 * calling writer goes on.
	 */
	private void onError(UniversalWriteException e) throws TransformException {
		writer.onError(this, e);		
	}
}
