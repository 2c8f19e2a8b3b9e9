package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection of Aggregate Functions.
 *
 */
public class AggregateFunctions extends SectionHelper {

    /**
     * Calculates average of all field values available in an edcollection.
     * The field value must be a numeric one.
     * @param sec The data object section.
     *            A null value is not allowed.
     * @param fieldName The name of the field.
     *                  A null value is not allowed.
     * @return average of all the field values available in the section.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static double secAvg(
         DataObjectSection sec,
         String fieldName)
                throws TransformRuntimeException,
                       TransformException
    {
      double sum = secSumDouble(sec, fieldName);

      // A zero sum returns early. With no numeric values fieldCount would be 0, and the division
      // would give NaN (0/0). A non-zero sum means at least one non-null field exists, so the
      // divisor is at least 1 past this point.
      if (sum == 0d) {
        return 0d;
      }

      // fieldCount counts every non-null value, numeric or not, over the same dotted path as the
      // sum. For values 2, null and 4, the sum is 6 and the count is 2, giving 3.
      return (sum / fieldCount(sec, fieldName));
    }

    /**
     * Calculates average of all field values available in an edcollection.
     * The field value must be a numeric one.
     * @param sec The data object.
     *            A null value is not allowed.
     * @param fieldName The name of the field.
     *                  A null value is not allowed.
     * @return average of all the field values available in the section.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static double secAvg(DataObject sec, String fieldName)
            throws TransformRuntimeException, TransformException {

        // For a single object, the average is its numeric value, or 0 when the value is absent or
        // zero. A nested path averages over the child section's elements.
        double sum = secSumDouble(sec, fieldName);

        if (sum == 0d) {
            return 0d;
        }

        return (sum / fieldCount(sec, fieldName));
    }

    /**
     * Calculates sum of all field values available in an edcollection.
     * The field value must be a numeric one.
     * A fraction part (if exists) is removed.
     * @param sec The data object section.
     *                  A null value is not allowed.
     * @param fieldName The name of the field.
     *                  A null value is not allowed.
     * @return sum of all the field values available in the section.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static int secSum(
         DataObjectSection sec,
         String fieldName)
                throws TransformRuntimeException,
                       TransformException
    {
        // The narrowing cast truncates toward zero after all values are summed. 0.6 + 0.6 gives
        // 1.2 and then 1, and -2.5 gives -2. A sum outside the int range is clamped to
        // Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
        return ((int) secSumDouble(sec, fieldName));
    }

    /**
     * Calculates sum of all field values available in an edcollection.
     * The field value must be a numeric one.
     * A fraction part (if exists) is removed.
     * @param sec The data object.
     *                  A null value is not allowed.
     * @param fieldName The name of the field.
     *                  A null value is not allowed.
     * @return sum of all the field values available in the section.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static int secSum(DataObject sec, String fieldName)
            throws TransformRuntimeException, TransformException {

        return ((int) secSumDouble(sec, fieldName));
    }

    /**
     * Calculates sum of all field values available in an edcollection.
     * The field value must be a numeric one.
     * @param sec The data object section.
     *                  A null value is not allowed.
     * @param fieldName The name of the field.
     *                  A null value is not allowed.
     * @return sum of all the field values available in the section.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static double secSumDouble(
        DataObjectSection sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        double sum = 0;

        // Only the first dot splits the name. "Orders.Lines.amount" descends into Orders with
        // "Lines.amount", and the recursion handles the rest.
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            sum = simpleSecSumDouble(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            // Each element's child section is summed separately and then added. A missing child
            // section adds 0.
            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        sum += secSumDouble(tempSec, innerFieldName);
                    }
                } catch (Exception ex){
                    // A failing element goes to handleFieldAccessException. If that returns, the
                    // element contributes nothing and the loop continues.
                    handleFieldAccessException(obj, fieldName, ex);
                }
            }
        }

        return sum;
    }

    /**
     * Calculates sum of all field values available in an edcollection.
     * The field value must be a numeric one.
     * @param sec The data object.
     *                  A null value is not allowed.
     * @param fieldName The name of the field.
     *                  A null value is not allowed.
     * @return sum of all the field values available in the section.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static double secSumDouble(DataObject sec, String fieldName)
        throws TransformRuntimeException, TransformException {

        double sum = 0;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            sum = simpleSecSumDouble(sec, fieldName);
        }
        else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    // A single object sums its child section, and an absent section gives 0.
                    sum += secSumDouble(tempSec, innerFieldName);
                }
            }
            catch (Exception ex) {
                handleFieldAccessException(sec, fieldName, ex);
            }
        }

        return sum;
    }

    /**
     * Sums the named field over every element of sec as doubles. An empty sec gives 0.
     */
    private static double simpleSecSumDouble(
        DataObjectSection sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        double sum = 0;

        // The name is resolved once, before the loop, and the same index is used for every
        // element, so all elements are read with one layout.
        int index = getFieldIndex(sec, fieldName);

        for (int i = 0; i < sec.getElementCount(); i += 1) {
            DataObject obj = sec.getElement(i);

            try {
                // toNumber parses String values. A null field is skipped and adds nothing, so an
                // all-null section sums to 0.
                Number tempField = (Number) toNumber(obj.getField(index));
                if (tempField != null) {
                    sum += tempField.doubleValue();
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }

        return sum;
    }

    /**
     * Gives the numeric value of one object's field, or 0 when it is null.
     */
    private static double simpleSecSumDouble(
        DataObject sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        double sum = 0;

        int index = getFieldIndex(sec, fieldName);

        try {
            // A value that is neither a Number nor parseable text fails the cast and goes to the
            // handler.
            Number tempField = (Number) toNumber(sec.getField(index));
            if (tempField != null) {
                sum += tempField.doubleValue();
            }
        } catch (Exception ex){
            handleFieldAccessException(sec, fieldName, ex);
        }

        return sum;
    }

    public static BigDecimal secSumBigDecimal(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        // BigDecimal is immutable and add returns a new value, so the shared zero constant is
        // never changed. It is returned as it is for an empty section.
        BigDecimal sum = Wrapper.ZERO_BIG_DECIMAL;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            sum = simpleSecSumBigDecimal(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // The child sections' totals are added in element order, and a missing
                        // child adds nothing.
                        sum = sum.add(
                            secSumBigDecimal(tempSec, innerFieldName));
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, fieldName, ex);
                }
            }
        }

