/*
 * Converts between JMS messages and RawMessage objects in both directions. createRawMessage turns
 * a TextMessage or BytesMessage into a string- or byte-backed RawMessage. readProperties then
 * copies the JMS headers into the jmsHeader property group and the user properties into the jms
 * group. createJMSMessage goes the other way: it picks a text or bytes body, and the two
 * writeProperties overloads apply those groups to the outgoing message. Header and property errors
 * are dropped field by field, so a failed field stays unset instead of aborting the conversion.
 */
package com.ixnodor.transform.runtime.jms;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.MessageTransformer;
import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * This class provides the help functions to read and write JMS Messages
 */
public class JMSMessageTransformer implements MessageTransformer {
  
  protected static Log log = LogFactory.getLog(JMSMessageTransformer.class);
  //header values:
  public static final String JMS_CORRELATION_ID = "CorrelationID";
  public static final String JMS_DELIVERY_MODE = "DeliveryMode";
  public static final String JMS_DESTINATION = "Destination";
  public static final String JMS_EXPIRATION = "Expiration";
  public static final String JMS_MESSAGE_ID = "MessageID";
  public static final String JMS_PRIORITY = "Priority";
  public static final String JMS_REDELIVERED = "Redelivered";
  public static final String JMS_REPLY_TO = "ReplyTo";
  public static final String JMS_TIMESTAMP = "Timestamp";
  public static final String JMS_TYPE = "Type";
  /**
   * Prefix of the property group holding header values keyed by the constants above; user
   * properties live in the separate group under the jms prefix.
   */
  public static final String JMS_HEADER_PREFIX = "jmsHeader";
  private final static String JMS_PREFIX = "jms";
  
  public RawMessage createRawMessage(Object messageObj)
  throws JMSException {
    RawMessage rawMessage;
    Message message = (Message) messageObj;
    // The name is "Message" followed by the current epoch milliseconds, so messages converted
    // within the same millisecond get the same name.
    String inputSourceName = "Message"+System.currentTimeMillis();
    if (message instanceof TextMessage) {
      TextMessage text = (TextMessage) message;
      String messageText = text.getText();
      rawMessage = new StringInputSource(messageText, inputSourceName);
    }
    else if (message instanceof BytesMessage) {
      BytesMessage bytesMes = (BytesMessage) message;
      byte[] bytes = readBytes(bytesMes);
      rawMessage = new ByteArrayInputSource(bytes, inputSourceName);
    }
    else {
      throw new JMSException("Received unrecognized message of type "+
            message.getClass().getName());
    }
    readProperties(message, rawMessage);
    return rawMessage;
  }
  
  /**
   * Accepts a byte array, a RawMessage or a String. Any other value leaves messageValue null and
   * ends in the JMSException below.
   */
  public static Message createJMSMessage(Session session,
      Object value) throws JMSException, TransformException {
    Object messageValue = null;
    // A byte array is decoded with the platform default charset and sent as text, so it never
    // produces a BytesMessage.
    if (value instanceof byte[])
      messageValue = new String((byte[])value);
    
    else if (value instanceof RawMessage) {
      RawMessage rawMessage = (RawMessage)value;
      // Without a contentType property the default "text" applies. Any value starting with "text",
      // such as "text/xml", gives a string body, while "application/octet-stream", for example,
      // gives the raw bytes.
      String contentType = rawMessage.getStringProperty(
          "contentType", "text");
      if (contentType.startsWith("text")) 
        messageValue = rawMessage.getAsString();
      else 
        messageValue = rawMessage.getAsBytes();   
    } 
    else if (value instanceof String)
      messageValue = value;
    
    if (messageValue instanceof String) {
      TextMessage message = session.createTextMessage();
      message.setText((String) messageValue);
      // Properties are copied only for RawMessage input. The first overload sets correlation ID,
      // message ID, priority and user properties; the second sets ReplyTo through the session.
      if (value instanceof RawMessage) {
        writeProperties( message, (RawMessage)value);
        writeProperties( message, session ,(RawMessage) value);
      }
      return message;
    }
    else {
      if (messageValue instanceof byte[]) {
        BytesMessage message = session.createBytesMessage();
        message.writeBytes((byte[]) messageValue);
        if (value instanceof RawMessage) {
          writeProperties( message, (RawMessage)value);
          writeProperties( message, session ,(RawMessage) value);
        }
        return message;
      }
      else {
        throw new JMSException("Unrecognized type "
            + value.getClass().getName());
      }
    }
  }

  
  /**
   * Sets JMSReplyTo from the ReplyTo header value. A Destination, which is how readProperties
   * stores topics, is used directly. A String is taken as a queue name and turned into a Queue by
   * the session.
   */
  private static void writeProperties(Message message,Session session,RawMessage rawMessage){
    PropertyMap headerProperties = rawMessage.getProperties(JMSMessageTransformer.JMS_HEADER_PREFIX);
    Object replyToQueueObject = headerProperties.getProperty(JMSMessageTransformer.JMS_REPLY_TO);
    if( replyToQueueObject != null){
      // If creating the queue or setting the header fails, the error is dropped and the message is
      // left without a reply-to.
      try {
      if(replyToQueueObject instanceof Destination)
        message.setJMSReplyTo((Destination)replyToQueueObject);
      else{
        Queue replyToQueue = session.createQueue((String)replyToQueueObject);
        message.setJMSReplyTo(replyToQueue);
      }
      }catch(JMSException e){
        //do nothing
      }
    }
  }
  
