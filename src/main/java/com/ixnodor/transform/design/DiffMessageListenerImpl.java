/*
 * Collects the differences found while two design trees are compared, and remembers which elements
 * and locations of the first tree match those of the second. Callers set the current pair of
 * elements before diffing it and unset it after; each diffFound call stamps the new message with
 * whatever pair is current at that moment. Pairs can be queued with diffLater and run in runPhase2
 * after the first pass. A filter, if set, narrows what the getDiffs methods return; its result is
 * cached, and the cache is dropped when messages are added, the filter changes or the sides are
 * swapped.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.BidirectionalMap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DiffMessageListenerImpl extends AbstractDesignerMessageListener
        implements DiffMessageListener, DiffMessageManager {
    /**
     * One stack per side, so nested set and unset calls bring back the enclosing pair of current
     * elements.
     */
    private ElementStack currentElm1Stack = new ElementStack();
    private ElementStack currentElm2Stack = new ElementStack();

    /**
     * The forward direction maps first-tree objects to second-tree objects, which the
     * getMatchingSecond and isFirst lookups below rely on.
     */
    BidirectionalMap elmMap = new BidirectionalMap();
    BidirectionalMap locationMap = new BidirectionalMap();


    private DiffFilter filter;
    /**
     * Messages accepted by the filter; null means the list must be rebuilt on the next getDiffs
     * call.
     */
    List filteredMessages;

    /**
     * Set by runPhase2 and never reset, so element diff code can tell the deferred pass from the
     * first one.
     */
    private boolean phase2;
    private List toBeDiffedLater = new ArrayList();

    public DiffMessageListenerImpl(IDesignElement root, PrintWriter out, PrintWriter err) {
        super(root, out, err);
    }



    public IDesignElement getMatchingElement(IDesignElement elm) {
        return (IDesignElement) elmMap.get(elm);
    }

    public IDesignElement getMatchingFirstElement(IDesignElement elm) {
        return (IDesignElement) elmMap.getReverseMap().get(elm);
    }

    public IDesignElement getMatchingSecondElement(IDesignElement elm) {
        return (IDesignElement) elmMap.getForwardMap().get(elm);
    }


    public boolean isFirstElement(IDesignElement elm) {
        return elmMap.getForwardMap().containsKey(elm);
    }

    public boolean isSecondElement(IDesignElement elm) {
        return elmMap.getReverseMap().containsKey(elm);
    }


    public boolean isFirstLocation(Object location) {
        return locationMap.getForwardMap().containsKey(location);
    }

    public boolean isSecondLocation(Object location) {
        return locationMap.getReverseMap().containsKey(location);
    }

    public Object getMatchingLocation(Object obj) {
        return locationMap.get(obj);
    }

    /**
     * Match the locations irrespective of the elements.
     * @param obj1 first location
     * @param obj2 second location
     */
    public void matchLocations(Object obj1, Object obj2) {
        locationMap.put(obj1, obj2);
    }

    public void matchElements(IDesignElement elm1, IDesignElement elm2) {
        elmMap.put(elm1, elm2);
    }


    public void swap() {
        elmMap.swap();
        locationMap.swap();

        // Uses the unfiltered list so every stored message is mirrored, not only those the filter
        // lets through.
        List diffs = getDiffs0();
        for (int i = 0; i < diffs.size(); i++) {
            DiffMessage diffMessage = (DiffMessage) diffs.get(i);
            diffMessage.swap();
        }
        // The cached filter result depends on message contents, which have just changed.
        this.filteredMessages = null;
    }

    /**
     * Matches when a message's first element is elm1 or its second element is elm2; either side is
     * enough. Only messages that pass the filter are considered.
     */
    public boolean hasDiffs(IDesignElement elm1, IDesignElement elm2) {
        List diffs = getDiffs();
        for (int i = 0; i < diffs.size(); i++) {
            DiffMessage task = (DiffMessage) diffs.get(i);
            if (task.getDesignElement1() == elm1 || task.getDesignElement2() == elm2) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDiffs(IDesignElement elm) {
        List diffs = getDiffs();
        for (int i = 0; i < diffs.size(); i++) {
            DiffMessage task = (DiffMessage) diffs.get(i);
            if (task.getDesignElement1() == elm || task.getDesignElement2() == elm) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call from the filtered messages whose element on either side is
     * elm, compared by identity.
     */
    public List getDiffs(IDesignElement elm) {
        List elmTasks = new ArrayList();
        List diffs = getDiffs();
        for (int i = 0; i < diffs.size(); i++) {
            DiffMessage task = (DiffMessage) diffs.get(i);
            if (task.getDesignElement1() == elm || task.getDesignElement2() == elm) {
                elmTasks.add(task);
            }
        }
        return elmTasks;
    }


    public void setCurrentElement(IDesignElement elm1, IDesignElement elm2) {
        this.setCurrentElement(elm1, elm2, true);
    }

    /**
     * The pair is recorded as matching even when one side is null. With addAsDiff, a missing first
     * element gives a NEW message and a missing second element a DELETED one; if both are null,
     * both messages are added. The stacks are updated first so these messages carry the new pair.
     */
    public void setCurrentElement(IDesignElement elm1, IDesignElement elm2, boolean addAsDiff) {
        elmMap.put(elm1, elm2);
        currentElm1Stack.setCurrentElement(elm1);
        currentElm2Stack.setCurrentElement(elm2);

        if (addAsDiff) {
            if (elm1 == null) {
                diffFound(DiffType.NEW, null, null, null, null, null);
            }
            if (elm2 == null) {
                diffFound(DiffType.DELETED, null, null, null, null, null);
            }
        }
    }

    public void unsetCurrentElement(IDesignElement elm1, IDesignElement elm2) {
        currentElm1Stack.unsetCurrentElement(elm1);
        currentElm2Stack.unsetCurrentElement(elm2);

    }


    protected IDesignElement getCurrentElement1() {
        return currentElm1Stack.getCurrentElement();
    }

    protected IDesignElement getCurrentElement2() {
        return currentElm2Stack.getCurrentElement();
    }

    public void diffFound(DiffType diffType, Object diffValue1, Object diffValue2,
            Object location1, Object location2,String property) {
        // Elements and node names come from the top of each stack, so a diff reported after
        // unsetCurrentElement is attributed to the enclosing pair.
        DiffMessage diffMessage = new DiffMessage(diffType, getCurrentElement1(),
                getCurrentElement2(), property,
                diffValue1, diffValue2,
                DesignerMessage.getQualifiedElementName(getCurrentElement1()),
                DesignerMessage.getQualifiedElementName(getCurrentElement2()),
                location1, location2);
        addMessage(diffMessage);
        // Drops the cache so the next filtered read includes this message.
        this.filteredMessages = null;
    }

    /**
     * The entity names the part of the location that differs; it is kept with the property as
     * "entity.property".
     */
    public void diffFound(DiffType diffType, Object diffValue1, Object diffValue2,
            Object location1, Object location2, String entityName, String property) {
        // For example, entity "column" with property "width" gives "column.width"; a null entity
        // leaves the property unchanged.
        String qualifiedProperty = entityName == null ? property : entityName + "." + property;
        diffFound(diffType, diffValue1, diffValue2, location1, location2, qualifiedProperty);
    }

    public void setFilter(DiffFilter filter) {
        // Compared by identity, so setting the same filter again keeps the cached result.
        if (this.filter != filter) {
            this.filteredMessages = null;
        }
        this.filter = filter;
    }

    private List getDiffs0() {
        return super.getMessages();
    }


    /**
     * Without a filter this returns the superclass's message list itself; with one it returns the
     * cached filtered list, built on first use.
     */
    public List getDiffs() {
        if (filter != null) {
            if (filteredMessages == null) {
                applyFilter();
            }
            return this.filteredMessages;
        }
        return getDiffs0();
    }

    private void applyFilter() {
        List messages = getDiffs0();
        this.filteredMessages = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            DiffMessage message = (DiffMessage) messages.get(i);

            if (filter.accept(message)) {
                filteredMessages.add(message);
            }
        }

    }

    /**
     * Counts through the superclass and does not consult the filter.
     */
    public int getDiffCount() {
        return super.getMessageCount();
    }

    /**
     * Classifies a pair by presence alone: both null gives null, only the first missing gives NEW,
     * only the second missing gives DELETED, and two present values give MODIFIED even if they are
     * equal.
     */
    public DiffType getDiffType(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return null;
        }
        if (obj1 == null) {
            return DiffType.NEW;
        }
        if (obj2 == null) {
            return DiffType.DELETED;
        }
        return DiffType.MODIFIED;
    }

    public boolean isPhase2() {
        return phase2;
    }

    public void diffLater(IDesignElement elm1, IDesignElement elm2) {
        toBeDiffedLater.add(new DiffLater(elm1, elm2));
    }

    /**
     * Diffs the pair now, with the pair as the current elements while it runs.
     */
    public void diffElements(IDesignElement elm1, IDesignElement elm2) {
        // The pair is set with addAsDiff on, so the NEW and DELETED rules of setCurrentElement
        // apply before elm1.diff runs.
        setCurrentElement(elm1, elm2);
        elm1.diff(elm2, this);
        unsetCurrentElement(elm1, elm2);
    }

    public void runPhase2() {
        phase2 = true;
        // The size is read on every pass, so pairs that diff calls queue with diffLater during
        // this loop are processed in the same run; the queue is emptied only at the end.
        for (int i = 0; i < toBeDiffedLater.size(); i++) {
            DiffLater diffLater = (DiffLater) toBeDiffedLater.get(i);
            IDesignElement elm1 = diffLater.elm1;
            IDesignElement elm2 = diffLater.elm2;
            setCurrentElement(elm1, elm2);
            elm1.diff(elm2, this);
            this.unsetCurrentElement(elm1, elm2);
        }
        toBeDiffedLater.clear();
    }



    /**
     * Holds one deferred pair until runPhase2.
     */
    static class DiffLater {
        IDesignElement elm1;
        IDesignElement elm2;

        DiffLater(IDesignElement elm1, IDesignElement elm2) {
            this.elm1 = elm1;
            this.elm2 = elm2;
        }

    }


}
