/*
 * Reads typed values out of one character/binary input buffer by moving a cursor, currentIndex,
 * through the range from the buffer's start index up to endIndex; previousIndex holds where the
 * latest read began. Fixed-length, tagged and delimited text are read with quote and release
 * handling, as are signed and unsigned binary integers and floats in either byte order, packed
 * decimals and zoned decimals. Nested records get a sub-buffer from getFixedRecord or
 * getDelimitedRecord, and the parent cursor moves past the child's bytes. Some checks throw
 * directly; others go through the parser's onError. setEncoding must come before a public init,
 * and init must come before any read.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.math.BigDecimal;
import java.math.BigInteger;

/** This class offers utility on reading primitives for the universal format.
  */
public class UniversalInputRecord extends UniversalRecord {

// Constants

   public static final int ZONED_EBCDIC = 1;
   public static final int ZONED_MODIFIED_ASCII = 2;
   public static final int ZONED_ASCII = 3;


// Private

   int currentIndex;
   /**
    * Absolute positions in the buffer, not offsets from its start: currentIndex is the next unread
    * position and previousIndex is where the most recent read began, so after a read the range
    * previousIndex..currentIndex covers the bytes just consumed.
    */
   int previousIndex;
   /**
    * Shared data source; child records read through sub-buffers of it created by getFixedRecord
    * and getDelimitedRecord.
    */
   CharBinaryInputBuffer charBinaryInputBuffer;
   /**
    * Parent that created this record as a child, or null for a record set up by a public init.
    */
   UniversalInputRecord  enclosingRecord;
   /**
    * Only passed to the CharBinaryInputBufferImpl constructor in the public init overloads, so it
    * must be set before those are called to affect decoding.
    */
   private String encoding;
   /**
    * Exclusive end of this record's range, computed once in init as start index plus buffer
    * length; every read and peek is clamped or checked against it.
    */
   private int endIndex;
   /**
    * Zero character used as "no quote" and "no release" in the delimited readers, and as the cut
    * point for terminateNullRight.
    */
   private static final char NULL_CHAR = 0;

// Members

   private UniversalInputParser parser;

// Constructors

   public UniversalInputRecord(UniversalInputParser parser) {
      // The parser receives every error routed through onError and decides whether
      // ignoreTrailingPartialField applies in getString.
      this.parser = parser;
   }

// Methods

   public void init( byte[] bytes, boolean binary) {
      // Each public init wraps its input in a buffer using the current encoding, with no
      // delimiter, trailing fields not ignored, trailing delimiter ignored and no enclosing
      // record.
      init( new CharBinaryInputBufferImpl( bytes, binary, encoding), null, false, true, null);
   }

   public void init( Binary bytes, boolean binary) throws TransformException {
      init( new CharBinaryInputBufferImpl( bytes, binary, encoding), null, false, true, null);
   }

   public void init( String bytes, boolean binary) throws TransformException {
      init( new CharBinaryInputBufferImpl( bytes, binary, encoding), null, false, true, null);
   }

   public void init( CharBinaryInputBuffer bytes, boolean binary) throws TransformException {
      init( bytes, null, false, true, null);
   }

   /** Sets up the record over the given buffer.
     */
   private void init( CharBinaryInputBuffer charBinaryInputBuffer, String delimiter,
                      boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter,
                      UniversalInputRecord enclosingRecord) {
      // The superclass keeps the delimiter and trailing-field flags; this method then points the
      // cursors at the buffer's start, so reinitialising a record resets its position.
      super.init( delimiter, ignoreTrailingFields, ignoreTrailingDelimiter);
      this.charBinaryInputBuffer = charBinaryInputBuffer;
      currentIndex = charBinaryInputBuffer.getStartIndex();
      previousIndex = charBinaryInputBuffer.getStartIndex();
      // For example a sub-buffer starting at 40 with length 10 gives endIndex 50, so the valid
      // reads are at positions 40 to 49.
      endIndex = currentIndex + charBinaryInputBuffer.getLength();
      this.enclosingRecord = enclosingRecord;
   }

