/*
 * Adapts a java.io.OutputStream to the OutputDevice contract. write turns each accepted data type
 * into bytes and passes them to the stream in one call. Text is encoded with the charset name read
 * from DeviceInfo at construction. Stream failures in write and close come back as
 * TransformException carrying the IOException as detail, while flush lets IOException through
 * unchanged. Nothing is flushed after a write, so bytes may stay in the stream's buffer until
 * flush or close.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * An output device that writes to a stream. Text is encoded with the device's encoding, or the
 * platform's when it has none; binary data is written as it is.
 */
public class OutputStreamDevice implements OutputDevice, Serializable {
    private final OutputStream outputStream;
    private final DeviceInfo deviceInfo;
    private final String encoding;

    public OutputStreamDevice(OutputStream outputStream, DeviceInfo deviceInfo) {
        this.outputStream = outputStream;
        this.deviceInfo = deviceInfo;
        // Read once here, so every write uses the same encoding for the life of the device;
        // deviceInfo must not be null.
        this.encoding = deviceInfo.getEncoding();
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public String getEncoding() {
        return encoding;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Accepts the data that AbstractOutputDevice.writeHelper accepts: bytes, Binary, RawMessage,
     * char arrays, String, StringBuffer and FastStringBuffer. Any other type fails with SRT425.
     */
    public void write(Object data) throws TransformException {
        if (data instanceof RawMessage) {
            // A RawMessage is first turned into bytes or a String, so it then takes the byte[] or
            // String branch below.
            data = AbstractOutputDevice.getAsBytesOrString((RawMessage) data);
        }
        byte[] bytes;
        if (data instanceof byte[]) {
            bytes = (byte[]) data;
        } else if (data instanceof Binary) {
            bytes = ((Binary) data).getAsBytes();
        } else if (data instanceof char[]) {
            bytes = encode(new String((char[]) data));
        } else if (data instanceof String || data instanceof StringBuffer
                || data instanceof com.ixnodor.transform.lang.FastStringBuffer) {
            bytes = encode(data.toString());
        } else {
            // Null is reported by the word null, since it has no class.
            throw TransformException.createFormatted("SRT425", data == null ? "null" : data.getClass().getName());
        }
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            TransformException te = new TransformException(e.getMessage());
            te.setDetail(e);
            throw te;
        }
    }

    private byte[] encode(String text) throws TransformException {
        if (encoding == null) {
            // No encoding on the device means the platform default charset.
            return text.getBytes();
        }
        try {
            // An unknown charset name fails here on each text write, not at construction; byte
            // data is still written.
            return text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            TransformException te = new TransformException(e.getMessage());
            te.setDetail(e);
            throw te;
        }
    }

    public void flush() throws IOException {
        outputStream.flush();
    }

    /**
     * Closes the stream, which writes out what it buffers.
     */
    public void close() throws TransformException {
        try {
            outputStream.close();
        } catch (IOException e) {
            TransformException te = new TransformException(e.getMessage());
            te.setDetail(e);
            throw te;
        }
    }
}
