/*
 * Runs a TCP server. It reads each request frame through the TcpProtocol taken from the
 * TcpConnector, passes the bytes to onMessage and writes any returned message back on the same
 * connection. start calls doConnect, which opens the ServerSocket and starts one thread running
 * the accept loop in run. stop calls doDisconnect, which sets the shared stop flag and closes the
 * socket so that the blocked accept returns. Each accepted socket is handled by a TcpWorker that
 * runs on the accepting thread itself, so connections are served one after another.
 */
package com.ixnodor.transform.runtime.external.handler.tcp;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformCommunicationException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.InputHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Properties;

/**
 * Tcp Listener acts as an TCP server, listening on a port for data.
 *  
 */
public class TcpInputHandler extends InputHandler implements Runnable {

  /** Acts as TCP Server * */
  protected ServerSocket serverSocket = null;

  /**
   * This initializer runs while TcpInputHandler is being constructed, before any subclass fields
   * are set. An override of createConnector must not depend on its own class's fields.
   */
  protected TcpConnector connector = createConnector();
  
  protected TcpConnector createConnector() {
    return new TcpConnector();
  }

  /**
   * Set to false by doConnect and to true by doDisconnect. Both the accept loop and each worker's
   * read loop check it.
   */
  boolean stop;


  public void init(Properties inConfig, CommandProcessorContext inContext)
      throws InitializationException {
    super.init(inConfig, inContext);
    // The connector must be initialised here before start, because createSocket reads the host,
    // port and backlog from it.
    connector.init(inConfig);
  }

  public void start() {
    try {
      doConnect();
    } catch (TransformCommunicationException ex) {
      // If the socket cannot be opened, no accept thread is started and the status is set to
      // ERROR, not RUNNING.
      onCommunicationError(ex);
      setStatus(HandlerStatus.ERROR);
      return;
    }
    log.info("HTTP handler started");
    setStatus(HandlerStatus.RUNNING);
  }

  public void stop() {
    doDisconnect();
    setStatus(HandlerStatus.STOPPED);
  }

  public void doConnect() throws TransformCommunicationException {
    System.out.println("Connecting HTTP");
    // Cleared before the thread starts, so a handler that was stopped and then reconnected loops
    // again.
    stop = false;
    
    try {
        serverSocket = createSocket();      
    } catch (Exception e) {
  	  // Any failure while creating the socket is wrapped in the CLNT180 communication exception,
  	  // with the original cause attached as its detail.
  	  TransformCommunicationException exception = ClientResource
	      .createTransformCommunicationExceptionFormatted("CLNT180");
  	  exception.setDetail(e);
      throw exception;
    }
    new Thread(this).start();
  }

  public void doDisconnect() {
    // The flag is set before the socket is closed, so the exception that the pending accept then
    // throws is recognised as a shutdown and not reported.
    stop = true;
    try {
      if (serverSocket != null) {
    	  serverSocket.close();
      }
    } catch (IOException ex) {
      log
          .warn("Failed to close server socket: " + ex.getMessage(),
              ex);
    }
  }

  protected ServerSocket createSocket() throws Exception {
    // Create a server socket
    String ip = connector.getHost();
    
    int backlog = connector.getBacklog();
    int port = connector.getPort();
    log
        .info("Starting HTTP handler at "
            + connector.getHost() + ":" + connector.getPort());
    InetAddress address = InetAddress.getByName(ip); 
    // Without a configured host, and at this machine's own address, the handler listens on all
    // interfaces; a loopback host and other addresses bind to the given address only

    if (props.getProperty("host") == null
        || address.equals(InetAddress.getLocalHost()) && !address.isLoopbackAddress()) {
      // Binds to the wildcard address. The backlog limits how many connections can wait in the
      // queue while the single thread is busy with a worker.
      ServerSocket trySock = new ServerSocket(port, backlog);
      return trySock;
    } else {      
      // Binds to the resolved address only.
      ServerSocket trySock = new ServerSocket(port, backlog, address);
      return trySock;
    }
  }

  public ServerSocket getServerSocket() {
    return serverSocket;
  }

  /**
   * Create a work instance (if specific model is implemented must override this
   * method)
   * @param socket
   * @return Runnable
   * @throws IOException
   */
  protected Runnable createWork(Socket socket) throws IOException {
    // Override point for a different per-connection model. The returned Runnable is run directly
    // on the accept thread.
    return new TcpWorker(socket);
  }

  /**
   * Perform socket connection and processing
   */
  public void run() {
    while (!stop) {
      if (!stop) {
        Socket socket = null;
        try {          
          // accept blocks until a client connects. An InterruptedIOException, such as a timeout,
          // is only logged at debug level and the loop tries again.
          socket = serverSocket.accept();
          log.info("Server socket Accepted on: "
              + serverSocket.getLocalPort());
          if (log.isTraceEnabled())
            log.trace("Server socket Accepted on: "
                + serverSocket.getLocalPort());
        } catch (InterruptedIOException e) {
          // this happens all the time, so only log if debug is enabled
          if (log.isDebugEnabled())
            log.debug("Interupted IO doing serverSocket.accept: "
                + e.getMessage());
        } catch (Exception ex) {
          // This error will occur when the socket is closed (continue
          // onwards)
          if (!stop) {
            // Errors that happen once stop is set come from the socket being closed, so they are
            // ignored.
            log.warn("Accept failed on socket: " + ex, ex);
            onCommunicationError(new TransformException(
                "Accept failed on socket", ex));
          }
        }

        if (socket != null) {
          Runnable work;
          try {
            // The worker runs synchronously, so the next accept waits until this connection's read
            // loop ends.
            work = createWork(socket);
            work.run();
          } catch (Exception ex) {
            // A failure creating or running the worker is reported, and the loop goes on to accept
            // the next connection.
            onCommunicationError(new TransformException(
                "Accept failed on socket", ex));
          }
        }
      }
    }
  }

