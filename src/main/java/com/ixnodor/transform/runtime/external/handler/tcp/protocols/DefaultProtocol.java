/*
 * Reads one message from a TCP stream as whatever bytes arrive in one burst, with no length prefix
 * or delimiter, and writes messages back as raw bytes. read returns null on a socket error, a
 * timeout or end of stream. Otherwise it gathers 8192-byte chunks until a short read or an empty
 * input buffer marks the end.
 */
package com.ixnodor.transform.runtime.external.handler.tcp.protocols;

import com.ixnodor.transform.runtime.external.handler.tcp.TcpProtocol;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class DefaultProtocol implements TcpProtocol {
    
    /**
     * Chunk size; a read that fills it completely is taken as a sign that more data may follow.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final Log logger = LogFactory.getLog(DefaultProtocol.class);
    
    public byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        try {
	        do {
            	bytesRead = in.read(buffer);
	        } while (bytesRead == 0);
        } catch (SocketException th) {
            logger.debug("Socket exception occured: " + th.getMessage());
            return null;
        } catch (SocketTimeoutException ste) {
            logger.debug("Socket timeout, returning null.");
            return null;
        }
        // End of stream before any data means the peer closed, and it is reported as null, like a
        // socket failure.
        if (bytesRead == -1) {
            return null;
        }
        while (true) {
            baos.write(buffer, 0, bytesRead);
            // Example: with 10000 bytes pending, the first read fills all 8192 bytes and the next
            // returns 1808, which ends the loop with 10000 bytes collected.
            if (bytesRead < buffer.length) {
                //No more to read, this was the last loop.
                break;
            }
            if (in.available() == 0) {
                //No more buffer available for this connection.
                break;
            }
            //There may be more data coming. so let's try to read it.
            bytesRead = in.read(buffer);
            if (bytesRead <= 0) {
                //No more bytes, last loop.
                break;
            }
            
        }
        baos.flush();
        baos.close();
        return baos.toByteArray();
    }
    
    public void write(OutputStream out, byte[] data) throws IOException {
        out.write(data);
    }

    
}
