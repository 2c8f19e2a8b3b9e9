/*
 * Write-only raw message that sends appended bytes straight to an OutputStream, either one given
 * to the constructor or one obtained through createStream on the first append. Strings are encoded
 * with the message's encoding before writing, and getAsObject returns null because no content is
 * kept. dispose and finalize close the stream and drop the reference.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.CharBinaryBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class OutputStreamRawMessage extends AbstractRawMessage implements RawOutputMessage {

    OutputStream outputStream;


    public OutputStreamRawMessage(OutputStream outputStream) {
        super();
        this.outputStream = outputStream;
    }


    /**
     * Leaves the stream unset so that the first append obtains it through createStream.
     */
    protected OutputStreamRawMessage() {
        super();
    }

    /**
     * Subclasses can override this to open a stream on demand; this version returns the current
     * field.
     */
    protected OutputStream createStream() throws IOException {
        return outputStream;
    }


    @Override
    public void append(byte[] bytes) throws TransformException {
        append(bytes, 0, bytes.length);
    }

    @Override
    public void append(byte[] bytes, int off, int len) throws TransformException {
        try {
            initStream();
            outputStream.write(bytes, off, len);
        } catch (IOException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    private void initStream() throws IOException {
        if (outputStream == null) {
            outputStream = createStream();
        }
    }

    @Override
    public void append(String str) throws TransformException {
        try {

            // Uses the message encoding; an unsupported encoding becomes SRT666 with the cause as
            // its detail.
            byte bytes[] = CharBinaryBuffer.stringToBytes(str, this.getEncoding());
            this.append(bytes);

        } catch (UnsupportedEncodingException e) {
            TransformException te = TransformException.createFormatted("SRT666");
            te.setDetail(e);
            throw te;
        }
    }

    @Override
    public void append(RawMessage message) throws TransformException {
        // Copying is delegated to the shared helper in FileInputOutputMessage.
        FileInputOutputMessage.appendRawMessage(this, message);
    }

    @Override
    public Object getAsObject() throws TransformException {
        return null;
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public void dispose() throws TransformException {
        closeStream();
        super.dispose();
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Close errors are ignored, and the field is cleared so that a later append calls createStream
     * again.
     */
    protected void closeStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {

            }
        }
        outputStream = null;

    }

}
