/*
 * Holds the socket settings of a TCP input handler, filled by init from a property set. Each
 * property that is missing or blank leaves the field's current value, and a malformed number or
 * protocol class stops init with InitializationException. The getters only read the fields.
 */
package com.ixnodor.transform.runtime.external.handler.tcp;

import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.tcp.protocols.DefaultProtocol;

import java.util.Properties;

/**
 * The socket settings of a TCP input handler, read from its properties: host (default
 * localhost), port, backlog, buffer.size and receive.timeout (-1 keeps the platform's value),
 * keep.alive, and protocol, the class of the TcpProtocol that frames the messages (default
 * DefaultProtocol).
 */
public class TcpConnector {

  private String host = "localhost";
  /**
   * Stays 0 when no port property is given.
   */
  private int port;
  private int backlog = -1;
  private int bufferSize = -1;
  private int receiveTimeout = -1;
  private boolean keepAlive;
  private TcpProtocol tcpProtocol = new DefaultProtocol();

  public void init(Properties props) throws InitializationException {
    // Each default is the field's current value, so a second init call keeps what the first one
    // set for any property it lacks.
    host = props.getProperty("host", host);
    port = intProperty(props, "port", port);
    backlog = intProperty(props, "backlog", backlog);
    bufferSize = intProperty(props, "buffer.size", bufferSize);
    receiveTimeout = intProperty(props, "receive.timeout", receiveTimeout);
    // Only "true", in any case, gives true, so "yes" gives false.
    keepAlive = Boolean.valueOf(props.getProperty("keep.alive", String.valueOf(keepAlive))).booleanValue();
    String protocolClass = props.getProperty("protocol");
    if (protocolClass != null && protocolClass.trim().length() > 0) {
      try {
        // The class is loaded with Class.forName and needs a public no-argument constructor. A
        // class that is not a TcpProtocol fails the cast and is reported the same way.
        tcpProtocol = (TcpProtocol) Class.forName(protocolClass.trim()).newInstance();
      } catch (Exception e) {
        throw new InitializationException("Invalid TCP protocol class " + protocolClass, e);
      }
    }
  }

  private static int intProperty(Properties props, String name, int defaultValue) throws InitializationException {
    String value = props.getProperty(name);
    // A blank value counts as absent. Values are trimmed, so " 8080 " gives 8080, while "80a"
    // raises InitializationException.
    if (value == null || value.trim().length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new InitializationException("Invalid value of property " + name + ": " + value, e);
    }
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public int getBacklog() {
    return backlog;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public int getReceiveTimeout() {
    return receiveTimeout;
  }

  public boolean isKeepAlive() {
    return keepAlive;
  }

  public TcpProtocol getTcpProtocol() {
    return tcpProtocol;
  }
}
