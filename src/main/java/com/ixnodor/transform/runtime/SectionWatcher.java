/*
 * Tracks nested sections during processing and assigns pending errors to the innermost open
 * section. Each registered matcher gets a MatchInfo that remembers the object of its current
 * section and the objects of the sections around it. The watcher keeps one stack of per-section
 * error lists. onSectionStart pushes onto that stack for every matcher that matches. onSectionEnd
 * pops it, moves the caller's remaining errors into the popped section and reports them to the
 * SectionListener, which must be set before a tracked section ends.
 */
package com.ixnodor.transform.runtime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class SectionWatcher {
    /**
     * One MatchInfo per registered matcher, in registration order; onSectionEnd stops at the first
     * one whose current object is the ending object.
     */
    List<MatchInfo> sectionMatchers = new ArrayList<MatchInfo>();

    /**
     * Open sections, innermost on top; each entry collects errors that were raised while it was
     * the innermost open section.
     */
    private Deque<SectionErrors> sectionStack = new ArrayDeque<SectionErrors>();
    SectionListener sectionListener;
    private DataObject messageObject;

    /**
     * Resets matcher tracking and open sections so the watcher can be reused; the listener, the
     * matchers and the message object are kept.
     */
    public void clear() {
        for (MatchInfo matchInfo : sectionMatchers) {
            matchInfo.clear();
        }
        sectionStack.clear();
    }

    public SectionListener getSectionListener() {
        return this.sectionListener;
    }

    public void setSectionListener(SectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void addSectionMatcher(SectionMatcher sectionMatcher) {
        sectionMatchers.add(new MatchInfo(sectionMatcher));
    }

    public void onSectionStart(String sectionName, Object otherId, DataObject currentObject, List allErrors) {
        for (MatchInfo matchInfo : sectionMatchers) {
            if (matchInfo.sectionMatcher.matches(sectionName, currentObject, otherId)) {
                // Errors pending before this start belong to the enclosing section, so they are
                // flushed into it before the new entry is pushed; with no open section they go
                // into the new entry instead.
                if (!sectionStack.isEmpty()) {
                    SectionErrors sectionErrors = sectionStack.peek();
                    consumeErrors(allErrors, sectionErrors);
                }

                SectionErrors sectionErrors = new SectionErrors(sectionName);
                sectionStack.push(sectionErrors);

                consumeErrors(allErrors, sectionErrors);
                // The errors moved in at the start are tagged Pre-Batch in their exception
                // context.
                TransformExceptionHelper.setExceptionContextProperty(sectionErrors.getErrors(), "Tag", "Pre-Batch");

                // When the same matcher matches again while its section is open, the enclosing
                // object is saved so onSectionEnd can restore it.
                if (matchInfo.object != null) {
                    matchInfo.outerObjects.push(matchInfo.object);
                }
                matchInfo.object = currentObject;
            }
        }
    }

    public boolean onSectionEnd(String sectionName, Object otherId, DataObject currentObject, List allErrors) throws TransformException {
        for (MatchInfo matchInfo : sectionMatchers) {
            // Compared by identity, so the exact DataObject passed to onSectionStart must be
            // passed here.
            if (matchInfo.object == currentObject) {
                SectionErrors sectionErrors = sectionStack.pop();
                matchInfo.object = matchInfo.outerObjects.poll();
                consumeErrors(allErrors, sectionErrors);
                // The listener's answer becomes the return value; with no error the section's list
                // is still null.
                return sectionListener.sectionCompleted(sectionName, currentObject, sectionErrors.getErrors());
            }
        }
        // No tracked section ends on this object, so the caller is told to continue.
        return true;
    }

    /**
     * Moves rather than copies: the caller's list is emptied, so one error is never attributed to
     * two sections; null or empty input changes nothing.
     */
    private void consumeErrors(List allErrors, SectionErrors sectionErrors) {
        if (allErrors != null && !allErrors.isEmpty()) {
            sectionErrors.addAll(allErrors);
            allErrors.clear();
        }
    }

    /**
     * @return the messageObject
     */
    public DataObject getMessageObject() {
        return messageObject;
    }

    /**
     * @param messageObject the messageObject to set
     */
    public void setMessageObject(DataObject messageObject) {
        this.messageObject = messageObject;
    }

    /**
     * errors stays null until the first non-empty batch arrives, so getErrors can return null.
     */
    static class SectionErrors {
        String sectionName;
        List errors = null;

        SectionErrors(String sectionName) {
            this.sectionName = sectionName;
        }

        public List getErrors() {
            return errors;
        }

        public void addAll(List subList) {
            if (errors == null)
                errors = new ArrayList();
            errors.addAll(subList);
        }


    }

    /**
     * object is the innermost open section for this matcher; outerObjects holds the enclosing
     * ones, most recent first.
     */
    static class MatchInfo {
        SectionMatcher sectionMatcher;
        DataObject object;
        Deque<DataObject> outerObjects = new ArrayDeque<DataObject>();

        MatchInfo(SectionMatcher sectionMatcher) {
            this.sectionMatcher = sectionMatcher;
        }

        public void clear() {
            object = null;
            outerObjects.clear();
        }
    }


}
