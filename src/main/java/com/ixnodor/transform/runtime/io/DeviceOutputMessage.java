/*
 * Message that forwards every appended chunk straight to an output device instead of keeping it,
 * so its content can't be read back. The device is created lazily on the first append from the
 * device name, an encoding and the context, and closed by dispose. Only a running length is kept.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.rmi.RemoteException;

public class DeviceOutputMessage extends AbstractRawMessage implements OutputDevice {

    OutputDevice outputDevice;
    /**
     * Total appended so far, counted in bytes for byte arrays, chars for strings and getLength for
     * raw messages.
     */
    int length;
    /**
     * Set after the first creation attempt even if it gave null, so the device is created at most
     * once.
     */
    private boolean deviceInitialized;
    private OutputProtocol protocol;
    private TransformContext cxt;
    String deviceName;

    public DeviceOutputMessage(OutputProtocol protocol, String deviceName, TransformContext cxt)
    {
        this.deviceName = deviceName;
        this.cxt = cxt;
        this.protocol = protocol;
    }

    public Object getAsObject() throws TransformException
    {
        // Always throws, since appended content went to the device and was not kept.
        return streamContentError();
    }

    private Object streamContentError()
    {
        throw new UnsupportedOperationException("Attempt to extract content from a streaming device. The content has been stream out and cannot be extracted");
    }

    public int getLength() throws TransformException
    {
        return length;
    }

    public void append(byte[] bytes) throws TransformException
    {
        try {
            // Passing null makes checkDevice fall back to the context's encoding property.
            checkDevice(null);
            outputDevice.write(bytes);
            length += bytes.length;
        } catch (RemoteException e) {
            // Remote failures become unchecked SRT627 errors with the original as detail.
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT627");
            tre.setDetail(e);
            throw tre;
        }
    }

    /**
     * Creates the device on first use, so the encoding of the first append applies to the whole
     * message. A null device, including after dispose, makes every call throw SRT428.
     */
    private void checkDevice(String encoding) throws TransformException, RemoteException {
        if (!deviceInitialized)
        {
            if (encoding == null)
            {
                encoding = (String) cxt.getProperty("encoding");
            }
            DeviceInfo deviceInfo = AbstractMessageFlow.createDeviceInfo(deviceName, encoding, cxt);
            outputDevice = protocol.createDevice(deviceInfo, cxt);
            deviceInitialized = true;
        }
        if (outputDevice == null)
        {
            throw TransformException.createFormatted("SRT428");
        }
    }

    public void append(String bytes) throws TransformException
    {
        try {
            checkDevice(null);
            outputDevice.write(bytes);
            length += bytes.length();
        } catch (RemoteException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT627");
            tre.setDetail(e);
            throw tre;
        }
    }

    public void append(RawMessage message) throws TransformException
    {
        try {
            // A raw message supplies its own encoding for device creation.
            checkDevice(message.getEncoding());
            outputDevice.write(message);
            length += message.getLength();
        } catch (RemoteException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT627");
            tre.setDetail(e);
            throw tre;
        }
    }

    public void dispose() throws TransformException
    {
        try
        {
            // Closes only a device that exists; setting it to null makes later appends fail in
            // checkDevice instead of writing to a closed device.
            if (deviceInitialized && outputDevice != null)
            {
                outputDevice.close();
                outputDevice = null;
            }
        } catch (RemoteException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT627");
            tre.setDetail(e);
            throw tre;
        }
    }
}
