/*
 * Sends two strings through a factory made on a file stream, then opens and closes a device, then
 * sends bytes, and checks that the file holds all three in order. The factory is unexported in
 * finally, so no exported remote object outlives the test. try-with-resources closes the file
 * stream before the file is read.
 */
package com.ixnodor.transform.runtime.external.client;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The factory hands every message it is sent to the one stream it was made with.
 */
public class RMIStreamOutputDeviceFactoryImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyMessageSentThroughOneFactoryReachesTheStream() throws Exception {
        File out = folder.newFile("out.txt");
        DeviceInfo info = new DeviceInfo("RMITempDevice1", "msg", "Order", null);
        try (FileOutputStream os = new FileOutputStream(out)) {
            RMIOutputDeviceFactory factory = RMIStreamOutputDeviceFactoryImpl.createDeviceFactory(os);
            try {
                factory.send("first,", info, null);
                factory.send("second,", info, null);
                // Making and closing a device between sends must not end the stream; the later
                // bytes still reach the file.
                factory.createDevice(info, null).close();
                factory.send("third".getBytes("US-ASCII"), info, null);
            } finally {
                UnicastRemoteObject.unexportObject(factory, true);
            }
        }
        // The expected text shows that nothing is added between sends.
        assertEquals("first,second,third", new String(Files.readAllBytes(out.toPath()), "US-ASCII"));
    }
}
