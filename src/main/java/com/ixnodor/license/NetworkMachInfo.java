/*
 * Collects this machine's network identity for license checks: MAC addresses, IP addresses and
 * host names. getMachInfos merges the adapters that Java's NetworkInterface reports with those
 * parsed from ifconfig output on macOS and Linux, de-duplicates them by address and sorts them so
 * physical-looking adapters come first. getMachInfo(String) and getAllMacAddresses read that
 * sorted list, so its first element is the fallback identity. Every address is in dash-separated
 * hex form such as "0a-1b-2c-3d-4e-5f", so string comparisons between the two sources line up.
 * Errors are logged rather than thrown, and callers get null or a partial list instead.
 */
package com.ixnodor.license;

import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkMachInfo {

    protected static Log log = LogFactory.getLog(NetworkMachInfo.class);

    /**
     * This method returns the MAC Address of the system.
	 * @return MAC address.
	 */
    public static String getMachInfo() {
        try {
            // Resolves the local host name to an address and looks up the interface bound to it.
            // The result is null when no interface owns that address, or when the interface has no
            // hardware address (loopback, for example), because toMachFormat returns null for a
            // null array.
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ip);
            if (networkInterface == null) {
                return null;
            }
            byte[] mac = networkInterface.getHardwareAddress();
            return toMachFormat(mac);
        } catch (SocketException e) {
            log.error(e.getMessage(), e);
        } catch (UnknownHostException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * This method is to make sure that the input param is among all the network adapters of the system.
     * @param preferred The user's preferred value for MAC Address.
     * @return the preferred MAC address if present, otherwise the first one found, or null if there is none.
     */
    public static String getMachInfo(String preferred) {
        List machInfos = getMachInfos();
        for (int i = 0; i < machInfos.size(); i++) {
            MachData machData = (MachData) machInfos.get(i);
            // The comparison is an exact string match, so preferred must already be in the dash
            // form with the same letter case. A null preferred never matches and falls through to
            // the first entry.
            if (machData.macAddress.equals(preferred)) {
                return preferred;
            }
        }
        if (machInfos.size() > 0) {
            // The list is sorted by getMachInfos, so this is the adapter with the highest physical
            // rank.
            MachData machData = (MachData) machInfos.get(0);
            return machData.macAddress;
        }

        return null;
    }
    /**
     * Finds the list of MACAddresses of the current system excluding the blank MAC addresses.
     *
     * @return List<MachData>
     */
    public static List getMachInfos() {
        List toRet = new ArrayList();

        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                try {
                    NetworkInterface networkInterface = (NetworkInterface)networkInterfaces.nextElement();
                    byte[] mac = networkInterface.getHardwareAddress();
                    // Interfaces without a hardware address, such as loopback, are skipped. A
                    // failure on one interface is logged and only that interface is lost.
                    if (mac == null || mac.length == 0) continue;
                    String displayName = networkInterface.getDisplayName();
                    String macStr = toMachFormat(mac);
                    toRet.add(new MachData(macStr, displayName));
                } catch (SocketException e) {
                    log.error(e.getMessage(), e);
                }
            }
        } catch (SocketException e) {
            log.error(e.getMessage(), e);
        }

        try {
            // This is required for Max OSX and Linux
            List ifConfigList = maxOSXMaCData();
            for (int i = 0; i < ifConfigList.size(); i++) {
                MachData machData = (MachData) ifConfigList.get(i);
                // MachData equality uses only the address, so an ifconfig entry whose MAC was
                // already found through NetworkInterface is dropped. The earlier entry and its
                // display name are kept.
                if (!toRet.contains(machData)) {
                    toRet.add(machData);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        Collections.shuffle(toRet);
        // Collections.sort is stable, so the preceding shuffle only decides the relative order of
        // entries that compare as equal, that is, entries with the same address.
        Collections.sort(toRet);

        return toRet;
    }

    /**
     * Get the MAC Addresses of the current System from the ifconfig output.
     * <NOTE>This works only for Mac OSX and Linux.</NOTE>
     *
     * @return List<MachData> containing the MAC addresses.
     * @throws IOException
     */
    static List maxOSXMaCData() throws IOException {
        List macDatas = new ArrayList();
        if (ExecUtil.isMAC_OSX() || ExecUtil.isLinux()) {
            // Runs ifconfig and reads its whole standard output into one string. On any other OS
            // the returned list is empty.
            Process p = Runtime.getRuntime().exec("ifconfig"); // $NON-NLS-1$
            String ipConfigOutput = IOUtil.readStreamAsString(p.getInputStream());
            maxOSXMaCData(macDatas, ipConfigOutput);
        }

        return macDatas;
    }

    /**
     * Prepares the MAC Address information.
     *
     * @param macDatas       List containing the Mac Address information.
     * @param ipConfigOutput IFCONFIG output.
     * @throws IOException
     */
    private static void maxOSXMaCData(List macDatas, String ipConfigOutput) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new StringReader(ipConfigOutput));
        Throwable primaryError = null;
        try {
            String name = null;
            String line;
            StringBuffer current = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                // A line containing "flags=" opens a new interface block. The block collected so
                // far is flushed under the previous name before the buffer is cleared. For "en0:
                // flags=8863<UP>" the name becomes "en0". On the first such line the name is still
                // null, so nothing is added.
                if (line.contains("flags=")) { // $NON-NLS-1$
                    prepareMacData(macDatas, name, current);

                    current.setLength(0);
                    name = StringUtils.leftStr(line, ":").trim(); // $NON-NLS-1$
                }
                // Lines are joined without separators, so the regex sees a whole block as one
                // string.
                current.append(line);
            }

            // Flushes the last block, which no later "flags=" line would close.
            prepareMacData(macDatas, name, current);
        } catch (Throwable failure) {
            primaryError = failure;
            throw failure;
        } finally {
            if (bufferedReader != null) {
                // When the body already failed, a failure from close is attached as suppressed so
                // the original error is still the one thrown.
                if (primaryError != null) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable closeFailure) {
                        primaryError.addSuppressed(closeFailure);
                    }
                } else {
                    bufferedReader.close();
                }
            }
        }
    }

    /**
     * Prepares the MacData information once details are collected.
     *
     * @param macDatas List containing the Mac address information.
     * @param name     name of the mac address.
     * @param current  mac address details.
     */
    private static void prepareMacData(List macDatas, String name, StringBuffer current) {
        if (name != null) {
            // Only the first address found in the block is used. A block with no match adds
            // nothing.
            String macAddress = MACAddressParser.parse(current.toString());
            if (macAddress != null) {
                macDatas.add(new MachData(macAddress, name));
            }
        }
    }

    public static class MACAddressParser {

        /**
         * Group 1 matches six 1–2 hex-digit pairs joined by ':' or '-'. Group 2 matches "0x"
         * followed by twelve decimal digits, when "ether" (any case) comes later in the text.
         */
        public static final Pattern MAC_ADDRESS =
                Pattern.compile("((?:[A-F0-9]{1,2}[:-]){5}[A-F0-9]{1,2})|(?:0x)(\\d{12})(?:.+ETHER)", // $NON-NLS-1$
                                Pattern.CASE_INSENSITIVE);

        static String parse(String in) {

            Matcher m = MAC_ADDRESS.matcher(in);

            if (m.find()) {
                // Group 2 is preferred when present. Otherwise the colon form in group 1 is used,
                // converted to dashes, so "ether a4:83:e7:12:34:56" yields "a4-83-e7-12-34-56".
                String g = m.group(2);
                if (g == null) {
                    g = m.group(1);
                }

                return g == null ? g : g.replace(':', '-');
            } else {
                return null;
            }
        }

    }

    /**
     * MACData wrapper class.
     */
    static class MachData implements Comparable {

        String macAddress;
        String displayName;

        MachData(String macAddress, String displayName) {
            // fixNull is applied to both fields, and compareTo and getPhysicalIndex call methods
            // on them without null checks.
            this.macAddress = StringUtils.fixNull(macAddress);
            this.displayName = StringUtils.fixNull(displayName);
        }

        String getMacAddress() {
            return macAddress;
        }

        String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MachData machData = (MachData) o;

            return !(macAddress != null ? !macAddress.equals(machData.macAddress) : machData.macAddress != null);

        }

        @Override
        public int hashCode() {
            return macAddress != null ? macAddress.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "MachData{" + // $NON-NLS-1$
                    "macAddress='" + macAddress + '\'' + // $NON-NLS-1$
                    ", displayName='" + displayName + '\'' + // $NON-NLS-1$
                    '}'; // $NON-NLS-1$
        }

        @Override
        public int compareTo(Object o) {
            MachData other = (MachData) o;
            int cmp = macAddress.compareTo(other.macAddress);
            // Equal addresses compare as 0, matching equals. Otherwise the higher physical index
            // sorts first, and the address string breaks ties. So "eth0" (105) precedes "docker0"
            // (5) whatever their addresses.
            if (cmp == 0) {
                return 0;
            }

            int morePhysical = getPhysicalIndex() - other.getPhysicalIndex();

            if (morePhysical != 0) {
                return -morePhysical;
            }

            return cmp;
        }

        /**
         * Checks run top to bottom and the first match wins, so order matters. "virtualbox"
         * already returns 5 at the "virtual" test. "wlp2s0" gets 99 because it contains neither
         * "enp" nor "en". Any name containing "en" gets 105 before the docker and bridge tests are
         * reached.
         */
        private int getPhysicalIndex() {
            String lower = displayName.toLowerCase();
            if (lower.equals("en0")) {
                return 105;
            }
            if (lower.equals("eth0")) {
                return 105;
            }

            if (lower.contains("pci")) {
                return 100;
            }

            if (lower.contains("virtual")) {
                return 5;
            }

            if (lower.contains("pseudo")) {
                return 5;
            }

            if (lower.contains("enp")) {
                return 105;
            }

            if (lower.contains("en")) {
                return 105;
            }

            if (lower.contains("wlp")) {
                return 99;
            }

            if (lower.contains("docker")) {
                return 5;
            }

            if (lower.contains("br-")) {
                return 5;
            }

            if (lower.contains("vmnet")) {
                return 5;
            }

            if (lower.contains("virtualbox")) {
                return 5;
            }

            if (lower.contains("hyper-v")) {
                return 5;
            }

            // Check against the known virtual machine MAC prefixes
            String normalizedMac = macAddress.toLowerCase();
            for (int i = 0; i < VIRTUAL_PREFIX.length; i++) {
                String virtualPrefix = VIRTUAL_PREFIX[i];
                // Prefixes are stored with colons but addresses use dashes, so each prefix is
                // converted before the lowercase prefix test.
                if (normalizedMac.startsWith(virtualPrefix.replace(':', '-'))) {
                    return 5;
                }
            }
            // This test runs on the address as stored, not lowercased, which makes no difference
            // for digit-only prefixes.
            if (macAddress.startsWith("00-00-00-00")) {
                return 0;
            }

            if (macAddress.startsWith("adapter")) {
                return 20;
            }

            return 25; // Just some value between 5 and 100

        }

        /**
         * List of the Virtual machine's Mac Prefix List.
         */
        static String[] VIRTUAL_PREFIX = {
                "00:05:69", "00:0c:29", "00:50:56", "00:1c:42", "00:03:ff", "00:0f:4b",   // $NON-NLS-1$
                "00:16:3e", "08:00:27" }; //$NON-NLS-1$

    }

    /**
     * Formats the Byte value of the MAC Address.
     *
     * @param mac the MAC address.
     * @return the MAC address String.
     */
    private static String toMachFormat(byte[] mac) {
        if (mac != null) {
            StringBuffer toRet = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                byte b = mac[i];
                // Masking with 0xff stops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff". Single digits are zero-padded, so bytes {0x0a, 0xff} become "0a-ff".
                // An empty array gives "".
                String s = Integer.toHexString(0xff & b);
                if (s.length() < 2) {
                    s = "0" + s; //$NON-NLS-1$
                }
                if (toRet.length() > 0) {
                    toRet.append("-");
                }
                toRet.append(s);
            }
            return toRet.toString();
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        ArrayList macDatas = new ArrayList();
        // Feeds a saved ifconfig transcript through the same parser and prints the entries it
        // finds, without running ifconfig.
        maxOSXMaCData(macDatas, IOUtil.readFileAsString("N:\\Sample\\Local\\Mac-Fix\\Log\\Terminal log.txt"));
        ListUtil.printList(macDatas);
    }

    /**
     * Returns a list that contains all mac addresses.
     *
     * @return all mac addresses.
     */
    public static List getAllMacAddresses() {
        List macAddresses = new ArrayList();
        // Returns only the address strings, in the sorted order of getMachInfos.
        List machInfos = getMachInfos();

        for (int i = 0; i < machInfos.size(); i++) {
            MachData machData = (MachData) machInfos.get(i);
            if (machData != null) {
                macAddresses.add(machData.getMacAddress());
            } else {
                log.debug("the mac address is null.");
            }
        }

        return macAddresses;
    }

    /**
     * Returns a list that contains all IP addresses.
     *
     * @return all IP addresses.
     */
    public static List getAllIPAddresses() {
        List allIPAddresses = new ArrayList();
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                Enumeration inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    String hostAddress = inetAddress.getHostAddress();
                    // Only the literal IPv4 loopback text is excluded, so IPv6 loopback and
                    // link-local addresses are still listed. An exception stops the scan and
                    // returns the addresses gathered so far.
                    if (!hostAddress.equals("127.0.0.1")) {
                        allIPAddresses.add(hostAddress);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return allIPAddresses;
    }

    /**
     * Returns a list that contains all Host names.
     *
     * @return all host names.
     */
    public static List getAllHostNames() {
        List allHostNames = new ArrayList();
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                Enumeration inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    // getHostName may trigger a reverse lookup for each address. Names are
                    // lowercased before the duplicate and "localhost" checks, so "Host" and "host"
                    // count once.
                    String hostName = inetAddress.getHostName().toLowerCase();
                    if (!hostName.equals("localhost") && !allHostNames.contains(hostName)) {
                        allHostNames.add(hostName);
                    }
                }
            }

            // The local host name is added last, unless it is "localhost" or was already found
            // through an interface address.
            String localHostName = InetAddress.getLocalHost().getHostName().toLowerCase();
            if (!localHostName.equals("localhost") && !allHostNames.contains(localHostName)) {
                allHostNames.add(localHostName);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return allHostNames;
    }
}
