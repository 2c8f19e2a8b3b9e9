/*
 * Routes an incoming raw message by recognizing it and then picking a matching routing
 * configuration, leaving the actual handling to subclasses. Message identifiers are described as
 * property sets in MessageIdentifiersConfig. init builds them lazily from each set's Class
 * property the first time validate, addMessageIdentifier, identifyMessage or processMessage runs.
 * The subclass creates routing configurations through createMessageRoutingConfig0, and they are
 * kept in creation order. processMessage hands the message to handleMessageDefault when there are
 * no identifiers, and otherwise to handleMessage with the configuration chosen by identifyMessage.
 */
package com.ixnodor.transform.runtime.external.router;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CPHelper;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.MessageRoutingConfig;
import com.ixnodor.transform.runtime.external.UnhandledMessageException;
import com.ixnodor.transform.runtime.external.UnrecognizedMessageException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;

public abstract class AbstractMessageRouter implements MessageRouter {
    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external");

    /**
     * Null until init builds it from messageIdentifiersConfig, which happens only once, so
     * identifier configs added later are never instantiated.
     */
    protected List messageIdentifiers;
    /**
     * identifyMessage scans these in insertion order, so the earliest matching config wins.
     */
    protected List messageRoutingConfigs = new ArrayList();
    MessageIdentifiersConfig messageIdentifiersConfig = new MessageIdentifiersConfig();
    public static final String CLASS_PROPERTY = "Class";

    /**
     * Collects one property set per identifier; each set names the implementation under the Class
     * key, and the whole set is passed to that implementation's init.
     */
    public static class MessageIdentifiersConfig {

        public static class MessageIdentifierConfig {
            Properties props = new Properties();

            public void setProperties(Properties props) {
                // Copies the argument's entries into this config's own table, so later changes to
                // the argument are not seen.
                this.props.putAll(props);
            }

            public void setProperty(String name, String value) {
                props.setProperty(name, value);
            }

            public String getProperty(String name) {
                return props.getProperty(name);
            }

            public Properties getProperties() {
                // Returns the live table, so a caller's changes affect what the identifier's init
                // receives.
                return props;
            }
        }

        List messageIdentifierConfigList = new ArrayList();

        public MessageIdentifierConfig createMessageIdentifier() {
            MessageIdentifierConfig messageIdentifierConfig = new MessageIdentifierConfig();
            messageIdentifierConfigList.add(messageIdentifierConfig);
            return messageIdentifierConfig;
        }

        /**
         * Loads each class through CPHelper, instantiates it with its no-argument constructor and
         * calls init; a failure is logged and that entry is left out instead of aborting the rest.
         */
        private List getMessageIdentifiers0() {
            List messageIdenfitiers = new ArrayList();
            for (int i = 0; i < messageIdentifierConfigList.size(); i++) {
                MessageIdentifierConfig messageIdentifierConfig = (MessageIdentifierConfig) messageIdentifierConfigList
                        .get(i);
                try {
                    String clsName = messageIdentifierConfig.getProperty(CLASS_PROPERTY);
                    Class cls = CPHelper.getInstance().loadClass(clsName);
                    MessageIdentifier messageIdentifier = (MessageIdentifier) cls.newInstance();
                    messageIdentifier.init(messageIdentifierConfig.getProperties());
                    messageIdenfitiers.add(messageIdentifier);
                } catch (Exception e) {
                    log.error(new StringBuffer("Error creating message identifier ").append(messageIdentifierConfig)
                            .toString(), e);
                }

            }
            return messageIdenfitiers;
        }
    }

    /**
     * Returns the one shared config object rather than a new one, so repeated calls add to the
     * same list.
     */
    public MessageIdentifiersConfig createMessageIdentifiers() {
        return messageIdentifiersConfig;
    }

    /**
     * The subclass supplies the concrete config and this method registers it, so routing order
     * follows creation order.
     */
    public MessageRoutingConfig createMessageRoutingConfig() {
        MessageRoutingConfig messageRoutingConfig = createMessageRoutingConfig0();
        messageRoutingConfigs.add(messageRoutingConfig);
        return messageRoutingConfig;
    }

