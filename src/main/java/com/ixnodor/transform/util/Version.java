/*
 * Parses a version string into optional major, minor and micro numbers plus a qualifier. It keeps
 * the raw text for toString and a ComparableVersion for ordering, equality and hashing. Text after
 * the first hyphen becomes the qualifier, and leading dotted numbers fill the three numeric parts.
 * Input that cannot be read this way falls back to using the whole string as the qualifier, with
 * no numbers. The parsed parts then drive the padded canonical form, the OSGi form, validation and
 * the next-version helpers.
 */
package com.ixnodor.transform.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Serializable, Cloneable, Comparable {
  private Integer majorVersion;
  private Integer minorVersion;
  private Integer microVersion;
  private String qualifier;
  private ComparableVersion comparableVersion;
  private String versionStr;
  private String canonicalVersionStr;

  /**
   * Characters that file names cannot contain; validate rejects any version string that has one.
   */
  private static final Pattern FILE_BLACKLIST_PAT = Pattern.compile(
    "([\\\\/:*?<>|\"])"); // "\/:*?<>|

  public Version(String versionStr) {
    // A null input becomes the empty string, which parses to no numbers and an empty qualifier.
    if (versionStr == null) {
      versionStr = "";
    }
    this.versionStr = versionStr;
    parseVersion(this.versionStr);
    comparableVersion = new ComparableVersion(versionStr);
  }

  private void parseVersion(final String version) {
    String part1;
    String part2 = null;

    int index = version.indexOf('-');
    if (index < 0) {
      part1 = version;
    } else {
      part1 = version.substring(0, index);
      part2 = version.substring(index + 1);
    }
    if (part2 != null) {
      qualifier = part2;
    }
    // Without a dot, the part before the hyphen is either a bare major number or something else.
    // For example, "7-beta" gives major 7 and qualifier "beta", while non-numeric text makes the
    // whole input, hyphen part included, the qualifier.
    if (part1.contains(".") == false) { // single number or string?
      try {
        majorVersion = Integer.valueOf(part1);
      } catch (NumberFormatException nfe) {
        qualifier = version;
      }
    } else {
      boolean fallback = false;

      StringTokenizer tok = new StringTokenizer(part1, ".");
      if (!tok.hasMoreTokens()) {
        return;
      }
      String currentToken = tok.nextToken();
      try {
        majorVersion = Integer.parseInt(currentToken);
        if (tok.hasMoreTokens()) {
          currentToken = tok.nextToken();
          minorVersion = Integer.parseInt(currentToken);
        }
        if (tok.hasMoreTokens()) {
          currentToken = tok.nextToken();
          microVersion = Integer.parseInt(currentToken);
        }
        // Tokens beyond the third are rejoined with dots, so "1.2.3.4.5" gives qualifier "4.5".
        StringBuilder qualifierBuilder = new StringBuilder();
        boolean hasMoreToken = tok.hasMoreTokens();
        while (hasMoreToken) {
          qualifierBuilder.append(tok.nextToken());
          hasMoreToken = tok.hasMoreTokens();
          if (hasMoreToken) {
            qualifierBuilder.append('.');
          }
        }
        if (qualifierBuilder.length() > 0) {
          qualifier = qualifierBuilder.toString();
        }
        // StringTokenizer skips empty tokens, so misplaced dots have to be detected on the raw
        // text.
        if (part1.contains("..") || part1.startsWith(".") ||
          part1.endsWith(".")) { // 5..6 or .5 or 5. is not an valid version.
          fallback = true;
        }
      } catch (NumberFormatException nfe) {
        fallback = true;
      }
      // Fallback to qualifier model?
      if (fallback) {
        // The whole input, hyphen part included, becomes the qualifier; for example, "1.x.3" and
        // "1..2" end up with no numbers.
        qualifier = version;
        majorVersion = null;
        minorVersion = null;
        microVersion = null;
      } else if (StringUtils.isNotEmpty(part2) &&
        StringUtils.isNotEmpty(qualifier) && !StringUtils.equals(
        qualifier, part2)) {
        qualifier = qualifier + "-" + part2;
      }
    }
  }

  public Version(String versionStr, boolean canonicalVersion) {
    this(versionStr);
  }

  /**
   * Returns the index of branch who's base version is <code>base</code>
   * or 0.<br>
   * @param base
   * @return branch index or 0.
   */
  public int getBranchIndexOf(Version base) {
    if (versionStr.startsWith(base.versionStr + ".") &&
      versionStr.length() > base.versionStr.length() + 1) {
      String numberPart = versionStr.substring(
        base.versionStr.length() + 1); // remove '.'
      if (numberPart.indexOf('.') == -1) {
        return Integer.parseInt(numberPart);
      }
    }
    return 0;
  }

  public int compareTo(Object o) {
    if (o instanceof Version) {
      return comparableVersion.compareTo(
        ((Version) o).comparableVersion);
    } else {
      return toString().compareTo(o.toString());
    }
  }

  public String getQualifier() {
    return qualifier;
  }

  public boolean equals(Object o) {
    if (o instanceof Version) {
      Version version = (Version) o;
      // Two Versions are equal exactly when their ComparableVersions compare as 0, even if the raw
      // strings differ.
      return compareTo(version) == 0;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return comparableVersion.hashCode();
  }

  /**Returns the canonical representation of this version string.
   * The numbers are padded with 0s to the length of the longest one,
   * for example 10.3.1 will be 10.03.01.
   */
  public String getCanonicalVersion() {
    // Built on first request and then cached; the parsed fields are set only during construction,
    // so the cached value stays valid.
    if (canonicalVersionStr == null) {
      canonicalVersionStr = prepareCanonicalVersion();
    }
    return canonicalVersionStr;
  }

  private String prepareCanonicalVersion() {
    // Here get the lengths of the numbers
    //Find out max length and add that much 0s in front of the number to ensure correct ordering
    String majorStr = Integer.valueOf(getMajorVersion()).toString();
    int major = majorStr.length();
    String minorStr = Integer.valueOf(getMinorVersion()).toString();
    int minor = minorStr.length();
    String microStr = Integer.valueOf(getMicroVersion()).toString();
    int micro = microStr.length();
    // maxDigit is the largest digit count of the three numbers, with an unset part counted as "0".
    // For example, in 10.3.1 every part is padded to 2 digits, giving 10.03.01.
    int maxDigit = micro > (major > minor ? major : minor) ? micro :
      (major > minor ? major : minor);

    StringBuilder sb = new StringBuilder();
    // The major part is always written, as 0 when unset, so the pure-qualifier version "beta"
    // gives "0.beta".
    sb.append(StringUtils.lpad(majorStr, '0', maxDigit));
    if (minorVersion != null) {
      sb.append('.');
      sb.append(StringUtils.lpad(minorStr, '0', maxDigit));
    }
    if (microVersion != null) {
      sb.append('.');
      sb.append(StringUtils.lpad(microStr, '0', maxDigit));
    }
    if (qualifier != null) {
      sb.append('.');
      sb.append(qualifier);
    }
    return sb.toString();
  }

  public String toString() {
    return versionStr;
  }

  public Version getNextMajorVersion() {
    // Next versions are built from the numbers only, dropping the qualifier and any lower parts;
    // 1.2.3-rc gives 2 as the next major and 1.3 as the next minor.
    return new Version(Integer.toString(getMajorVersion() + 1));
  }

  public Version getNextMinorVersion() {
    return new Version(Integer.toString(getMajorVersion()) + "." +
      (getMinorVersion() + 1));
  }

  public Version getNextMicroVersion() {
    return new Version(Integer.toString(getMajorVersion()) + "." +
      getMinorVersion() + "." + (getMicroVersion() + 1));
  }

  public int getMajorVersion() {
    return majorVersion == null ? 0 : majorVersion.intValue();
  }

  public int getMinorVersion() {
    return minorVersion == null ? 0 : minorVersion.intValue();
  }

  public int getMicroVersion() {
    return microVersion == null ? 0 : microVersion.intValue();
  }

  public boolean isMajorVersion() {
    return majorVersion != null;
  }

  /**
   * Returns value of compareTo; the flag is ignored.
   *
   * @param info
   * @param withPatch
   */
  public int compareTo(Version info, boolean withPatch) {
    return compareTo(info);
  }

  public void validate() {
    if (versionStr.equals("")) {
      throw new RuntimeException("Version cannot be empty");
    }
    if (majorVersion == null && minorVersion == null &&
      microVersion == null && qualifier == null) {
      throw new RuntimeException("Not a valid version number");
    }
    Matcher matcher = FILE_BLACKLIST_PAT.matcher(versionStr);
    if (matcher.find()) {
      throw new RuntimeException(
        "Invalid version qualifier. Version qualifier cannot contain [<, >, /, \\, ?, *, |, :, \"]");
    }

  }

  /**
   * Always produces three numeric parts, filling unset ones with 0, followed by any qualifier. In
   * the qualifier, every character other than a letter, digit, underscore or hyphen becomes an
   * underscore, so "2-beta 1" gives "2.0.0.beta_1".
   */
  public String toOSGIVersion() {
    StringBuilder s = new StringBuilder();
    if (majorVersion != null) {
      s.append(majorVersion);
      if (minorVersion != null) {
        s.append(".");
        s.append(minorVersion);
        if (microVersion != null) {
          s.append(".");
          s.append(microVersion);
          if (qualifier != null) {
            s.append(".");
            cleanupModifier(s, qualifier);
          }
        } else if (qualifier != null) {
          s.append(".0.");
          cleanupModifier(s, qualifier);
        } else {
          s.append(".0");
        }
      } else if (qualifier != null) {
        s.append(".0.0.");
        cleanupModifier(s, qualifier);
      } else {
        s.append(".0.0");
      }
    } else {
      // Without a major number, the whole raw string is cleaned into the fourth part rather than
      // the qualifier, so "alpha/1" gives "0.0.0.alpha_1".
      s.append("0.0.0.");
      cleanupModifier(s, versionStr);
    }
    return s.toString();
  }

  private static void cleanupModifier(StringBuilder modifier, String s) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c >= '0' && c <= '9' || c >= 'a' && c <= 'z' ||
        c >= 'A' && c <= 'Z' || c == '_' || c == '-') {
        modifier.append(c);
        continue;
      }
      modifier.append('_');
    }
  }

  public static Version createVersion(String version) {
    // Unlike the constructor, null or empty input returns null instead of a Version.
    if (version == null || version.length() <= 0) {
      return null;
    }
    return new Version(version);
  }
}
