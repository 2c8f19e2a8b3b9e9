/*
 * Reads the fields of one record in sequence from a character/binary input buffer. A cursor
 * (currentIndex) moves forward with each read, and previousIndex marks where the last item began.
 * The public init overloads wrap bytes, Binary or text in a buffer and put the cursor at the
 * buffer's start index. getFixedRecord and getDelimitedRecord carve a child record out of the
 * current position, set it up over a sub-buffer with this record as its parent, and move this
 * record's cursor past the carved part. Field readers cover fixed and delimited strings with quote
 * and release handling, tags, binary integers and floats in either byte order, packed decimal and
 * three zoned-decimal variants. Length checks either throw at once or go through the parser's
 * onError, which decides whether parsing goes on; completion checks then compare the cursor with
 * endIndex.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.CharBinaryInputBuffer;
import com.ixnodor.transform.runtime.CharBinaryInputBufferRawMessageImpl;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.FindDelimiterResult;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.charset.CharsetDecoderResult;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The delimiter, trailing-field flags, isTrailingField, onField and the sequence hooks come from
 * UniversalRecord through super.init and the overridden methods.
 */
public class UniversalInputRecord extends UniversalRecord
{

   /**
    * Values for the zonedCharset argument of the zoned-decimal readers. getZonedDecimalString
    * compares against them to choose the sign rules for the last byte and the zone nibble required
    * on every other byte.
    */
   public static final int ZONED_EBCDIC = 1;
   public static final int ZONED_MODIFIED_ASCII = 2;
   public static final int ZONED_ASCII = 3;

   /**
    * Absolute position of the next unread unit in charBinaryInputBuffer. It starts at the buffer's
    * getStartIndex rather than zero, and every bound in this class (endIndex, delimiter searches,
    * sub-buffers) uses the same index space.
    */
   int currentIndex;
   /**
    * Start of the item most recently read or carved. Each reader copies currentIndex here before
    * advancing, and the binary helpers read their bytes relative to this field, so it must be set
    * before any of the *Private helpers is called.
    */
   int previousIndex;
   CharBinaryInputBuffer charBinaryInputBuffer;
   /**
    * Parent record that carved this one out. getFixedRecord and getDelimitedRecord set it; a
    * public init leaves it null.
    */
   UniversalInputRecord enclosingRecord;
   /**
    * Charset name given to CharBinaryInputBufferImpl by the byte, Binary and String init
    * overloads, and the default for getDecodedString when no scheme is passed. It is read during
    * init, so setEncoding has to come first.
    */
   private String encoding;

   /**
    * Exclusive end of this record: the start index plus the buffer length. Reads, peeks and
    * delimiter searches stop here even when the underlying buffer goes on.
    */
   private int endIndex;

   /**
    * Passed as quote and release when neither applies; hasQuote, hasRelease, removeQuote and
    * removeRelease all treat char 0 as turned off.
    */
   private static final char NULL_CHAR = (char)0;

   /**
    * Supplies the error policy (onError), the trailing-partial-field switch and the charset
    * handler used for raw message buffers.
    */
   private UniversalInputParser parser;
   /**
    * Set once in init by an instanceof check. When true, string reads decode through the parser's
    * charset handler and advance by the bytes the decoder consumed instead of by the requested
    * length.
    */
   private boolean isRawMessageBuffer;

   public UniversalInputRecord(UniversalInputParser parser)
   {
      this.parser = parser;
   }


   /**
    * Top-level setup used by all four public init overloads: no delimiter, trailing fields not
    * ignored, trailing delimiter ignored, no enclosing record. The byte, Binary and String forms
    * build their buffer with the current encoding field.
    */
   public void init(byte[] bytes, boolean binary)
   {
      init(new CharBinaryInputBufferImpl(bytes, binary, encoding), null, false, true, null);
   }
   public void init(Binary bytes, boolean binary) throws TransformException
   {
      init(new CharBinaryInputBufferImpl(bytes , binary, encoding), null, false, true, null);
   }
   public void init( String text, boolean binary) throws TransformException
   {
      init(new CharBinaryInputBufferImpl(text, binary, encoding), null, false, true, null);
   }
   /**
    * Uses the given buffer as it is; the encoding field only matters later, when raw-message
    * string reads fall back to it.
    */
   public void init(CharBinaryInputBuffer buffer, boolean binary) throws TransformException
   {
      init(buffer, null, false, true, null);
   }

   /**
    * Shared setup for top-level and child records. super.init resets the delimiter and trailing
    * flags first; the cursor, bounds, parent and raw-buffer flag are then taken from the new
    * buffer. A reused child object therefore gets fresh positions on every call.
    */
   private void init(CharBinaryInputBuffer charBinaryInputBuffer, String delimiter, boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter, UniversalInputRecord enclosingRecord)
   {
      super.init(delimiter, ignoreTrailingFields, ignoreTrailingDelimiter);
      this.charBinaryInputBuffer = charBinaryInputBuffer;
      // Both cursors start at the buffer's start index, which need not be zero for a sub-buffer.
      // That is why endIndex is derived from this index plus the length rather than from the
      // length alone.
      currentIndex = charBinaryInputBuffer.getStartIndex();
      previousIndex = charBinaryInputBuffer.getStartIndex();
      endIndex = currentIndex + charBinaryInputBuffer.getLength();
      this.enclosingRecord = enclosingRecord;
      isRawMessageBuffer = charBinaryInputBuffer instanceof CharBinaryInputBufferRawMessageImpl;
   }

