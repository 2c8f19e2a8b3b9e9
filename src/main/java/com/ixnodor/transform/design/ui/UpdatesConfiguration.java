/*
 * Holds the user's update-check preferences and reads and writes them in the "updates" section of
 * a configuration store. The preferences are how often to check, which kinds of updates and
 * notifications to receive, and when the last check happened. load reads each key with a default
 * and save writes them back. shouldCheckForUpdate compares the calendar day of the last check with
 * today against the chosen frequency. The last-check value is accepted in a date-only or a
 * date-time form, but save always writes the date-time form.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.DateUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdatesConfiguration implements Configuration {
  public static final String UPDATES_SECTION = "updates";
  public static final String CHECK_FREQUENCY = "check-frequency";
  public static final String LAST_CHECK = "last-check";
  public static final String UPDATES = "Updates";
  public static final String PRODUCT_UPDATES = "product-updates";
  public static final String MESSAGE_PACK_UPDATES = "message-pack-updates";
  private static final String OTHER_NOTIFICATIONS = "other-notifications";
  public static final String DATE_FORMAT = "yyyyMMdd";
  public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * save stores the constant's name as text and load reads it back with valueOf, so renaming a
   * constant makes previously stored values fail to load.
   */
  enum Frequency {Daily, Weekly, Monthly, Never}

  /**
   * A new instance starts at Weekly, but load falls back to Daily when the key is absent, so the
   * two defaults differ.
   */
  Frequency frequency = Frequency.Weekly;
  /**
   * Null means no check is recorded; shouldCheckForUpdate then treats the last check as three
   * months before now.
   */
  private Date lastChecked;
  boolean productUpdates = true;
  boolean messagePackUpdates = true;
  boolean otherNotifications = true;

  public UpdatesConfiguration() {
  }

  @Override
  public String getName() {
    return UPDATES;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public void load(IConfiguration config) {
    // Section holding the update check settings.
    ISection updates = config.getSection(UPDATES_SECTION);
    // valueOf throws IllegalArgumentException for any stored text that is not an exact constant
    // name, and nothing here catches it.
    frequency = Frequency.valueOf(updates.getKeyValue(CHECK_FREQUENCY, Frequency.Daily.name()));
    productUpdates = updates.getKeyBoolValue(PRODUCT_UPDATES, true);
    messagePackUpdates = updates.getKeyBoolValue(MESSAGE_PACK_UPDATES, true);
    otherNotifications = updates.getKeyBoolValue(OTHER_NOTIFICATIONS, true);

    // An absent key leaves lastChecked as it was rather than clearing it.
    String dateStr = updates.getKeyValue(LAST_CHECK, null);
    if (dateStr != null) {
      try {
        // save always writes a value containing a space, so such values are parsed with the
        // date-time pattern and a compact value with yyyyMMdd. Text that matches neither pattern
        // sets the last check to three months ago, which makes Daily, Weekly and Monthly due at
        // once.
        String format = DATE_FORMAT;
        if (dateStr.contains(" ")) {
          format = DATE_TIME_FORMAT;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        lastChecked = simpleDateFormat.parse(dateStr);
      } catch (ParseException e) {
        // Invalid date format.
        lastChecked = getDefaultCheckStartDate();
      }
    }
  }

  @Override
  public void save(IConfiguration config) {
    ISection updates = config.getSection(UPDATES_SECTION);
    updates.addKeyValue(CHECK_FREQUENCY, frequency.name());
    updates.addKeyBoolValue(PRODUCT_UPDATES, productUpdates);
    updates.addKeyBoolValue(MESSAGE_PACK_UPDATES, messagePackUpdates);
    updates.addKeyBoolValue(OTHER_NOTIFICATIONS, otherNotifications);
    // With no date recorded the key is not written, so any last-check value already in the section
    // stays.
    if (lastChecked != null) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
      updates.addKeyValue(LAST_CHECK, simpleDateFormat.format(lastChecked));

    }
  }

  public Frequency getFrequency() {
    return frequency;
  }

  public void setFrequency(Frequency frequency) {
    this.frequency = frequency;
  }

  public Date getLastChecked() {
    return lastChecked;
  }

  public void setLastChecked(Date lastChecked) {
    this.lastChecked = lastChecked;
  }

  public boolean isProductUpdates() {
    return productUpdates;
  }

  public void setProductUpdates(boolean productUpdates) {
    this.productUpdates = productUpdates;
  }

  public boolean isMessagePackUpdates() {
    return messagePackUpdates;
  }

  public void setMessagePackUpdates(boolean messagePackUpdates) {
    this.messagePackUpdates = messagePackUpdates;
  }

  public boolean isOtherNotifications() {
    return otherNotifications;
  }

  public void setOtherNotifications(boolean otherNotifications) {
    this.otherNotifications = otherNotifications;
  }

  /**
   * Counts whole days between the two dates. Both are cut to their date part, the millisecond gap
   * is divided by one day and truncated, so a check eight days ago under Weekly gives 8 >= 7 and
   * returns true, while six days gives false. Never returns false, and so does a last check dated
   * in the future, since its difference is negative.
   */
  public boolean shouldCheckForUpdate() {
    Date dateChecked = lastChecked;
    if (dateChecked == null) {
      dateChecked = getDefaultCheckStartDate();
    }
    Date today = DateUtils.getDatePart(new Date());

    dateChecked = DateUtils.getDatePart(dateChecked);
    int milliSecInDays = 1000 * 60 * 60 * 24; // 1000 millisec in 60 sec in 60 min in 24 hours.
    int differenceInDays = (int) ((today.getTime() - dateChecked.getTime()) / (milliSecInDays));
    boolean shouldCheckUpdate = false;
    switch (frequency) {
      // Check for daily frequency.
      case Daily:
        if (differenceInDays >= 1) {
          shouldCheckUpdate = true;
        }
        break;
      // Check for weekly frequency.
      case Weekly:
        if (differenceInDays >= 7) {
          shouldCheckUpdate = true;
        }
        break;
      // Check for monthly frequency.
      case Monthly:
        if (differenceInDays >= 30) {
          shouldCheckUpdate = true;
        }
        break;
      case Never:
        // Return false.
        break;
    }
    return shouldCheckUpdate;
  }

  /**
   * Date normalises an out-of-range month, so subtracting three from an early month rolls back
   * into the previous year: February (month 1) becomes -2, which is November of the year before.
   */
  public static Date getDefaultCheckStartDate() {
    Date date = new Date();
    date.setMonth(date.getMonth() - 3);
    return date;
  }

  // Returns last checked date as string in the format dd MMM yyyy.
  public String getLastCheckedString() {
    if (lastChecked != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
      String dateStr = sdf.format(lastChecked);
      return dateStr;
    } else {
      // Returns an empty string, not null, when no check is recorded.
      return "";
    }
  }
}