   public String getEncoding() {
      return encoding;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

// From UniversalRecord
// ---------------------------------------------------------------------------

   public void startSequence() throws TransformException {
      super.startSequence();
   }

   public void endSequence() throws TransformException {
      super.endSequence();
   }


// Other Methods
// ---------------------------------------------------------------------------

   public int getLength() {
      // Length of the whole buffer, not what is left; remainingLength gives the unread count.
      return charBinaryInputBuffer.getLength();
   }

   public Binary getRemaining() throws TransformException {
      // Everything from the cursor onward, leaving the cursor where it is.
      return charBinaryInputBuffer.getRemaining( currentIndex);
   }

   public UniversalInputRecord getEnclosingRecord() {
      return enclosingRecord;
   }

   /**
    * Exposes the cursor to the superclass's sequence handling.
    */
   protected int getSequencePosition() {
      return currentIndex;
   }

   public final void onReadField( DataObject value, int actualOccurs) {
      // Marks the end of the field just read as the new previous position before the superclass
      // records the value and its occurrence count.
      previousIndex = currentIndex;
      super.onField( value, actualOccurs);
   }

   public final void onFinished() {
      // Collapses the last-read range to an empty one at the current position.
      previousIndex = currentIndex;
   }


   UniversalInputRecord getFixedRecord( UniversalInputRecord child, int size, boolean isIgnoreTrailingFields) throws TransformException {
      // The child sees exactly the next size positions and inherits this record's
      // ignoreTrailingDelimiter; the parent skips those positions at once, so later parent reads
      // start after the child's bytes whether or not the child reads them all.
      previousIndex = currentIndex;
      CharBinaryInputBuffer bytes = charBinaryInputBuffer.subBuffer( previousIndex, size);
      child.init( bytes, null, isIgnoreTrailingFields, ignoreTrailingDelimiter, this);
      currentIndex += size;
      return child;
   }

   /** Reads a child record up to the next delimiter.
     */
   UniversalInputRecord getDelimitedRecord( UniversalInputRecord child,
          String delimiter, boolean isIgnoreTrailingFields,
          boolean doIgnoreTrailingDelimiter,
          boolean isTerminatedSequence) throws TransformException {
      previousIndex = currentIndex;
      // A delimiter found beyond this record's end belongs to an enclosing range and counts as not
      // found, so the child then takes everything up to endIndex.
      int index = charBinaryInputBuffer.indexOf( delimiter, currentIndex);
      boolean foundMatch = true;
      if (index==-1||index >= endIndex) {
         index = endIndex;
         foundMatch = false;
      }
      int size = index - currentIndex;
      CharBinaryInputBuffer bytes = charBinaryInputBuffer.subBuffer( previousIndex, size);
      child.init( bytes, delimiter, isIgnoreTrailingFields,
                  doIgnoreTrailingDelimiter, this);
      currentIndex += size;

      // For a terminated sequence the delimiter is left unread so the caller can consume it as the
      // terminator; otherwise a found delimiter is skipped, e.g. cursor 10, delimiter "\r\n" at 25
      // gives a child of 15 positions and a cursor of 27.
      if (!isTerminatedSequence)
         currentIndex += foundMatch ? delimiter.length() : 0;

      return child;
   }

   UniversalInputRecord getDelimitedRecord( UniversalInputRecord child,
          String[] delimiters, boolean isIgnoreTrailingFields,
          boolean doIgnoreTrailingDelimiter,
          boolean isTerminatedSequence) throws TransformException {
      previousIndex = currentIndex;
      // The delimiter search is done with no quote or release character, and the returned pair
      // gives the position and which array entry matched.
      int[] match = findDelimiter( delimiters, NULL_CHAR, NULL_CHAR, currentIndex, endIndex);
      int index = -1;
      String delimiter = null;
      if (match!=null) {
         index = match[0];   // The index of first occurance.
         delimiter = delimiters[match[1]];
      }
      boolean foundMatch = true;
      // As in the single-delimiter form, a match at or after endIndex is treated as no match and
      // the child runs to the end of this record.
      if (index==-1||index >= endIndex) {
         index = endIndex;
         foundMatch = false;
      }
      int size = index - currentIndex;
      CharBinaryInputBuffer bytes = charBinaryInputBuffer.subBuffer( previousIndex, size);
      child.init( bytes, delimiter, isIgnoreTrailingFields,
                  doIgnoreTrailingDelimiter, this);
      currentIndex += size;

      // The cursor moves past the length of the delimiter that actually matched, so delimiters of
      // different lengths can be mixed in the array.
      if (!isTerminatedSequence)
         currentIndex += foundMatch ? delimiter.length() : 0;

      return child;
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public int getPreviousIndex() {
      return previousIndex;
   }

   /**
    * Delegates to the buffer to map a position to line and offset details, typically for error
    * reporting.
    */
   public int[] getLineOffsetAt( int index) {
      return charBinaryInputBuffer.getLineOffsetAt( index);
   }

   private byte getByteAt( int index) throws TransformException {
      return charBinaryInputBuffer.getByteAt( index);
   }

   public String getFixedString( int size) throws TransformException {
      return getString( size);
   }

   public String getFixedFiller( int size) throws TransformException {
      return getString( size);
   }

   private String getTagString( int size) throws TransformException {
      return getString( size);
   }

   /** @param size the number of characters to read.
     */
   private String getString( int size) throws TransformException {
      // A trailing field at the very end of the record reads as empty without any size check,
      // which lets optional trailing fields be absent.
      boolean trailingField = isTrailingField();
      if (trailingField&&currentIndex==endIndex)
         return "";
      int leftSize = endIndex - currentIndex;
      // The shortage check is skipped only when the field is trailing and the parser allows
      // partial trailing fields; otherwise a shortage goes to onError.
      if (!(trailingField&&parser.isIgnoreTrailingPartialField()))
         assertRemainingCascade( size);
      previousIndex = currentIndex;
      // The advance is clamped to what is left, e.g. size 8 with 5 positions remaining returns 5
      // characters and places the cursor at endIndex.
      currentIndex += Math.min( size, leftSize);
      return charBinaryInputBuffer.getString( previousIndex, currentIndex);
   }

   public boolean isNext( String cmp) throws TransformException {
      return charBinaryInputBuffer.isNext( cmp, currentIndex);
   }

   public String peekString( int size) throws TransformException {
      return peekString( 0, size);
   }

   /** Returns the bytes without advancing the position.
     */
   public byte[] peekBytes( int offset, int nchars) throws TransformException {
      // An offset past the end gives an empty array, and a request that runs over the end is cut
      // at endIndex; the cursor is never moved.
      int start = currentIndex + offset;
      if (start < endIndex) {
         int lastIndex = Math.min( endIndex, start + nchars);
         return charBinaryInputBuffer.getBytes( start, lastIndex - start);
      }
      return new byte[0];
   }

   /** Returns the characters without advancing the position.
     */
   public String peekString( int offset, int nchars) throws TransformException {
      int start = currentIndex + offset;
      // Same clamping as peekBytes, returning characters, e.g. 3 positions left and nchars 10
      // returns those 3.
      if (start < endIndex) {
         int lastIndex = Math.min( endIndex, start + nchars);
         return charBinaryInputBuffer.getString( start, lastIndex);
      }
      return "";
   }

   /** Returns the remaining characters without advancing the position.
     */
   public String peekRest() throws TransformException
   {
   	  // Once the cursor has reached or passed endIndex this returns empty rather than asking the
   	  // buffer.
   	  if ( !isCompleted() )
   	  {
   	  	return charBinaryInputBuffer.getRest( currentIndex );
   	  }
   	  return "";
   }


   /** Returns the number of characters left, never negative.
     */
   public int remainingLength() throws TransformException
   {
   	  // The cursor can pass endIndex after a delimiter skip, which is why the difference is
   	  // clamped at zero.
   	  return Math.max( (endIndex - currentIndex), 0 );
   }

   public void skipFieldTag( String tag) throws TransformException {
      // The tag is consumed even when it does not match, and the mismatch goes to onError with the
      // expected and actual text.
      String readTag = getTagString( tag.length());
      if (!readTag.equals( tag)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV101",
               tag,
               readTag));
      }
   }

