/*
 * Splits a text into line ranges and converts between 1-based line and column locations and
 * 0-based character offsets.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.util.Location;

import java.util.ArrayList;
import java.util.List;

class LineMapper {
  List ranges;

  public LineMapper(String value) {
    ranges = breakLines(value);
  }

  int getLastLineLength() {
    if (ranges.size() > 0) {
      Range range = (Range) ranges.get(ranges.size() - 1);
      return (range.getEnd() - range.getStart());
    }
    return 0;
  }

  int getLineCount() {
    return ranges.size();
  }

  /**
   * Newlines end ranges but are not part of them, and a trailing newline adds no empty last line,
   * e.g. "ab\ncd" gives [0,2) and [3,5), while empty text gives no ranges.
   */
  private List breakLines(String text) {
    List ranges = new ArrayList();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') {
        ranges.add(new Range(start, i));
        start = i + 1;
      }
    }
    if (start != text.length()) {
      ranges.add(new Range(start, text.length()));
    }
    return ranges;
  }

  int getOffset(Location location) {
    int line = location.getLine() - 1;
    if (line < ranges.size()) {
      Range range = (Range) ranges.get(line);
      return range.getStart() + location.getColumn() - 1;
    }
    return -1;
  }

  Location getLocation(int offset) {
    Range match = null;
    int i;
    for (i = 0; i < ranges.size(); i++) {
      Range range = (Range) ranges.get(i);
      if (range.before(offset)) {
        break;
      }
      match = range;
    }
    if (match != null) {
      // The loop index at the stop is one more than the matched range's index, so it is the
      // match's 1-based line number. With no ranges the result is (1, 1).
      return new Location(i, offset - match.getStart() + 1);
    }
    return new Location(1, 1);
  }

}