  /**
   * Copies correlation ID, message ID, priority and every jms-group property onto an outgoing
   * message, and returns at once when the RawMessage has no properties at all. Each setter has its
   * own try block, so a rejected value skips only that field.
   */
  public static void writeProperties(Message message,RawMessage rawMessage){
    if(rawMessage.getPropertyCount()==0)
      return;
   PropertyMap headerProperties = rawMessage.getProperties(JMS_HEADER_PREFIX);
   String value = headerProperties.getStringProperty(JMS_CORRELATION_ID,null);  
   if(value != null)
     try{
       message.setJMSCorrelationID(value);
     }catch(JMSException e){
       //do nothing
     }
   value = headerProperties.getStringProperty(JMS_MESSAGE_ID,null);
   if(value != null)
     try{
       message.setJMSMessageID(value);
     }catch(JMSException e){
       //do nothing
     }
   // -1 marks an absent priority, since valid JMS priorities run from 0 to 9. A stored 4 is
   // applied, while a missing key leaves the message priority untouched.
   int priority = headerProperties.getIntProperty(JMS_PRIORITY,-1);
   if(priority != -1)
     try{
       message.setJMSPriority(priority);
     }catch(JMSException e){
       //do nothing
     }
   PropertyMap jmsProperties = rawMessage.getProperties(JMS_PREFIX);
   // Each name in the jms group becomes an object property of the same name; a value the provider
   // rejects is skipped and the loop continues.
   for(Object o : jmsProperties.getPropertyNames())
   {
     String name = (String)o;
     Object propValue = jmsProperties.getProperty(name,null);
     try{
      message.setObjectProperty(name,propValue);
     }catch(JMSException e){
         //do nothing
       }
   }
  }

  /**
   * Copies the ten standard JMS header fields into the jmsHeader group and the user properties
   * into the jms group of the RawMessage.
   */
  public static void readProperties(Message message,RawMessage rawMessage){
    PropertyMap headerProperties = rawMessage.getProperties(JMS_HEADER_PREFIX);
    try{
      String value = message.getJMSCorrelationID();
      if(value != null)
        headerProperties.setProperty(JMS_CORRELATION_ID, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try{
      // Primitive headers (delivery mode, expiration, priority, redelivered, timestamp) are always
      // stored, even when 0. String and Destination headers are stored only when non-null.
      int value = message.getJMSDeliveryMode();
        headerProperties.setProperty(JMS_DELIVERY_MODE, value);
     
    }catch(JMSException e){
      //do nothing;
    }
    try{
      Destination value = message.getJMSDestination();
      if(value != null)
        headerProperties.setProperty(JMS_DESTINATION, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try{
      long value = message.getJMSExpiration();  
        headerProperties.setProperty(JMS_EXPIRATION, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try{
      String value = message.getJMSMessageID();
      if(value != null)
        headerProperties.setProperty(JMS_MESSAGE_ID, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try{
      int value = message.getJMSPriority();
        headerProperties.setProperty(JMS_PRIORITY, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try{
      boolean value = message.getJMSRedelivered();
        headerProperties.setProperty(JMS_REDELIVERED, value ? Boolean.TRUE
            : Boolean.FALSE);
    }catch(JMSException e){
      //do nothing;
    }
    try{
      Destination value = message.getJMSReplyTo();
      // A queue is stored by name and a topic as the Destination itself; other Destination kinds are dropped.
      // writeProperties turns a name back into a queue through the session.
      if(value instanceof Queue){
        Queue queue = (Queue)value;
        headerProperties.setProperty(JMS_REPLY_TO, queue.getQueueName());
      }
      if(value instanceof Topic){
        headerProperties.setProperty(JMS_REPLY_TO, value);
      }
    }catch(JMSException e){
      //do nothing;
    }
    try{
      long value = message.getJMSTimestamp();
        headerProperties.setProperty(JMS_TIMESTAMP, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try{
      String value = message.getJMSType();
      if(value != null)
        headerProperties.setProperty(JMS_TYPE, value);
      
    }catch(JMSException e){
      //do nothing;
    }
    try {
      // Unlike the header reads, a single try block covers the whole loop, so a failing property
      // read stops the remaining properties from being copied. Null values are skipped.
      Enumeration propertyNames = message.getPropertyNames();
      PropertyMap jmsProperties = rawMessage.getProperties(JMS_PREFIX);
      while(propertyNames.hasMoreElements()){
        String name = (String)propertyNames.nextElement();
        Object value = message.getObjectProperty(name);
        if(value != null)
          jmsProperties.setProperty(name, value);
      }
    }catch(JMSException e){
      //do nothing;
    }
  }
  /**
   * Allocates an array of the reported body length and fills it in one readBytes call. For
   * example, a 512-byte body needs readBytes to return 512, otherwise the JMSException below is
   * thrown.
   */
  private static byte[] readBytes(BytesMessage bytesMes) throws JMSException {
    long bodyLength = bytesMes.getBodyLength();
    byte[] bytes = new byte[(int) bodyLength];
    int read = bytesMes.readBytes(bytes);
    if (read != bodyLength) {
      throw new JMSException("Inconsistent body length");
    }
    return bytes;
  }
}