   public void skipFieldTag( String tag, String separator) throws TransformException {
      String readTag = getTagString( tag.length());
      if (!readTag.equals( tag)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV101",
               tag,
               readTag));
      }
      // The separator is read right after the tag whether or not the tag matched, so both
      // mismatches can be reported for one call.
      readTag = getTagString( separator.length());
      if (!readTag.equals( separator)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV102",
               separator,
               readTag));
      }
   }

   /** Static form taking the record as an Object.
     */
   public static String peekString( Object record, int offset, int nchars) throws TransformException {
   	// These static forms cast the argument to UniversalInputRecord, so passing any other object
   	// throws ClassCastException.
   	return ((UniversalInputRecord)record ).peekString(offset, nchars);
   }

   /** Static form taking the record as an Object.
     */
   public static String peekString( Object record, int nchars) throws TransformException {
    return ((UniversalInputRecord)record ).peekString( nchars);
   }

   /** Static form taking the record as an Object.
     */
   public static String peekRest( Object record) throws TransformException {
    return ((UniversalInputRecord)record ).peekRest();
   }

   /** Static form taking the record as an Object.
     */
   public static int remainingLength( Object record) throws TransformException {
    return ((UniversalInputRecord)record ).remainingLength();
   }

   /** Static form taking the record as an Object.
     */
   public static boolean isNext( Object record, String token) throws TransformException {
    return ((UniversalInputRecord)record ).isNext( token);
   }

   /** Cuts the string at the first occurance of NULL_CHAR.
     */
   public static String terminateNullRight( String value) {
      return terminateRight( value, NULL_CHAR);
   }

   /** Terminates the string right at the first occurance of ch.
     */
   public static String terminateRight( String value, char ch) {
      // Scans from the left for the first ch, e.g. "ab\0cd" with the null character becomes "ab";
      // a string without ch is returned unchanged.
      int len = value.length();
      int left;
      for (left = 0; left < len; left++) {
         if (value.charAt( left)==ch)
            break;
      }
      return left < len
         ? value.substring( 0, left)
         : value;
   }


   public void skipSectionTag( String tag) throws TransformException {
      String readTag = getTagString( tag.length());
      if (!readTag.equals( tag)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV101",
               tag,
               readTag));
      }
   }

   public boolean ensureSectionTag( String tag) throws TransformException {
      // Unlike skipSectionTag this only peeks, so on success the tag is still unread; on a
      // mismatch the error is reported and false is returned.
      String readTag = peekString( tag.length());
      if (!readTag.equals( tag)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV101",
               tag,
               readTag));
         return false;
      }
      return true;
   }

   public void skipSectionTag( String tag, String separator) throws TransformException {
      String readTag = getTagString( tag.length());
      if (!readTag.equals( tag)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV101",
               tag,
               readTag));
      }
      readTag = getTagString( separator.length());
      if (!readTag.equals( separator)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV102",
               separator,
               readTag));
      }
   }

   public void skipChoicePadding( int size) throws TransformException {
      skip( size);
   }

   public String getDelimitedField( String delim) throws TransformException {
      // These overloads fill in NULL_CHAR for quote and release, which turns off quote and release
      // handling, and default the trailing and exclude flags to false.
      return getDelimitedField( delim, NULL_CHAR, NULL_CHAR);
   }

   public String getDelimitedField( String delim, boolean isTrailing, boolean excludeDelimiter) throws TransformException {
      return getDelimitedField( delim, NULL_CHAR, NULL_CHAR, isTrailing, excludeDelimiter);
   }

   public String getDelimitedField( String delim, char quote, char release) throws TransformException {
      return getDelimitedField( delim, quote, release, false, false);
   }

   public String getDelimitedField( String delim, char quote, char release,
                                    boolean isTrailing, boolean excludeDelimiter) throws TransformException {
      return getDelimitedString( delim, quote, release, isTrailing, excludeDelimiter);
   }

   public String getDelimitedFiller( String delim, boolean excludeDelimiter) throws TransformException {
      return getDelimitedFiller( delim, NULL_CHAR, NULL_CHAR, false, excludeDelimiter);
   }

   public String getDelimitedFiller( String delim, char quote, char release,
                                     boolean isTrailing, boolean excludeDelimiter) throws TransformException {
      return getDelimitedString( delim, quote, release, isTrailing, excludeDelimiter);
   }


   public String getDelimitedField( String[] delims) throws TransformException {
      return getDelimitedField( delims, NULL_CHAR, NULL_CHAR);
   }

   public String getDelimitedField( String[] delims, boolean isTrailing, boolean excludeDelimiter) throws TransformException {
      return getDelimitedField( delims, NULL_CHAR, NULL_CHAR, isTrailing, excludeDelimiter);
   }

   public String getDelimitedField( String[] delims, char quote, char release) throws TransformException {
      return getDelimitedField( delims, quote, release, false, false);
   }

   public String getDelimitedField( String[] delims, char quote, char release,
                                    boolean isTrailing, boolean excludeDelimiter)
                                    throws TransformException {
      return getDelimitedString( delims, quote, release, isTrailing, excludeDelimiter);
   }

   public String getDelimitedFiller( String[] delims, boolean excludeDelimiter) throws TransformException {
      return getDelimitedFiller( delims, NULL_CHAR, NULL_CHAR, false, excludeDelimiter);
   }

   public String getDelimitedFiller( String[] delims, char quote, char release,
                                     boolean isTrailing, boolean excludeDelimiter)
                                     throws TransformException {
      return getDelimitedString( delims, quote, release, isTrailing, excludeDelimiter);
   }

   /** Finds the delimiter, handling quotes and release characters.
     *  If quote or release is <b>NULL_CHAR</b> then they are not used.
     *  @return the start index of first occurance of the delimiter
     */
   private int findDelimiter( String delim, char quote, char release,
      int fromIndex, int endIndex) throws TransformException {
      // Delegates the search, including quote and release skipping, to the buffer; the search is
      // bounded by the given end position.
      return charBinaryInputBuffer.findDelimiter( delim, quote, release, fromIndex, endIndex);
   }


   /** Finds the delimiter, handling quotes and release characters.
     *  If quote or release is <b>NULL_CHAR</b> then they are not used.
     *  @return the start index and the index of the delimiter that was found.
     */
   private int[] findDelimiter( String[] delim, char quote, char release,
      int fromIndex, int endIndex) throws TransformException {
      // The buffer returns null or a pair of match position and index into the delimiter array.
      return charBinaryInputBuffer.findDelimiter( delim, quote, release, fromIndex, endIndex);
   }

   boolean hasQuote( String toRet, char quote)
   {
   	  // Quote removal applies only when the extracted text starts with the quote character.
   	  return ( quote != NULL_CHAR && toRet.length() != 0 && toRet.charAt(0) == quote );
   }

   boolean hasRelease( String toRet, char release )
   {
   	  // Cheap check for any release character before calling removeRelease.
   	  return ( release != NULL_CHAR && toRet.indexOf( release ) != -1 );
   }

   String removeQuote( String toRet, char quote)
   {
      // Drops the opening quote, then treats each quote as an escape for the next character, so a
      // doubled quote yields one quote and a lone closing quote vanishes.
      if ( quote != NULL_CHAR && toRet.length() != 0 && toRet.charAt(0) == quote )
      {
    	 boolean skipNext = false;
    	 FastStringBuffer fb = new FastStringBuffer();
    	 for ( int i = 1; i < toRet.length(); i++ )
    	 {
    		char ch = toRet.charAt(i);
    		// Example with quote '"': the text "a""b" becomes a"b, because the first inner quote
    		// sets skipNext and the second is then appended.
    		if ( ch == quote && !skipNext )
    		{
    			skipNext = true;
    		}
    		else
    		{
                fb.append( ch );
                skipNext = false;
    		}
    	 }
    	 return fb.toString();
      }
      else {
      	return toRet;
      }
   }

   String removeRelease( String toRet, char release )
   {
      // A release character keeps the following character literally and is itself removed, e.g.
      // with '?' the text "a?,b" becomes "a,b".
      if ( release == NULL_CHAR || toRet.length() == 0  )
      {
      	return toRet;
      }
      else
      {
      	FastStringBuffer fb = new FastStringBuffer();
      	for ( int i = 0; i < toRet.length(); i++ )
      	{
      	   char ch = toRet.charAt(i);
      	   if ( ch != release )
      	   {
      	   	  fb.append( ch );
      	   }
      	   else if ( i + 1 < toRet.length() )
      	   {
      	   	  // The index is advanced an extra step so the released character is not examined
      	   	  // again; a release at the very end has nothing after it and is simply dropped.
      	   	  fb.append( toRet.charAt( ++i ) );
      	   }
      	}
      	return fb.toString();
      }
   }


   /** Handles quotes and release characters.
     */
   private String getDelimitedString( String delim, char quote, char release,
         boolean isTrailing, boolean excludeDelimiter) throws TransformException {
      previousIndex = currentIndex;
      // previousIndex is set before the early return, so a trailing field at the end leaves an
      // empty last-read range.
      if (isTrailingField()&&currentIndex==endIndex)
         return "";
      boolean foundMatch = true;
      int index;
      // An empty delimiter skips the search, and foundMatch stays false so nothing extra is
      // skipped afterwards.
      if (delim.length()==0) {
         // An empty delimiter takes the rest of the buffer.
         index = endIndex;
         foundMatch = false;
      }
      else {
         // A match at or after endIndex is treated like no match, so the field then runs to the
         // end of the record.
         index = findDelimiter( delim, quote, release, currentIndex, endIndex);
         if (index==-1||index >= endIndex)
         {
            // No delimiter found, the rest of the buffer is returned.
            if (isTrailing||excludeDelimiter)
            {
               index = endIndex;
               foundMatch = false;
            }
            else
            {
               index = endIndex;
               foundMatch = false;
            }
         }
      }

      int size = index - currentIndex;

      // The raw text between the cursor and the delimiter is extracted first; quote and release
      // characters are then removed from that copy, while the cursor still moves by the raw
      // length.
      String toRet = charBinaryInputBuffer.getString( currentIndex, index);
      // Quote removal runs before release removal, so a release character inside a quoted value is
      // processed after the quotes are stripped.
      if ( hasQuote( toRet, quote) )
      {
      	 toRet = removeQuote( toRet, quote );
      }
      if ( hasRelease( toRet, release) )
      {
         toRet = removeRelease( toRet, release );
      }
      currentIndex += size;


      // With excludeDelimiter the cursor stops at the delimiter so the next read sees it;
      // otherwise a found delimiter is skipped, e.g. "ab,cd" with "," leaves the cursor on 'c'.
      if (!excludeDelimiter)
         currentIndex += foundMatch ? delim.length() : 0;

      return toRet;
   }

   /** Handles quotes and release characters.
     *  @param delims are searched in the order they appear in the array.
     */
   private String getDelimitedString( String[] delims, char quote, char release,
         boolean isTrailing, boolean excludeDelimiter)
         throws TransformException {
      previousIndex = currentIndex;
      if (isTrailingField()&&currentIndex==endIndex)
         return "";
      boolean foundMatch = true;
      String delim = null;
      int index;
      // Only a single empty delimiter means "take the rest"; an array with more entries always
      // goes through the search.
      if (delims.length==1&&delims[0].length()==0) {
         // An empty delimiter takes the rest of the buffer.
         index = endIndex;
         foundMatch = false;
      }
      else {
         int[] match = findDelimiter( delims, quote, release, currentIndex, endIndex);
         index = -1;
         if (match!=null) {
            index = match[0];   // The index of first occurance.
            // The matched entry is kept so the cursor can later skip exactly that delimiter's
            // length.
            delim = delims[match[1]];
         }
         if (index==-1||index >= endIndex) {
            // No delimiter found, the rest of the buffer is returned.
            if (isTrailing||excludeDelimiter) {
               index = endIndex;
               foundMatch = false;
            }
            else {
               index = endIndex;
               foundMatch = false;
            }
         }
      }

      int size = index - currentIndex;

      String toRet = charBinaryInputBuffer.getString( currentIndex, index);
      if ( hasQuote( toRet, quote) )
      {
      	 toRet = removeQuote( toRet, quote );
      }
      if ( hasRelease( toRet, release) )
      {
         toRet = removeRelease( toRet, release );
      }
      currentIndex += size;

      // The skip depends on whether an entry matched, which replaces the foundMatch flag used in
      // the single-delimiter form.
      if (!excludeDelimiter)
         currentIndex += delim!=null
                         ? delim.length()
                         : 0;


      return toRet;
   }

   /** Joins the delimiters, each followed by a space.
     */
   private String toDelimiterString( String[] delims) {
      // Each delimiter is followed by one space, so {",", ";"} gives ", ; " with a trailing space.
      String toRet = "";
      for (int idx = 0; idx < delims.length; idx++) {
         String delim = delims[idx];
         toRet = toRet + delim + " ";
      }
      return toRet;
   }

   public int getBinaryInt( int size, boolean signed, boolean hiFirst) throws TransformException {
      // Dispatches on byte width; any width other than 1, 2, 4 or 8 throws with the width in the
      // message.
      switch (size) {
         case 1 : return getBinaryInt1( hiFirst, signed);
         case 2 : return getBinaryInt2( hiFirst, signed);
         case 4 :
            // The unsigned 4-byte value is read as a long and narrowed, which keeps only its low
            // 32 bits, so 0xFFFFFFFF comes back as -1.
            if (signed)
               return getBinaryInt4( hiFirst);
            else
               return (int)getBinaryInt4Unsigned( hiFirst);

         case 8 : return (int)getBinaryInt8( hiFirst); // this will lose data
         default :
            throw UniversalResource.createUniversalParseExceptionFormatted( "UNV104", String.valueOf( size));
      }
   }

   public long getBinaryLong( int size, boolean signed, boolean hiFirst) throws TransformException {
      switch (size) {
         // Widths 1 and 2 come back as int and widen to long, keeping the sign handling of the
         // narrower readers.
         case 1 : return getBinaryInt1( hiFirst, signed);
         case 2 : return getBinaryInt2( hiFirst, signed);
         case 4 :
            if (signed)
               // signed
               return getBinaryInt4( hiFirst);
            else
               // unsigned, must return a long since we require an unsigned int,
               return getBinaryInt4Unsigned( hiFirst);

         case 8 : return getBinaryInt8( hiFirst);
         default :
            throw UniversalResource.createUniversalParseExceptionFormatted( "UNV104", String.valueOf( size));
      }
   }

   /** @param signed when false, then the result is an unsigned byte.
     * The returned type must be an int so that it can be an unsigned value.
     */
   public int getBinaryInt1( boolean hiFirst, boolean signed)
   throws TransformException {
      // The byte order flag has no effect for one byte; the cursor moves before the byte is
      // fetched by its saved start position.
      assertRemaining( 1);
      previousIndex = currentIndex;
      currentIndex++;
      int ch0 = getByteAt( previousIndex) & 0xFF;
      int value;
      if (signed) {
         // Signed mode reinterprets the byte, so 0xFF gives -1 while unsigned mode gives 255.
         value = (byte)ch0;   // signed
      }
      else {
         value = ch0&0xFF;   // unsigned
      }
      return value;
   }

   public int getBinaryInt2( boolean hiFirst, boolean signed)
   throws TransformException {
      assertRemaining( 2);
      previousIndex = currentIndex;
      currentIndex += 2;
      int ch0 = getByteAt( previousIndex) & 0xFF;
      int ch1 = getByteAt( previousIndex+1) & 0xFF;
      int value;
      // Example: bytes 0x01 0x02 give 258 when high byte first and 513 when low byte first.
      if (hiFirst)
         value = ( (ch0 << 8) + (ch1 << 0));
      else
         value = ( (ch1 << 8) + (ch0 << 0));

      if (signed) {
         // Signed mode narrows to short, so bytes 0xFF 0xFE high first give 0xFFFE, which becomes
         // -2.
         value = (short)value;   // signed
      }

      return value;
   }

   public int getBinaryInt4( boolean hiFirst) throws TransformException {
      assertRemaining( 4);
      // previousIndex must be set before getBinaryInt4Private runs because that helper reads the
      // four bytes starting there.
      previousIndex = currentIndex;
      currentIndex += 4;
      return getBinaryInt4Private( hiFirst);

   }

   /** The result must be a 64-bit to handles unsigned 32-bit.
     */
   public long getBinaryInt4Unsigned( boolean hiFirst) throws TransformException {
      assertRemaining( 4);
      previousIndex = currentIndex;
      currentIndex += 4;
      return getBinaryLong4Private( hiFirst);
   }


   /**
    * Reads the four bytes at previousIndex without checking or moving the cursor; callers do the
    * remaining check and the advance.
    */
   private int getBinaryInt4Private( boolean hiFirst) throws TransformException {
      int ch0 = getByteAt( previousIndex) & 0xFF;
      int ch1 = getByteAt( previousIndex+1) & 0xFF;
      int ch2 = getByteAt( previousIndex+2) & 0xFF;
      int ch3 = getByteAt( previousIndex+3) & 0xFF;

      if (hiFirst)
         return (ch0 << 24) + (ch1 << 16) + (ch2 << 8) + (ch3 << 0);
      else
         return (ch3 << 24) + (ch2 << 16) + (ch1 << 8) + (ch0 << 0);
   }

   /**
    * Each byte is masked into a long, so a first byte of 0x80 or above gives a positive result up
    * to 4294967295 instead of a negative int.
    */
   private long getBinaryLong4Private( boolean hiFirst) throws TransformException {
      long ch0 = getByteAt( previousIndex) & 0xFFL;
      long ch1 = getByteAt( previousIndex+1) & 0xFFL;
      long ch2 = getByteAt( previousIndex+2) & 0xFFL;
      long ch3 = getByteAt( previousIndex+3) & 0xFFL;

      if (hiFirst)
         return (ch0 << 24) + (ch1 << 16) + (ch2 << 8) + (ch3 << 0);
      else
         return (ch3 << 24) + (ch2 << 16) + (ch1 << 8) + (ch0 << 0);
   }


   public long getBinaryInt8( boolean hiFirst) throws TransformException {
      assertRemaining( 8);
      previousIndex = currentIndex;

      // Both halves are decoded with the same byte order; previousIndex is moved forward for the
      // second half and then restored, so afterwards it points at the start of all eight bytes.
      int hi32 = getBinaryInt4Private( hiFirst);
      previousIndex += 4;
      int lo32 = getBinaryInt4Private( hiFirst);
      previousIndex -= 4;

      currentIndex += 8;

      // For low-first data the first four bytes are the low half, so they are masked into the low
      // 32 bits and the second four shifted up; masking stops a negative low half from changing
      // the high bits.
      if (hiFirst)
         return ((long)hi32 << 32) + (lo32&0xFFFFFFFFL);
      else
         return ((long)lo32 << 32) + (hi32&0xFFFFFFFFL);
   }

   public float getBinaryFloat( boolean hiFirst) throws TransformException {
      // The four bytes are read as an int in the requested order and their bit pattern
      // reinterpreted as an IEEE float.
      int value = getBinaryInt4( hiFirst);
      return Float.intBitsToFloat( value);
   }

   public double getBinaryDouble( boolean hiFirst) throws TransformException {
      long value = getBinaryInt8( hiFirst);
      return Double.longBitsToDouble( value);
   }

   public boolean getBinaryBoolean() throws TransformException {
      assertRemaining( 1);
      previousIndex = currentIndex;
      currentIndex++;
      // Any non-zero byte reads as true.
      int value = getByteAt( previousIndex);
      return (value != 0);
   }

   public byte[] getBinaryBinary( int size) throws TransformException {
      assertRemaining( size);
      previousIndex = currentIndex;
      // The advance is clamped at endIndex, while the byte copy is requested for the full size.
      currentIndex += Math.min( size, endIndex - currentIndex);
      byte[] toRet = getBytes( previousIndex, size);
      return toRet;
   }


   private byte[] getBytes( int start, int length) throws TransformException {
	  return charBinaryInputBuffer.getBytes( start, length );
   }

   public BigDecimal getPackedDecimalBigDecimal( int digits, int scale, boolean unsigned) throws TransformException {
      StringBuffer value =
         getPackedDecimalString( digits+scale, unsigned);
      // The packed string starts with a sign, so the point goes after digits+1 characters, e.g.
      // digits 3, scale 2 and "+12345" give "+123.45".
      value.insert( digits + 1, '.');
      try {
         return Parsing.toBigDecimal( value.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return Wrapper.ZERO_BIG_DECIMAL;
      }
   }

   public BigInteger getPackedDecimalBigInteger( int digits, boolean unsigned) throws TransformException {
      StringBuffer value = getPackedDecimalString( digits, unsigned);

      String val;
      // A leading '+' is removed before parsing, while a leading '-' is kept.
      if (value.charAt( 0) == '+') {
         val = value.substring( 1);
      }
      else {
         val = value.toString();
      }

      try {
         return Parsing.parseBigInteger( val);
      }
      catch (FieldParsingException e) {
         onError( e);
         return BigInteger.ZERO;
      }
   }


   public ScaledDecimal getPackedDecimalScaledDecimal( int digits, int scale, boolean unsigned) throws TransformException {
      StringBuffer value = getPackedDecimalString( digits+scale, unsigned);
      value.insert( digits + 1, '.');
      try {
         return Parsing.parseScaledDecimal( value.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return ScaledDecimal.ZERO;
      }
   }

   public double getPackedDecimalDouble( int digits, int scale, boolean unsigned) throws TransformException {

      // More than 18 digits do not fit in a long, so parse the text.

      int size = digits + scale;
      // Above 18 digits the text path is used; from 9 to 18 digits the value is built in a long
      // and up to 8 in an int, each then divided by the power of ten for the scale.
      if ( size> 18)
      {
         StringBuffer value = getPackedDecimalString( size, unsigned);
         value.insert( digits + 1, '.');
         try {
            double toRet = Parsing.parseDouble( value.toString());
            return toRet;
         }
         catch (FieldParsingException e) {
            onError( e);
            return 0;
         }



      }
      else if ( size > 8 )
      {
      	// Convert to a long and use the scale to do division.
    	 long value = getPackedDecimalLong( size, unsigned );
    	 // Example: digits 7, scale 3 and packed 1234567890 give 1234567890 / 1000 = 1234567.89.
    	 return ((double)value) / LONG_POWERS_OF_10[ scale ];
      }
      else
      {
      	  int value = getPackedDecimalInt( digits + scale, unsigned );
      	  return (double)value / INT_POWERS_OF_10[scale];
      }


   }

   public float getPackedDecimalFloat( int digits, int scale, boolean unsigned) throws TransformException {
      int size = digits + scale;
      // Same long and int split as the double form, but there is no text path for sizes above 18.
      if ( size > 8 )
      {
    	 long value = getPackedDecimalLong( size, unsigned );
    	 return (float)value / LONG_POWERS_OF_10[ scale ];
      }
      int value = getPackedDecimalInt( digits + scale, unsigned );
      return (float)value / INT_POWERS_OF_10[scale];
   }

   /** @param digits the number of digits, excluding the sign nibble.
     *  @return the string in the following format <sign>ddddd where d does not contain
     *   the sign character.
     */
   public StringBuffer getPackedDecimalString( int digits, boolean unsigned) throws TransformException {
      boolean positiveSign = true;
      // A packed field holds two nibbles per byte, the last nibble being the sign, so it takes
      // (digits + 2) / 2 bytes: 5 digits use 3 bytes and 4 digits also use 3.
      int size = (digits + 2) / 2;
      assertRemaining( size);
      previousIndex = currentIndex;
      currentIndex += size;

      // digitIndex counts nibbles still to read before the sign; for an even digit count it starts
      // one higher so the leading padding nibble is counted.
      int digitIndex = (digits + ((digits % 2)==0 ? 1 : 0));
      StringBuffer valueString = new StringBuffer();

      for (int idx = 0; idx < size; idx++) {
         int ch = getByteAt( previousIndex+idx) & 0xFF;
         // Each byte holds two nibbles; the last nibble is the sign.
         // With an even digit count the first nibble is padding.

         int high = getHighPart( ch);
         int low = 0;

         // When the high nibble lands on the sign slot, no low nibble is read; this branch is only
         // reached for some sizes and byte layouts.
         if (digitIndex==0) {
            positiveSign = parseSign( high);
            break;
         }
         else {
            assertPackedRange( high);

            // With an even count such as 4, the first high nibble has digitIndex 5, which is above
            // 4, so it is treated as padding and not appended.
            if (digitIndex <= digits)
               // Only append the digit if it is not the padding nibble.
               valueString.append( (char)(high + '0'));
            digitIndex--;

            low = getLowPart( ch);

            if (digitIndex==0) {
               positiveSign = parseSign( low);
               break;
            }
            else {
               assertPackedRange( low);
               valueString.append( (char)(low + '0'));
               digitIndex--;
            }
         }
      }
      // Example: digits 5 and bytes 0x12 0x34 0x5D give "12345" and a negative sign, so the result
      // is "-12345"; if unsigned was requested the text is also passed to onError.
      if (!positiveSign) {
         valueString.insert( 0, '-');
         if (unsigned) {
            onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV129A", new Object[]{valueString}));
         }
      }
      else {
         valueString.insert( 0, '+');
      }
      return valueString;
   }



   /** @param digits the number of digits, excluding the sign nibble.
     * @param unsigned if the input value must be only positive.
     * @see "UNV129A"
     */
   public long getPackedDecimalLong( int digits, boolean unsigned) throws TransformException {
      boolean positiveSign = true;    // 0xC and 0xF will result in a positive sign while 0xD results in a negative sign
      int size = (digits + 2) / 2;
      assertRemaining( size);
      previousIndex = currentIndex;
      currentIndex += size;

      int digitIndex = (digits + ((digits % 2)==0 ? 1 : 0));
      long value = 0;
      for (int idx = 0; idx < size; idx++) {
         int ch = getByteAt( previousIndex+idx) & 0xFF;
         // Each byte holds two nibbles; the last nibble is the sign.
         // With an even digit count the first nibble is padding.

         int high = getHighPart( ch);
         int low = 0;

         if (digitIndex==0)
         {
            positiveSign = parseSign( high);
            break;
         }
         else
         {
            assertPackedRange( high);
            // Each digit is weighted by the power of ten for its remaining position, e.g. for
            // 12345 the first digit is read at digitIndex 5 and adds 1 * 10^4.
            if (digitIndex <= digits)
               value += high * LONG_POWERS_OF_10[ digitIndex-1];
            digitIndex--;

            low = getLowPart( ch);

            if (digitIndex==0) {
               positiveSign = parseSign( low);
               break;
            }
            else {
               assertPackedRange( low);
               value += low * LONG_POWERS_OF_10[ digitIndex-1];
               digitIndex--;
            }
         }
      }
      // The sign is applied after all digits are added, and a negative result is reported only
      // when unsigned was requested; the value is returned either way.
      if (!positiveSign)
         value = -value;

      if (unsigned && value < 0) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV129A", new Object[]{Wrapper.box( value)}));
      }
      return value;
   }

   private void assertPackedRange( int low) throws TransformException {
      if (low < 0 || low > 9) {
         onError( new UniversalParseException( "Unexpected packed decimal nibble " + Integer.toHexString( low) + ". It should be between zero and nine"));
      }
   }

   public int getPackedDecimalInt( int digits, boolean unsigned) throws TransformException {
      // Like getPackedDecimalLong() but accumulates in int math
      // and does not check the digit nibbles.
      boolean positiveSign = true;
      int size = (digits + 2) / 2;
      assertRemaining( size);
      previousIndex = currentIndex;
      currentIndex += size;

      int digitIndex = (digits + ((digits % 2)==0 ? 1 : 0));
      int value = 0;
      for (int idx = 0; idx < size; idx++) {
         int ch = getByteAt( previousIndex+idx) & 0xFF;
         // Each byte holds two nibbles; the last nibble is the sign.
         // With an even digit count the first nibble is padding.

         int high = getHighPart( ch);
         int low = 0;

         if (digitIndex==0)
         {
            positiveSign = parseSign( high);
            break;
         }
         else
         {
            if (digitIndex <= digits)
               value += high * INT_POWERS_OF_10[ digitIndex-1];
            digitIndex--;

            low = getLowPart( ch);

            if (digitIndex==0) {
               positiveSign = parseSign( low);
               break;
            }
            else {
               value += low * INT_POWERS_OF_10[ digitIndex-1];
               digitIndex--;
            }
         }
      }
      if (!positiveSign)
         value = -value;

      if (unsigned && value < 0) {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV129A", new Object[]{Wrapper.box( value)}));
      }
      return value;
   }


   /** @return the positive sign flag.
     */
   private boolean parseSign( int sign) throws TransformException {
      boolean positiveSign = true;
      // Sign nibble 0xD means negative, 0xC and 0xF mean positive, and any other value is reported
      // but still returns positive.
      if (sign==0x0D) {
         // negative
         positiveSign = false;
      }
      else if (sign == 0xC) {
         // positive
         positiveSign = true;
      }
      else if (sign == 0xF) {
         // unsigned
         positiveSign = true;
      }
      else {
         onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV105", Integer.toString( sign, 16)));
      }
      return positiveSign;
   }

   /** @return the high 4 bits (the left).
     */
   static int getHighPart( int ch) {
      // For example 0x5C gives 5 here and 0xC from getLowPart.
      return (ch & 0xF0) >> 4;
   }

   /** @return the low 4 bits (the right).
     */
   static int getLowPart( int ch) {
      return ch & 0x0F;
   }

   /** Returns the fixed number of zoned decimal digits.
     * @param charset one of ZONED_EBCDIC, ZONED_MODIFIED_ASCII or ZONED_ASCII.
     */
   public int getZonedDecimalInt( int digits, boolean unsigned, int charset)
   throws TransformException {
      try {
         // The parse and its failure are handled together, so a digit string the parser rejects
         // goes to onError and yields 0 instead of throwing.
         StringBuffer ch = getZonedDecimalString( digits, unsigned, charset);
         return Parsing.parseInt( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return 0;
      }
   }

   /** Returns the fixed number of zoned decimal digits.
    * @param charset one of ZONED_EBCDIC, ZONED_MODIFIED_ASCII or ZONED_ASCII.
    */
   public long getZonedDecimalLong(int digits, boolean unsigned, int charset)
   throws TransformException {
      try {
         StringBuffer ch = getZonedDecimalString( digits, unsigned, charset);
         return Parsing.parseLong( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return 0;
      }
   }

   public BigInteger getZonedDecimalBigInteger(int ndigits, boolean unsigned, int charset)
   throws TransformException {
      try {
         StringBuffer ch = getZonedDecimalString( ndigits, unsigned, charset);
         return Parsing.parseBigInteger( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return BigInteger.ZERO;
      }
   }

   /** Returns the float.
    * @param charset one of ZONED_EBCDIC, ZONED_MODIFIED_ASCII or ZONED_ASCII.
    */
   public float getZonedDecimalFloat( int digits, int decimals, boolean unsigned, int charset) throws TransformException {
      try {
         StringBuffer ch = getZonedDecimalString( digits+decimals, unsigned, charset);
         // The zoned string also starts with a sign, so the point goes after digits+1 characters,
         // e.g. digits 3, decimals 2 and "+12345" give "+123.45".
         ch.insert( digits+1, '.');
         return Parsing.parseFloat( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return 0.0f;
      }
   }

   /** Returns the double.
    * @param charset one of ZONED_EBCDIC, ZONED_MODIFIED_ASCII or ZONED_ASCII.
    */
   public double getZonedDecimalDouble( int digits, int decimals, boolean unsigned, int charset) throws TransformException {
      try {
         StringBuffer ch = getZonedDecimalString( digits+decimals, unsigned, charset);
         ch.insert( digits+1, '.');
         return Parsing.parseDouble( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return 0.0d;
      }
   }

   /** Returns the BigDecimal.
    * @param charset one of ZONED_EBCDIC, ZONED_MODIFIED_ASCII or ZONED_ASCII.
    */
   public BigDecimal getZonedDecimalBigDecimal( int digits, int decimals, boolean unsigned, int charset) throws TransformException {
      try {
         StringBuffer ch = getZonedDecimalString( digits+decimals, unsigned, charset);
         ch.insert( digits+1, '.');
         return Parsing.parseBigDecimal( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return new BigDecimal( 0.0d);
      }
   }

   public ScaledDecimal getZonedDecimalScaledDecimal( int digits, int decimals, boolean unsigned, int charset) throws TransformException {
      try {
         StringBuffer ch = getZonedDecimalString( digits+decimals, unsigned, charset);
         ch.insert( digits+1, '.');
         return Parsing.parseScaledDecimal( ch.toString());
      }
      catch (FieldParsingException e) {
         onError( e);
         return ScaledDecimal.ZERO;
      }
   }

   /** Reads the given number of zoned digits and returns them with a leading sign.
    * @param charset one of ZONED_EBCDIC, ZONED_MODIFIED_ASCII or ZONED_ASCII.
    */
   public StringBuffer getZonedDecimalString( int digits, boolean unsigned, int charset) throws TransformException {
      boolean positiveSign = true;
      // Zoned decimals use one byte per digit, so the byte count equals the digit count.
      int size = digits;
      assertRemaining( size);
      previousIndex = currentIndex;
      currentIndex += size;

      StringBuffer valueString = new StringBuffer();

      for (int idx = 0; idx < size; idx++) {
         int ch = getByteAt( previousIndex+idx) & 0xFF;
         // The low nibble is the digit, the high nibble is the zone.
         int high = getHighPart( ch);
         int low = getLowPart( ch);
         int zone = high;

         // Only the final byte is read for the sign, and how depends on the charset constant; an
         // unrecognised charset value leaves the sign positive.
         if (idx==size-1) {
            // The last byte carries the sign.
            if (charset==ZONED_EBCDIC) {
               if (zone == 0xD) {
                  positiveSign = false;
               }
               else if (zone==0xC) {
                  positiveSign = true;
               }
               else
                  unexpectedSignNibble();
            }
            else if (charset==ZONED_MODIFIED_ASCII) {
               // In modified ASCII the last byte carries digit and sign together: 65 to 73 mean
               // positive 1 to 9, e.g. 67 gives 3.
               if (ch >= 65 && ch <= 73) {
                  low = ch-64;
                  positiveSign = true;
               }
               else if (ch >= 74 && ch <= 82) {
                  // 74 to 82 mean negative 1 to 9, e.g. 74 gives -(73 - 74) = 1 with a negative
                  // sign.
                  low = -( 73 - ch );
                  positiveSign = false;
               }
               else if (ch == 123) {
                  // 123 and 125 stand for a zero digit, positive and negative respectively.
                  low = 0;
                  positiveSign = true;
               }
               else if (ch == 125) {
                  low = 0;
                  positiveSign = false;
               }
               else {
                  unexpectedSignNibble();
               }
            }
            else if (charset==ZONED_ASCII) {
               if (zone == 0x7) {
                  positiveSign = false;
               }
               else if (zone == 0x3) {
                  positiveSign = true;
               }
               else
                  unexpectedSignNibble();
            }
         }

         // The digit is appended even when it is out of range, in which case the appended
         // character is not a decimal digit.
         if (low < 0 || low > 9) {
            unexpectedValueNibble();
         }
         valueString.append( (char)(low + '0'));

      }
      // Example with ZONED_EBCDIC: bytes 0xF1 0xF2 0xD3 give "-123"; a negative value with
      // unsigned set is also passed to onError, and the text is still returned.
      if (!positiveSign) {
         valueString.insert( 0, '-');
         if (unsigned) {
            onError( UniversalResource.createUniversalParseExceptionFormatted( "UNV141A", new Object[]{valueString}));
         }
      }
      else {
         valueString.insert( 0, '+');
      }

      return valueString;
   }

   /** Invalid value nibbles are currently ignored.
     */
   private void unexpectedValueNibble() {
   }

   /** Invalid sign nibbles are currently ignored.
     */
   private void unexpectedSignNibble() {
   }

   public void skip( int size) throws TransformException {
      // A trailing field at the end is treated as absent, so skipping it does nothing.
      if (isTrailingField()&&currentIndex==endIndex)
         return;
      assertRemainingCascade( size);
      previousIndex = currentIndex;
      currentIndex += Math.min( size, endIndex - currentIndex);   // Allow padding
   }

   public boolean isEmpty() {
      // Uses equality, whereas isCompleted also accepts a cursor that has passed endIndex.
      return currentIndex==endIndex;
   }

   public void checkMessageCompleted( boolean eosOK, TransformContext context) throws TransformException {

      // The property holds the cursor as a string, an absolute position in the buffer.
      if (eosOK) {
         // Inform the caller of the actual size used.
         context.setProperty( "__sizeUsed", Wrapper.toString( currentIndex));
      }

      // When eosOK is true, unread data is allowed and no exception is thrown.
      if (!isCompleted() && !eosOK) {
         throw UniversalResource.createUniversalParseExceptionFormatted( "UNV106");
      }
   }

   public void assertMessageCompleted() throws TransformException {
      if (!isCompleted()) {
         throw UniversalResource.createUniversalParseExceptionFormatted( "UNV106");
      }
   }

   private boolean isCompleted() {
      // At or beyond the end counts as completed, since skipping a delimiter can put the cursor
      // past endIndex.
      return currentIndex >= endIndex;
   }

   public void assertCompleted() throws TransformException {
      if (!isCompleted()) {
         throw UniversalResource.createUniversalParseExceptionFormatted( "UNV107");
      }
   }

   public void assertCompleted( String typeName) throws TransformException {
      if (!isCompleted()) {
         throw UniversalResource.createUniversalParseExceptionFormatted( "UNV108", typeName);
      }
   }

   /** Removes leading and trailing spaces.
     */
   public static String trimSpaces( String value) {
      return trimSpaces( value, true, true);
   }

   /** Removes leading and/or trailing spaces.
     */
   public static String trimSpaces( String toTrim, boolean left, boolean right) {
      // Only the space character is trimmed, not tabs or other whitespace; e.g. "  ab " gives
      // "ab".
      int len = toTrim.length();
      int st = 0;

      if (left) {
         while ((st < len)
                  && ( toTrim.charAt( st) == ' ')) {
            st++;
         }
      }

      if (right) {
         // The st < len guard stops the right scan from crossing the left one, so an all-space
         // string becomes empty.
         while ((st < len)
                  && (toTrim.charAt( len-1) == ' ')) {
            len--;
         }
      }

      // The original string is returned when nothing was trimmed.
      return (st > 0) || (len < toTrim.length())
         ? toTrim.substring( st, len)
         : toTrim;
   }


   private void assertRemaining( int size) throws TransformException {
      // This check throws at once, unlike assertRemainingCascade; the message holds the requested
      // size and the count left before endIndex.
      if ( !charBinaryInputBuffer.checkRemaining( currentIndex, size )) {
         throw UniversalResource.createUniversalParseExceptionFormatted
                  ("UNV100", String.valueOf( size), (endIndex - currentIndex));
      }
   }

   private void assertRemainingCascade( int size) throws TransformException {
      // The shortage goes to the parser's onError instead of being thrown here, so callers keep
      // reading and clamp their advance if the handler returns.
      if (!charBinaryInputBuffer.checkRemaining( currentIndex, size)) {
         onError( UniversalResource.createUniversalParseExceptionFormatted
                  ("UNV100", String.valueOf( size), (endIndex - currentIndex)));
      }
   }
   private void onError( TransformException te) throws TransformException {
      // Every error reported this way passes this record to the parser, which decides whether to
      // throw or continue.
      parser.onError( this, te);
   }

}
