package com.ixnodor.transform.runtime.external.handler.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines message framing on a TCP connection. A null from read marks the end of input and closes
 * the worker's connection. write must frame output so the peer can find its end.
 */
public interface TcpProtocol {
  
  /**
   * Read the appropriate number of bytes from the given inputStream. 
   * This is implemented depending on what protocol is used 
   * and returns the bytes, not their translation into a message.
   *  
   * @param inputStream
   * @return byte[]
   * @throws IOException
   */
  public byte[] read(InputStream inputStream) throws IOException;
  
  /**
   * Take the given output onto the given outputstream. 
   * This is implemented depending on what protocol is used.
   *  
   * @param outputStream
   * @param output
   * @throws IOException
   */
  public void write(OutputStream outputStream, byte[] output) throws IOException;
}
