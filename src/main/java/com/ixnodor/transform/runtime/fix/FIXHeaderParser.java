/*
 * Rewrites a delimited FIX message by splitting it into "tag=value" fields and replacing or
 * inserting the sender and target fields. It then recomputes BodyLength and CheckSum if they are
 * present and joins the fields again, each one followed by the delimiter. indexOf and setField
 * work on the field list, locating fields by tag prefix.
 */
package com.ixnodor.transform.runtime.fix;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the standard header of a FIX message held as text, its fields separated by a delimiter.
 */
public class FIXHeaderParser {

   /**
    * Sets SenderCompID (49) and TargetCompID (56): existing fields take the new values, missing
    * ones are inserted after MsgType (35), or at the front of a message without one. Where the
    * message carries BodyLength (9) and CheckSum (10), both are computed again.
    */
   public static String insertHeaderFields(String message, String sender, String target, char delimiter) {
      String sep = String.valueOf(delimiter);
      // One trailing delimiter is dropped so that the split leaves no empty last field. The limit
      // of -1 keeps the empty fields between doubled delimiters, so they are written back.
      String body = message.endsWith(sep) ? message.substring(0, message.length() - 1) : message;
      List<String> fields = new ArrayList<String>();
      // Pattern.quote makes a delimiter such as '|' match literally instead of as a regex
      // operator.
      for (String field : body.split(java.util.regex.Pattern.quote(sep), -1)) {
         fields.add(field);
      }
      int msgType = indexOf(fields, "35");
      // 56 goes in first, then 49 at the same index, which gives the order 35, 49, 56. Without 35,
      // after is -1 and both go to index 0, giving 49, 56 at the front. The index of 35 stays
      // valid because both fields are inserted after it.
      setField(fields, "56", target, msgType);
      setField(fields, "49", sender, msgType);

      int bodyLength = indexOf(fields, "9");
      // These are located after the inserts, so the indexes take the new fields into account.
      int checkSum = indexOf(fields, "10");
      if (bodyLength != -1) {
         int length = 0;
         // Counts every field after 9 plus one delimiter each, skipping 10. With "35=A", "49=S"
         // and "56=T" after it, the sum is 5+5+5 = 15, giving "9=15".
         for (int i = bodyLength + 1; i < fields.size(); i++) {
            if (i != checkSum) {
               length += fields.get(i).length() + 1;
            }
         }
         fields.set(bodyLength, "9=" + length);
      }
      if (checkSum != -1) {
         // 10 is removed from wherever it stood and rebuilt at the end, so the checksum is always
         // the last field.
         fields.remove(checkSum);
      }
      StringBuilder out = new StringBuilder();
      for (String field : fields) {
         out.append(field).append(delimiter);
      }
      if (checkSum != -1) {
         int sum = 0;
         // Every character written so far is summed, delimiters included. The sum is taken mod 256
         // and padded to three digits: 1234 gives "10=210" and 5 gives "10=005".
         for (int i = 0; i < out.length(); i++) {
            sum += out.charAt(i);
         }
         out.append("10=").append(String.format("%03d", sum % 256)).append(delimiter);
      }
      return out.toString();
   }

   private static void setField(List<String> fields, String tag, String value, int after) {
      int index = indexOf(fields, tag);
      if (index != -1) {
         fields.set(index, tag + "=" + value);
      } else {
         // With after at -1 the field is inserted at index 0.
         fields.add(after + 1, tag + "=" + value);
      }
   }

   private static int indexOf(List<String> fields, String tag) {
      for (int i = 0; i < fields.size(); i++) {
         // The '=' in the prefix stops tag 9 from matching "95=...", and the first match wins.
         if (fields.get(i).startsWith(tag + "=")) {
            return i;
         }
      }
      return -1;
   }
}
