/*
 * Routes an incoming InputSource by context properties to a message flow ("message.flow"), an
 * input format ("input.format") or a business transaction ("internal.message"), tested in that
 * order. Each route's InputMessageRoutingConfig properties are given the router-level
 * transformContextProps as parent. Flows, formats and transactions are fetched through a lazily
 * created LookupContext and cached by name. TransformExceptions from parsing or processing,
 * including each one chained through getNextException, become ProcessingErrorEvents for the
 * handler that getErrorHandler returns. Batch-mode formats are parsed whole, then processed in
 * chunks of chunkSize records between onBatchStart and onBatchEnd.
 */
package com.ixnodor.transform.runtime.external.router;

import com.ixnodor.transform.runtime.BusinessTransaction;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.DefaultErrorHandler;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.InputMessageRoutingConfig;
import com.ixnodor.transform.runtime.external.MessageRoutingConfig;
import com.ixnodor.transform.runtime.external.TransformContextProperties;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.ProcessingErrorEvent;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class InputMessageRouter extends AbstractMessageRouter {
  /**
   * Key that setProperties reads to override chunkSize.
   */
  protected static final String CHUNK_SIZE_PROPERTY = "input.chunksize";
  
  /**
   * Router-level properties; validate and handleMessage set them as the parent of every route's
   * properties.
   */
  protected TransformContextProperties transformContextProps = new TransformContextProperties();
  
  /**
   * Name-keyed caches filled on first lookup; Hashtable refuses null values, so a lookup that
   * returns null makes the put throw NullPointerException.
   */
  private Map internalMessages = new Hashtable();
  private Map inputFormats = new Hashtable();
  private Map messageFlows = new Hashtable();

  /**
   * Records per processInput call in batch mode; with the default 100, 250 parsed records go as
   * chunks of 100, 100 and 50.
   */
  protected int chunkSize = 100;
  private LookupContext lcxt;
  /**
   * Set through setErrorHandler or the "error.handler" property; while it is null, getErrorHandler
   * falls back to defaultErrorHandler.
   */
  protected ErrorHandler errorHandler;
  private ErrorHandler defaultErrorHandler;

  public InputMessageRouter() {
  }

  public void setProperties(Properties props) throws InitializationException {
    // A missing or non-numeric value makes parseInt throw NumberFormatException, which is
    // swallowed. Then, as for a value below 1, the previous value, 100 by default, is kept.
    String chunkSizeStr = props.getProperty(CHUNK_SIZE_PROPERTY);
    try {
      int parsedChunkSize = Integer.parseInt(chunkSizeStr);
      if (parsedChunkSize > 0) {
        chunkSize = parsedChunkSize;
      }
    } catch(NumberFormatException nfe) {
    }
    
    final String ERROR_HANDLER_PROPERTY = "error.handler";
    String property = props.getProperty(ERROR_HANDLER_PROPERTY);
    // A non-empty "error.handler" value replaces any handler set earlier; without one, the current
    // handler stays.
    if (StringUtils.isNotEmpty(property)) {
      ErrorHandler errorHandler = HandlerUtils.createErrorHandler(property);
      setErrorHandler(errorHandler);
    }
  }

  /**
   * Sets the default error handler that takes place when the user has not specified an error handler via a property.
   * @param errorHandler
   */
  public void setDefaultErrorHandler(ErrorHandler errorHandler) {
    this.defaultErrorHandler = errorHandler;
  }
  
  /**
   * Returns the shared transformContextProps instance, not a new one, so changes to it reach every
   * route.
   */
  public TransformContextProperties createTransformcontext() {
    return transformContextProps;
  }

  public TransformContextProperties getTransformcontext() {
    return transformContextProps;
  }
  
  /**
   * Stores the value only if getProperty finds none for the name and returns true; an existing
   * value is left as it is and the result is false.
   */
  public boolean addContextProperty(String name, String value) {
    if (transformContextProps.getProperty(name) == null) {
      transformContextProps.setProperty(name, value);
      return true;
    }
    return false;
  }
  
  /**
   * With routing configs, each route's properties are linked to the router properties before the
   * check, and each route must name a flow, format or internal message. Without configs, the
   * router properties must name one unless a subclass reports a custom handler. A failure throws
   * InitializationException "CLNT123".
   */
  public void validate() throws InitializationException {
    super.validate();
    if (messageRoutingConfigs.size() > 0) {
      for (int j = 0; j < messageRoutingConfigs.size(); j++) {
        InputMessageRoutingConfig messageRoutingConfig = (InputMessageRoutingConfig) messageRoutingConfigs.get(j);
        TransformContextProperties props = messageRoutingConfig.getContextProperties();
        props.setParent(transformContextProps);
        checkFormatNameSpecified(props);
      }
    } else if (!isCustomMessageHandler()) {
      checkFormatNameSpecified(transformContextProps);
    }
  }
  
  /**
   * Subclass hook; returning true lets validate pass when no routes and no target names are
   * configured.
   */
  protected boolean isCustomMessageHandler() {
    return false;
  }
  
  private static void checkFormatNameSpecified(TransformContextProperties props) throws InitializationException {
    if (!isFormatNameSpecified(props)) {
      throw InitializationException.createInitializationExceptionFormatted("CLNT123");
    }
  }
  
  public boolean isDefaultMessageProcesingEnabled() throws InitializationException {
    if (messageRoutingConfigs.size() > 0) {
      return true;
    } else {
      return isFormatNameSpecified(transformContextProps);
    }
  }
  
  private static boolean isFormatNameSpecified(TransformContextProperties props) throws InitializationException {
    String inputFormatName = props.getProperty("input.format");
    String internalMessageName = props.getProperty("internal.message");
    String messageFlow = props.getProperty("message.flow");
    
    // Any single non-null property is enough; an empty string still counts as specified.
    if (inputFormatName == null && internalMessageName == null && messageFlow == null) {
      return false;
    }
    return true;
  }
  
  /**
   * Path for messages that no route config handles; it uses the router-level properties directly.
   */
  protected Object handleMessageDefault(InputSource is, TransformContext tcxt)
    throws NamingException, TransformException, RemoteException 
  {
    return handleMessage(is, transformContextProps, tcxt);
  }
  
  public MessageRoutingConfig createMessageRoutingConfig0() {
    return new InputMessageRoutingConfig();
  }
  
  protected Object handleMessage(InputSource is, MessageRoutingConfig messageRoutingConfig, TransformContext tcxt)
    throws NamingException, TransformException, RemoteException 
  {
    InputMessageRoutingConfig inputMessageRoutingConfig = (InputMessageRoutingConfig) messageRoutingConfig;
    TransformContextProperties contextProps = inputMessageRoutingConfig.getContextProperties();
    // The parent link is set again for each message, so inheritance holds even if validate never
    // ran.
    contextProps.setParent(transformContextProps);
    return handleMessage(is, contextProps, tcxt);
  }
 
  /**
   * Only the message-flow path returns a result; the input-format and internal-message paths
   * always return null, and when none of the three properties is set a TransformException
   * "CLNT100" is thrown.
   */
  private Object handleMessage(InputSource is, TransformContextProperties contextProps, TransformContext tcxt) 
    throws NamingException, TransformException, RemoteException {
    if (log.isDebugEnabled()) {
      log.debug("Processing message " + is.getName());
    }
    
    String inputSourceName = is.getName();
    // A source without a name gets a random UUID, so "input.source" always has a value.
    if (inputSourceName == null)
      inputSourceName = UUID.randomUUID().toString();
    
    tcxt.setProperty("input.source", inputSourceName);
    contextProps.setContextProperties(tcxt);
          
    String messageFlowName = contextProps.getProperty("message.flow");
    if (messageFlowName != null) {
      MessageFlow messageFlow = getMessageFlow(messageFlowName);
      return processMessageFlow(is, tcxt, messageFlow);
    } else {
      String inputFormatName = contextProps.getProperty("input.format");
      if (inputFormatName != null) {
        InputFormatInfo inputFormatInfo = getInputFormatInfo(inputFormatName);
        
        // The batch flag was captured when the format was first looked up, so isBatchMode is not
        // queried again for each message.
        boolean batchMode = inputFormatInfo.isBatchMode();
        if (batchMode) {
          processInputBatch(is, tcxt, inputFormatInfo.getInputFormat());
        } else {
          processInputMessage(is, tcxt, inputFormatInfo.getInputFormat());
        }
      } else {
        String internalMessageName = contextProps.getProperty("internal.message");
        if (internalMessageName == null)
          throw ClientResource.createFormatted(TransformException.class, "CLNT100");
        BusinessTransaction businessTransaction = getInternalMessage(internalMessageName);
        processInternalMessage(is, tcxt, businessTransaction);
      }
    }
    return null;
  }

  public String getMessageFlowName() {
    String messageFlowName = transformContextProps.getProperty("message.flow");
    return messageFlowName;
  }
  
  /**
   * Runs the MessageFlow specified in the configuration property "message.flow".
   * It returns null if the property "message.flow" is not specified.
   * 
   * @param tcxt
   * @throws RemoteException
   * @throws TransformException
   * @throws NamingException
   */
  public Object processMessageFlow(Object[] data, TransformContext tcxt) 
    throws RemoteException, TransformException, NamingException 
  {
    // Unlike the private overload, this reads only the router-level property, runs the flow on a
    // record array instead of an InputSource, and returns null when no flow is configured.
    String messageFlowName = transformContextProps.getProperty("message.flow");
    if (messageFlowName != null) {
      MessageFlow messageFlow = getMessageFlow(messageFlowName);
      tcxt.setProperty("input.mode", "record");      
      Object result = messageFlow.run(data, tcxt);
      return result;
    }
    return null;
  }

  private Object processMessageFlow(InputSource is, TransformContext tcxt, 
    MessageFlow messageFlow) 
    throws RemoteException, TransformException 
  {
    tcxt.setProperty("input.mode", "record");      
    Object result = messageFlow.run(is, tcxt);
    return result;
  }

  /**
   * Parse failures reach the outer catch and are reported once. A parsed object count other than
   * one throws "CLNT101" inside the inner try, so it is reported by the inner catch together with
   * any processInput errors.
   */
  private void processInputMessage(InputSource is, TransformContext tcxt, InputFormat inputFormat) 
    throws TransformException, RemoteException {
    try {
      {
        tcxt.setProperty("input.mode", "record");
        InputParser parser = inputFormat.getInputParser();
        // Parser errors go to the router's ErrorHandler through an adapter.
        parser.setErrorHandler(getOldErrorHandler());
        ExternalObject[] inputObjects = parser.parseBatch(is, tcxt);
        try {
          if (inputObjects.length != 1)
            throw ClientResource.createFormatted(TransformException.class, "CLNT101");
          inputFormat.processInput(inputObjects[0], tcxt);
        } catch (TransformException e) {
          // Reports each exception in the chain; the cast requires every chained exception to be a
          // TransformException.
          for (TransformException e1=e; e1 != null; e1 = (TransformException)e1.getNextException()) {
            onOldError(is, e1, tcxt);
          }
        }
      }
    } catch (TransformException e) {
      onOldError(is, e, tcxt);
    }
  }
  
  /**
   * Parses and handles on the same BusinessTransaction; parse must return a NormalizedObject, or
   * the cast throws ClassCastException.
   */
  private void processInternalMessage(InputSource is, TransformContext tcxt, BusinessTransaction businessTransaction) 
    throws RemoteException, TransformException 
  {
    tcxt.setProperty("input.mode", "record");
    try {
      NormalizedObject nobj = (NormalizedObject) businessTransaction.parse(is, tcxt);
      businessTransaction.handleNormalizedObject(nobj, tcxt); 
    } 
    catch(TransformException e) {
      for (TransformException e1=e; e1 != null; e1 = (TransformException)e1.getNextException()) {
        onOldError(is, e1, tcxt);
      }
    }
  }

  /**
   * onBatchEnd runs in a finally block even when processing throws, while tcxt.clear() runs only
   * on normal completion. With zero parsed objects the loop is skipped, but onBatchStart and
   * onBatchEnd still fire.
   */
  private void processInputBatch(InputSource is, TransformContext tcxt, InputFormat inputFormat) 
    throws RemoteException, TransformException 
  {
    try {
      {
        tcxt.setProperty("input.mode", "batch");
        tcxt.createBatchContext();
        InputParser parser = inputFormat.getInputParser();
        parser.setErrorHandler(getOldErrorHandler());
        ExternalObject[] inputObjects = parser.parseBatch(is, tcxt);
        inputFormat.onBatchStart(tcxt);
        try {
          int remaining = inputObjects.length;
          while (remaining > 0) {
            // The start offset is length minus remaining; for 250 objects it is 0, 100 and 200 on
            // successive passes.
            int processed = processInputRecordsInChunks(inputFormat, tcxt, inputObjects, 
              inputObjects.length-remaining, chunkSize);
            // Each call returns the size of its chunk even when that chunk failed, so the loop
            // always advances and one failing chunk does not stop the next.
            remaining -= processed;
          }
        } finally {
          inputFormat.onBatchEnd(tcxt);
        }
        tcxt.clear();
      }
    } catch (TransformException e) {
      onOldError(is, e, tcxt);
    }
  }
  
  /**
   * The event carries no RawMessage. getErrorHandler is called on each error, so a handler set
   * after parsing began is still used.
   */
  private TransformErrorHandler getOldErrorHandler() {
    return new TransformErrorHandler() {
      public void setLookupContext(LookupContext cxt) {
      }
      public void onError(TransformException e, TransformContext cxt) 
        throws TransformException 
      {
        getErrorHandler().onError(new ProcessingErrorEvent(this, null, cxt, e));
      }
    };
  }

  private void onOldError(InputSource is, TransformException e, TransformContext tcxt) 
    throws TransformException 
  {
    // Chunk errors pass a null source; any other InputSource must also be a RawMessage, or the
    // cast fails.
    getErrorHandler().onError(new ProcessingErrorEvent(this, (RawMessage) is, tcxt, e));
  }
  
  /**
   * Copies entries start to start+n, where n = min(remaining, chunkSize); for 250 objects, start
   * 200 and chunkSize 100, remaining is 50, so 50 are copied and 50 returned. The errors carry a
   * null source because a chunk holds records from within one InputSource.
   */
  private int processInputRecordsInChunks(InputFormat inputFormat, TransformContext tcxt,
    ExternalObject[] inputObjects, int start, int chunkSize) 
    throws RemoteException, TransformException 
  {
    int remaining = (inputObjects.length - start);
    chunkSize = Math.min(remaining, chunkSize);
    ExternalObject[] batchedInput = new ExternalObject[chunkSize];
    System.arraycopy(inputObjects, start, batchedInput, 0, chunkSize);
    try { 
      inputFormat.processInput(batchedInput, tcxt);
      return chunkSize;
    } catch (TransformException e) {
      for (TransformException e1=e; e1 != null; e1 = (TransformException)e1.getNextException()) {
        onOldError(null, e1, tcxt);
      }
    }
    return chunkSize;
  }
  
  /**
   * Precedence is the explicit handler, then the default handler (returned but not stored), then a
   * DefaultErrorHandler created once and kept. Once it exists, setDefaultErrorHandler has no
   * further effect.
   */
  public ErrorHandler getErrorHandler() {
    if (errorHandler == null) {
      if (defaultErrorHandler != null)
        return defaultErrorHandler;
      errorHandler = new DefaultErrorHandler();
    }
    return errorHandler;
  }

  public void setErrorHandler(ErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }
  
  /**
   * If the factory throws NamingException, lcxt stays null and the next call tries again.
   */
  private LookupContext getLookupContext() throws NamingException {
    if (lcxt == null) {
      lcxt = LookupContextFactory.getLookupContext();
    }
    return lcxt;
  }

  /**
   * Each name is looked up once; later calls return the cached transaction.
   */
  private BusinessTransaction getInternalMessage(String internalMessageName) throws NamingException {
    BusinessTransaction businessTransaction = (BusinessTransaction) internalMessages.get(internalMessageName);
    if (businessTransaction == null) {
      businessTransaction = getLookupContext().lookupBusinessTransaction(internalMessageName);
      internalMessages.put(internalMessageName, businessTransaction);
    }
    return businessTransaction;
  }

  public MessageFlow getMessageFlow(String messageFlowName) throws NamingException {
    MessageFlow messageFlow = (MessageFlow) messageFlows.get(messageFlowName);
    if (messageFlow == null) {
      messageFlow = getLookupContext().lookupMessageFlow(messageFlowName);
      messageFlows.put(messageFlowName, messageFlow);
    }
    return messageFlow;
  }

  /**
   * Caches the format together with its batch flag, so isBatchMode is called once per name.
   */
  private InputFormatInfo getInputFormatInfo(String inputFormatName)
      throws NamingException, RemoteException {
    InputFormatInfo info = (InputFormatInfo) inputFormats.get(inputFormatName);
    if (info == null) {
      InputFormat inputFormat = getLookupContext().lookupInputFormat(inputFormatName);
      boolean batchMode = inputFormat.isBatchMode();
      info = new InputFormatInfo(batchMode, inputFormat);
      inputFormats.put(inputFormatName, info);
    }
    return info;
  }

  /**
   * Holds an InputFormat with the batch flag read when it was first looked up.
   */
  static class InputFormatInfo {
    InputFormat inputFormat;
    boolean batchMode;
    
    public InputFormatInfo(boolean batchMode, InputFormat inputFormat) {
      super();
      this.batchMode = batchMode;
      this.inputFormat = inputFormat;
    }
    
    public boolean isBatchMode() {
      return batchMode;
    }
    
    public InputFormat getInputFormat() {
      return inputFormat;
    }
  }

  public static InputMessageRouter createInstance(URL url) throws InitializationException, 
    ParserConfigurationException, IOException, SAXException 
  {
    // The stream is closed in the finally block whether parsing succeeds or throws.
    InputStream is = url.openStream();
    try {
      return createInstance(is);
    } finally {
      is.close();
    }
  }

  public static InputMessageRouter createInstance(InputStream is)
    throws InitializationException, ParserConfigurationException, IOException,
    SAXException 
  {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
        .newInstance();
    // Do not resolve external entities in the configuration document
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docBuilderFactory.setExpandEntityReferences(false);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    // A malformed document makes parse throw SAXException to the caller.
    Document doc = docBuilder.parse(is);
    // Merges adjacent text nodes in the element tree.
    doc.getDocumentElement().normalize();
    doc.getDocumentElement();
    InputMessageRouter router = new InputMessageRouter();
    // The new router is validated before it is returned, so any InitializationException from
    // validate reaches the caller.
    router.validate();
    return router;
  }

}