    public abstract MessageRoutingConfig createMessageRoutingConfig0();

    /**
     * Rejects routing configs with no identifiers, since processMessage would go straight to
     * handleMessageDefault and never reach them; with no routing configs, an empty identifier list
     * is accepted.
     */
    public void validate() throws InitializationException {
        init();
        if (messageIdentifiers.size() == 0 && messageRoutingConfigs.size() > 0) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT119");
        }
    }

    private void init() {
        if (messageIdentifiers == null) {
            messageIdentifiers = messageIdentifiersConfig.getMessageIdentifiers0();
        }
    }

    /**
     * init runs first, so configured identifiers are built and placed ahead of the added one.
     */
    public void addMessageIdentifier(MessageIdentifier messageIdentifier) {
        init();
        messageIdentifiers.add(messageIdentifier);
    }

    public void addMessageRoutingConfig(MessageRoutingConfig messageRoutingConfig) {
        messageRoutingConfigs.add(messageRoutingConfig);
    }

    /**
     * The first identifier that returns non-null data is reported through messageIdentified, and
     * its data is matched against routing configs in order; if none match, the next identifier is
     * tried.
     */
    public MessageRoutingConfig identifyMessage(InputSource is) throws TransformException {
        init();
        DataObject messageData = null;
        for (int i = 0; i < messageIdentifiers.size(); i++) {
            MessageIdentifier messageIdentifier = (MessageIdentifier) messageIdentifiers.get(i);
            messageData = messageIdentifier.identifyMessage(is);
            if (messageData != null) {
                messageIdentified(is, messageData);
                for (int j = 0; j < messageRoutingConfigs.size(); j++) {
                    MessageRoutingConfig messageRoutingConfig = (MessageRoutingConfig) messageRoutingConfigs.get(j);
                    if (messageRoutingConfig.match(messageData)) {
                        return messageRoutingConfig;
                    }
                }
            }
        }
        // messageData holds the last identifier's result. If A returns data that matches nothing
        // and B then returns null, the outcome is the unrecognized exception; non-null here means
        // recognized but unrouted.
        if (messageData == null) {
            throw UnrecognizedMessageException.createUnrecognizedMessageExceptionFormatted("CLNT120");
        } else {
            throw UnhandledMessageException.createUnhandledMessageExceptionFormatted("CLNT121",
                    new Object[] { "\n", messageData });
        }
    }

    /**
     * Does nothing by default; it can run several times for one message when earlier recognitions
     * found no routing.
     */
    protected void messageIdentified(InputSource is, DataObject messageData) {
    }

    /**
     * Creates a fresh TransformContextImpl for each message, while the overload below uses the
     * caller's context.
     */
    public Object processMessage(RawMessage is) throws TransformException, NamingException, RemoteException {
        init();

        if (messageIdentifiers.size() == 0) {
            return handleMessageDefault(is, new TransformContextImpl());
        } else {
            MessageRoutingConfig messageRoutingConfig = identifyMessage(is);
            return handleMessage(is, messageRoutingConfig, new TransformContextImpl());
        }

    }

    public Object processMessage(RawMessage is, TransformContext tcxt) throws TransformException, NamingException,
            RemoteException {
        init();

        if (messageIdentifiers.size() == 0) {
            return handleMessageDefault(is, tcxt);
        } else {
            MessageRoutingConfig messageRoutingConfig = identifyMessage(is);
            return handleMessage(is, messageRoutingConfig, tcxt);
        }

    }

    /**
     * Receives the routing config chosen by identifyMessage; its return value becomes the result
     * of processMessage.
     */
    protected abstract Object handleMessage(InputSource is, MessageRoutingConfig messageRoutingConfig,
            TransformContext tc) throws NamingException, RemoteException, TransformException;

    /**
     * Used only when the identifier list is empty, so the message is handled without
     * identification.
     */
    protected abstract Object handleMessageDefault(InputSource is, TransformContext tc) throws NamingException,
            RemoteException, TransformException;
}
