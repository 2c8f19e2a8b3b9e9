/*
 * Builds a mail with SMTPHelper.transformToMailMessage from a text RawMessage carrying one binary
 * attachment, writes it to memory, and checks that the attachment bytes appear in the output in
 * encoded text form. Properties in the "mail" group give the recipient address and the
 * attachment's content type.
 */
package com.ixnodor.transform.runtime.mail;

import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.Session;

import org.junit.Test;

public class SMTPHelperTest {

    /**
     * A mail with a binary attachment is built and written out.
     */
    @Test
    public void binaryAttachmentIsWritten() throws Exception {
        SMTPHelper helper = new SMTPHelper();
        // A session with empty properties is enough because the message is only written to a
        // stream, never sent.
        helper.init(Session.getInstance(new Properties()));
        RawMessage mail = new StringInputSource("body");
        mail.getProperties("mail").setProperty("toAddresses", "to@example.com");
        RawMessage attachment = new ByteArrayInputSource(new byte[] { 1, 2, 3 });
        attachment.getProperties("mail").setProperty("contentType", "application/octet-stream");
        mail.addAttachment("data.bin", attachment);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        helper.transformToMailMessage(mail).writeTo(out);
        // The output is read as US-ASCII and searched for the attachment's bytes in their encoded
        // text form, not as raw bytes.
        assertTrue(out.toString("US-ASCII").contains("AQID"));
    }
}
