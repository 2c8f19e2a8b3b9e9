/*
 * Base catalog of message formats: it reads the list of format descriptions from getMessageInfos
 * once, caches it, and answers lookups by standard name, optional group and optional version
 * against that list. The one-argument lookup methods go through the cache, while the static
 * findMatchingMessages and the two-argument overloads work on any list passed in. Loading a
 * message pairs createMessage with the three-argument loadMessage. resolveFormatInfo lets a caller
 * fill in a format description that has no message file name from the matching catalog entry.
 * Export, groups and a field dictionary are off by default.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.diff.NoOpFilter;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class AbstractMessageCatalog implements IMessageCatalog {
    /**
     * Name returned by getName and used in the export error message; setName can replace it later.
     */
    private String standardName;
    
    protected AbstractMessageCatalog(String standardName) {
        this.standardName = standardName;
    }

    public void init(Properties props) {
    }

    public String getName() {
        return standardName;
    }

    public void setName(String standardName) {
        this.standardName = standardName;
    }

    ///////////////////////////////////////////////////////////////////
    /////////////  IMessageCatalog interface methods ///////////////////
    ///////////////////////////////////////////////////////////////////
    public DiffFilter getMessageDiffValidator() {
        // create a NoOpFilter by default
        return new NoOpFilter();
    }

    public boolean isGroupSupported() {
        return false;
    }

    public FieldDictionary getFieldDictionary() {
        return null;
    }

    /**
     * Searches the cached list, so the first call triggers getMessageInfos and later calls reuse
     * that result.
     */
    public MessageFormatInfo getMatchingMessage(MessageFormatInfo formatInfo) {
        List messageInfos = getMessageInfoFromCache();
        return getMatchingMessage(formatInfo, messageInfos);
    }

    public MessageFormatInfo[] getMatchingMessages(MessageFormatInfo formatInfo) {
        List messageInfos = getMessageInfoFromCache();
        return getMatchingMessages(formatInfo, messageInfos);
    }

    /**
     * Creates an empty message for the description, then fills that instance through the
     * three-argument loadMessage with the same context, and returns it.
     */
    public IMessage loadMessage(MessageFormatInfo messageInfo, SerializationContext cxt)
        throws SerialException {
        IMessage messageFormat = createMessage(messageInfo);
        loadMessage(messageFormat, messageInfo, cxt);
        return messageFormat;
    }

    public void exportFormat(IMessage universalMessageFormat, SerializationContext cxt)
        throws SerialException {
        // Always throws, so catalogs that support export must override this method.
        throw new SerialException("Export is not supported for this message type - " + getName());
    }

    public MessageFormatInfo getMatchingMessage(MessageFormatInfo formatInfo, List messageInfos) {
        MessageFormatInfo[] formatInfos = findMatchingMessages(formatInfo, messageInfos);
        // Matches keep the list's order, so when several entries match, the earliest one in the
        // list wins.
        if (formatInfos.length > 0) {
            return formatInfos[0];
        }
        return null;
    }

    public MessageFormatInfo[] getMatchingMessages(MessageFormatInfo formatInfo, List messageInfos) {
        return findMatchingMessages(formatInfo, messageInfos);
    }
    
    /**
     * Example: searching for name X, no group and version 2 among (X, g1, 2), (X, g2, 1) and (Y,
     * g1, 2) returns only (X, g1, 2); with no version given it would return both X entries. An
     * empty list gives an empty array, never null.
     */
    public static MessageFormatInfo[] findMatchingMessages(
            MessageFormatInfo toFindFormatInfo, List messageInfos) {
        List matches = new ArrayList();
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageFormatInfo messageFormatInfo = (MessageFormatInfo)messageInfos.get(i);
            // Names must be exactly equal; the group and version tests below only narrow entries
            // that already share the name.
            if (messageFormatInfo.getStandardName().equals(toFindFormatInfo.getStandardName())) {
                // A null group becomes an empty string, so a null or empty search group matches
                // entries of any group.
                String groupToFind = StringUtils.fixNull(toFindFormatInfo.getGroup());
                if (! StringUtils.isEmpty(groupToFind)) {
                    String messageGroup = StringUtils.fixNull(messageFormatInfo.getGroup());
                    if (! messageGroup.equals(groupToFind)) {
                        //group to search specified, and it is not same as found message group
                        //so continue with the next message.
                        continue;
                    }
                }
                if (StringUtils.isEmpty(toFindFormatInfo.getStandardVersion())) {
                    // Version not specified, so just add the message
                    matches.add(messageFormatInfo);
                } else {
                    // Versions are compared exactly; a candidate without a version does not
                    // match when the search specifies one.
                    if (toFindFormatInfo.getStandardVersion().equals(messageFormatInfo.getStandardVersion())) {
                        matches.add(messageFormatInfo);
                    }
                }
            }
        }
        // Passing a typed array makes toArray return a MessageFormatInfo[], so the cast holds.
        return (MessageFormatInfo[])matches.toArray(new MessageFormatInfo[matches.size()]);
    }
    
    ///////////////////////////////////////////////////////////////////
    ////////////////  Utility (or private) Methods   ////////////
    ///////////////////////////////////////////////////////////////////

    /**
     * Replaces the characters '/', '\', '*' and '@' with spaces so the name can be used as a file name.
     * @param standardName the name to fix
     * @return the name with those characters replaced
     */
    public static String fixMessageFileName(String standardName) {
        // Example: a/b*c@d becomes a b c d; the length never changes because each character is
        // swapped one for one.
        standardName = standardName.replace('/',' ');
        standardName = standardName.replace('\\',' ');
        standardName = standardName.replace('*',' ');
        standardName = standardName.replace('@',' ');
        return standardName;
    }
    
    /**
     * A description that already names a message file comes back as given. Otherwise the first
     * matching catalog entry replaces it, and that entry is the cached list's own object. With no
     * match the original is returned.
     */
    public MessageFormatInfo resolveFormatInfo(MessageFormatInfo formatInfo) {
        if (formatInfo.getMessageFileName() == null) {
            //Catalog name is not specified in format info, so try to resolve it
            MessageFormatInfo matchingMessage =  getMatchingMessage(formatInfo);
            if (matchingMessage != null) {
                formatInfo = matchingMessage;
            }
        }
        return formatInfo;
    }

    private List getMessageInfoFromCache() {
        // The list is fetched on first use and reused afterwards; if getMessageInfos returns null,
        // it is asked again on the next lookup.
        if (cachedMessageInfos == null) {
            cachedMessageInfos = getMessageInfos();
        }
        return cachedMessageInfos;
    }
    
    /**
     * Package-visible cache filled lazily by getMessageInfoFromCache.
     */
    List cachedMessageInfos;
}
