/*
 * Collects EventHandlerInfo objects in a SequencedHashMap keyed by handler name. Handlers can be
 * reached by name or by position, and toString prints them in sequence.
 */
package com.ixnodor.transform.design.eventhandler;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;

import java.util.Set;

public class EventHandlersInfo {
    private SequencedHashMap eventHandlers = new SequencedHashMap();

    public EventHandlersInfo() {
    }

    /**
     * Putting the same handler name again replaces the earlier EventHandlerInfo.
     */
    public void putEventHandlerInfo(String eventHandlerName, EventHandlerInfo eventHandlerInfo) {
        this.eventHandlers.put(eventHandlerName, eventHandlerInfo);
    }

    public EventHandlerInfo getEventHandlerInfo(String eventHandlerName) {
        return (EventHandlerInfo) this.eventHandlers.get(eventHandlerName);
    }

    public Set getEventHandlerNames() {
        return this.eventHandlers.keySet();
    }

    public int getEventHandlerInfoCount() {
        return this.eventHandlers.size();
    }

    /**
     * The int overload of get returns the handler name at that position, which is then resolved by
     * name.
     */
    public EventHandlerInfo getEventHandlerInfo(int eventHandlerIndex) {
        String eventHandlerName = (String) this.eventHandlers.get(eventHandlerIndex);
        return getEventHandlerInfo(eventHandlerName);
    }

    public EventHandlerInfo removeEventHandlerInfo(String eventHandlerName) {
        return (EventHandlerInfo) this.eventHandlers.remove(eventHandlerName);
    }

    /**
     * Each handler's text already ends with a separator, so the separator added here leaves a
     * blank line between handlers.
     */
    public String toString() {
        String lineSeparator = IOUtil.LINE_SEPARATOR;
        StringBuffer retVal = new StringBuffer();
        for (int i = 0; i < getEventHandlerInfoCount(); i++) {
            EventHandlerInfo eventHandlerInfo = getEventHandlerInfo(i);
            retVal.append(eventHandlerInfo.toString()).append(lineSeparator);
        }
        return retVal.toString();
    }
}
