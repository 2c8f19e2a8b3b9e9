/*
 * An output device that gathers everything written into an in-memory, serializable
 * ByteArrayOutputStream handed to OutputStreamDevice. The gathered bytes can be read back as an
 * array or as a string in the device or a given encoding, or copied to another stream or device.
 * The nested stream class writes its buffer explicitly during serialization so that the contents
 * survive a copy.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

public class ByteArrayOutputStreamDevice extends OutputStreamDevice implements ByteArrayOutputDeviceLocal {

    private static final long serialVersionUID = 1;

    public ByteArrayOutputStreamDevice(DeviceInfo deviceInfo) {
        super(new SerializableByteArrayOutputStream(), deviceInfo);
    }

    public byte[] getAsBytes() {
        ByteArrayOutputStream bos = (ByteArrayOutputStream)super.getOutputStream();
        // toByteArray returns a copy of the bytes written so far, so changing it does not change
        // the device.
        return bos.toByteArray();
    }

    public String getAsString() {
        ByteArrayOutputStream bos = (ByteArrayOutputStream)super.getOutputStream();
        // The device encoding is used when set; otherwise bos.toString uses the platform default
        // charset.
        String encoding = getEncoding();
        if(encoding != null) {
            try {
                return bos.toString(encoding);
            } catch(UnsupportedEncodingException e) {
                // An unsupported device encoding is reported as an unchecked
                // TransformRuntimeException that carries the original exception as its detail.
                TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT457");
                tre.setDetail(e);
                throw tre;
            }
        }
        return bos.toString();
    }

    public String getAsString(String encoding) throws UnsupportedEncodingException {
        ByteArrayOutputStream bos = (ByteArrayOutputStream)super.getOutputStream();
        // Unlike getAsString(), an unsupported encoding here propagates as the checked exception.
        return bos.toString(encoding);
    }

    public synchronized void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream bos = (ByteArrayOutputStream)super.getOutputStream();
        bos.writeTo(out);
    }

    public synchronized void writeTo(OutputDevice out) throws TransformException, RemoteException {
        ByteArrayOutputStream bos = (ByteArrayOutputStream)super.getOutputStream();
        // Sends a full copy of the buffer to the device in a single write call.
        out.write(getAsBytes());
    }

    /**
     * ByteArrayOutputStream that is Serializable; the written bytes
     * are stored explicitly as a length followed by the buffer contents.
     */
    public static class SerializableByteArrayOutputStream extends ByteArrayOutputStream implements Serializable {
        /**
         * ByteArrayOutputStream's buf and count belong to a non-serializable superclass, so
         * default serialization skips them and they are restored here from the length and bytes
         * that writeObject stored.
         */
        private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
            ois.defaultReadObject();
            int count = ois.readInt();
            // The restored buffer is exactly count bytes long, so it has no spare capacity until
            // the next write grows it.
            byte[] buf = new byte[count];
            ois.readFully(buf);
            super.buf = buf;
            super.count = count;
        }
        private void writeObject(ObjectOutputStream oos) throws IOException {
            oos.defaultWriteObject();
            // Only the used part is stored: a stream with 100 bytes of capacity holding 10 written
            // bytes writes the int 10 and then 10 bytes.
            oos.writeInt(super.count);
            oos.write(super.buf, 0, super.count);
        }
    }
}