  public void release() {
  }

  protected void doDispose() {
    try {
      // Closes the socket only if it is still open, then drops the reference. A close failure is
      // logged, not thrown.
      if (serverSocket != null && !serverSocket.isClosed()) {
        serverSocket.close();
      }
      serverSocket = null;
    } catch (Exception e) {
      log.error("Error closing server socket", e);
    }
    log.info("Closed Tcp port");
  }

  /**
   * Worker to process each socket connection. Examines Dataread for appropiate
   * number of bytes (using defined protcol).
   *  
   */
  protected class TcpWorker implements Runnable {

    protected Socket socket = null;

    protected DataInputStream dataIn;

    protected DataOutputStream dataOut;

    protected AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Frames every request that is read and every response that is written on this connection.
     */
    protected TcpProtocol protocol;

    /**
     * Constructor for TcpWorker.
     * 
     * @param socket
     */
    public TcpWorker(Socket socket) {
      TcpConnector connector = TcpInputHandler.this.connector;
      this.socket = socket;
      this.protocol = connector.getTcpProtocol();
      try {
        // For buffer sizes and receive timeout, -1 in the connector means "keep the socket
        // default". A value is set only when it differs from the socket's current value.
        if (connector.getBufferSize() != -1
            && socket.getReceiveBufferSize() != connector
                .getBufferSize()) {
          socket.setReceiveBufferSize(connector.getBufferSize());
        }
        if (connector.getBufferSize() != -1
            && socket.getSendBufferSize() != connector.getBufferSize()) {
          socket.setSendBufferSize(connector.getBufferSize());
        }
        if (connector.getReceiveTimeout() != -1
            && socket.getSoTimeout() != connector.getReceiveTimeout()) {
          // With a receive timeout, a blocking read throws SocketTimeoutException, and run decides
          // from keep-alive whether to wait again.
          socket.setSoTimeout(connector.getReceiveTimeout());
        }
        // Nagle's algorithm is turned off so small responses are sent at once, not held back to be
        // combined.
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(connector.isKeepAlive());

      } catch (SocketException se) {
        // A socket option that cannot be set is logged, and the worker still runs with the
        // remaining defaults.
        log.error(
            "Failed to set Socket properties: " + se.getMessage(),
            se);
      }
    }

    public void release() {
      dispose();
    }

    public void dispose() {
      // Marks the worker closed, then closes the socket if it is still open. Calling it twice is
      // harmless because of the isClosed check.
      closed.set(true);

      try {
        if (socket != null && !socket.isClosed()) {
          if (log.isDebugEnabled()) {
            SocketAddress sock = socket.getLocalSocketAddress();
            if (sock == null) {
              log.debug("Listener has already been closed by other process.");
            } else {
              log.debug("Closing listener: " + sock);
            }
          }
          socket.close();
        }
      } catch (IOException ex) {
        log.warn("Socket close failed with: " + ex);
      }
    }

    /**
     * Reads requests from the socket and writes back the responses until the
     * socket is closed or the handler is stopped.
     *  
     */
    public void run() {
      try {
        // Both streams are buffered, so the flush on each pass is what actually sends the
        // response.
        dataIn = new DataInputStream(new BufferedInputStream(socket
            .getInputStream()));
        dataOut = new DataOutputStream(new BufferedOutputStream(socket
            .getOutputStream()));

        while (socket.isClosed() == false && stop == false) {

          // Process the data being sent
          try {
            // A null result from the protocol means there is no more data, and the loop ends with
            // the socket closed in finally.
            byte[] input = protocol.read(dataIn);
            // no more data available, break out

            if (input == null) {
              break;
            }
            byte[] output;
            output = this.processData(input);

            // A null output means no reply is sent, but the stream is still flushed.
            if (output != null) {
              protocol.write(dataOut, output);
            }

            dataOut.flush();
          } catch (SocketTimeoutException st) {
            // Must catch before IOException
            if (!socket.getKeepAlive()) {
              // Without keep-alive, an idle timeout ends the connection. With keep-alive, the
              // worker waits for the next request.
              break;
            }
          }
        }
      } catch (Exception ex) {
        // Any other failure ends the connection and is reported. finally always closes the socket.
        onCommunicationError(ex);
      } finally {
        dispose();
      }
    }

    /**
     * Wraps the bytes as an input source for onMessage, then turns the handler's response into a
     * RawMessage. It returns the message bytes, or null when no message comes back.
     */
    protected byte[] processData(byte[] input) throws Exception {
      ByteArrayInputSource inputSource = new ByteArrayInputSource(input);

      Object messageResponse = onMessage(inputSource);

      RawMessage result = getReturnedMessage(messageResponse);
      if (result != null) {
        // run writes the returned bytes through the protocol, so they are not written here too.
        byte[] bytes = result.getAsBytes();
        return bytes;
     }
     return null;
}
  }
  
  /**
   * A plain mutable boolean holder with no synchronisation, used for a worker's closed flag.
   */
  static class AtomicBoolean {
    boolean value;
    public AtomicBoolean(boolean value) {
      this.value = value;
    }
    public void set(boolean value) {
      this.value = value;
    }
    public boolean get() {
      return value;
    }
  }
}
