/*
 * Gathers search hits as find messages in the inherited message list. The two variants that take
 * text attach the hit to the current element and its qualified name, both supplied by the
 * superclass, while the first variant stores a message the caller built. getMatches and
 * getMatchCount read the same list back.
 */
package com.ixnodor.transform.design;

import java.io.PrintWriter;
import java.util.List;

public class FindMessageListenerImpl extends AbstractDesignerMessageListener
            implements FindMessageListener {

    public FindMessageListenerImpl(IDesignElement root, PrintWriter out, PrintWriter err) {
        super(root, out, err);
    }

    public void matchFound(FindMessage message) {
        addMessage(message);
    }

    public void matchFound(String matchText, Object location, String property) {
        FindMessage findMessage = new FindMessage(getCurrentElement(),
                matchText, getQualifiedCurrentElementName(), location, property);
        addMessage(findMessage);
    }

    public void matchFound(String matchText, String matchTextAsHTML, Object location, String property) {
        FindMessage findMessage = new FindMessage(getCurrentElement(), matchText,
                matchTextAsHTML,
                getQualifiedCurrentElementName(), location, property);
        addMessage(findMessage);
    }

    public List getMatches() {
        return super.getMessages();
    }

    public int getMatchCount() {
        return super.getMessageCount();
    }

}
