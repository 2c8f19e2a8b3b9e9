/*
 * Builds, once per singleton, a tree of message inheritance from every internal message registered
 * in the lookup context, and answers queries for a message's descendants. Each ClassDetails node
 * links to its parent and direct children, keyed by message name. reset drops the singleton so
 * that the next getInstance rebuilds the tree, and InheritanceRelationServerListener calls reset
 * on server stop.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.formula.LookupHelper;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class InheritanceHelper {

    private Map<String, ClassDetails> classDetails = new HashMap<String, ClassDetails>();

    private static InheritanceHelper instance;

    protected static Log log = LogFactory.getRuntimeLog("InheritanceHelper");
    
    private InheritanceHelper(List<InternalMessage> messages) {
        populateInheritanceRelationship(messages);
    }

    public static synchronized InheritanceHelper getInstance(){
        if(instance == null){
            // The whole tree is built while the class lock is held, so concurrent first callers
            // share one build.
            instance = new InheritanceHelper(getMessages());
        }
        return instance;
    }

    /**
     * Names come depth-first in pre-order. For example, if A has children B and C and B has child
     * D, the result is [B, D, C]. An unknown name throws TransformException.
     */
    public List<String> getChildrenMessageNames(String messageName) throws TransformException {
        ClassDetails messageDetails = getMessageDetails(messageName);
        if (messageDetails != null) {
            return messageDetails.getChildrenMessages();
        } else {
            throw new TransformException("Invalid message name '"+messageName+"'");
        }
    }

    public List<ClassDetails> getChildrenMessageDetails(String messageName) throws TransformException {
        ClassDetails messageDetails = getMessageDetails(messageName);
        if (messageDetails != null) {
            // Direct children come first, then the descendants of each child. For the same A, B,
            // C, D tree the result is [B, C, D].
            return messageDetails.getChildrenDetails(true);
        } else {
            throw new TransformException("Invalid message name '"+messageName+"'");
        }
    }

    private static List<InternalMessage> getMessages() {
        List<InternalMessage> messages = new ArrayList<InternalMessage>();

        try {
            LookupContext cxt = LookupHelper.getLookupContext();
            String[] messageNames = cxt.getInternalMessages();
            for(String name : messageNames) {
                messages.add(cxt.lookupInternalMessage(name));
            }
        } catch(NamingException e) {
            // A naming failure partway through is only logged, so the returned list may hold just
            // the messages looked up before it.
            log.error(e.getMessage());
        }

        return messages;
    }

    private ClassDetails getMessageDetails(String messageName) {
        return classDetails.get(messageName);
    }

    private void populateInheritanceRelationship(List<InternalMessage> messages) {
        try {
            for(InternalMessage message : messages) {
                createClassDetails(message);
            }
        } catch(Exception e) {
            // The first failure ends the loop, so the nodes already created stay and the remaining
            // messages are left out of the tree.
            log.error(e);
        }
    }

    private ClassDetails createClassDetails(InternalMessage message) throws RemoteException {
        if (message == null) {
            return null;
        }
        String messageName = getMessageName(message);
        ClassDetails details = classDetails.get(messageName);
        if(details == null) {
            // The base chain is built first, so a parent node exists before its child attaches.
            // The map check above means each message gets one node and is added to its parent only
            // once.
            ClassDetails baseClassDetails = createClassDetails(getBaseMessage(message));
            details = new ClassDetails(messageName, getXMLName(message), baseClassDetails);
            if(baseClassDetails != null) {
                baseClassDetails.addChild(details);
            }
            classDetails.put(messageName, details);
        }
        return details;
    }

    private String getMessageName(InternalMessage message) throws RemoteException {
        return message.getMetaInfo().getName();
    }

    private String getBaseMessageName(InternalMessage message) throws RemoteException {
        // The cast requires the meta info to be a DataObjectMetaInfoImpl. Otherwise a
        // ClassCastException reaches the catch in populateInheritanceRelationship.
        DataObjectMetaInfo baseMetaInfo = ((DataObjectMetaInfoImpl)message.getMetaInfo()).getBaseMetaInfo();
        if(baseMetaInfo != null) {
            return baseMetaInfo.getName();
        } else {
            return null;
        }
    }

    private String getXMLName(InternalMessage message) throws RemoteException {
        return message.getMetaInfo().getXMLQName().getLocalPart();
    }

    private InternalMessage getBaseMessage(InternalMessage message) throws RemoteException {
        String baseMessageName = getBaseMessageName(message);
        if(baseMessageName == null) {
            return null;
        } else {
            try {
                return LookupHelper.getLookupContext().lookupInternalMessage(baseMessageName);
            } catch(NamingException e) {
                // A base that cannot be found makes the message a root of the tree.
                return null;
            }
        }
    }

    public static synchronized void reset() {
        instance = null;
    }

    public static class ClassDetails {
        String name;
        String xmlName;
        ClassDetails parentDetails;
        List<ClassDetails> childrenDetails;

        ClassDetails(String name, String xmlName, ClassDetails parentDetails) {
            // Each node starts with its own mutable child list, which addChild fills while the
            // tree is built.
            this(name, xmlName, parentDetails, new ArrayList<ClassDetails>());
        }

        ClassDetails(String name, String xmlName, ClassDetails parentDetails, List<ClassDetails> childrenDetails) {
            this.name = name;
            this.xmlName = xmlName;
            this.parentDetails = parentDetails;
            this.childrenDetails = childrenDetails;
        }

        public String getName() {
            return name;
        }

        public String getXmlName() {
            return xmlName;
        }

        void addChild(ClassDetails child) {
            childrenDetails.add(child);
        }

        public ClassDetails getParentDetails() {
            return parentDetails;
        }

        List<ClassDetails> getChildrenDetails(boolean includeAllChildren) {
            // Works on a copy, so callers cannot change the node's own child list.
            List<ClassDetails> classDetails = new ArrayList<ClassDetails>(childrenDetails);

            if(includeAllChildren) {
                for(ClassDetails detail : childrenDetails) {
                    classDetails.addAll(detail.getChildrenDetails(true));
                }
            }

            return classDetails;
        }

        List<String> getChildrenMessages() {
            List<String> childrenNames = new ArrayList<String>();

            for(ClassDetails detail : childrenDetails) {
                childrenNames.add(detail.getName());
                childrenNames.addAll(detail.getChildrenMessages());
            }

            return childrenNames;
        }
    }
}