   public String getEncoding() {
      return encoding;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   @Override
   public void startSequence() throws TransformException
   {
      super.startSequence();
   }


   @Override
   public void endSequence() throws TransformException
   {
      super.endSequence();
   }



   // getters
   public int getLength()
   {
      // Length of the whole record buffer, not of what remains; remainingLength gives the unread
      // part.
      return charBinaryInputBuffer.getLength();
   }

   /**
    * This method returns the rest part of this record
    * @return the rest part
    * @throws TransformException
    */
   public Binary getRemaining() throws TransformException
   {
      // Returns everything from the cursor onward without moving the cursor, so a later read still
      // sees the same data.
      return charBinaryInputBuffer
         .getRemaining(currentIndex);
   }

   public UniversalInputRecord getEnclosingRecord()
   {
      return enclosingRecord;
   }

   @Override
   protected int getSequencePosition()
   {
      // The superclass takes the current cursor as the sequence position, so the positions used
      // while handling sequences are absolute buffer indexes.
      return currentIndex;
   }

   public final void onReadField(DataObject dataObject, int fieldIndex)
   {
      // Moves previousIndex up to the cursor before the superclass callback runs, so both
      // positions agree at the moment the field is reported.
      previousIndex = currentIndex;
      super.onField(dataObject, fieldIndex);
   }

   public final void onFinished()
   {
      // Collapses previousIndex onto the cursor once the record is finished, so getPreviousIndex
      // no longer points at the start of the last field.
      previousIndex = currentIndex;
   }

   /**
    * Carves a fixed-length child at the cursor. The child covers the length units from
    * currentIndex, gets no delimiter, takes this record's ignoreTrailingDelimiter, and has this
    * record as parent. This record's cursor jumps past the child before the child is parsed.
    * Example: cursor 10 and length 4 give a child over positions 10 to 13 and leave this cursor at
    * 14.
    */
   UniversalInputRecord getFixedRecord(UniversalInputRecord child, int length, boolean ignoreTrailingFields) throws TransformException
   {
      previousIndex = currentIndex;
      CharBinaryInputBuffer subBuffer = charBinaryInputBuffer.subBuffer(previousIndex, length);
      child.init(subBuffer, null, ignoreTrailingFields, ignoreTrailingDelimiter, this);
      currentIndex += length;
      return child;
   }

   /**
    * Carves a child that ends at the next occurrence of delimiter. A match at or beyond endIndex
    * counts as not found, and the child then runs to endIndex. Example: text AB|CD from cursor 0
    * with delimiter | gives match 2 and child AB; the cursor ends at 3, or at 2 if
    * excludeDelimiter leaves the delimiter for the next read.
    */
   UniversalInputRecord getDelimitedRecord(UniversalInputRecord child, String delimiter, boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter, boolean excludeDelimiter) throws TransformException
   {
      previousIndex = currentIndex;
      int matchIndex = charBinaryInputBuffer.indexOf(delimiter, currentIndex);
      boolean foundMatch = true;
      if(matchIndex == -1 || matchIndex >= endIndex) // delimiter not found OR the found delimiter is outside the enclosing record
      {
         matchIndex = endIndex;
         foundMatch = false;
      }
      int length = matchIndex - currentIndex;
      CharBinaryInputBuffer subBuffer = charBinaryInputBuffer.subBuffer(previousIndex, length);
      // The child is given the delimiter string whether or not a match was found.
      child.init(subBuffer, delimiter, ignoreTrailingFields, ignoreTrailingDelimiter, this);
      currentIndex += length;

      // The delimiter is skipped only when it was actually found; on the not-found path the cursor
      // already sits at endIndex.
      if(!excludeDelimiter)
      {
         currentIndex += foundMatch ? delimiter.length():0;
      }
      return child;
   }

   /**
    * Multi-delimiter form. findDelimiter searches from the cursor to endIndex for any of the
    * alternatives, with quote and release turned off through NULL_CHAR. The child receives the
    * delimiter that matched, or null when none did. The cursor skips the matched delimiter's own
    * length, which can differ between alternatives.
    */
   UniversalInputRecord getDelimitedRecord(
                        UniversalInputRecord child,
                        String[] delimiter,
                        boolean ignoreTrailingFields,
                        boolean ignoreTrailingDelimiter,
                        boolean excludeDelimiter) throws TransformException
   {
      previousIndex = currentIndex;
      FindDelimiterResult match = findDelimiter(delimiter, NULL_CHAR, NULL_CHAR, currentIndex, endIndex);
      String matchDelimiter = null;
      boolean foundMatch = (match != null);
      int matchIndex;
      if (foundMatch)
      {
         matchIndex = match.getMatchIndex();
         matchDelimiter = match.getMatchedDelimiter();
      }
      else
      {
         matchIndex = endIndex;
         foundMatch = false;
      }

      int length = matchIndex - currentIndex;
      CharBinaryInputBuffer subBuffer = charBinaryInputBuffer.subBuffer(previousIndex, length);
      child.init(subBuffer, matchDelimiter, ignoreTrailingFields, ignoreTrailingDelimiter, this);
      currentIndex += length;
      if (!excludeDelimiter && foundMatch)
      {
         currentIndex += match.getMatchedDelimiterLength();
      }
      return child;
   }

   public int getCurrentIndex()
   {
      return currentIndex;
   }

   public int getPreviousIndex()
   {
      return previousIndex;
   }

   /**
    * Delegates to the buffer with an absolute index, such as getPreviousIndex returns; the buffer
    * defines what the two returned ints hold.
    */
   public int[] getLineOffsetAt(int index)
   {
      return charBinaryInputBuffer.getLineOffsetAt(index);
   }


   /**
    * Reads at an absolute index with no bounds check here; the binary and decimal readers run
    * assertRemaining before calling it.
    */
   private byte getByteAt(int index) throws TransformException
   {
      return charBinaryInputBuffer.getByteAt(index);
   }



   // ---------------------------------------------------------------------
   // -------------------------  fixed string  ----------------------------
   // ---------------------------------------------------------------------

   public String getFixedString(int length) throws TransformException
   {
      // A null encoding scheme makes raw message buffers decode with the record's own encoding
      // field.
      return getFixedString(length, null);
   }

   public String getFixedString(int length, String encodingScheme) throws TransformException
   {
      return getString(length, encodingScheme);
   }

   public String getFixedFiller(int length) throws TransformException
   {
      // Filler text is read with exactly the trailing-field and length rules of a fixed string,
      // and the text is returned to the caller.
      return getString(length);
   }

   private String getTagString(int length) throws TransformException
   {
      // Tag reads go through getString. At the end of a trailing field they therefore yield an
      // empty string, which the tag checks then report as a mismatch against any non-empty tag.
      return getTagString(length, null);
   }
   private String getTagString(int length, String encodingScheme) throws TransformException
   {
      return getString(length, encodingScheme);
   }

   private String getString(int length) throws TransformException
   {
      return getString(length, null);
   }

   /**
    * Reads up to length units at the cursor. A trailing field already at endIndex returns an empty
    * string without moving. The shortfall check is skipped only for a trailing field when the
    * parser ignores trailing partial fields. Otherwise a shortfall goes to onError, and if that
    * returns, reading goes on with whatever is left.
    */
   private String getString(int length, String encodingScheme) throws TransformException
   {
      boolean trailingField = isTrailingField();
      if(trailingField && currentIndex == endIndex)
      {
         return "";
      }
      int remaining = endIndex - currentIndex;
      if(!trailingField || !parser.isIgnoreTrailingPartialField() )
      {
         assertRemainingCascade(length);
      }
      previousIndex = currentIndex;
      // Raw message buffers are decoded from byte positions with a charset, so the cursor moves by
      // the bytes the decoder consumed, which need not equal length.
      if(this.isRawMessageBuffer)
      {
        CharsetDecoderResult result = this.getDecodedString(currentIndex, length , encodingScheme);
        currentIndex += result.getBytesConsumed();
        return result.getDecodedString();
      }
      // Clipped at endIndex: with 3 units left and a length of 5, the cursor moves 3 and a 3-unit
      // string is returned.
      currentIndex += Math.min(length, remaining);

      return charBinaryInputBuffer.getString(previousIndex, currentIndex);
   }

   public boolean isNext(String tag) throws TransformException
   {
      // Looks for tag at the cursor without consuming anything.
      return charBinaryInputBuffer.isNext(tag, currentIndex);
   }

   public String peekString(int length) throws TransformException
   {
      return peekString(0, length);
   }

   /**
    * Copies up to length bytes starting offset units past the cursor, clipped at endIndex. When
    * that start is at or past endIndex, an empty array is returned instead. The cursor is not
    * touched.
    */
   public byte[] peekBytes(int offset, int length) throws TransformException
   {
      int fromIndex = currentIndex+offset;
      if (fromIndex < endIndex)
      {
         return charBinaryInputBuffer.getBytes(fromIndex, Math.min(endIndex - fromIndex, length));
      }
      else
      {
         return new byte[0];
      }

   }

   public String peekString(int offset, int length) throws TransformException
   {
      return peekString(offset, length, null);
   }

   /**
    * Looks ahead without moving the cursor. Plain buffers return the text from fromIndex up to
    * min(endIndex, fromIndex + length). Raw message buffers decode min(endIndex - fromIndex,
    * length) units. Example: cursor 0, endIndex 4, offset 2 and length 5 cover positions 2 and 3
    * only.
    */
   public String peekString(int offset, int length, String encodingScheme) throws TransformException
   {
      int fromIndex = currentIndex+offset;
      if (fromIndex < endIndex)
      {
         if (!this.isRawMessageBuffer)
         {
            return charBinaryInputBuffer.getString(fromIndex, Math.min(endIndex, fromIndex+length));
         }
         return this.getDecodedString(fromIndex, Math.min(endIndex - fromIndex, length), encodingScheme).getDecodedString();
      }
      else
      {
         return "";
      }
   }

   /**
    * Returns the text from the cursor to the end as the buffer defines it, or an empty string once
    * the cursor has reached or passed endIndex.
    */
   public String peekRest() throws TransformException
   {
      if(!isCompleted())
      {
         return charBinaryInputBuffer.getRest(currentIndex);
      }
      else
      {
         return ""; // empty string if completed
      }

   }

   public int remainingLength() throws TransformException
   {
      // Never negative: a cursor past endIndex reports 0.
      return Math.max(endIndex - currentIndex, 0);
   }


   // ---------------------------------------------------------------------
   // ---------------------------  skip *Tag  -----------------------------
   // ---------------------------------------------------------------------
   public void skipFieldTag(String tag) throws TransformException
   {
      skipFieldTagWithCharset(tag, null);
   }

   /**
    * Consumes tag.length() units and compares them with tag. A mismatch is reported as UNV101 with
    * the expected and actual text. The units stay consumed either way, so if onError returns,
    * parsing continues after them.
    */
   public void skipFieldTagWithCharset(String tag, String encodingScheme) throws TransformException
   {
      String text = getTagString(tag.length(), encodingScheme);

      if(!text.equals(tag))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV101", tag, text));
      }
   }

   public void skipFieldTag(String tag, String separator) throws TransformException
   {
      skipFieldTagWithCharset(tag, separator, null);
   }

