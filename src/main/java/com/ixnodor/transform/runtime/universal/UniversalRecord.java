package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.ArrayStack;

public abstract class UniversalRecord {

  //sequence type
  public static final int SEQUENCE_TYPE = 1;
  public static final int CHOICE_TYPE = 2;
  public static final int ALL_TYPE = 3;

  private ArrayStack fieldIndexStack = new ArrayStack();

  // Used to track if this is a trailing field of a record.
  private boolean isTrailingField;
  private boolean ignoreTrailingFields;
  protected boolean excludeDelimiter;
  protected boolean retainDelimiterForNonNullFields;
  boolean ignoreTrailingDelimiter;

  private String delimiter;
  SequenceInfo sequenceInfo;
  SequenceInfo[] sequenceInfoCache = new SequenceInfo[50];
  int cacheLocation;

  ExceptionHandler exceptionHandler;

  public ExceptionHandler getExceptionHandler() {
    return exceptionHandler;
  }

  public void setExceptionHandler(ExceptionHandler exceptionHandler) {
    this.exceptionHandler = exceptionHandler;
  }

  private void initCache() {
    for (int i = 0; i < sequenceInfoCache.length; i++) {
      sequenceInfoCache[i] = new SequenceInfo();
    }
  }

  static class SequenceInfo {

    private int sectionType;
    DataObject obj;
    int currentFieldIndex;
    int sequenceStartIndex;

    private void init(int sectionType, int currentFieldIndex,
        int sequenceStartIndex) {
      this.sectionType = sectionType;
      this.currentFieldIndex = currentFieldIndex;
      this.sequenceStartIndex = sequenceStartIndex;
    }

    void onField(DataObject obj, int index) {
      this.obj = obj;
      this.currentFieldIndex = index;
    }
  }

  protected UniversalRecord() {
    initCache();
  }

  public void init(String delimiter, boolean ignoreTrailingFields,
      boolean ignoreTrailingDelimiter) {
    this.isTrailingField = false;
    this.delimiter = delimiter;
    this.ignoreTrailingFields = ignoreTrailingFields;
    this.ignoreTrailingDelimiter = ignoreTrailingDelimiter;
    this.excludeDelimiter = false;
    this.cacheLocation = 0;
    sequenceInfo = createSequenceState();
    fieldIndexStack.clear();
  }

  public boolean isRetainDelimiterForNonNullFields() {
    return retainDelimiterForNonNullFields;
  }

  public void setRetainDelimiterForNonNullFields(
      boolean retainDelimiterForNonNullFields) {
    this.retainDelimiterForNonNullFields = retainDelimiterForNonNullFields;
  }
  
  public boolean isExcludeDelimiter() {
    return excludeDelimiter;
  }

  public void setExcludeDelimiter(boolean excludeDelimiter) {
    this.excludeDelimiter = excludeDelimiter;
  }

  protected abstract int getSequencePosition();

  protected SequenceInfo createSequenceState() {
    if (cacheLocation < sequenceInfoCache.length) {
      return sequenceInfoCache[(cacheLocation++)];
    }
    return new SequenceInfo();
  }

  public void startSequence() throws TransformException {
    startSection(SEQUENCE_TYPE);
  }

  public void endSequence() throws TransformException {
    endSection(SEQUENCE_TYPE);
  }

  public void startChoice() throws TransformException {
    startSection(CHOICE_TYPE);
  }

  public void endChoice() throws TransformException {
    endSection(CHOICE_TYPE);
  }

  public void startAll() throws TransformException {
    startSection(ALL_TYPE);
  }

  public void endAll() throws TransformException {
    endSection(ALL_TYPE);
  }

  private void startSection(int sectionType) {
    fieldIndexStack.push(sequenceInfo);
    sequenceInfo = createSequenceState();
    sequenceInfo.init(sectionType, -1, getSequencePosition());
  }

  private void endSection(int sectionType) {
    sequenceInfo = ((SequenceInfo) fieldIndexStack.pop());
  }

  protected boolean isSequenceCompleted() {
    return fieldIndexStack.size() == 0;
  }

  protected boolean isLastSequence() {
    return fieldIndexStack.size() == 1;
  }

  public int getCurrentFieldIndex() {
    return sequenceInfo.currentFieldIndex;
  }

  public DataObject getCurrentObject() {
    return sequenceInfo.obj;
  }

  public int getSequenceStartIndex() {
    return sequenceInfo.sequenceStartIndex;
  }

  public void startTrailingFields() {
    isTrailingField = true;
  }

  protected boolean isTrailingField() {
    return isTrailingField;
  }

  public boolean isIgnoreTrailingFields() {
    return ignoreTrailingFields;
  }

  public boolean isIgnoreTrailingDelimiter() {
    return ignoreTrailingDelimiter;
  }

  protected String getDelimiter() {
    return delimiter;
  }

  protected final void onField(DataObject obj, int index) {
    sequenceInfo.onField(obj, index);
  }

  public void requiredFieldMissing(DataObject obj, int index)
      throws TransformException {
    sequenceInfo.onField(obj, index);
    throw UniversalResource.createUniversalParseExceptionFormatted("UNV124",
        obj.getQualifiedName(index));
  }

  public static int[] INT_POWERS_OF_10;

  static {
    INT_POWERS_OF_10 = new int[] {1, 10, 100, 1000, 10000, 100000, 1000000,
        10000000, 100000000, 1000000000};
  }

  public static long[] LONG_POWERS_OF_10;

  static {
    LONG_POWERS_OF_10 = new long[] {1L, 10L, 100L, 1000L, 10000L, 100000L,
        1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L,
        100000000000L,
        1000000000000L, 10000000000000L, 100000000000000L,
        1000000000000000L, 10000000000000000L, 100000000000000000L,
        1000000000000000000L};
  }

  static int MIN_UNSIGNED_INT1_VALUE = 0;
  static int MAX_UNSIGNED_INT1_VALUE = 255;

  static int MIN_UNSIGNED_INT2_VALUE = 0;
  static int MAX_UNSIGNED_INT2_VALUE = 65535;

  static int MIN_UNSIGNED_INT4_VALUE = 0;
  static long MAX_UNSIGNED_INT4_VALUE = 4294967295L;

  static long MIN_UNSIGNED_INT6_VALUE = 0L;
  static long MAX_UNSIGNED_INT6_VALUE = 0xffffffffffffL;

  static long MIN_UNSIGNED_INT8_VALUE = 0L;
  static java.math.BigInteger MAX_UNSIGNED_INT8_VALUE = new java.math.BigInteger("18446744073709551615");

  static int MIN_INT1_VALUE = -128;
  static int MAX_INT1_VALUE = 127;

  static int MIN_INT2_VALUE = -32768;
  static int MAX_INT2_VALUE = 32767;

  static int MIN_INT4_VALUE = 0x80000000;
  static int MAX_INT4_VALUE = 0x7fffffff;

  static long MIN_INT6_VALUE = -0x800000000000L;
  static long MAX_INT6_VALUE = 0x7fffffffffffL;

  static long MIN_INT8_VALUE = 0x8000000000000000L;
  static long MAX_INT8_VALUE = 0x7fffffffffffffffL;

  public static final char DOT_DECIMAL_POINT = '.';
  public static final char COMMA_DECIMAL_POINT = ',';
  public static final char NO_DECIMAL_POINT = '\u0000';
}
