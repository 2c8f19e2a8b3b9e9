/*
 * Writes a two-interface ifconfig listing to the file path that NetworkMachInfo.main reads, runs
 * main with System.out captured, and checks which interfaces are printed.
 */
package com.ixnodor.license;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class NetworkMachInfoTest {

    /**
     * main reads a saved ifconfig output from its fixed file name and lists the MAC address of
     * each interface that has one.
     */
    @Test
    public void mainListsMacAddressesOfIfconfigOutput() throws Exception {
        // The test needs this exact Windows-style path to exist and be writable, since main reads
        // from it.
        File log = new File("N:\\Sample\\Local\\Mac-Fix\\Log\\Terminal log.txt");
        // eth0 has an "ether" line with a MAC address and lo has none, so only eth0 should be
        // listed.
        String ifconfig = "eth0: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1500\n"
                + "        inet 10.1.2.3  netmask 255.255.255.0\n"
                + "        ether 02:fc:00:00:00:01  txqueuelen 1000  (Ethernet)\n\n"
                + "lo: flags=73<UP,LOOPBACK,RUNNING>  mtu 65536\n"
                + "        inet 127.0.0.1  netmask 255.0.0.0\n";
        // ISO-8859-1 writes each character of the listing as one byte.
        Files.write(log.toPath(), ifconfig.getBytes("ISO-8859-1"));
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            NetworkMachInfo.main(new String[0]);
        } finally {
            System.setOut(out);
            // The file is deleted in finally, even when main throws.
            log.delete();
        }
        String printed = buffer.toString();
        // The colons of the ether address appear as hyphens in the printed form.
        assertTrue(printed, printed.contains("macAddress='02-fc-00-00-00-01', displayName='eth0'"));
        assertTrue(printed, !printed.contains("displayName='lo'"));
    }
}