        return sum;
    }


    public static BigDecimal secSumBigDecimal(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        BigDecimal sum = Wrapper.ZERO_BIG_DECIMAL;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            sum = simpleSecSumBigDecimal(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    sum = sum.add(
                        secSumBigDecimal(tempSec, innerFieldName));
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, fieldName, ex);
            }
        }

        return sum;
    }


    /**
     * Sums the field over every element as BigDecimal, without going through double for BigDecimal
     * and Long values.
     */
    private static BigDecimal simpleSecSumBigDecimal(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        BigDecimal sum = Wrapper.ZERO_BIG_DECIMAL;

        int index = getFieldIndex(sec, fieldName);

        for (int i = 0; i < sec.getElementCount(); i += 1) {
            DataObject obj = sec.getElement(i);

            try {
                Object fieldAsObject = obj.getField(index);
                
                // A value that is neither null nor convertible fails this cast. The
                // ClassCastException goes to handleFieldAccessException like any read failure.
                BigDecimal tempField = (BigDecimal) toBigDecimal(fieldAsObject);
                if (tempField != null) {
                    // The scale of the result is the larger of the two scales: 1.5 + 2.25 gives
                    // 3.75, and 1.50 + 2 gives 3.50.
                    sum = sum.add(tempField);
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }

        return sum;
    }

    /**
     * Gives one object's value as BigDecimal, or zero when it is null.
     */
    private static BigDecimal simpleSecSumBigDecimal(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        BigDecimal sum = Wrapper.ZERO_BIG_DECIMAL;

        int index = getFieldIndex(sec, fieldName);

        try {
            Object fieldAsObject = sec.getField(index);

            BigDecimal tempField = (BigDecimal) toBigDecimal(fieldAsObject);
            if (tempField != null) {
                sum = sum.add(tempField);
            }
        } catch (Exception ex){
            handleFieldAccessException(sec, fieldName, ex);
        }

        return sum;
    }

    /**
     * Largest value as int, with 0 when no value exists anywhere along the path.
     */
    public static int secMax(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        int max = secMax0(sec, fieldName);

        // Integer.MIN_VALUE is the sentinel for "no value seen" and is reported as 0. A field that
        // really holds Integer.MIN_VALUE also gives 0.
        if (max == Integer.MIN_VALUE) {
            max = 0;
        }

        return max;
    }

    public static int secMax(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int max = secMax0(sec, fieldName);

        if (max == Integer.MIN_VALUE) {
            max = 0;
        }

        return max;
    }

    private static int secMax0(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        // MIN_VALUE is kept as the result when the section has no elements or no values.
        int max = Integer.MIN_VALUE;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            max = simpleSecMax0(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // A child section with no values returns the MIN_VALUE sentinel, which
                        // Math.max leaves without effect.
                        max = Math.max(max, secMax0(tempSec, innerFieldName));
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, fieldName, ex);
                }
            }
        }

        return max;
    }

    private static int secMax0(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int max = Integer.MIN_VALUE;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            max = simpleSecMax0(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    max = Math.max(max, secMax0(tempSec, innerFieldName));
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, fieldName, ex);
            }
        }

        return max;
    }



    /**
     * Converts a raw field value so it can be added to a BigDecimal sum. The declared return type
     * is Object, so callers must cast.
     */
    private static Object toBigDecimal(Object field) throws FieldParsingException{
        if (field instanceof BigDecimal) {
            return field;
        } else if (field instanceof Long){
            // Long uses the exact long constructor, so values beyond 2^53 keep every digit. For
            // example, 9007199254740993 stays 9007199254740993 and is not rounded through double.
            return new BigDecimal(((Long)field).longValue());
        } else if (field instanceof Number){
            // Other numbers go through their double value, and BigDecimal(double) keeps the
            // double's full binary expansion. Integer 5 becomes 5, but Double 0.1 becomes
            // 0.1000000000000000055511151231257827021181583404541015625, and that value is what
            // gets summed.
            return new BigDecimal(((Number)field).doubleValue());
        } else if (field instanceof String){
            // Text is parsed by Parsing.toBigDecimal. A FieldParsingException reaches the caller's
            // catch block.
            return Parsing.toBigDecimal((String) field);
        } else {
            // Null and any other type come back unchanged. The caller skips null, and the
            // BigDecimal cast there fails for other types.
            return field;
        }
    }

    /**
     * Converts a raw field value for the double and int aggregates. Numbers are returned as they
     * are and Strings are parsed to BigDecimal. Null and other types come back unchanged, so null
     * can be skipped and other types fail the caller's Number cast.
     */
    private static Object toNumber(Object field) throws FieldParsingException{
        if (field instanceof Number) {
            return field;
        } else if (field instanceof String){
            return Parsing.toBigDecimal((String) field);
        } else {
            return field;
        }
    }

    /**
     * The maximum is taken over int-truncated values, and the result is MIN_VALUE when nothing was
     * read.
     */
    private static int simpleSecMax0(
        DataObjectSection sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int max = Integer.MIN_VALUE;

        int index = getFieldIndex(sec, fieldName);

        for (int i = 0; i < sec.getElementCount(); i += 1) {
            DataObject obj = sec.getElement(i);

            try {
                Number tempField = (Number) toNumber(obj.getField(index));
                if (tempField != null) {
                    // intValue truncates before the comparison, so 3.9 and 3.1 both count as 3.
                    // Strings are parsed by toNumber first.
                    max = Math.max(max, tempField.intValue());
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }

        return max;
    }

    /**
     * One object's value is truncated to int, or MIN_VALUE is returned when it is null.
     */
    private static int simpleSecMax0(
        DataObject obj,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int max = Integer.MIN_VALUE;

        int index = getFieldIndex(obj, fieldName);

        try {
            Number tempField = (Number) toNumber(obj.getField(index));
            if (tempField != null) {
                max = Math.max(max, tempField.intValue());
            }
        } catch (Exception ex){
            handleFieldAccessException(obj, fieldName, ex);
        }

        return max;
    }



    /**
     * Largest value as double, with 0 when no non-null value exists anywhere along the path.
     */
    public static double secMaxDouble(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        double max = 0;

        // InitializationException means no non-null value was found anywhere, and the result is
        // then 0. A real maximum of 0 and "no values" therefore look the same to the caller. Other
        // exceptions pass through.
        try {
            max = secMaxDouble0(sec, fieldName);
        } catch (InitializationException ie) {
        }

        return max;
    }

    public static double secMaxDouble(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        double max = 0;

        try {
            max = secMaxDouble0(sec, fieldName);
        } catch (InitializationException ie) {
        }

        return max;
    }

    private static double secMaxDouble0(
        DataObjectSection sec,
        String fieldName)
               throws TransformRuntimeException,
                      TransformException,
                      InitializationException
    {
        double max = 0;

        boolean initialized = false;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            try {
                // A flat name sets initialized only if simpleSecMaxDouble0 found at least one
                // value. Otherwise its exception is swallowed here and rethrown below with the
                // same code.
                max = simpleSecMaxDouble0(sec, fieldName);
                initialized = true;
            } catch (InitializationException ie) {}
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // The first value found becomes max directly and is not compared against
                        // the starting 0. Without this, all-negative data such as -5 and -2 would
                        // give 0 instead of -2. A child section with no values throws
                        // InitializationException, is skipped, and leaves initialized unchanged.
                        if (!initialized) {
                            try {
                                max = secMaxDouble0(tempSec, innerFieldName);
                                initialized = true;
                            } catch (InitializationException ie) {}
                        } else {
                            try {
                                max = Math.max(max, secMaxDouble0(
                                    tempSec, innerFieldName));
                            } catch (InitializationException ie) {}
                        }
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, sectionName, ex);
                }
            }
        }
        // This is reached only when no element at any level gave a value. The exception reports
        // that there is no maximum: secMaxDouble turns it into 0, and a recursive caller skips
        // this child.
        if (! initialized) {
            throw InitializationException.createFormatted("SRT586");
        }

        return max;
    }

    private static double secMaxDouble0(
            DataObject sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException,
                      InitializationException
    {
        double max = 0;

        boolean initialized = false;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            try {
                max = simpleSecMaxDouble0(sec, fieldName);
                initialized = true;
            } catch (InitializationException ie) {}
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    if (!initialized) {
                        try {
                            max = secMaxDouble0(tempSec, innerFieldName);
                            initialized = true;
                        } catch (InitializationException ie) {}
                    } else {
                        try {
                            max = Math.max(max, secMaxDouble0(
                                tempSec, innerFieldName));
                        } catch (InitializationException ie) {}
                    }
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, sectionName, ex);
            }
        }
        if (! initialized) {
            throw InitializationException.createFormatted("SRT586");
        }

        return max;
    }

    /**
     * Every non-null value takes part. If none exists the method throws instead of returning 0, so
     * callers can tell "no value" from a real 0.
     */
    private static double simpleSecMaxDouble0(
        DataObjectSection sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException,
                   InitializationException
    {
        double max = 0;

        boolean initialized = false;

        int index = getFieldIndex(sec, fieldName);

        for (int i = 0; i < sec.getElementCount(); i += 1) {
            DataObject obj = sec.getElement(i);

            try {
                // The value is cast straight to Number, with no toNumber step as in secMax. A
                // String value raises ClassCastException and goes to handleFieldAccessException.
                Number tempField = (Number) obj.getField(index);
                if (tempField != null) {
                    if (!initialized) {
                        max = tempField.doubleValue();
                        initialized = true;
                    } else {
                        max = Math.max(max, tempField.doubleValue());
                    }
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        if (! initialized) {
            throw InitializationException.createFormatted("SRT586");
        }

        return max;
    }

    /**
     * A single object gives its value, or throws SRT586 when the value is null or the read fails
     * and the handler returns.
     */
    private static double simpleSecMaxDouble0(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException,
                   InitializationException
    {
        double max = 0;

        boolean initialized = false;

        int index = getFieldIndex(sec, fieldName);

        try {
                Number tempField = (Number) sec.getField(index);
                if (tempField != null) {
                    if (!initialized) {
                        max = tempField.doubleValue();
                        initialized = true;
                    } else {
                        max = Math.max(max, tempField.doubleValue());
                    }
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, fieldName, ex);
            }

        if (! initialized) {
            throw InitializationException.createFormatted("SRT586");
        }

        return max;
    }


    /**
     * Smallest value as int, with 0 when no value exists anywhere along the path.
     */
    public static int secMin(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        int min = secMin0(sec, fieldName);

        // Integer.MAX_VALUE is the sentinel for "no value seen" and becomes 0. A field holding
        // exactly Integer.MAX_VALUE also gives 0.
        if (min == Integer.MAX_VALUE) {
            min = 0;
        }

        return min;
    }

    public static int secMin(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int min = secMin0(sec, fieldName);

        if (min == Integer.MAX_VALUE) {
            min = 0;
        }

        return min;
    }

    private static int secMin0(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        int min = Integer.MAX_VALUE;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            min = simpleSecMin0(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // A child section with no values returns MAX_VALUE, which Math.min leaves
                        // without effect.
                        min = Math.min(min, secMin0(tempSec, innerFieldName));
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, fieldName, ex);
                }
            }
        }

        return min;
    }

    private static int secMin0(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int min = Integer.MAX_VALUE;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            min = simpleSecMin0(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    min = Math.min(min, secMin0(tempSec, innerFieldName));
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, fieldName, ex);
            }
        }

        return min;
    }

    /**
     * The minimum is taken over int-truncated values, and the result is MAX_VALUE when nothing was
     * read.
     */
    private static int simpleSecMin0(
        DataObjectSection sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int min = Integer.MAX_VALUE;

        int index = getFieldIndex(sec, fieldName);

        for (int i = 0; i < sec.getElementCount(); i += 1) {
            DataObject obj = sec.getElement(i);

            try {
                // This is a direct Number cast with no toNumber step, so String values go to
                // handleFieldAccessException. secMax would parse them instead.
                Number tempField = (Number) obj.getField(index);
                if (tempField != null) {
                    // intValue truncates before the comparison, so 2.9 and 2.1 both count as 2.
                    min = Math.min(min, tempField.intValue());
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }

        return min;
    }

    /**
     * One object's value is truncated to int, or MAX_VALUE is returned when it is null.
     */
    private static int simpleSecMin0(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int min = Integer.MAX_VALUE;

        int index = getFieldIndex(sec, fieldName);

        try {
            Number tempField = (Number) sec.getField(index);
            if (tempField != null) {
                min = Math.min(min, tempField.intValue());
            }
        } catch (Exception ex){
            handleFieldAccessException(sec, fieldName, ex);
        }

        return min;
    }


    /**
     * Smallest value as double, with 0 when no non-null value exists anywhere along the path.
     */
    public static double secMinDouble(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException
    {
        double min = 0;

        try {
            // 0 is returned when no non-null value exists at any level, and also when the real
            // minimum is 0.
            min = secMinDouble0(sec, fieldName);
        } catch (InitializationException ie) {
        }

        return min;
    }

    public static double secMinDouble(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        double min = 0;

        try {
            min = secMinDouble0(sec, fieldName);
        } catch (InitializationException ie) {
        }

        return min;
    }

    private static double secMinDouble0(
        DataObjectSection sec,
        String fieldName)
               throws TransformRuntimeException,
                      TransformException,
                      InitializationException
    {
        double min = 0;

        boolean intialized = false;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            try {
                min = simpleSecMinDouble0(sec, fieldName);
                intialized = true;
            } catch (InitializationException ie){}
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // The first child that yields a value seeds min, so all-positive data such
                        // as 3 and 7 gives 3 and not the starting 0. Children without values are
                        // skipped.
                        if (!intialized) {
                            try {
                                min = secMinDouble0(tempSec, innerFieldName);
                                intialized = true;
                            } catch (InitializationException ie){}
                        } else {
                            try {
                                min = Math.min(min,
                                    secMinDouble0(tempSec, innerFieldName));
                            } catch (InitializationException ie){}
                        }
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, fieldName, ex);
                }
            }
        }

        // The min variants use the code SRT587 where the max variants use SRT586. secMinDouble
        // turns this exception into a result of 0.
        if (! intialized) {
            throw InitializationException.createFormatted("SRT587");
        }
        return min;
    }

    private static double secMinDouble0(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException,
                   InitializationException
    {
        double min = 0;

        boolean intialized = false;

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            try {
                min = simpleSecMinDouble0(sec, fieldName);
                intialized = true;
            } catch (InitializationException ie){}
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    if (!intialized) {
                        try {
                            min = secMinDouble0(tempSec, innerFieldName);
                            intialized = true;
                        } catch (InitializationException ie){}
                    } else {
                        try {
                            min = Math.min(min,
                                secMinDouble0(tempSec, innerFieldName));
                        } catch (InitializationException ie){}
                    }
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, fieldName, ex);
            }
        }

        if (! intialized) {
            throw InitializationException.createFormatted("SRT587");
        }
        return min;
    }

    /**
     * This mirrors simpleSecMaxDouble0 with Math.min, and throws SRT587 when no non-null value
     * exists.
     */
    private static double simpleSecMinDouble0(
            DataObjectSection sec,
            String fieldName)
               throws TransformRuntimeException,
                      TransformException,
                      InitializationException
    {
        double min = 0;

        boolean intialized = false;

        int index = getFieldIndex(sec, fieldName);

        for (int i = 0; i < sec.getElementCount(); i += 1) {
            DataObject obj = sec.getElement(i);

            try {
                // This is a direct Number cast, as in simpleSecMaxDouble0. String values go to
                // handleFieldAccessException and are not parsed.
                Number tempField = (Number) obj.getField(index);
                if (tempField != null) {
                    if (!intialized) {
                        min = tempField.doubleValue();
                        intialized = true;
                    } else {
                        min = Math.min(min, tempField.doubleValue());
                    }
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }

        if (! intialized) {
            throw InitializationException.createFormatted("SRT587");
        }
        return min;
    }

    /**
     * A single object gives its value, or throws SRT587 when the value is null or the read fails
     * and the handler returns.
     */
    private static double simpleSecMinDouble0(
            DataObject sec,
            String fieldName)
            throws TransformRuntimeException,
                   TransformException,
                   InitializationException
    {
        double min = 0;

        boolean intialized = false;

        int index = getFieldIndex(sec, fieldName);

        try {
            Number tempField = (Number) sec.getField(index);
            if (tempField != null) {
                if (!intialized) {
                    min = tempField.doubleValue();
                    intialized = true;
                } else {
                    min = Math.min(min, tempField.doubleValue());
                }
            }
        } catch (Exception ex){
            handleFieldAccessException(sec, fieldName, ex);
        }

        if (! intialized) {
            throw InitializationException.createFormatted("SRT587");
        }
        return min;
    }

    /**
     * Returns an element of the edcollection.
     * @param sec The data object.
     *            A null value is not allowed.
     * @param index Index into edcollection.
     *              A negative value or a value greater than the edcollection
     *              size is not allowed.
     * @return the element DataObject at the specified index.
     * @throws NullPointerException if the sec argument is null.
     **/
    public static DataObject secElm(DataObjectSection sec, int index)
        throws TransformException
    {
        // There is no bounds check here, so an out-of-range index is handled by getElement.
        return sec.getElement(index);
    }

    /**
     * Returns the number of elements in edcollection.
     * @param sec The data object section.
     * @return the element count in this edcollection
     * @throws NullPointerException if the sec argument is null.
     */
    public static int secCount(DataObjectSection sec)
    {
        // Only the direct elements are counted, not nested ones.
        return sec.getElementCount();
    }

    /**
     * This method returns the number of occcurrences of the section <code>secName</code>
     * in data object <code>sec</code>
     *
     * @param sec The data object being checked.
     * @param secName The name of the section to be counted.
     * @return the total number of occurrences of section <code>secName</code>
     * in data object <code>sec</code>
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    public static int secCount(DataObject sec, String secName)
        throws TransformException
    {
        int count = 0;
        int dotIndex = secName.indexOf('.');
        if (dotIndex == -1) {
            // count occurrences of the section secName in data object sec
            count = simpleSecCount(sec, secName);
        } else {
            String sectionName = secName.substring(0, dotIndex);
            String innerSectionName = secName.substring(dotIndex + 1);
            int secIndex = getFieldIndex(sec, sectionName);
            // An index of -1 makes the dotted path count 0 as well, without reading any section.
            if (secIndex != -1) {
                try {
                    DataObjectSection tempSec = sec.getSection(secIndex);
                    if (tempSec != null) {
                        // The remaining path is counted inside the child section, so "A.B" counts
                        // every B element in every A element.
                        count += secCount(tempSec, innerSectionName);
                    }
                } catch (Exception ex) {
                    handleFieldAccessException(sec, sectionName, ex);
                }
            }
        }
        return count;
    }

    /**
     * This method returns the number of occurrences of the section <code>secName</code>
     * in the data object section <code>sec</code>
     * @param sec The data object section being checked.
     * @param secName The name of the section to be counted.
     * @return The total number of occurrences of the section <code>secName</code>
     *    in the data object section <code>sec</code>.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    public static int secCount(DataObjectSection sec, String secName)
        throws TransformException
    {
        int count = 0;
        int dotIndex = secName.indexOf('.');
        if (dotIndex == -1) {
            // count occurrences of the section secName in data object section sec
            count = simpleSecCount(sec, secName);
        } else {
            String sectionName = secName.substring(0, dotIndex);
            String innerSectionName = secName.substring(dotIndex + 1);
            int secIndex = getFieldIndex(sec, sectionName);
            if (secIndex != -1) {
                int size = sec.getElementCount();
                for (int i=0; i<size; i+=1) {
                    DataObject obj = sec.getElement(i);
                    try {
                        DataObjectSection tempSec = obj.getSection(secIndex);
                        if (tempSec != null) {
                            // The counts from each element's child section are added together, so
                            // the result covers the whole tree under sec.
                            count += secCount(tempSec, innerSectionName);
                        }
                    } catch (Exception ex) {
                        handleFieldAccessException(obj, sectionName, ex);
                    }
                }
            }
        }
        return count;
    }

    /**
     * This simple method returns the count of section <code>secName</code>
     * within data object <code>sec</code>.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section to be counted.
     * @return the count of element of the section <code>secName</code>
     * within <code>sec</code>.
     * @throws TransformException when there is an error when retrieving
     *         a section within <code>sec</code>.
     */
    private static int simpleSecCount(DataObject sec, String secName)
        throws TransformException
    {
        // A null sec gives 0 rather than an exception.
        if (sec == null)
        {
            return 0;
        }
        int secIndex = getFieldIndex(sec, secName);
        // An index of -1 gives 0 without calling getSection.
        if (secIndex == -1) {
            // does not contain secName
            return 0;
        }

        int count = 0;

        try {
            DataObjectSection tempSec = sec.getSection(secIndex);
            if (tempSec != null) {
                // The one-argument secCount returns the child section's element count, so this
                // sums element counts across elements. Child sections holding 2, 0 and 1 elements
                // give 3. Absent child sections add nothing.
                count += secCount(tempSec);
            }
        } catch (Exception ex) {
            handleFieldAccessException(sec, secName, ex);
        }
        return count;
    }

    /**
     * This simple method returns the count of section <code>secName</code>
     * in the data object section <code>sec</code>
     * @param sec The data object section being checked.
     * @param secName The name of the section to be counted.
     * @return The count of the section <code>secName</code>
     *        in the data object section <code>sec</code>.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    private static int simpleSecCount(DataObjectSection sec, String secName)
        throws TransformException
    {
        if (sec == null)
        {
            return 0;
        }
        int secIndex = getFieldIndex(sec, secName);
        if (secIndex == -1) {
            // does not contain secName
            return 0;
        }

        int count = 0;
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1) {
            DataObject obj = sec.getElement(i);

            try {
                DataObjectSection tempSec = obj.getSection(secIndex);
                if (tempSec != null) {
                    // The count is the total number of elements in the named child sections of all
                    // elements of sec, not the number of parents that have one.
                    count += secCount(tempSec);
                }
            } catch (Exception ex) {
                handleFieldAccessException(obj, secName, ex);
            }
        }
        return count;
    }

    /**
     * Returns true if the specified section exists once.
     * It means that the edcollection must contain one element.
     * @param sec The data object section.
     * @param sectionName The name of the edcollection which is checked.
     *       A null value is not allowed.
     * @return true if the specified section exists once.
     * @throws NullPointerException when the <code>sectionName</code>
     *         equals to null.
     */
    public static boolean secExistsInOne(DataObjectSection sec, String sectionName)
        throws TransformException
    {
        // The count includes every nesting level reached by the path, so two elements in separate
        // parents give 2 and false.
        return (secCount(sec,sectionName) == 1);
    }

    /**
     * Returns true if the specified section exists once.
     * It means that the edcollection must contain one element.
     * @param sec The data object.
     * @param sectionName The name of the edcollection which is checked.
     *       A null value is not allowed.
     * @return true if the specified section exists once.
     * @throws NullPointerException when the <code>sectionName</code>
     *         equals to null.
     */
    public static boolean secExistsInOne(DataObject sec, String sectionName)
        throws TransformException
    {
        // This is true only when the total count along the path is exactly 1.
        return (secCount(sec,sectionName) == 1);
    }

    /**
     * Returns true if the specified section exists at most once.
     * It means that the edcollection must contain at most one element.
     * @param sec The data object section.
     * @param sectionName The name of the edcollection which is checked.
     *       A null value is not allowed.
     * @return true if the specified section exists at most once.
     * @throws NullPointerException when the <code>sectionName</code>
     *         equals to null.
     */
    public static boolean secExistsInAtMostOne(DataObjectSection sec, String sectionName)
        throws TransformException
    {
        // This is also true when the section is absent, because the count is 0.
        return (secCount(sec, sectionName) <= 1);
    }

    /**
     * Returns true if the specified section exists at most once.
     * It means that the edcollection must contain at most one element.
     * @param sec The data object.
     * @param sectionName The name of the edcollection which is checked.
     *       A null value is not allowed.
     * @return true if the specified section exists at most once.
     * @throws NullPointerException when the <code>sectionName</code>
     *         equals to null.
     */
    public static boolean secExistsInAtMostOne(DataObject sec, String sectionName)
        throws TransformException
    {
        return (secCount(sec, sectionName) <= 1);
    }

    /**
     * Returns true if the specified section exists at least once.
     * It means that the edcollection must contain at least one element.
     * @param sec The data object section.
     * @param sectionName The name of the edcollection which is checked.
     *       A null value is not allowed.
     * @return true if the specified section exists at least once.
     * @throws NullPointerException when the <code>sectionName</code>
     *         equals to null.
     */
    public static boolean secExistsInAtLeastOne(DataObjectSection sec, String sectionName)
        throws TransformException
    {
        // At least one element must exist somewhere along the path.
        return (secCount(sec, sectionName) >= 1);
    }

    /**
     * Returns true if the specified section exists at least once.
     * It means that the edcollection must contain at least one element.
     * @param sec The data object.
     * @param sectionName The name of the edcollection which is checked.
     *       A null value is not allowed.
     * @return true if the specified section exists at least once.
     * @throws NullPointerException when the <code>sectionName</code>
     *         equals to null.
     */
    public static boolean secExistsInAtLeastOne(DataObject sec, String sectionName)
        throws TransformException
    {
        return (secCount(sec, sectionName) >= 1);
    }


    /**
     *
     * Returns true if a section exists in all occurrences of this parent section.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if section <code>secName</code> exists in all occurrences
     * of this parent section.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    public static boolean secExistsInAll(DataObjectSection sec, String secName)
        throws TransformException
    {
        return checkSecExistenceInAll(sec, secName);
    }

    /**
     *
     * Returns true if a section exists in all occurrences of this parent section.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if section <code>secName</code> exists in all occurrences
     * of this parent section.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    public static boolean secExistsInAll(DataObject sec, String secName)
        throws TransformException
    {
        return checkSecExistenceInAll(sec, secName);
    }

    /**
     * Checks if a specified section has an element in every
     * occurrence of the parent.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @param inSecName The name of the parent section in which we
     *    are interested in. The subsections of this section will be
     *    checked.
     * @return true if secName section exists in all ocuurences of its
     *    immediate parent section inSecName .
     * @throws TransformException when there is an error when retrieving
     *       a section in <code>sec</code>.
     */
    public static boolean secExistsInAll(DataObjectSection sec, String secName, String inSecName)
        throws TransformException
    {
        // A blank or all-space inSecName means there is no parent path, and the check runs
        // directly on sec.
        if (!inSecName.trim().equals("")) {
            int dotIndex = inSecName.indexOf(".");
            String firstOfInSecName = "";
            String restOfInSecName = "";
            if (dotIndex == -1)
            {
                firstOfInSecName = inSecName;
            }
            else
            {
                firstOfInSecName = inSecName.substring(0,dotIndex);
                restOfInSecName = inSecName.substring(dotIndex+1);
            }

            int index = getFieldIndex(sec, firstOfInSecName);
            int size = sec.getElementCount();
            for (int i=0; i<size; i+=1 )
            {
                DataObject obj = sec.getElement(i);
                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    // A missing child section passes here and does not fail.
                    // checkSecExistenceInAll, by contrast, fails on a missing section.
                    if (tempSec == null)
                    {
                        //we ignore a null .
                        continue;
                    }
                    // secName loses one leading segment at each level, in step with inSecName, so
                    // secName must start with the inSecName path. For secName "A.B.C" and
                    // inSecName "A.B", the call descends into A with "B.C" and "B", then into B
                    // with "C" and "". There checkSecExistenceInAll tests C. If secName has no
                    // dot, indexOf returns -1 and substring(0) keeps the whole name.
                    boolean result = secExistsInAll(tempSec,
                            secName.substring(secName.indexOf(".")+1),
                            restOfInSecName);

                    if (!result)
                    {
                        return false;
                    }
                } catch (Exception ex) {
                    handleFieldAccessException(obj, firstOfInSecName, ex);
                }
            }
            return true;
        }
        return checkSecExistenceInAll(sec, secName);
    }

    /**
     * Checks if a specified section has an element in every
     * occurrence of the parent.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @param inSecName The name of the parent section in which we
     *    are interested in. The subsections of this section will be
     *    checked.
     * @return true if secName section exists in all ocuurences of its
     *    immediate parent section inSecName .
     * @throws TransformException when there is an error when retrieving
     *       a section in <code>sec</code>.
     */
    public static boolean secExistsInAll(DataObject sec, String secName, String inSecName)
        throws TransformException
    {
        if (!inSecName.trim().equals("")) {
            int dotIndex = inSecName.indexOf(".");
            String firstOfInSecName = "";
            String restOfInSecName = "";
            if (dotIndex == -1)
            {
                firstOfInSecName = inSecName;
            }
            else
            {
                firstOfInSecName = inSecName.substring(0,dotIndex);
                restOfInSecName = inSecName.substring(dotIndex+1);
            }
            int index = getFieldIndex(sec, firstOfInSecName);
            try
            {
                DataObjectSection tempSec = sec.getSection(index);
                // For a single object, an absent parent section makes the result true.
                if (tempSec == null)
                {
                    //we ignore a null .
                    return true;
                }
                boolean result = secExistsInAll(tempSec,
                    secName.substring(secName.indexOf(".")+1),
                    restOfInSecName);

                if (result)
                {
                    return true;
                }
                return false;
            }
            catch (Exception ex)
            {
                handleFieldAccessException(sec, firstOfInSecName, ex);
                // When handleFieldAccessException returns instead of throwing, a failed read
                // counts as a pass.
                return true;
            }
        }
        return checkSecExistenceInAll(sec, secName);
    }

    /**
     *
     * Returns true if a section exists in all occurrences of this parent section.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if section <code>secName</code> exists in all occurrences
     * of this parent section.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    private static boolean checkSecExistenceInAll(DataObjectSection sec, String secName)
        throws TransformException
    {

        int dotIndex = secName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckSecExistenceInAll(sec, secName);
        }
        String firstSecName = secName.substring(0, dotIndex);
        String restSecName = secName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1) {
            DataObject obj = sec.getElement(i);

            try {
                DataObjectSection tempSec = obj.getSection(index);
                // A missing or empty intermediate section fails the whole check, so every element
                // must reach the leaf. A sec with no elements passes with no checks made.
                if (tempSec == null || tempSec.getElementCount() <= 0) {
                    return false;
                } else {
                    // Each non-empty child section must itself pass for every one of its elements.
                    boolean result = checkSecExistenceInAll(
                        tempSec, restSecName);
                    if (!result) {
                        return false;
                    }
                }
            } catch (Exception ex) {
                handleFieldAccessException(obj, firstSecName, ex);
            }
        }
        return true;
    }

    /**
     *
     * Returns true if a section exists in all occurrences of this parent section.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if section <code>secName</code> exists in all occurrences
     * of this parent section.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    private static boolean checkSecExistenceInAll(DataObject sec, String secName)
        throws TransformException
    {

        int dotIndex = secName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckSecExistenceInAll(sec, secName);
        }
        String firstSecName = secName.substring(0, dotIndex);
        String restSecName = secName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        try {
            DataObjectSection tempSec = sec.getSection(index);
            // A single object fails when its intermediate section is absent or empty.
            if (tempSec == null || tempSec.getElementCount() <= 0) {
                return false;
            } else {
                boolean result = checkSecExistenceInAll(
                    tempSec, restSecName);
                if (!result) {
                    return false;
                }
            }
        } catch (Exception ex) {
            // If the handler returns, the object overload ends with true.
            handleFieldAccessException(sec, firstSecName, ex);
        }
        return true;
    }

    /**
     * @param sec The data object being checked.
     * @param secName The name of the section whose existence is checked.
     * @return a boolean value indicating whether a section secName
     *    exists in the data object sec
     * @throws TransformException when there is an error while
     *    retrieving a section within <code>sec</code>.
     */
    private static boolean checkSecExistence(DataObjectSection sec, String secName)
        throws TransformException
    {

        int dotIndex = secName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckSecExistence(sec, secName);
        }
        String firstSecName = secName.substring(0, dotIndex);
        String restSecName = secName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                DataObjectSection tempSec = obj.getSection(index);
                // Empty branches are skipped, and the first successful branch ends the search with
                // true.
                if (tempSec == null || tempSec.getElementCount() <= 0) {
                    continue;
                } else {
                    boolean result = checkSecExistence(
                        tempSec, restSecName);
                    if (result) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                handleFieldAccessException(obj, firstSecName, ex);
            }
        }
        return false;
    }

    /**
     * @param sec The data object being checked.
     * @param secName The name of the section whose existence is checked.
     * @return a boolean value indicating whether a section secName
     *    exists in the data object sec
     * @throws TransformException when there is an error while
     *    retrieving a section within <code>sec</code>.
     */
    private static boolean checkSecExistence(DataObject sec, String secName)
        throws TransformException
    {

        int dotIndex = secName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckSecExistence(sec, secName);
        }
        String firstSecName = secName.substring(0, dotIndex);
        String restSecName = secName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        try {
            DataObjectSection tempSec = sec.getSection(index);
            if (tempSec == null || tempSec.getElementCount() <= 0) {
                // In the single-object overload, an absent or empty section returns false at once.
                return false;
            } else {
                boolean result = checkSecExistence(
                    tempSec, restSecName);
                if (result) {
                    return true;
                }
            }
        } catch (Exception ex) {
            handleFieldAccessException(sec, firstSecName, ex);
            
        }
        return false;
    }

    /**
     * This method returns true if section <code>secName</code> exists
     * in each occurrence of this parent section.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if this section exists in each occurrence.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    private static boolean simpleCheckSecExistenceInAll(DataObjectSection sec, String secName)
        throws TransformException
    {
        int index = getFieldIndex(sec, secName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                DataObjectSection tempSec = obj.getSection(index);
                // Every element needs a non-empty child section, and the first missing or empty
                // one returns false. An empty sec returns true.
                if (tempSec == null || tempSec.getElementCount() == 0)
                {
                    return false;
                }
            } catch (Exception ex) {
                handleFieldAccessException(obj, secName, ex);
            }
        }
        return true;
    }

    /**
     * This method returns true if section <code>secName</code> exists
     * in each occurrence of this parent section.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section being checked.
     * @return true if a <code>secName</code> section exists in each occurrence.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    private static boolean simpleCheckSecExistenceInAll(DataObject sec, String secName)
        throws TransformException
    {
        int index = getFieldIndex(sec, secName);

        try {
            DataObjectSection tempSec = sec.getSection(index);
            // A section present but holding zero elements counts as absent.
            if (tempSec == null || tempSec.getElementCount() == 0) {
                return false;
            }
        } catch (Exception ex) {
            handleFieldAccessException(sec, secName, ex);
        }
        return true;
    }

    /**
     * Checks if a specified section exists (has an element) in
     * the parent data object.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if subsection secName exists in data object sec .
     *         If the section does not exist it returns false.
     * @throws TransformException when there is an error when retrieving
     *       a section in <code>sec</code>.
     */
    private static boolean simpleCheckSecExistence(DataObjectSection sec, String secName)
        throws TransformException
    {
        // The first element holding a non-empty section wins.
        int index = getFieldIndex(sec, secName);

        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                DataObjectSection tempSec = obj.getSection(index);
                // A missing or empty section in one element is passed over, and the first element
                // with a non-empty one returns true.
                if (tempSec == null || tempSec.getElementCount() <= 0)
                {
                    continue;
                }
                return true;
            } catch (Exception ex) {
                handleFieldAccessException(obj, secName, ex);
            }
        }
        return false;
    }

    /**
     * Checks if a specified section exists (has an element) in
     * the parent data object.
     *
     * @param sec The data object being checked.
     * @param secName The name of the section which is checked.
     * @return true if subsection secName exists in data object sec .
     *         If the section does not exist it returns false.
     * @throws TransformException when there is an error when retrieving
     *       a section in <code>sec</code>.
     */
    private static boolean simpleCheckSecExistence(DataObject sec, String secName)
        throws TransformException
    {
        int index = getFieldIndex(sec, secName);

        try {
            DataObjectSection tempSec = sec.getSection(index);
            if (tempSec == null || tempSec.getElementCount() <= 0)
            {
                return false;
            }
            return true;
        } catch (Exception ex) {
            handleFieldAccessException(sec, secName, ex);
            // If the handler returns, a failed read counts as "does not exist".
            return false;
        }
    }

    /**
     * Returns the number of times the specified field appears in the edcollection.
     * Multiple occurences of the field across the elements in an edcollection is
     * counted multiple times.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @return number of times the field appears in the edcollection.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static int fieldCount(DataObjectSection sec,
                                String fieldName)
                throws TransformRuntimeException,
                       TransformException
    {
        // Counts non-null values of any type, not only numbers, over every element at every level
        // the path reaches. Values 5, null and "x" give 2.
        int count = 0;
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            count = simpleFieldCount(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // The counts of all child sections are summed, so "A.f" counts f in every
                        // element of every A section.
                        count += fieldCount(tempSec, innerFieldName);
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, sectionName, ex);
                }
            }
        }

        return count;
    }

    /**
     * Returns the number of times the specified field appears in the edcollection.
     * Multiple occurences of the field across the elements in an edcollection is
     * counted multiple times.
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @return number of times the field appears in the edcollection.
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static int fieldCount(DataObject sec,
                                String fieldName)
                throws TransformRuntimeException,
                       TransformException
    {
        int count = 0;
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            count = simpleFieldCount(sec, fieldName);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    count += fieldCount(tempSec, innerFieldName);
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, sectionName, ex);
            }
        }

        return count;
    }

    /**
     * Counts the elements of sec whose field is non-null.
     */
    private static int simpleFieldCount(DataObjectSection sec,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int count = 0;

        int index = getFieldIndex(sec, fieldName);
        for (int i = 0; i < sec.getElementCount(); i += 1)
        {
            DataObject obj = sec.getElement(i);
            try {
                Object fldVal = obj.getField(index);
                if (fldVal != null)
                {
                    // Any non-null value counts, whatever its content.
                    count++;
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return count;
    }

    /**
     * Gives 1 when the object's field is non-null and 0 otherwise.
     */
    private static int simpleFieldCount(DataObject obj,
        String fieldName)
            throws TransformRuntimeException,
                   TransformException
    {
        int count = 0;

        int index = getFieldIndex(obj, fieldName);

        try {
            Object fldVal = obj.getField(index);
            if (fldVal != null)
            {
                count++;
            }
        } catch (Exception ex){
            handleFieldAccessException(obj, fieldName, ex);
        }
        return count;
    }

    /**
     * Returns true if the specified field appears exactly once within the edcollection.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @return true if the field appears once  in the edcollection
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldExistsInOne(DataObjectSection sec, String fieldName)
       throws TransformException
   {
       // This is true only when exactly one non-null value exists along the whole path.
       return (fieldCount(sec, fieldName) == 1);
   }

    /**
     * Returns true if the specified field appears exactly once within the edcollection.
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @return true if the field appears once  in the edcollection
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldExistsInOne(DataObject sec, String fieldName)
       throws TransformException
   {
       return (fieldCount(sec, fieldName) == 1);
   }


    /**
     * Returns true if the specified field appears at most once within the edcollection.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @return true if the field appears at most once  in the edcollection
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldExistsInAtMostOne(DataObjectSection sec, String fieldName)
       throws TransformException
   {
        // This is also true when the field is null or absent everywhere, because the count is 0.
        return (fieldCount(sec, fieldName) <= 1);
   }

    /**
     * Returns true if the specified field appears at most once within the edcollection.
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     *                    A null value is not allowed.
     * @return true if the field appears at most once  in the edcollection
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldExistsInAtMostOne(DataObject sec, String fieldName)
       throws TransformException
   {
        return (fieldCount(sec, fieldName) <= 1);
   }


    /**
     * Returns true if the specified field appears at least once within the edcollection.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @return true if the field appears at least once  in the edcollection
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldExistsInAtLeastOne(DataObjectSection sec, String fieldName)
       throws TransformException
   {
       // At least one non-null value must exist somewhere along the path.
       return (fieldCount(sec, fieldName) >= 1);
   }

    /**
     * Returns true if the specified field appears at least once within the edcollection.
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     *                    A null value is not allowed.
     * @return true if the field appears at least once  in the edcollection
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldExistsInAtLeastOne(DataObject sec, String fieldName)
       throws TransformException
   {
       return (fieldCount(sec, fieldName) >= 1);
   }


    /**
     * Returns true if the specified field appears once in each parent edcollection
     * element inside the edcollection.
     *
     * @param sec The data object section being checked.
     * @param fieldName The name of the field which is checked.
     * @return true if the field appears once in each parent edcollection
     * element inside the edcollection.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    public static boolean fieldExistsInAll(DataObjectSection sec, String fieldName)
       throws TransformException
    {

        // The check is that every element along the path has a non-null value. A sec with no
        // elements passes.
        return checkFieldExistenceInAll(sec, fieldName);
    }

    /**
     * Returns true if the specified field appears once in each parent edcollection
     * element inside the edcollection.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @return true if the field appears once in each parent edcollection
     * element inside the edcollection.
     * @throws TransformException when there is an error while
     *         retrieving a section within <code>sec</code>.
     */
    public static boolean fieldExistsInAll(DataObject sec, String fieldName)
       throws TransformException
    {

            // For a single object, the field must be non-null, or every element of the child
            // section along the path must hold one.
            return checkFieldExistenceInAll(sec, fieldName);
    }

    /**
     * Checks if a specified field exists (has a non-null value) in every
     * occurrence of the parent edcollection element.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @param inSecName The name of the parent edcollection in which we
     *    are interested in. The subfields of this edcollection will be
     *    checked.
     * @return true if subfield fieldName exist in all ocuurences of its
     *    immediate parent edcollection inSecName .
     * @throws TransformException when there is an error when retrieving
     *       a section in <code>sec</code>.
     */
    public static boolean fieldExistsInAll(
            DataObjectSection sec, String fieldName, String inSecName)
       throws TransformException
    {
        if (!inSecName.trim().equals("")) {
            int dotIndex = inSecName.indexOf(".");
            String firstOfInSecName = "";
            String restOfInSecName = "";
            if (dotIndex == -1)
            {
                firstOfInSecName = inSecName;
            }
            else
            {
                firstOfInSecName = inSecName.substring(0,dotIndex);
                restOfInSecName = inSecName.substring(dotIndex+1);
            }
            int index = getFieldIndex(sec, firstOfInSecName);
            int size = sec.getElementCount();
            for (int i=0; i<size; i+=1 )
            {
                DataObject obj = sec.getElement(i);
                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    // A missing child section is passed over and does not fail the check.
                    if (tempSec == null)
                    {
                        //we ignore a null .
                        continue;
                    }
                    // The field path is cut in step with inSecName, as in secExistsInAll. For
                    // fieldName "Items.Code" and inSecName "Items", each Items section is checked
                    // with "Code" and "", so every one of its elements needs a non-null Code.
                    // Elements with no Items section are passed over.
                    boolean result = fieldExistsInAll(tempSec,
                            fieldName.substring(fieldName.indexOf(".")+1),
                            restOfInSecName);

                    if (!result)
                    {
                        return false;
                    }
                } catch (Exception ex) {
                    handleFieldAccessException(obj, firstOfInSecName, ex);
                }
            }
            return true;
        }
        return checkFieldExistenceInAll(sec, fieldName);
    }

    /**
     * Checks if a specified field exists (has a non-null value) in every
     * occurrence of the parent edcollection element.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @param inSecName The name of the parent edcollection in which we
     *    are interested in. The subfields of this edcollection will be
     *    checked.
     * @return true if subfield fieldName exist in all ocuurences of its
     *    immediate parent edcollection inSecName .
     * @throws TransformException when there is an error when retrieving
     *       a section in <code>sec</code>.
     */
    public static boolean fieldExistsInAll(
            DataObject sec, String fieldName, String inSecName)
       throws TransformException
    {
        if (!inSecName.trim().equals("")) {
            int dotIndex = inSecName.indexOf(".");
            String firstOfInSecName = "";
            String restOfInSecName = "";
            if (dotIndex == -1)
            {
                firstOfInSecName = inSecName;
            }
            else
            {
                firstOfInSecName = inSecName.substring(0,dotIndex);
                restOfInSecName = inSecName.substring(dotIndex+1);
            }

            int index = getFieldIndex(sec, firstOfInSecName);
            try {
                DataObjectSection tempSec = sec.getSection(index);
                // An absent parent section makes the single-object check true.
                if (tempSec == null)
                {
                    //we ignore a null .
                    return true;
                }
                boolean result = fieldExistsInAll(tempSec,
                        fieldName.substring(fieldName.indexOf(".")+1),
                        restOfInSecName);

                if (result)
                {
                    return true;
                }
                return false;
            } catch (Exception ex) {
                handleFieldAccessException(sec, firstOfInSecName, ex);
                // After the handler returns, a failed section read counts as a pass.
                return true;

            }
        }
        return checkFieldExistenceInAll(sec, fieldName);
    }

    /**
     * Returns true if the specified field appears once in the edcollection
     * element.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @return true if the field appears once in the edcollection element.
     * @throws TransformException if there is an error while checking
     *       existence of the field fieldName in section <code>sec</code>.
     */
    private static boolean checkFieldExistenceInAll(DataObjectSection sec, String fieldName)
       throws TransformException
    {

          int dotIndex = fieldName.indexOf(".");
          if (dotIndex == -1) {
              return simpleCheckFieldExistenceInAll(sec, fieldName);
          }
          String firstSecName = fieldName.substring(0, dotIndex);
          String restFieldName = fieldName.substring(dotIndex + 1);

          int index = getFieldIndex(sec, firstSecName);
          int size = sec.getElementCount();
          for (int i = 0; i < size; i += 1) {
              DataObject obj = sec.getElement(i);
              try {
                  DataObjectSection tempSec = obj.getSection(index);
                  // A missing or empty intermediate section fails the check, so a field cannot be
                  // present in every element when its parent section is absent.
                  if (tempSec == null || tempSec.getElementCount() <= 0) {
                      return false;
                  } else {
                      boolean result = checkFieldExistenceInAll(tempSec,
                          restFieldName);
                      if (!result) {
                          return false;
                      }
                  }
              } catch (Exception ex) {
                  handleFieldAccessException(obj, firstSecName, ex);
              }
          }
          return true;
    }

    /**
     * Returns true if the specified field appears once in the edcollection
     * element.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @return true if the field appears once in the edcollection element.
     * @throws TransformException if there is an error while checking
     *       existence of the field fieldName in section <code>sec</code>.
     */
    private static boolean checkFieldExistenceInAll(DataObject sec, String fieldName)
       throws TransformException
    {

          int dotIndex = fieldName.indexOf(".");
          if (dotIndex == -1) {
              return simpleCheckFieldExistenceInAll(sec, fieldName);
          }
          String firstSecName = fieldName.substring(0, dotIndex);
          String restFieldName = fieldName.substring(dotIndex + 1);

          int index = getFieldIndex(sec, firstSecName);
          try {
              DataObjectSection tempSec = sec.getSection(index);
              // A single object fails when the section along the path is absent or empty.
              if (tempSec == null || tempSec.getElementCount() <= 0) {
                  return false;
              } else {
                  boolean result = checkFieldExistenceInAll(tempSec,
                      restFieldName);
                  if (!result) {
                      return false;
                  }
              }
          } catch (Exception ex) {
              handleFieldAccessException(sec, firstSecName, ex);
              // If the handler returns, a failed section read counts as a pass here, while the
              // section overload moves on to the next element.
              return true;
          }
          return true;
    }

    /**
     * @param sec The data object being checked.
     * @param fieldName The name of the field whose existence is checked.
     * @return a boolean value indicating whether the field fieldName
     *    exists in the data object sec
     * @throws TransformException when there is an error while
     *    retrieving a section within <code>sec</code>.
     */
    private static boolean checkFieldExistence(DataObjectSection sec, String fieldName)
       throws TransformException
    {

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckFieldExistence(sec, fieldName);
        }

        String firstSecName = fieldName.substring(0, dotIndex);
        String restFieldName = fieldName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                DataObjectSection tempSec = obj.getSection(index);
                // Empty branches are passed over, and the first branch with a non-null value
                // returns true.
                if (tempSec == null || tempSec.getElementCount() <= 0) {
                    continue;
                } else {
                    boolean result = checkFieldExistence(
                        tempSec, restFieldName);
                    if (result) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                handleFieldAccessException(obj, firstSecName, ex);
            }
        }
        return false;
    }

    /**
     * @param sec The data object being checked.
     * @param fieldName The name of the field whose existence is checked.
     * @return a boolean value indicating whether the field fieldName
     *    exists in the data object sec
     * @throws TransformException when there is an error while
     *    retrieving a section within <code>sec</code>.
     */
    private static boolean checkFieldExistence(DataObject sec, String fieldName)
       throws TransformException
    {

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckFieldExistence(sec, fieldName);
        }

        String firstSecName = fieldName.substring(0, dotIndex);
        String restFieldName = fieldName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        try {
            DataObjectSection tempSec = sec.getSection(index);
            // The single object's result is exactly the result inside its child section.
            if (tempSec == null || tempSec.getElementCount() <= 0) {
                return false;
            } else {
                boolean result = checkFieldExistence(
                    tempSec, restFieldName);
                if (!result) {
                    return false;
                }
                return true;
            }
        } catch (Exception ex) {
            handleFieldAccessException(sec, firstSecName, ex);
        }
        return false;
    }

    /**
     * Every element must be non-null, and an empty sec gives true.
     */
    private static boolean simpleCheckFieldExistenceInAll(DataObjectSection sec,
        String fieldName)
           throws TransformException
    {
        int index = getFieldIndex(sec, fieldName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                Object field = obj.getField(index);
                // Existence means a non-null value only, and the content is not checked.
                if (field == null)
                {
                    return false;
                }
            } catch (Exception ex) {
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return true;
    }

    private static boolean simpleCheckFieldExistenceInAll(DataObject sec,
        String fieldName)
           throws TransformException
    {
        int index = getFieldIndex(sec, fieldName);

        try {
            Object field = sec.getField(index);
            if (field == null)
            {
                return false;
            }
        } catch (Exception ex) {
            handleFieldAccessException(sec, fieldName, ex);
            // If the handler returns, a failed read counts as a pass.
            return true;
        }
        return true;
    }

    /**
     * Figures out if the given field has a non-null value in at least
     * one element of the data object section.
     *
     * @param sec The data object section being checked.
     * @param fieldName the name of the field
     *
     * @return true if the field fieldName exists
     */
    private static boolean simpleCheckFieldExistence(DataObjectSection sec,
        String fieldName) throws TransformException
    {
        // Looks for the first element with a non-null value, and an empty sec gives false.
        int index = getFieldIndex(sec, fieldName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                Object field = obj.getField(index);
                if (field == null)
                {
                    continue;
                }
                // The first element with a non-null value ends the search.
                return true;
            } catch (Exception ex) {
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return false;
    }

    /**
     * Figures out if the given field exists in the data object.
     *
     * @param sec the data object
     * @param fieldName the name of the field
     * @return true if the field exists.
     */
    private static boolean simpleCheckFieldExistence(DataObject sec,
             String fieldName) throws TransformException
    {
        int index = getFieldIndex(sec, fieldName);
        try {
            Object field = sec.getField(index);
            if (field == null)
            {
                return false;
            }
            return true;
        } catch (Exception ex) {
            handleFieldAccessException(sec, fieldName, ex);
            // If the handler returns, a failed read counts as "does not exist".
            return false;
        }
    }

    /**
     * Returns true if the specified field appears once in each parent edcollection
     * element inside the edcollection and has the specified value for the field.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @param fieldValueLocal Unparsed field value to be checked.
     * @return true if the field appears once in each parent edcollection
     *                element inside the edcollection and has the specified value for the field.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldValueExistsInAll(
        DataObjectSection sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        // Every element at the first level must contain a match, as set out in
        // checkFieldValueExistenceInAll.
        return checkFieldValueExistenceInAll(sec, fieldName,
            fieldValueLocal);
    }

    /**
     * Returns true if the specified field appears once in each parent edcollection
     * element inside the edcollection and has the specified value for the field.
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @param fieldValueLocal Unparsed field value to be checked.
     * @return true if the field appears once in each parent edcollection
     *                element inside the edcollection and has the specified value for the field.
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldValueExistsInAll(
        DataObject sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
            return checkFieldValueExistenceInAll(sec, fieldName,
                fieldValueLocal);
    }

    /**
     * Checks if a specified field value appears once in each parent edcollection
     * element inside the edcollection.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @param fieldValueLocal Unparsed field value to be checked.
     */
    private static boolean checkFieldValueExistenceInAll(
        DataObjectSection sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {

          int dotIndex = fieldName.indexOf(".");
          if (dotIndex == -1) {
              return simpleCheckFieldValueExistenceInAll(sec, fieldName,
                  fieldValueLocal);
          }
          String firstSecName = fieldName.substring(0, dotIndex);
          String restFieldName = fieldName.substring(dotIndex + 1);

          int index = getFieldIndex(sec, firstSecName);
          int size = sec.getElementCount();
          for (int i = 0; i < size; i += 1) {
              DataObject obj = sec.getElement(i);
              try {
                  DataObjectSection tempSec = obj.getSection(index);
                  if (tempSec == null || tempSec.getElementCount() <= 0) {
                      return false;
                  } else {
                      // Only the first path segment is checked in every element, and each element
                      // must hold a non-empty child section. Below that level
                      // checkFieldValueExistence needs just one matching element anywhere. For
                      // "Items.Code" and value "X", every element needs an Items section in which
                      // at least one Code equals "X". For "A.B.c", every element needs a non-empty
                      // A, and within A one element with a non-empty B holding a matching c is
                      // enough.
                      boolean result = checkFieldValueExistence(tempSec,
                          restFieldName, fieldValueLocal);
                      if (!result) {
                          return false;
                      }
                  }
              } catch (Exception ex) {
                  handleFieldAccessException(obj, firstSecName, ex);
              }
          }
          return true;
    }

    /**
     * Checks if a specified field value appears once in each parent edcollection
     * element inside the edcollection.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field which is checked.
     * @param fieldValueLocal Unparsed field value to be checked.
     */
    private static boolean checkFieldValueExistenceInAll(
        DataObject sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {

          int dotIndex = fieldName.indexOf(".");
          if (dotIndex == -1) {
              return simpleCheckFieldValueExistenceInAll(sec, fieldName,
                  fieldValueLocal);
          }
          String firstSecName = fieldName.substring(0, dotIndex);
          String restFieldName = fieldName.substring(dotIndex + 1);

          int index = getFieldIndex(sec, firstSecName);

          try {
              DataObjectSection tempSec = sec.getSection(index);
              if (tempSec == null || tempSec.getElementCount() <= 0) {
                  return false;
              } else {
                  // The single object must hold a non-empty child section. Inside it one match is
                  // enough, as in the section overload: the "all" rule applies to the first level
                  // only.
                  boolean result = checkFieldValueExistence(tempSec,
                      restFieldName, fieldValueLocal);
                  if (!result) {
                      return false;
                  }
              }
          } catch (Exception ex) {
              handleFieldAccessException(sec, firstSecName, ex);
              // If handleFieldAccessException returns instead of throwing, a failed read of the
              // child section counts as a pass here. The section overload instead moves on to the
              // next element.
              return true;
          }
          return true;
    }

    /**
     * Checks if a field value exists in a data object section.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field whose existence is checked.
     * @param fieldValueLocal the field value
     * @return a boolean value indicating whether the field fieldName
     *    with field value <code>fieldValueLocal</code> exists in <code>sec</code>
     * @throws TransformException when there is an error while
     *    retrieving a section within <code>sec</code>.
     */
    private static boolean checkFieldValueExistence(
        DataObjectSection sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckFieldValueExistence(sec, fieldName,
                fieldValueLocal);
        }
        String firstSecName = fieldName.substring(0, dotIndex);
        String restFieldName = fieldName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try
            {
                DataObjectSection tempSec = obj.getSection(index);
                if (tempSec == null || tempSec.getElementCount() <= 0)
                {
                    continue;
                }
                else
                {
                    boolean result = checkFieldValueExistence(tempSec,
                        restFieldName, fieldValueLocal);
                    if (result)
                    {
                        return true;
                    }
                }
            }
            catch (Exception ex)
            {
                handleFieldAccessException(obj, firstSecName, ex);
            }
        }
        return false;
    }

    /**
     * Checks if a field value exists in a data object.
     *
     * @param sec The data object being checked.
     * @param fieldName The name of the field whose existence is checked.
     * @param fieldValueLocal the field value
     * @return a boolean value indicating whether the field fieldName
     *    with field value <code>fieldValueLocal</code> exists in <code>sec</code>
     * @throws TransformException when there is an error while
     *    retrieving a section within <code>sec</code>.
     */
    private static boolean checkFieldValueExistence(
        DataObject sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {

        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1)
        {
            return simpleCheckFieldValueExistence(sec, fieldName,
                fieldValueLocal);
        }
        String firstSecName = fieldName.substring(0, dotIndex);
        String restFieldName = fieldName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);

        try
        {
            DataObjectSection tempSec = sec.getSection(index);
            if (tempSec == null || tempSec.getElementCount() <= 0)
            {
                return false;
            }
            else
            {
                boolean result = checkFieldValueExistence(tempSec,
                    restFieldName, fieldValueLocal);
                if (!result)
                {
                    return false;
                }
                return true;
            }
        }
        catch (Exception ex)
        {
            handleFieldAccessException(sec, firstSecName, ex);
        }
        return false;
    }

    /**
     * Every element's value must match the text, and an empty sec gives true.
     */
    private static boolean simpleCheckFieldValueExistenceInAll(
        DataObjectSection sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        int index = getFieldIndex(sec, fieldName);
        int size = sec.getElementCount();
        for (int i = 0; i < size; i += 1)
        {
            DataObject obj = sec.getElement(i);
            try
            {
                // Every element must match, so one null or different value returns false. An empty
                // sec returns true.
                if (!isValueMatch(fieldValueLocal, obj, index))
                {
                    return false;
                }
            }
            catch (Exception ex)
            {
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return true;
    }

    private static boolean simpleCheckFieldValueExistenceInAll(
        DataObject sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        int index = getFieldIndex(sec, fieldName);

        try
        {
            // A single object fails when its value is null or different.
            if (!isValueMatch(fieldValueLocal, sec, index))
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            handleFieldAccessException(sec, fieldName, ex);
        }
        return true;
    }

    private static boolean simpleCheckFieldValueExistence(
        DataObjectSection sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        // Looks for the first matching element, and an empty sec gives false.
        int index = getFieldIndex(sec, fieldName);
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try
            {
                // The first matching element ends the search with true.
                if (isValueMatch(fieldValueLocal, obj, index)) {
                    return true;
                }
            }
            catch (Exception ex)
            {
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return false;
    }

    private static boolean simpleCheckFieldValueExistence(
        DataObject sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        int index = getFieldIndex(sec, fieldName);
        try
        {
            if (isValueMatch(fieldValueLocal, sec, index)) {
                return true;
            }
        }
        catch (Exception ex)
        {
            handleFieldAccessException(sec, fieldName, ex);
            return false;
        }
        return false;
    }

    /**
     * Tests whether field index of obj holds the value written as fieldValueLocal. Every value
     * check and value count in this class goes through this method, so a change to the matching
     * rules changes all of them together.
     */
    static boolean isValueMatch(String fieldValueLocal, DataObject obj, int index)
            throws TransformException {
        // A null field never matches, whatever text is given. A null value therefore counts as a
        // failure in the "all" checks and adds nothing to counts.
        Object fldVal = obj.getField(index);
        if (fldVal != null)
        {
            // String-typed values are compared with the raw text and no parsing, so the match is
            // exact and case-sensitive. A stored "007" does not match "7", and "abc" does not
            // match "ABC".
            if (fldVal instanceof String)
            {
                if (fldVal.equals(fieldValueLocal))
                {
                    return true;
                }
            }
            else
            {
                // Other values are compared after the text is parsed with the field's own designer
                // type, so the comparison is done in the field's type and not as text. Every
                // caller in this class wraps the call in a catch that hands parse failures to
                // handleFieldAccessException.
                DesignerType type = obj.getFieldDesignerType(index);
                Object matchValue = type.parse(fieldValueLocal);
                if ((fldVal instanceof byte[]) && (matchValue instanceof byte[]))
                {
                	// Byte arrays inherit identity equals, so both sides are read as signed
                	// big-endian integers and compared by value. Leading zero bytes do not change
                	// the value: {0x00, 0x05} and {0x05} both read as 5 and match. {0x05} and
                	// {0x05, 0x00} read as 5 and 1280 and do not match.
                	BigInteger fldValie = new BigInteger((byte[])fldVal);
                	BigInteger mchValue = new BigInteger((byte[])matchValue);

                	if (fldValie.equals(mchValue)) {
                        return true;
                	}
                }

                if (fldVal.equals(matchValue))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns true if the specified field appears with the specified value at least once
     * in the edcollection.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @param fieldValueLocal Unparsed field value to be checked.
     * @return true if the field appears with the specified value at least once
     *                    in the edcollection.
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldValueExistsInAtLeastOne(
        DataObjectSection sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        // This is true when at least one element along the path matches.
        return (fieldValueCount(sec, fieldName, fieldValueLocal) >= 1);
    }
    
    /**
     * Returns true if the specified field appears with the specified value at least once
     * in the data object.
     * @param sec The data object whose section is checked.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @param fieldValueLocal Unparsed field value to be checked.
     * @return true if the field appears with the specified value at least once
     *                    in the data object.
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static boolean fieldValueExistsInAtLeastOne(
        DataObject sec, String fieldName, String fieldValueLocal)
            throws TransformException
    {
        // For a single object, the value or any element of the path's child section must match.
        return (fieldValueCount(sec, fieldName, fieldValueLocal) >= 1);
    }
    
  
 
    /**
     * Returns the number of occurances for a specific field with a certain value in a edcollection.
     * @param sec The data object section which is checked.
     *                    A null value is not allowed.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @param fieldValueLocal Unparsed field value to be checked.
     * @return count
     * @throws NullPointerException if the sec or the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static int fieldValueCount(
         DataObjectSection sec,
         String fieldName,
         String fieldValueLocal)
                throws TransformRuntimeException,
                       TransformException
    {

        int count = 0;
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            // Counts matches, under isValueMatch's rules, in every element reachable by the path.
            // Null values never count.
            count = simpleFieldValueCount(sec, fieldName, fieldValueLocal);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            for (int i = 0; i < sec.getElementCount(); i += 1) {
                DataObject obj = sec.getElement(i);

                try {
                    DataObjectSection tempSec = obj.getSection(index);
                    if (tempSec != null) {
                        // Matches in all child sections are summed, so "A.f" counts across every A
                        // element of every element of sec.
                        count += fieldValueCount(
                            tempSec, innerFieldName, fieldValueLocal);
                    }
                } catch (Exception ex){
                    handleFieldAccessException(obj, sectionName, ex);
                }
            }
        }

        return count;
    }
    
    /**
     * Returns the number of occurances for a specific field with a certain value in the data object.
     * @param sec The data object whose section is checked.
     * @param fieldName The name of the field which is checked.
     *                  A null value is not allowed.
     * @param fieldValueLocal Unparsed field value to be checked.
     * @return count
     * @throws NullPointerException if the fieldName argument is null.
     * @exception TransformException thrown if an invalid field name is passed.
     **/
    public static int fieldValueCount(
         DataObject sec,
         String fieldName,
         String fieldValueLocal)
                throws TransformRuntimeException,
                       TransformException
    {

        int count = 0;
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1) {
            count = simpleFieldValueCount(sec, fieldName, fieldValueLocal);
        } else {
            String sectionName = fieldName.substring(0, dotIndex);
            String innerFieldName = fieldName.substring(dotIndex + 1);
            int index = getFieldIndex(sec, sectionName);

            try {
                DataObjectSection tempSec = sec.getSection(index);
                if (tempSec != null) {
                    count += fieldValueCount(
                        tempSec, innerFieldName, fieldValueLocal);
                }
            } catch (Exception ex){
                handleFieldAccessException(sec, sectionName, ex);
            }
        }

        return count;
    }
    
    
    /**
     * Counts the elements of sec whose field matches the text.
     */
    private static int simpleFieldValueCount(
        DataObjectSection sec,
        String fieldName,
        String fieldValueLocal)
            throws TransformRuntimeException,
                   TransformException
    {
        int count = 0;

        int index = getFieldIndex(sec, fieldName);
        for (int i = 0; i < sec.getElementCount(); i += 1)
        {
            DataObject obj = sec.getElement(i);
            try {
                // A parse failure in one element goes to handleFieldAccessException. If that
                // returns, the element is not counted and the loop continues.
                if (isValueMatch(fieldValueLocal, obj, index)) {
                    count++;
                }
            } catch (Exception ex){
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return count;
    }
    
    /**
     * Gives 1 when the single object's field matches and 0 otherwise.
     */
    private static int simpleFieldValueCount(
        DataObject sec,
        String fieldName,
        String fieldValueLocal)
            throws TransformRuntimeException,
                   TransformException
    {
        int count = 0;

        int index = getFieldIndex(sec, fieldName);

        try {
            if (isValueMatch(fieldValueLocal, sec, index)) {
                count++;
            }
        } catch (Exception ex){
            handleFieldAccessException(sec, fieldName, ex);
        }
        return count;
    }

    /**
      * Checks if a field value is unique in a data object section
      * or not.
      * @param sec The data object being checked.
      * @param fieldName The name of the field whose values are checked.
      * @return true if the non-null values of the field are all distinct
      *    and at least one of them exists
      * @throws TransformException when there is an error while
      *   retrieving a section within <code>sec</code>.
      */
     public static boolean isFieldValueUnique(DataObjectSection sec, String fieldName)
         throws TransformException
     {
        List values = getFieldValues(sec, fieldName);
        Set valueSet = new HashSet();
        for (Object value : values) {
            // Nulls are skipped, so any number of null values never makes the field non-unique.
            if (value == null) {
                continue;
            }
            if (value instanceof byte[]) {
                // Arrays use identity equals and hashCode, so each array is wrapped in a
                // ByteBuffer, which compares by content. Two arrays holding the same bytes then
                // count as a duplicate.
                value = ByteBuffer.wrap((byte[]) value);
            }
            // HashSet.add returns false when an equal element is already present, and the method
            // stops at the first repeat. Equality is the value type's own equals, so BigDecimal
            // 1.0 and 1.00 count as different values, and so do Integer 1 and Long 1.
            if (!valueSet.add(value)) {
                return false;
            }
        }
        // Empty input, or input holding only nulls, gives false and not true. One non-null value
        // gives true.
        return valueSet.size() > 0;
     }


    /**
      * Checks if a field value is unique in a data object
      * or not.
      * @param sec The data object being checked.
      * @param fieldName The name of the field whose values are checked.
      * @return true if the non-null values of the field are all distinct
      *    and at least one of them exists
      * @throws TransformException when there is an error while
      *   retrieving a section within <code>sec</code>.
      */
     public static boolean isFieldValueUnique(DataObject sec, String fieldName)
         throws TransformException
     {
        List values = getFieldValues(sec, fieldName);
        Set valueSet = new HashSet();
        for (Object value : values) {
            if (value == null) {
                continue;
            }
            if (value instanceof byte[]) {
                value = ByteBuffer.wrap((byte[]) value);
            }
            if (!valueSet.add(value)) {
                return false;
            }
        }
        return valueSet.size() > 0;
     }

    /**
     * Gets all values for fieldName from all elements in the data object section
     * @param sec The data object being checked.
     * @param fieldName The name of the field.
     * @return the list of field values found
     * @throws TransformException when there is an error while
     *   retrieving a section within <code>sec</code>.
     */
    private static List getFieldValues(DataObjectSection sec, String fieldName)
        throws TransformException
    {
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1)
        {
            // The flat path keeps null values, so the list holds one entry per element, in element
            // order.
            return getSimpleFieldValues(sec, fieldName);
        }
        String firstSecName = fieldName.substring(0, dotIndex);
        String restFieldName = fieldName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        List masterList = new ArrayList();
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try
            {
                DataObjectSection tempSec = obj.getSection(index);
                if (tempSec ==null || tempSec.getElementCount() <= 0)
                {
                    // Elements with a missing or empty child section add no entries.
                    continue;
                }
                List result = getFieldValues(tempSec, restFieldName);
                // Entries keep the element order within each child section and the order of the
                // parents.
                masterList.addAll(result);

            }
            catch (Exception ex)
            {
                handleFieldAccessException(obj, firstSecName, ex);
            }
        }
        return masterList;
    }

    /**
     * Gets all values for fieldName from the data object
     * @param sec The data object being checked.
     * @param fieldName The name of the field.
     * @return the list of field values found
     * @throws TransformException when there is an error while
     *   retrieving a section within <code>sec</code>.
     */
    private static List getFieldValues(DataObject sec, String fieldName)
        throws TransformException
    {
        int dotIndex = fieldName.indexOf(".");
        if (dotIndex == -1)
        {
            return getSimpleFieldValues(sec, fieldName);
        }
        String firstSecName = fieldName.substring(0, dotIndex);
        String restFieldName = fieldName.substring(dotIndex+1);

        int index = getFieldIndex(sec, firstSecName);
        List masterList = new ArrayList();

        try
        {
            DataObjectSection tempSec = sec.getSection(index);
            if (tempSec ==null || tempSec.getElementCount() <= 0)
            {
                // An absent or empty section gives an empty list, and then isFieldValueUnique
                // returns false.
                return masterList;
            }
            List result = getFieldValues(tempSec, restFieldName);
            masterList.addAll(result);

        }
        catch (Exception ex)
        {
            handleFieldAccessException(sec, firstSecName, ex);
        }
        return masterList;
    }

    /**
     * Gets all values for fieldName from all elements in the data object section
     * @param sec The data object being checked.
     * @param fieldName The name of the field.
     * @return the list of field values found
     * @throws TransformException when there is an error while
     *   retrieving a section within <code>sec</code>.
     */
    private static List getSimpleFieldValues(DataObjectSection sec, String fieldName)
        throws TransformException
    {
        // The index is resolved once and applied to every element.
        int index = getFieldIndex(sec, fieldName);
        List values = new ArrayList();
        int size = sec.getElementCount();
        for (int i=0; i<size; i+=1)
        {
            DataObject obj = sec.getElement(i);
            try {
                Object fldVal = obj.getField(index);
                // Null values are added as well, and callers decide how to treat them.
                values.add(fldVal);
            }
            catch (Exception ex)
            {
                handleFieldAccessException(obj, fieldName, ex);
            }
        }
        return values;
    }

    /**
     * Gets the value for fieldName from the data object
     * @param sec The data object being checked.
     * @param fieldName The name of the field.
     * @return the list of field values found
     * @throws TransformException when there is an error while
     *   retrieving a section within <code>sec</code>.
     */
    private static List getSimpleFieldValues(DataObject sec, String fieldName)
        throws TransformException
    {
        // The index is resolved once, and only this object's field is read.
        int index = getFieldIndex(sec, fieldName);
        List values = new ArrayList();
        
        try {
            Object fldVal = sec.getField(index);
            // This is always a one-entry list, even when the value is null, unless the read fails
            // and the handler returns.
            values.add(fldVal);
        }
        catch (Exception ex)
        {
            handleFieldAccessException(sec, fieldName, ex);
        }
        return values;
    }
}