   /**
    * Works like the single-tag form and then consumes and checks separator as well. A tag mismatch
    * does not stop the separator check, which reports UNV102 on its own mismatch.
    */
   public void skipFieldTagWithCharset(String tag, String separator, String encodingScheme) throws TransformException
   {
      String text = getTagString(tag.length(), encodingScheme);
      if(!text.equals(tag))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV101", tag, text));
      }
      text = getTagString(separator.length(), encodingScheme);
      if(!text.equals(separator))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV102", separator, text));
      }
   }


   // ---------------------------------------------------------------------
   // --------------------------  PeekString  ------------------------------
   // ---------------------------------------------------------------------


   public static String peekString( Object object, int offset, int length ) throws TransformException
   {
      // Static helpers for callers that hold the record as an Object. Each casts and delegates, so
      // an argument of any other type fails with ClassCastException.
      return ((UniversalInputRecord)object).peekString(offset, length);
   }

   public static String peekString( Object object, int length) throws TransformException
   {
      return ((UniversalInputRecord)object).peekString(0, length);
   }

   public static String peekString( Object object, int offset, int length, String encodingScheme ) throws TransformException
   {
      return ((UniversalInputRecord)object).peekString(offset, length, encodingScheme);
   }

   public static String peekString( Object object, int length, String encodingScheme) throws TransformException
   {
      return ((UniversalInputRecord)object).peekString(0, length, encodingScheme);
   }

   public static String peekRest( Object object ) throws TransformException
   {
      return ((UniversalInputRecord)object).peekRest();
   }

   public static int remainingLength( Object object ) throws TransformException
   {
      return ((UniversalInputRecord)object).remainingLength();
   }

   public static boolean isNext(Object object, String next) throws TransformException
   {
      return ((UniversalInputRecord)object).isNext(next);
   }

   public static String terminateNullRight(String text)
   {
      // Cuts text at its first char 0; text without one comes back unchanged.
      return terminateRight(text, (char)0);
   }

   /**
    * Keeps the text before the first occurrence of right, or returns text itself when right does
    * not occur. Example with #: AB#CD gives AB, and #AB gives an empty string.
    */
   public static String terminateRight(String text, char right)
   {
      int len = text.length();
      int end;
      // The loop has an empty body; it only moves end to the first match, or to len if there is
      // none.
      for(end = 0; end < len && text.charAt(end) != right; end++);
      return (end < len) ? text.substring(0, end) : text;
   }

   public void skipSectionTag(String tag) throws TransformException
   {
      // Section form of the tag check; it always decodes with the record's default encoding.
      String text = getTagString(tag.length());
      if(!text.equals(tag))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV101", tag, text));
      }
   }

   public boolean ensureSectionTag(String tag) throws TransformException
   {
      // Peeks instead of reading, so nothing is consumed whether or not the tag matches. On a
      // mismatch it reports UNV101 and, if onError returns, gives false. Near the end of the
      // record the peek comes back shorter than the tag and so counts as a mismatch.
      String text = peekString(tag.length());
      if (!text.equals(tag))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV101", tag, text));
         return false;
      }
      return true;
   }


   public void skipSectionTag(String tag, String separator) throws TransformException
   {
      String text = getTagString(tag.length());
      if(!text.equals(tag))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV101", tag, text));
      }
      text = getTagString(separator.length());
      if(!text.equals(separator))
      {
         onError(UniversalResource.createUniversalParseExceptionFormatted("UNV102", separator, text));
      }
   }

   public void skipChoicePadding(int paddingSize) throws TransformException
   {
      // Padding follows skip's rules: nothing happens in a trailing field at endIndex, and a
      // shortfall goes to onError.
      skip(paddingSize);
   }

   // ---------------------------------------------------------------------
   // -----------------------  delimited string  --------------------------
   // ---------------------------------------------------------------------

   public String getDelimitedField(String delimiter) throws TransformException
   {
      // The single-delimiter overloads fill in defaults and all end in getDelimitedString:
      // NULL_CHAR for quote and release, false for lastField and excludeDelimiter, and a null
      // scheme meaning the record's encoding.
      return getDelimitedField(delimiter, null);
   }

   public String getDelimitedField(String delimiter, String encodingSchme) throws TransformException
   {
      return getDelimitedField(delimiter, NULL_CHAR , NULL_CHAR, encodingSchme);
   }

   public String getDelimitedField(String delimiter, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedField(delimiter, lastField, excludeDelimiter, null);
   }

   public String getDelimitedField(String delimiter, boolean lastField, boolean excludeDelimiter, String encodingSchme) throws TransformException
   {
      return getDelimitedField(delimiter, NULL_CHAR, NULL_CHAR, lastField, excludeDelimiter, encodingSchme);
   }

   public String getDelimitedField(String delimiter, char quote, char release) throws TransformException
   {
      return getDelimitedField(delimiter, quote, release, null);
   }

   public String getDelimitedField(String delimiter, char quote, char release, String encodingScheme) throws TransformException
   {
      return getDelimitedField(delimiter, quote, release, false, false, encodingScheme);
   }

   public String getDelimitedField(String delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedField(delimiter, quote, release, lastField, excludeDelimiter, null);
   }

   public String getDelimitedField(String delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter, String encodingScheme) throws TransformException
   {
      return getDelimitedString(delimiter, quote, release, lastField, excludeDelimiter, encodingScheme);
   }

   public String getDelimitedFiller(String delimiter, boolean excludeDelimiter) throws TransformException
   {
      // Fillers are read exactly like fields, and the extracted text is returned.
      return getDelimitedFiller(delimiter, NULL_CHAR, NULL_CHAR, false, excludeDelimiter);
   }

   public String getDelimitedFiller(String delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedString(delimiter, quote, release, lastField, excludeDelimiter);
   }

   // multiple delimiter
   public String getDelimitedField(String[] delimiter) throws TransformException
   {
      // The String[] overloads mirror the single-delimiter ones and end in the multi-delimiter
      // getDelimitedString, which stops at whichever alternative the buffer's findDelimiter
      // reports.
      return getDelimitedField(delimiter, null);
   }

   public String getDelimitedField(String[] delimiter, String encodingScheme) throws TransformException
   {
      return getDelimitedField(delimiter, NULL_CHAR, NULL_CHAR, encodingScheme);
   }

   public String getDelimitedField(String[] delimiter, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedField(delimiter, lastField, excludeDelimiter, null);
   }

   public String getDelimitedField(String[] delimiter, boolean lastField, boolean excludeDelimiter, String encodingScheme) throws TransformException
   {
      return getDelimitedField(delimiter, NULL_CHAR, NULL_CHAR, lastField, excludeDelimiter, encodingScheme);
   }

   public String getDelimitedField(String[] delimiter, char quote, char release) throws TransformException
   {
      return getDelimitedField(delimiter, quote, release, null);
   }

   public String getDelimitedField(String[] delimiter, char quote, char release, String encodingScheme) throws TransformException
   {
      return getDelimitedField(delimiter, quote, release, false, false, encodingScheme);
   }

   public String getDelimitedField(String[] delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedField(delimiter, quote, release, lastField, excludeDelimiter, null);
   }

   public String getDelimitedField(String[] delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter, String encodingScheme) throws TransformException
   {
      return getDelimitedString(delimiter, quote, release, lastField, excludeDelimiter, encodingScheme);
   }

   public String getDelimitedFiller(String[] delimiter, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedFiller(delimiter, NULL_CHAR, NULL_CHAR, false, excludeDelimiter);
   }

   public String getDelimitedFiller(String[] delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedString(delimiter, quote, release, lastField, excludeDelimiter);
   }

   private FindDelimiterResult findDelimiter(String delimiter, char quote, char release, int fromIndex, int endIndex) throws TransformException
   {
       // Thin wrappers over the buffer's search. Callers pass this record's endIndex as the bound,
       // and a null result is taken to mean no match.
       return findDelimiter(delimiter, quote, release, fromIndex, endIndex, null);
   }
   private FindDelimiterResult findDelimiter(String delimiter, char quote, char release, int fromIndex, int endIndex, String encodingScheme) throws TransformException
   {
      return charBinaryInputBuffer.findDelimiter(delimiter, quote, release, fromIndex, endIndex, encodingScheme);
   }

   private FindDelimiterResult findDelimiter(String[] delimiter, char quote, char release, int fromIndex, int endIndex) throws TransformException
   {
      return findDelimiter(delimiter, quote, release, fromIndex, endIndex, null);
   }

   private FindDelimiterResult findDelimiter(String[] delimiter, char quote, char release, int fromIndex, int endIndex, String encodingScheme) throws TransformException
   {
      return charBinaryInputBuffer.findDelimiter(delimiter, quote, release, fromIndex, endIndex, encodingScheme);
   }

   boolean hasQuote(String field, char quote)
   {
      // True only when quoting is on and the field's first char is the quote; a quote further in
      // does not count.
      return quote != (char)0 && field.length() != 0 && field.charAt(0) == quote;
   }

   boolean hasRelease(String field, char release)
   {
      // True when release is on and appears anywhere in the field.
      return release != (char)0 && field.indexOf(release) != -1;
   }

   // removes the quote characters
   String removeQuote(String field, char quote)
   {
      // Drops the opening quote. After that, each quote char is dropped unless the char just
      // before it was a dropped quote, so a doubled quote leaves one and a lone closing quote
      // disappears. Example with a double-quote char: the field "a""b", including its outer
      // quotes, becomes a"b.
      if(quote != (char)0 && field.length() != 0 && field.charAt(0) == quote)
      {
         boolean quoteSkipped = false;

         FastStringBuffer buffer = new FastStringBuffer();
         for(int i = 1; i < field.length(); i++)
         {
            char c = field.charAt(i);
            if(c == quote && !quoteSkipped )
            {
               quoteSkipped = true;
            }
            else
            {
               quoteSkipped = false;
               buffer.append(c);
            }
         }
         return buffer.toString();
      }
      return field;
   }

   // removes the release characters
   String removeRelease(String field, char release)
   {
      // Every release character is dropped and the character after it is kept, so a doubled
      // release character gives one.
      if(release != (char)0 && field.length() != 0)
      {
         // A release char at the very end has nothing after it and is simply dropped. Example with
         // ?: a?,b becomes a,b, and ab? becomes ab.
         FastStringBuffer buffer = new FastStringBuffer();
         for(int i = 0; i < field.length(); i++)
         {
            char c = field.charAt(i);
            if(c != release)
            {
               buffer.append(c);
            }
            else if(i + 1 < field.length())
            {
               buffer.append(field.charAt(++i));
            }
         }
         return buffer.toString();
      }
      return field;
   }


   private String getDelimitedString(String delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedString(delimiter, quote, release, lastField, excludeDelimiter, null);
   }

   /**
    * Reads from the cursor up to the delimiter that the buffer finds before endIndex, with quote
    * and release honoured during the search, and then strips quotes and release chars from the
    * text. previousIndex is set before the trailing-field check, so even the empty trailing result
    * marks its start. An empty delimiter makes the field run to endIndex.
    */
   private String getDelimitedString(String delimiter, char quote, char release, boolean lastField, boolean excludeDelimiter, String encodingScheme) throws TransformException
   {
      previousIndex = currentIndex;
      if(isTrailingField() && currentIndex == endIndex)
      {
         return "";
      }

      boolean foundMatch = true;
      int delimLength = delimiter.length();
      int matchIndex;
      if(delimLength == 0)
      {
         matchIndex = endIndex;
         foundMatch = false;
      }
      else
      {
         FindDelimiterResult result = findDelimiter(delimiter, quote, release, currentIndex, endIndex, encodingScheme);
         if(result != null)
         {
            matchIndex = result.getMatchIndex();
            // The cursor later skips the length the search reports as matched, not
            // delimiter.length().
            delimLength = result.getMatchedDelimiterLength();
         }
         else
         {
            matchIndex = endIndex;
            foundMatch = false;
         }
      }
      int length = matchIndex - currentIndex;
      // Text is taken from the raw span, quotes included, and cleaned afterwards. The cursor moves
      // by the raw span length, not by the cleaned length: a 5-unit span holding a quoted a,b
      // returns the 3-char a,b and still advances 5.
      String toRet = charBinaryInputBuffer.getString(currentIndex, matchIndex, encodingScheme);
      if(hasQuote(toRet, quote))
      {
         // Quotes are removed first, so release chars are then handled on the unquoted text.
         toRet = removeQuote(toRet, quote);
      }
      if(hasRelease(toRet, release))
      {
         toRet = removeRelease(toRet, release);
      }
      currentIndex += length;
      if(!excludeDelimiter)
      {
         // The delimiter is consumed only when it was found and excludeDelimiter is false.
         currentIndex += foundMatch ? delimLength:0;
      }
      return toRet;
   }

   private String getDelimitedString(String[] delimiters,
                                     char quote, char release,
                                     boolean lastField, boolean excludeDelimiter) throws TransformException
   {
      return getDelimitedString(delimiters, quote, release, lastField, excludeDelimiter, null);
   }

   private String getDelimitedString(String[] delimiters,
                                     char quote,
                                     char release,
                                     boolean lastField,
                                     boolean excludeDelimiter,
                                     String encodingScheme) throws TransformException
   {
      // Same flow as the single-delimiter form. The "no delimiter" case is recognised only as a
      // one-element array holding an empty string. delimLength starts at 0 and is taken from the
      // match result.
      previousIndex = currentIndex;
      if(isTrailingField() && currentIndex == endIndex)
      {
         return "";
      }

      boolean foundMatch = true;
      int delimLength = 0;
      int matchIndex;
      if(delimiters.length == 1 && delimiters[0].length() == 0)
      {
         matchIndex = endIndex;
         foundMatch = false;
      }
      else
      {
         FindDelimiterResult result = findDelimiter(delimiters, quote, release, currentIndex, endIndex, encodingScheme);
         if(result != null)
         {
            matchIndex = result.getMatchIndex();
            delimLength = result.getMatchedDelimiterLength();
         }
         else
         {
            matchIndex = endIndex;
            foundMatch = false;
         }
      }
      int length = matchIndex - currentIndex;
      String toRet = charBinaryInputBuffer.getString(currentIndex, matchIndex, encodingScheme);
      if(hasQuote(toRet, quote))
      {
         toRet = removeQuote(toRet, quote);
      }
      if(hasRelease(toRet, release))
      {
         toRet = removeRelease(toRet, release);
      }
      currentIndex += length;
      if(!excludeDelimiter && foundMatch)
      {
         currentIndex += delimLength;
      }
      return toRet;
   }

   private String toDelimiterString(String[] delimiters)
   {
      // Joins the delimiters, each followed by one space: the array of , and ; gives ", ; " with a
      // trailing space.
      String toRet = "";
      for(int i = 0; i < delimiters.length; i++)
      {
         String delimiter = delimiters[i];
         toRet = toRet + delimiter + " ";
      }
      return toRet;
   }



   // ---------------------------------------------------------------------
   // ---------------------------  binary int  ----------------------------
   // ---------------------------------------------------------------------

   public int getBinaryInt(int length,
                           boolean signed,
                           boolean bigEndian) throws TransformException
   {
      // Dispatches on a byte width of 1, 2, 4 or 8; any other width, 6 included, throws UNV104
      // directly rather than going through onError. The 8-byte case is always read as signed and
      // cast to int, which keeps its low 32 bits. An unsigned 4-byte value above Integer.MAX_VALUE
      // also wraps to a negative number in the cast.
      switch (length)
      {
         case 1: return getBinaryInt1(bigEndian, signed);
         case 2: return getBinaryInt2(bigEndian, signed);
         case 4:
                 if (signed)
                 {
                    return getBinaryInt4(bigEndian);
                 }
                 else
                 {
                    return (int)getBinaryInt4Unsigned(bigEndian);
                 }

         case 8: return (int)getBinaryInt8(bigEndian);
         default: throw UniversalResource.createUniversalParseExceptionFormatted("UNV104", String.valueOf(length));
      }
   }

   /**
    * Like getBinaryInt but returns long and also accepts width 6. 4-byte unsigned values fit
    * without wrapping, and 8-byte values are read as signed whatever the signed flag says.
    */
   public long getBinaryLong(int length,
                             boolean signed,
                             boolean bigEndian) throws TransformException
   {
      switch (length)
      {
         case 1: return getBinaryInt1(bigEndian, signed);
         case 2: return getBinaryInt2(bigEndian, signed);
         case 4:
                  if (signed)
                  {
                     return getBinaryInt4(bigEndian);
                  }
                  else
                  {
                     return getBinaryInt4Unsigned(bigEndian);
                  }

         case 6:
                  if (signed)
                  {
                     return getBinaryInt6(bigEndian);
                  }
                  else
                  {
                    return getBinaryInt6Unsigned(bigEndian);
                  }
         case 8: return getBinaryInt8(bigEndian);
         default: throw UniversalResource.createUniversalParseExceptionFormatted("UNV104", String.valueOf(length));
      }
   }

   /**
    * Only this reader handles an 8-byte unsigned value, by building a BigInteger, so values above
    * Long.MAX_VALUE survive. The narrower widths reuse the long readers and wrap their results.
    */
   public BigInteger getBinaryBigInteger(int length, boolean isSigned, boolean isBigEndian) throws TransformException
   {
      switch (length)
      {
         case 1: return BigInteger.valueOf(getBinaryInt1(isBigEndian, isSigned));
         case 2: return BigInteger.valueOf(getBinaryInt2(isBigEndian, isSigned));
         case 4:
                  if (isSigned)
                  {
                      return BigInteger.valueOf(getBinaryInt4(isBigEndian));
                  }
                  else
                  {
                      return BigInteger.valueOf(getBinaryInt4Unsigned(isBigEndian));
                  }

         case 6:
                  if (isSigned)
                  {
                      return BigInteger.valueOf(getBinaryInt6(isBigEndian));
                  }
                  else
                  {
                      return BigInteger.valueOf(getBinaryInt6Unsigned(isBigEndian));
                  }
         case 8:
                  if (isSigned)
                  {
                      return BigInteger.valueOf(getBinaryInt8(isBigEndian));
                  }
                  else
                  {
                      return getBinaryInt8Unsigned(isBigEndian);
                  }
         default: throw UniversalResource.createUniversalParseExceptionFormatted("UNV104", String.valueOf(length));
      }
   }

   /**
    * Reads one byte. Masking with 0xFF gives 0 to 255, and the signed case narrows back through
    * byte, so FF gives 255 unsigned or -1 signed. The byte-order flag has no effect on a single
    * byte.
    */
   public int getBinaryInt1(boolean isBigEndian, boolean isSigned) throws TransformException
   {
      assertRemaining(1);
      previousIndex = currentIndex;
      currentIndex += 1;
      int value =  getByteAt(previousIndex) & 0xFF;
      if(isSigned)
      {
         return (byte)value; // promote to signed int
      }
      else
      {
         return value;
      }
   }

   /**
    * Reads two bytes as 16 bits in the given order, and the signed case narrows through short.
    * Example: bytes FF FE give 65534 big-endian, or -2 when signed; read little-endian they give
    * 0xFEFF, which is 65279.
    */
   public int getBinaryInt2(boolean bigEndian, boolean signed) throws TransformException
   {
      // The length is checked and the cursor moved before reading; the reads then use
      // previousIndex, which now holds the old cursor.
      assertRemaining(2);
      previousIndex = currentIndex;
      currentIndex += 2;
      int ch1 = (getByteAt(previousIndex) & 0xFF);
      int ch2 = (getByteAt(previousIndex+1) & 0xFF);
      int value;
      if(bigEndian)
         value = (ch1 << 8) + (ch2 << 0);
      else
         value = (ch2 << 8) + (ch1 << 0);

      if(signed)
      {
         return (short)value; // promote to signed int
      }
      else
      {
         return value;
      }
   }

   /**
    * Signed 32-bit read; the int arithmetic in getBinaryInt4Private makes a top byte of 0x80 or
    * more come out negative.
    */
   public int getBinaryInt4(boolean bigEndian) throws TransformException
   {
      assertRemaining(4);
      previousIndex = currentIndex;
      currentIndex += 4;
      return getBinaryInt4Private(bigEndian);
   }

   /**
    * Unsigned 32-bit read returned as a long, in the range 0 to 4294967295.
    */
   public long getBinaryInt4Unsigned(boolean bigEndian) throws TransformException
   {
      assertRemaining(4);
      previousIndex = currentIndex;
      currentIndex += 4;
      return getBinaryLong4Private(bigEndian);
   }

   /**
    * Reads four bytes from previousIndex, not from currentIndex, so callers must set previousIndex
    * first. Shifting the top byte left by 24 in int arithmetic can reach the sign bit, which is
    * what gives the signed result. Example: 00 00 01 02 big-endian gives 258.
    */
   private int getBinaryInt4Private(boolean bigEndian) throws TransformException
   {
      int ch1 = (getByteAt(previousIndex) & 0xFF);
      int ch2 = (getByteAt(previousIndex+1) & 0xFF);
      int ch3 = (getByteAt(previousIndex+2) & 0xFF);
      int ch4 = (getByteAt(previousIndex+3) & 0xFF);

      if(bigEndian)
         return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
      else
         return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
   }

   /**
    * Reads the same bytes in long arithmetic, so the top byte never reaches the sign bit: FF FF FF
    * FF gives 4294967295 instead of -1.
    */
   private long getBinaryLong4Private(boolean bigEndian) throws TransformException
   {
      long ch1 = (getByteAt(previousIndex) & 0xFF);
      long ch2 = (getByteAt(previousIndex+1) & 0xFF);
      long ch3 = (getByteAt(previousIndex+2) & 0xFF);
      long ch4 = (getByteAt(previousIndex+3) & 0xFF);

      if(bigEndian)
         return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
      else
         return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
   }

   /**
    * Signed 48-bit read. The cursor moves 6 bytes first, and getBinaryInt6Private then reads from
    * previousIndex.
    */
   public long getBinaryInt6(boolean isBigEndian) throws TransformException{
       assertRemaining(6);
       previousIndex = currentIndex;
       currentIndex += 6;
       return getBinaryInt6Private(isBigEndian);
   }

   /**
    * Sign-extends a 48-bit value. The most significant byte is the first one for big-endian and
    * the last one for little-endian. If its top bit is set, the upper 16 bits of the long are
    * filled with ones. Example: six FF bytes give 0xFFFFFFFFFFFF, and the OR turns that into -1.
    */
   private long getBinaryInt6Private(boolean isBigEndian) throws TransformException
   {
      int signByteIndex = isBigEndian ? previousIndex : (previousIndex + 5);
      long signByte = getByteAt(signByteIndex) & 0xFF;
      long data = getBinaryLong6Private(isBigEndian);
      if((signByte >> 7) == 0)
      {
         return data;
      }
      else
      {
         return data | 0xffff000000000000L;
      }
   }

   public long getBinaryInt6Unsigned(boolean isBigEndian) throws TransformException{
       assertRemaining(6);
       previousIndex = currentIndex;
       currentIndex += 6;
       return getBinaryLong6Private(isBigEndian);
   }

   /**
    * Packs six bytes into the low 48 bits of a long with no sign handling, so the result lies
    * between 0 and 2^48 - 1.
    */
   private long getBinaryLong6Private(boolean isBigEndian) throws TransformException
   {
      long ch1 = (getByteAt(previousIndex) & 0xFF);
      long ch2 = (getByteAt(previousIndex+1) & 0xFF);
      long ch3 = (getByteAt(previousIndex+2) & 0xFF);
      long ch4 = (getByteAt(previousIndex+3) & 0xFF);
      long ch5 = (getByteAt(previousIndex+4) & 0xFF);
      long ch6 = (getByteAt(previousIndex+5) & 0xFF);



      if(isBigEndian)
         return (ch1 << 40L) + (ch2 << 32L) + (ch3 << 24L) + (ch4 << 16L) + (ch5 << 8L) + (ch6 << 0L);
      else
         return (ch6 << 40L) + (ch5 << 32L) + (ch4 << 24L) + (ch3 << 16L) + (ch2 << 8L) + (ch1 << 0L);
   }

   /**
    * Reads the two 4-byte halves through the int helper, moving previousIndex forward by 4 and
    * back again so that it ends at the start of the 8 bytes. The first half is the high word for
    * big-endian and the second is for little-endian. The low word is masked with 0xFFFFFFFF
    * because widening a negative int would sign-extend and subtract from the high word. Example:
    * big-endian halves 00000001 and FFFFFFFF give 0x1FFFFFFFF, which is 8589934591.
    */
   public long getBinaryInt8(boolean bigEndian) throws TransformException
   {
      assertRemaining(8);

      previousIndex = currentIndex;//it will be restored

      int firstHalf = getBinaryInt4Private(bigEndian);

      previousIndex += 4;
      int secondHalf = getBinaryInt4Private(bigEndian);
      previousIndex -= 4;//restore
      currentIndex += 8;

      if(bigEndian )
      {
         return  (((long)firstHalf)<<32) + (((long)secondHalf) & 0xFFFFFFFFL) ;
      }
      else
      {
        return  (((long)secondHalf)<<32) + (((long)firstHalf) & 0xFFFFFFFFL) ;
      }
   }

   /**
    * The halves come from the long helper, so each lies between 0 and 4294967295. Combining them
    * in BigInteger lets eight FF bytes give 18446744073709551615 instead of -1.
    */
   private BigInteger getBinaryInt8Unsigned(boolean isBigEndian) throws TransformException{

       assertRemaining(8);

      previousIndex = currentIndex;//it will be restored

      long firstHalf = getBinaryLong4Private(isBigEndian);

      previousIndex += 4;
      long secondHalf = getBinaryLong4Private(isBigEndian);
      previousIndex -= 4;//restore
      currentIndex += 8;

      if(isBigEndian )
      {
        return BigInteger.valueOf(firstHalf).shiftLeft(32).add(BigInteger.valueOf(secondHalf & 0xFFFFFFFFL));
      }
      else
      {
        return BigInteger.valueOf(secondHalf).shiftLeft(32).add(BigInteger.valueOf(firstHalf & 0xFFFFFFFFL));
      }
   }

   /**
    * Reinterprets the 32 bits of a signed 4-byte read as an IEEE 754 float. Example: big-endian 3F
    * 80 00 00 gives 1.0f.
    */
   public float getBinaryFloat(boolean bigEndian) throws TransformException
   {
      int value = getBinaryInt4(bigEndian);
      return Float.intBitsToFloat(value);
   }

   /**
    * Reinterprets the 64 bits from getBinaryInt8 as a double. Example: big-endian 3F F0 followed
    * by six zero bytes gives 1.0.
    */
   public double getBinaryDouble(boolean bigEndian) throws TransformException
   {
      long value = getBinaryInt8(bigEndian);
      return Double.longBitsToDouble(value);
   }

   public boolean getBinaryBoolean() throws TransformException
   {
      // Any non-zero byte reads as true, including one that is negative after sign extension.
      assertRemaining(1);
      previousIndex = currentIndex;
      currentIndex += 1;
      int value = (int)getByteAt(previousIndex);
      return (value != 0);
   }

   public byte[] getBinaryBinary(int length) throws TransformException
   {
      // Copies length bytes from the old cursor after a length check that throws on a shortfall;
      // the cursor advance itself is clipped at endIndex.
      assertRemaining(length);
      previousIndex = currentIndex;
      currentIndex += Math.min(length, endIndex - currentIndex);
      return getBytes(previousIndex, length);
   }

   private byte[] getBytes(int start, int length) throws TransformException
   {
     return charBinaryInputBuffer.getBytes(start, length);
   }

   // ---------------------------------------------------------------------
   // -------------------------- packed decimal  --------------------------
   // ---------------------------------------------------------------------

   public BigDecimal getPackedDecimalBigDecimal(int intDigits, int decimalDigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalBigDecimal(intDigits, decimalDigits, isUnsigned, false);
   }

   public BigDecimal getPackedDecimalBigDecimal(int intDigits, int decimalDigits, boolean isUnsigned, boolean checkNull)
                                       throws TransformException
   {
      // Builds a signed digit string from totalDigits packed digits and puts the point after the
      // sign and the integer digits. Example: intDigits 3, decimalDigits 2 and bytes 12 34 5C give
      // +12345, then +123.45. A parse failure goes to onError and then yields null with checkNull,
      // or zero without it.
      int totalDigits = intDigits + decimalDigits ;
      StringBuffer value = getPackedDecimalString( totalDigits,
                                                     isUnsigned, checkNull);
      if (value == null && checkNull)
      {
         return null;
      }
      // The insert offset counts the leading sign char that a complete read always puts first.
      value.insert(intDigits + 1, '.');
      try
      {
         return Parsing.toBigDecimal(value.toString());
      }
      catch (FieldParsingException e)
      {
         onError(e);
         return (checkNull) ? null : Wrapper.ZERO_BIG_DECIMAL;
      }
   }

   public BigInteger getPackedDecimalBigInteger(int ndigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalBigInteger(ndigits, isUnsigned, false);
   }

   public BigInteger getPackedDecimalBigInteger(int ndigits, boolean isUnsigned, boolean checkNull) throws TransformException
   {
      // With checkNull set, a bad sign nibble, a bad digit, or a negative value for an unsigned
      // field comes back as null here.
      StringBuffer value = getPackedDecimalString( ndigits,
                                                   isUnsigned, checkNull);
      if (value == null && checkNull)
      {
          return null;
      }
      String val; // positive values carry a leading '+' which is stripped
      if(value.charAt(0) == '+')
      {
         val = value.substring(1);
      }
      else
      {
          val = value.toString();
      }

      try
      {
         // A string that Parsing rejects is reported through onError and replaced by null or
         // BigInteger.ZERO.
         return Parsing.parseBigInteger(val);
      }
      catch (FieldParsingException e)
      {
         onError(e);
         return (checkNull) ? null : BigInteger.ZERO;
      }
   }

   public ScaledDecimal getPackedDecimalScaledDecimal(int intDigits, int decimalDigits, boolean isUnsigned) throws TransformException
   {
       return getPackedDecimalScaledDecimal(intDigits, decimalDigits, isUnsigned, false);
   }

   public ScaledDecimal getPackedDecimalScaledDecimal(int intDigits, int decimalDigits,
               boolean isUnsigned, boolean checkNull) throws TransformException
   {
      // Same digit string and point insertion as the BigDecimal reader, but parsed into a
      // ScaledDecimal, with ScaledDecimal.ZERO as the fallback.
      int totalDigits = intDigits + decimalDigits ;
      StringBuffer value = getPackedDecimalString( totalDigits, isUnsigned, checkNull);
      if (value == null && checkNull)
      {
         return null;
      }
      value.insert(intDigits + 1, '.');
      try
      {
         return Parsing.parseScaledDecimal(value.toString());
      }
      catch (FieldParsingException e)
      {
         onError(e);
         return (checkNull) ? null : ScaledDecimal.ZERO;
      }
   }

   public double getPackedDecimalDouble(int intDigits, int decimalDigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalDouble(intDigits, decimalDigits, isUnsigned, false);
   }

   public Double getPackedDecimalDouble(int intDigits, int decimalDigits, boolean isUnsigned, boolean checkNull)
                                       throws TransformException
   {
      int totalDigits = intDigits + decimalDigits ;
      // Chooses a path by digit count. Above 18 digits the value is built and parsed as a string;
      // from 9 to 18 digits the long reader is used; 8 or fewer go through the int reader. On the
      // two numeric paths, the scaled integer is divided by the entry at index decimalDigits of
      // the powers-of-ten table, so 12345 read with 2 decimal digits is divided by the entry at
      // index 2.
      if(totalDigits > 18)
      {
         StringBuffer value = getPackedDecimalString( totalDigits, isUnsigned, checkNull);
         if (value == null && checkNull)
         {
            return null;
         }
         value.insert(intDigits + 1, '.');
         Double toRet;
         try
         {
            toRet = Parsing.parseDouble(value.toString());
         }
         catch (FieldParsingException e)
         {
            onError(e);
            toRet = (checkNull) ? null : Double.valueOf(0.0);
         }
         return toRet;
      }
      else if ( totalDigits > 8 )
      {
         Long value = getPackedDecimalLong(totalDigits, isUnsigned, checkNull);
         return (value == null) ? null
                           : Double.valueOf((double)value.longValue() / LONG_POWERS_OF_10[decimalDigits]);
      }
      else
      {
         Integer value = getPackedDecimalInt(intDigits + decimalDigits, isUnsigned, checkNull);
         return (value == null) ? null
                                : Double.valueOf(((double)value.intValue()) / INT_POWERS_OF_10[decimalDigits]);

      }
   }

   public float getPackedDecimalFloat(int intDigits, int decimalDigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalFloat(intDigits, decimalDigits, isUnsigned, false);
   }

   public Float getPackedDecimalFloat(int intDigits, int decimalDigits, boolean isUnsigned, boolean checkNull)
                                                                             throws TransformException
   {
      int totalDigits = intDigits + decimalDigits ;
      // There is no string path: more than 8 digits go through the long reader and the rest
      // through the int reader. The division is done in float arithmetic, which holds only about 7
      // significant decimal digits.
      if ( totalDigits > 8)
      {
         Long value = getPackedDecimalLong(totalDigits, isUnsigned, checkNull);
         return (value == null) ? null
                          : Float.valueOf(((float) value.longValue()) / LONG_POWERS_OF_10[decimalDigits]);
      }
      else
      {
         Integer value = getPackedDecimalInt(intDigits + decimalDigits, isUnsigned, checkNull);
         return (value == null) ? null
                                : Float.valueOf(((float) value.intValue()) / INT_POWERS_OF_10[decimalDigits]);

      }
   }

   public StringBuffer getPackedDecimalString(int ndigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalString(ndigits, isUnsigned, false);
   }

   /**
    * Decodes a packed field of (ndigits + 2) / 2 bytes. Each byte holds two digit nibbles, and the
    * low nibble of the last byte is the sign. digitsIndex counts the digits still expected; for an
    * even ndigits it starts one higher, so the first high nibble is a pad that is range-checked
    * but not appended. Example: ndigits 4 with bytes 01 23 4C gives pad 0, digits 1 2 3 4 and sign
    * C, so +1234; ndigits 5 with bytes 12 34 5D gives -12345.
    */
   public StringBuffer getPackedDecimalString(int ndigits, boolean isUnsigned, boolean checkNull) throws TransformException
   {
      Boolean plusSign = Boolean.TRUE;
      int length = (ndigits+2) / 2;
      assertRemaining(length);
      previousIndex = currentIndex;
      // The whole field is consumed before decoding, so an error partway through still leaves the
      // cursor after the field.
      currentIndex += length;

      int digitsIndex =  ndigits + (ndigits % 2 == 0 ? 1 : 0);
      StringBuffer total = new StringBuffer();
      for(int i = 0; i < length; i++)
      {
         int ch = (getByteAt(previousIndex+i) & 0xFF) ;
         int high = getHighPart(ch);

         // the sign part
         if(digitsIndex == 0)
         {
            plusSign = parseSign(high, checkNull);
            if (plusSign == null && checkNull)
            {
                return null;
            }
            break;
         }

         // A nibble above 9 stops decoding. The error goes to onError and, if that returns, the
         // digits read so far come back without a sign, or null with checkNull.
         if (!assertPackedRange(high))
         {
            return (checkNull) ? null : total;
         }

         if(digitsIndex <= ndigits)
         {
            total.append( (char) ('0'+ high));
         }
         digitsIndex--;
         int low = getLowPart(ch);

         // the sign part
         if(digitsIndex == 0)
         {
            // The low nibble of the last byte holds the sign; parseSign maps D to minus and C or F
            // to plus.
            plusSign = parseSign(low, checkNull);
            if (plusSign == null && checkNull)
            {
                return null;
            }
            break;
         }
         else // the normal digit part
         {
            if (!assertPackedRange(low))
            {
               return (checkNull) ? null : total;
            }
            total.append( (char) ('0'+ low));
            digitsIndex--;
         }
      }
      // A complete read always starts with a sign char, + or -. A negative value for an unsigned
      // field is reported as UNV129A; if onError returns, the value is kept as it is, or becomes
      // null with checkNull.
      if(!plusSign.booleanValue())
      {
         total.insert(0, '-');
         if(isUnsigned)
         {
            onError(UniversalResource.
                            createUniversalParseExceptionFormatted("UNV129A",
                                                                 new Object[] {total}));
            total = (checkNull) ? null : total;
         }

      }
      else
      {
         total.insert(0, '+');
      }
      return total;
   }

   public long getPackedDecimalLong(int ndigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalLong(ndigits, isUnsigned, false);
   }


   /**
    * Walks the nibbles exactly as getPackedDecimalString does but adds up the value, multiplying
    * each digit by the LONG_POWERS_OF_10 entry at digitsIndex - 1, its position counted from the
    * right starting at 0. Example: ndigits 3 and bytes 12 3C weight 1 with entry 2, 2 with entry 1
    * and 3 with entry 0, then read sign C.
    */
   public Long getPackedDecimalLong(int ndigits, boolean isUnsigned, boolean checkNull) throws TransformException
   {
      Boolean plusSign = Boolean.TRUE;
      int length = (ndigits+2) / 2;
      assertRemaining(length);
      previousIndex = currentIndex;
      currentIndex += length;
      int digitsIndex =  ndigits + (ndigits % 2 == 0 ? 1 : 0);
      Long total = Long.valueOf(0);
      for(int i = 0; i < length; i++)
      {
         int ch = (getByteAt(previousIndex+i) & 0xFF) ;
         int high = getHighPart(ch);

         // the sign part
         if(digitsIndex == 0)
         {
            plusSign = parseSign(high, checkNull);
            if (plusSign == null && checkNull)
            {
                return null;
            }
            break;
         }

         if (!assertPackedRange(high))
         {
            return (checkNull) ? null : total;
         }

         if(digitsIndex <= ndigits)
         {
             // The pad nibble of an even-length field has digitsIndex equal to ndigits + 1 and is
             // left out of the sum here.
             total += high * LONG_POWERS_OF_10[digitsIndex-1];
         }
         digitsIndex--;
         int low = getLowPart(ch);

         // the sign part
         if(digitsIndex == 0)
         {
            plusSign = parseSign(low, checkNull);
            if (plusSign == null && checkNull)
            {
                return null;
            }
            break;
         }
         else // the normal digit part
         {
            if (!assertPackedRange(low))
            {
               return (checkNull) ? null : total;
            }
            total += low * LONG_POWERS_OF_10[digitsIndex-1];

            digitsIndex--;
         }
      }
      if(!plusSign.booleanValue())
      {
         total = -total;
      }

      // The unsigned check runs on the finished value, so a D sign over all-zero digits gives 0
      // and passes.
      if(isUnsigned && (total.longValue() < 0))
      {
         onError(UniversalResource.
                         createUniversalParseExceptionFormatted("UNV129A",
                                                              new Object[] {Wrapper.box(total.longValue())}));
         total = (checkNull) ? null : total;
      }
      return total;
   }

   /**
    * Accepts nibble values 0 to 9. Anything else is reported as UNV129B with the nibble in hex and
    * returns false, so the caller stops decoding.
    */
   private boolean assertPackedRange(int high) throws TransformException {
        if(high >= 0 && high <=9)
        {
           return true;
        }
        onError(UniversalResource.
                                    createUniversalParseExceptionFormatted("UNV129B",
                                                                         Integer.toHexString(high)));
        return false;
    }

   public int  getPackedDecimalInt(int ndigits, boolean isUnsigned) throws TransformException
   {
      return getPackedDecimalInt(ndigits, isUnsigned, false);
   }

   /**
    * int counterpart of getPackedDecimalLong, weighting digits with INT_POWERS_OF_10. The float
    * and double readers send only fields of 8 or fewer digits here.
    */
   public Integer  getPackedDecimalInt(int ndigits, boolean isUnsigned, boolean checkNull) throws TransformException
   {
      Boolean plusSign = Boolean.TRUE;
      int length = (ndigits+2) / 2;
      assertRemaining(length);
      previousIndex = currentIndex;
      currentIndex += length;
      int digitsIndex =  ndigits + (ndigits % 2 == 0 ? 1 : 0);
      Integer total = Integer.valueOf(0);
      for(int i = 0; i < length; i++)
      {
         int ch = (getByteAt(previousIndex+i) & 0xFF) ;
         int high = getHighPart(ch);

         // the sign part
         if(digitsIndex == 0)
         {
            plusSign = parseSign(high, checkNull);
            if (plusSign == null && checkNull)
            {
                return null;
            }
            break;
         }

         if (!assertPackedRange(high))
         {
            return (checkNull) ? null : total;
         }

         if(digitsIndex <= ndigits)
         {
            total += high * INT_POWERS_OF_10[digitsIndex-1];
         }
         digitsIndex--;
         int low = getLowPart(ch);

         // the sign part
         if(digitsIndex == 0)
         {
            plusSign = parseSign(low, checkNull);
            if (plusSign == null && checkNull)
            {
                return null;
            }
            break;
         }
         else // the normal digit part
         {
            if (!assertPackedRange(low))
            {
               return (checkNull) ? null : total;
            }
            total += low * INT_POWERS_OF_10[digitsIndex-1];
            digitsIndex--;
         }
      }
      if(!plusSign.booleanValue())
      {
         total = -total;
      }


      if(isUnsigned && (total.intValue() < 0))
      {
         onError(UniversalResource.
                         createUniversalParseExceptionFormatted("UNV129A",
                                                              new Object[] {Wrapper.box(total.intValue())}));
         total = (checkNull) ? null : total;
      }
      return total;
   }


   /**
    * Unboxes the result of the two-argument form; with checkNull false that result is never null.
    */
   private boolean parseSign( int high) throws TransformException
   {
      return parseSign(high, false);
   }

   /**
    * Maps a sign nibble: 0xD is minus, 0xC and 0xF are plus. Any other value is reported as UNV105
    * in hex; if onError returns, the sign defaults to plus, or to null with checkNull.
    */
   private Boolean parseSign( int high, boolean checkNull) throws TransformException
   {
      Boolean plusSign = Boolean.TRUE;
      if(high == 0x0D)
      {
         plusSign = Boolean.FALSE;
      }
      else if(high == 0x0C)
      {
         plusSign = Boolean.TRUE;
      }
      else if(high == 0x0F)
      {
         plusSign = Boolean.TRUE;
      }
      else
      {
         onError(UniversalResource.
                         createUniversalParseExceptionFormatted("UNV105",
                                                              Integer.toString(high,16))  );
         plusSign = (checkNull) ? null : plusSign;
      }
      return plusSign;
   }

   static int getHighPart(int packedByte)
   {
      // Upper nibble of an unsigned byte value: 0x5C gives 5.
      return ( packedByte & 0xF0) >> 4;
   }

   static int getLowPart(int packedByte)
   {
      // Lower nibble of an unsigned byte value: 0x5C gives 12, that is 0xC.
      return packedByte & 0x0F;
   }


   // ---------------------------------------------------------------------
   // ------------------------- zoned decimal  ----------------------------
   // ---------------------------------------------------------------------



   public int  getZonedDecimalInt(int ndigits, boolean unsigned, int zonedCharset)
      throws TransformException{
      return getZonedDecimalInt(ndigits, unsigned, zonedCharset, false);
   }

   /**
    * Reads the zoned digits as a signed string and parses it as an int. A FieldParsingException
    * from Parsing is swallowed here, not passed to onError, and turns into 0, or null with
    * checkNull.
    */
   public Integer  getZonedDecimalInt(int ndigits, boolean unsigned, int zonedCharset, boolean checkNull)
      throws TransformException{
      try
      {
         StringBuffer val = getZonedDecimalString(ndigits, unsigned, zonedCharset, checkNull);
         if (val == null && checkNull)
         {
            return null;
         }
         return Parsing.parseInt(val.toString());
      }
      catch (FieldParsingException e) {
         return (checkNull) ? null : Integer.valueOf(0);
      }
   }

   public long  getZonedDecimalLong(int ndigits, boolean unsigned, int zonedCharset) throws TransformException
   {
      return getZonedDecimalLong(ndigits, unsigned, zonedCharset, false);
   }

   /**
    * Same as the int form but parses a long, with the same silent fallback to 0 or null.
    */
   public Long  getZonedDecimalLong(int ndigits, boolean unsigned, int zonedCharset, boolean checkNull) throws TransformException
   {
      try
      {
         StringBuffer val = getZonedDecimalString(ndigits, unsigned, zonedCharset, checkNull);
         if (val == null && checkNull)
         {
            return null;
         }
         return Parsing.parseLong(val.toString());
      }
      catch (FieldParsingException e) {
         return (checkNull) ? null : Long.valueOf(0L);
      }
   }


    public BigInteger getZonedDecimalBigInteger(int ndigits, boolean unsigned, int zonedCharset)
            throws TransformException
    {
       return getZonedDecimalBigInteger(ndigits, unsigned, zonedCharset, false);
    }

    /**
     * Same flow as the int form, parsed into a BigInteger with BigInteger.ZERO as the fallback.
     */
    public BigInteger getZonedDecimalBigInteger(int ndigits, boolean unsigned, int zonedCharset, boolean checkNull)
            throws TransformException
    {
         try
         {
            StringBuffer val = getZonedDecimalString(ndigits, unsigned, zonedCharset, checkNull);
            if (val == null && checkNull)
            {
                return null;
            }
            return Parsing.parseBigInteger(val.toString());
         }
         catch (FieldParsingException e) {
            return (checkNull) ?  null : BigInteger.ZERO;
         }
    }

   public float getZonedDecimalFloat(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
      throws TransformException{
      return getZonedDecimalFloat(intDigits, decimalDigits, unsigned, zonedCharset, false);
   }

   public Float getZonedDecimalFloat(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset,
     boolean checkNull)
      throws TransformException{
      try
      {
         // The point goes after the sign and the integer digits, so +12345 with intDigits 3
         // becomes +123.45. A buffer no longer than intDigits, which occurs when a digit error
         // returns the digits so far without a sign, gets .0 appended instead.
         StringBuffer val = getZonedDecimalString(intDigits + decimalDigits, unsigned, zonedCharset, checkNull);
         if (val == null && checkNull)
         {
            return null;
         }
         // put the dot.
         if ( val.length() > intDigits)
         {
             val.insert(intDigits + 1, '.');
         }
         else {
             val.append(".0");
         }

         return Parsing.parseFloat(val.toString());
      }
      catch (FieldParsingException e) {
         return (checkNull) ?  null : Float.valueOf(0.0F);
      }
   }

   public double getZonedDecimalDouble(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
      throws TransformException{
      return getZonedDecimalDouble(intDigits, decimalDigits, unsigned, zonedCharset, false);
   }

   public Double getZonedDecimalDouble(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset, boolean checkNull)
      throws TransformException{
      try
      {
         // Same point rule as the float reader, but parsed as a double with 0.0 as the fallback.
         StringBuffer val = getZonedDecimalString(intDigits + decimalDigits, unsigned, zonedCharset, checkNull);
         if (val == null && checkNull)
         {
             return null;
         }
         // put the dot.
         if ( val.length() > intDigits)
         {
             val.insert(intDigits + 1, '.');
         }
         else {
             val.append(".0");
         }

         return Parsing.parseDouble(val.toString());
      }
      catch (FieldParsingException e) {
         return (checkNull) ?  null : Double.valueOf(0.0);
      }
   }

    public BigDecimal getZonedDecimalBigDecimal(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
      throws TransformException{
      return getZonedDecimalBigDecimal(intDigits, decimalDigits, unsigned, zonedCharset, false);
   }

    public BigDecimal getZonedDecimalBigDecimal(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset, boolean checkNull)
      throws TransformException{
      try
      {
         // Same point rule, parsed into a BigDecimal; a parse failure gives a new zero BigDecimal,
         // or null with checkNull.
         StringBuffer val = getZonedDecimalString(intDigits + decimalDigits, unsigned, zonedCharset, checkNull);
         if (val == null && checkNull)
         {
             return null;
         }
         // put the dot.
         if ( val.length() > intDigits)
         {
            val.insert(intDigits + 1, '.');
         }
         else {
            val.append(".0");
         }

         return Parsing.parseBigDecimal(val.toString());
      }
      catch (FieldParsingException e) {
         return (checkNull) ?  null : new BigDecimal(0);
      }
   }

    public ScaledDecimal getZonedDecimalScaledDecimal(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset)
      throws TransformException{
      return getZonedDecimalScaledDecimal(intDigits, decimalDigits, unsigned, zonedCharset, false);
   }

    public ScaledDecimal getZonedDecimalScaledDecimal(int intDigits, int decimalDigits, boolean unsigned, int zonedCharset, boolean checkNull)
      throws TransformException{
      try
      {
         // Same point rule, parsed into a ScaledDecimal, with ScaledDecimal.ZERO as the fallback.
         StringBuffer val = getZonedDecimalString(intDigits + decimalDigits, unsigned, zonedCharset, checkNull);
         if (val == null && checkNull)
         {
             return null;
         }
         // put the dot.
         if ( val.length() > intDigits)
         {
            val.insert(intDigits + 1, '.');
         }
         else {
            val.append(".0");
         }

         return Parsing.parseScaledDecimal(val.toString());
      }
      catch (FieldParsingException e) {
         return (checkNull) ?  null : ScaledDecimal.ZERO;
      }
   }


   public StringBuffer getZonedDecimalString(
               int ndigits,
               boolean isUnsigned,
               int zonedCharset)
       throws TransformException{
       return getZonedDecimalString(ndigits, isUnsigned, zonedCharset, false);
    }

   /**
    * Decodes ndigits bytes, one digit per byte: the low nibble is the digit and the high nibble
    * the zone. On the last byte the zone, or for modified ASCII the whole byte, gives the sign.
    * Every other byte needs zone 0xF for EBCDIC and 0x3 otherwise. Examples: EBCDIC F1 F2 D3 gives
    * -123; ASCII 31 32 33 gives +123, and 31 32 73 gives -123.
    */
   public StringBuffer getZonedDecimalString(
               int ndigits,
               boolean isUnsigned,
               int zonedCharset, boolean checkNull)
       throws TransformException
   {

      String encoding;
      // The label appears only in error messages; any selector other than the first two is
      // labelled as ASCII.
      if(zonedCharset == ZONED_EBCDIC)
      {
         encoding = "EBCDIC Encoding";
      }
      else if(zonedCharset == ZONED_MODIFIED_ASCII)
      {
         encoding = "MODIFIED_ASCII Encoding";
      }
      else  // zonedCharset == ZONED_ASCII
      {
         encoding = "ASCII Encoding";
      }

      boolean plusSign = true;
      int length = ndigits; // ZonedDecimal takes one byte per digit
      assertRemaining(length);
      previousIndex = currentIndex;
      // The cursor moves over the whole field before validation, so an invalid byte still consumes
      // the field.
      currentIndex += length;

      StringBuffer total = new StringBuffer();
      for(int i = 0; i < length; i++)
      {
         int ch = (getByteAt(previousIndex+i) & 0xFF) ;
         int high = getHighPart(ch);
         int low = getLowPart(ch);
         if(i == length - 1) // the last byte carries the sign
         {
            if(zonedCharset == ZONED_EBCDIC)
            {
               if(high == 0xD)
               {
                  plusSign = false;
               }
               else if(high == 0xC)
               {
                  plusSign = true;
               }
               else if(high == 0xF)
               {
                  plusSign = true;
               }
               else
               {
                  unexpectedSignNibble("UNV141C", Integer.toHexString(high));
                  return (checkNull) ? null : total;
               }
            } // ZONED_EBCDIC
            else if(zonedCharset == ZONED_MODIFIED_ASCII)
            {
               // For modified ASCII the whole last byte is looked up. Each listed byte sets both
               // the digit and the sign, with one group of byte values for plus and another for
               // minus; any other byte is reported as UNV141F with its hex value.
               switch(ch){
                  case 0x7B :
                     low = 0;
                     plusSign = true;
                     break;
                  case 0x41:
                     low = 1;
                     plusSign = true;
                     break;
                  case 0x42:
                     low = 2;
                     plusSign = true;
                     break;
                  case 0x43:
                     low = 3;
                     plusSign = true;
                     break;
                  case 0x44:
                     low = 4;
                     plusSign = true;
                     break;
                  case 0x45:
                     low = 5;
                     plusSign = true;
                     break;
                  case 0x46:
                     low = 6;
                     plusSign = true;
                     break;
                  case 0x47:
                     low = 7;
                     plusSign = true;
                     break;
                  case 0x48:
                     low = 8;
                     plusSign = true;
                     break;
                  case 0x49:
                     low = 9;
                     plusSign = true;
                     break;
                  case 0x7D:
                     low = 0;
                     plusSign = false;
                     break;
                  case 0x4A:
                     low = 1;
                     plusSign = false;
                     break;
                  case 0x4B:
                     low = 2;
                     plusSign = false;
                     break;
                  case 0x4C:
                     low = 3;
                     plusSign = false;
                     break;
                  case 0x4D:
                     low = 4;
                     plusSign = false;
                     break;
                  case 0x4E:
                     low = 5;
                     plusSign = false;
                     break;
                  case 0x4F:
                     low = 6;
                     plusSign = false;
                     break;
                  case 0x50:
                     low = 7;
                     plusSign = false;
                     break;
                  case 0x51:
                     low = 8;
                     plusSign = false;
                     break;
                  case 0x52:
                     low = 9;
                     plusSign = false;
                     break;
                  default   :
                     unexpectedSignNibble("UNV141F", "0x" + Integer.toHexString(ch));
                     return (checkNull) ? null : total;
               }
            }
            else if(zonedCharset == ZONED_ASCII)
            {
               // ASCII sign zones: 0x7 means minus and 0x3 means plus; the digit is still taken
               // from the low nibble.
               if(high == 0x7)
               {
                  plusSign = false;
               }
               else if(high == 0x3)
               {
                  plusSign = true;
               }
               else
               {
                  unexpectedSignNibble("UNV141D", Integer.toHexString(high));
                  return (checkNull) ? null : total;
               }
            }
         } // sign byte
         else
         {
            if(zonedCharset == ZONED_EBCDIC)
            {
              // Digit bytes for every charset other than EBCDIC must carry zone 0x3, so a
              // modified-ASCII field has plain zoned digits before its sign byte.
              if(high != 0xF)
              {
                unexpectedValueNibble("UNV141B", Integer.toHexString(high), encoding);
                return (checkNull) ? null : total;
              }
            } // ZONED_EBCDIC
            else if(high != 0x3)
            {
               unexpectedValueNibble("UNV141E", Integer.toHexString(high), encoding);
               return (checkNull) ? null : total;
            }
         }

         // the digit part
         if((low < 0 || low > 9) && !(zonedCharset == ZONED_MODIFIED_ASCII && i == length - 1))
         {
           // Reached when the low nibble is outside 0 to 9, except on a modified-ASCII last byte,
           // whose digit was already set from the lookup; reports UNV141G with the nibble and the
           // charset label.
           unexpectedValueNibble("UNV141G", Integer.toHexString(low), encoding);
           return (checkNull) ? null : total;
         }


         total.append( (char) ('0'+ low));
      }
      // As in the packed reader, a complete read always starts with + or -. A minus on an unsigned
      // field is reported as UNV141A and becomes null with checkNull.
      if(!plusSign)
      {
         total.insert(0, '-');
         if(isUnsigned)
         {
            onError(UniversalResource.
                            createUniversalParseExceptionFormatted("UNV141A",
                                                                 new Object[] {total}));
            total = (checkNull) ? null : total;
         }
      }
      else
      {
         total.insert(0, '+');
      }

      return total;
   }

   /**
    * Reports a bad zone or digit nibble with its hex value and the charset label.
    */
   private void unexpectedValueNibble(String messageCode,
                                      String value,
                                      String encoding) throws TransformException
   {
      onError(UniversalResource.createUniversalParseExceptionFormatted(
                                    messageCode,
                                    new Object[]{value, encoding}));
   }

   /**
    * Reports a bad sign nibble or sign byte; only the value goes into the message.
    */
   private void unexpectedSignNibble(String messageCode, String value) throws TransformException
   {
      onError(UniversalResource.createUniversalParseExceptionFormatted(
                                    messageCode,
                                    new Object[]{value}));
   }

   /**
    * Advances over length units without reading them. It returns at once for a trailing field at
    * endIndex, reports a shortfall through onError, and clips the advance at endIndex. Example:
    * with 2 units left and a length of 5, the cursor moves 2.
    */
   public void skip(int length) throws TransformException
   {
      if(isTrailingField() && currentIndex == endIndex)
      {
         return;
      }
      assertRemainingCascade(length);
      previousIndex = currentIndex;
      currentIndex += Math.min(length, endIndex-currentIndex);
   }

   public boolean isEmpty()
   {
      // True only at exactly endIndex; isCompleted also counts a cursor that has moved past it.
      return currentIndex == endIndex;
   }

   /**
    * In size-detection mode, the absolute cursor is stored as the context property __sizeUsed and
    * leftover input is tolerated. Otherwise any unread input throws UNV106.
    */
   public void checkMessageCompleted(boolean sizeDetectionMode, TransformContext cxt) throws TransformException
   {
      if (sizeDetectionMode)
      {
         cxt.setProperty("__sizeUsed", Wrapper.toString(currentIndex));
      }
      if(!isCompleted() && !sizeDetectionMode)
      {
         throw UniversalResource.createUniversalParseExceptionFormatted("UNV106");
      }
   }

   public void assertMessageCompleted() throws TransformException
   {
      // Throws UNV106 directly, not through onError, while unread input remains.
      if(!isCompleted())
      {
         throw UniversalResource.createUniversalParseExceptionFormatted("UNV106");
      }
   }

   private boolean isCompleted()
   {
      // Uses >= so that a cursor moved past endIndex also counts as done.
      return currentIndex >= endIndex;
   }

   public void assertCompleted() throws TransformException
   {
      // Leftover input throws UNV107 at once; the named form below reports UNV108 with the block
      // name.
      if(!isCompleted())
      {
         throw UniversalResource.createUniversalParseExceptionFormatted("UNV107");
      }
   }

   public void assertCompleted(String blockName) throws TransformException
   {
      if(!isCompleted())
      {
         throw UniversalResource.createUniversalParseExceptionFormatted("UNV108", blockName);
      }
   }

   public static String trimSpaces(String str)
   {
      return trimSpaces(str, true, true);
   }

   /**
    * Trims only the space char, not tabs or other whitespace, from the chosen ends, and returns
    * the same instance when nothing was removed. Examples: "  ab " gives "ab", or "  ab" with left
    * false; an all-space string gives an empty string.
    */
   public static String trimSpaces(String str, boolean left, boolean right)
   {
      int len = str.length();
      int st = 0;
      if (left)
      {
         while ((st < len) && (str.charAt(st) == ' ')) 
         {
            st++;
         }
      }

      if (right)
      {
         while ((st < len) && (str.charAt(len - 1) == ' ')) 
         {
            len--;
         }
      }

      return (st > 0 || len < str.length()) ? str.substring(st, len)
            : str;
   }


   /**
    * Asks the buffer whether length units remain from the cursor. If not, it throws UNV100 with
    * the requested length and endIndex - currentIndex, and the exception propagates without
    * passing through onError.
    */
   private void assertRemaining(int length) throws TransformException
   {
      if (!charBinaryInputBuffer.checkRemaining(currentIndex,length))
      {
         throw UniversalResource
            .createUniversalParseExceptionFormatted("UNV100", String
               .valueOf(length), endIndex - currentIndex);
      }
   }

   /**
    * Same check, but the UNV100 error goes through onError, so the parser decides whether to throw
    * or to let a short read go on.
    */
   private void assertRemainingCascade(int length) throws TransformException
   {
      if (!charBinaryInputBuffer.checkRemaining(currentIndex,length))
      {
              onError(UniversalResource.createUniversalParseExceptionFormatted("UNV100",
                                                                     String.valueOf(length),
                                                                     endIndex - currentIndex));
      }
   }

   private void onError(TransformException e) throws TransformException
   {
      // Each recoverable error reaches the parser together with this record.
      parser.onError(this, e);
   }

    /**
     * Decodes length units from start with the parser's charset handler, falling back to the
     * record's encoding when no scheme is given. The result also reports the number of bytes
     * consumed, which getString uses to move the cursor.
     */
    private CharsetDecoderResult getDecodedString(int start, int length, String encodingScheme) throws TransformException
    {
        return parser.getCharsetHandler().decode(charBinaryInputBuffer, start, length, encodingScheme == null ?  encoding : encodingScheme);
    }

}
