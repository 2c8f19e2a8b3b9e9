/*
 * Collects the machine's hardware network addresses and ranks them so the most physical-looking
 * adapter comes first. getMachInfos merges addresses from the Java NetworkInterface API with
 * blocks parsed from ifconfig output on macOS and Linux, and skips any duplicate address. It then
 * sorts the list with MachData.compareTo, which scores display names and address prefixes.
 * getMachInfo(String) picks from that ranked list, and the getAll methods expose addresses, IP
 * strings and host names. Addresses from the interface API become lowercase hyphen-separated hex
 * pairs; ifconfig addresses keep their case, with colons turned into hyphens.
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
     * Returns the hardware address of the interface bound to the local host's address, formatted
     * by toMachFormat. Socket or host-lookup failures are logged and give null.
     */
    public static String getMachInfo(){
        try {
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ip);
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
     * Returns preferred itself when any collected address equals it exactly. Otherwise it returns
     * the first entry of the ranked list, or null when no address was found. Matching is
     * case-sensitive string equality, so preferred must use the same format as the stored address.
     * Example: if "aa-bb-cc-dd-ee-ff" is absent and eth0 ranks first, eth0's address is returned.
     */
    public static String getMachInfo(String preferred){
        List machInfos = getMachInfos();
        for (int i = 0; i < machInfos.size(); i++){
            MachData machData = (MachData) machInfos.get(i);
            if (machData.macAddress.equals(preferred)){
                return preferred;
            }
        }
        if (machInfos.size() > 0){
            MachData machData = (MachData) machInfos.get(0);
            return machData.macAddress;
        }
        return null;
    }

    /**
     * Builds the ranked list. A failure on one interface skips only that interface, and a failure
     * in the ifconfig step keeps what the API already gave.
     */
    public static List getMachInfos(){
        List<MachData> toRet = new ArrayList<MachData>();
        try{
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                try{
                    NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                    byte[] mac = networkInterface.getHardwareAddress();
                    // Interfaces that report no hardware address are left out.
                    if (mac == null || mac.length == 0){
                        continue;
                    }
                    String displayName = networkInterface.getDisplayName();
                    String macStr = toMachFormat(mac);
                    toRet.add(new MachData(macStr, displayName));
                }catch (SocketException e) {
                    log.error(e.getMessage(), e);
                }
            }
        } catch (SocketException e) {
            log.error(e.getMessage(), e);
        }
        try{
            List ifConfigList = NetworkMachInfo.maxOSXMaCData();
            for (int i = 0; i < ifConfigList.size(); i++){
                MachData machData = (MachData) ifConfigList.get(i);
                // MachData equality compares only macAddress, so an ifconfig entry is added only
                // when its address string differs from every entry already present. A difference
                // in letter case counts as different.
                if (!toRet.contains(machData)){
                    toRet.add(machData);
                }
            }
        }catch(Exception ignored){
            log.error(ignored.getMessage(), ignored);
        }
        // Collections.sort is stable, so shuffling first puts entries that compare equal (those
        // sharing an address) in random relative order rather than discovery order.
        Collections.shuffle(toRet);
        Collections.sort(toRet);
        return toRet;
    }

    /**
     * Runs ifconfig only when ExecUtil reports macOS or Linux, and parses its whole standard
     * output; on other systems the list stays empty. An IOException from starting the process
     * propagates to the caller.
     */
    static List maxOSXMaCData() throws IOException {
        List macDatas = new ArrayList();
        if (ExecUtil.isMAC_OSX() || ExecUtil.isLinux()){
            Process p = Runtime.getRuntime().exec("ifconfig");
            String ipConfigOutput = IOUtil.readStreamAsString(p.getInputStream());
            maxOSXMaCData(macDatas, ipConfigOutput);
        }
        return macDatas;
    }

    /**
     * Splits the output into one block per interface. A line containing "flags=" starts a new
     * block and hands the previous block to prepareMacData. The trimmed part that
     * StringUtils.leftStr returns for ":" becomes the new name. Lines are appended without
     * separators, so each block is one long string. Lines before the first header collect under a
     * null name and are dropped, and the final call flushes the last block.
     */
    private static void maxOSXMaCData(List macDatas, String ipConfigOutput) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new StringReader(ipConfigOutput));
        String name = null;
        StringBuffer current = new StringBuffer();
        String line;
        while ((line = bufferedReader.readLine()) != null){
            if (line.contains("flags=")){
                prepareMacData(macDatas, name, current);
                current.setLength(0);
                name = StringUtils.leftStr(line, ":").trim();
            }
            current.append(line);
        }
        prepareMacData(macDatas, name, current);
    }

    /**
     * Adds an entry only when the block has a name and the parser finds an address in it. Only the
     * first match in the block is used.
     */
    private static void prepareMacData(List macDatas, String name, StringBuffer current) {
        if (name != null){
            String macAddress = NetworkMachInfo.MACAddressParser.parse(current.toString());
            if (macAddress != null){
                macDatas.add(new MachData(macAddress, name));
            }
        }
    }

    public static class MACAddressParser {
        // Group 1: six octets separated by colons or hyphens.
        // Group 2: twelve digits after "0x" on a line that mentions ETHER.
        public static final Pattern MAC_ADDRESS = Pattern.compile(
                "((?:[A-F0-9]{1,2}[:-]){5}[A-F0-9]{1,2})|(?:0x)(\\d{12})(?:.+ETHER)",
                Pattern.CASE_INSENSITIVE);

        /**
         * @param in
         *            String containing MAC address
         * @return MAC address or null if no address found
         */
        static String parse(String in) {
            // find takes the first match anywhere in the text. Group 2 wins when it matched;
            // otherwise group 1 is used. Colons become hyphens, so "a1:b2:c3:d4:e5:f6" gives
            // "a1-b2-c3-d4-e5-f6", and letters keep their case.
            Matcher m = MAC_ADDRESS.matcher(in);
            if (m.find()) {
                String g = m.group(2);
                if (g == null) {
                    g = m.group(1);
                }
                return (g == null) ? g : g.replace(':', '-');
            } else
                return null;
        }


    }






    /**
     * Pairs an address with the interface name it was found under. Equality and hash use only the
     * address, while ordering also weighs how physical the name looks.
     */
    static class MachData implements Comparable{
        String macAddress; String displayName;

        MachData(String macAddress, String displayName) {
            this.macAddress = StringUtils.fixNull(macAddress);
            this.displayName = StringUtils.fixNull(displayName);
        }

        String getMacAddress() {
            return macAddress;
        }

        String getDisplayName() {
            return displayName;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MachData machData = (MachData) o;

            if (macAddress != null ? !macAddress.equals(machData.macAddress) : machData.macAddress != null) return false;

            return true;
        }

        public int hashCode() {
            return macAddress != null ? macAddress.hashCode() : 0;
        }

        public String toString() {
            return "MachData{" +
                    "macAddress='" + macAddress + '\'' +
                    ", displayName='" + displayName + '\'' +
                    '}';
        }

        /**
         * Puts higher scores first. Equal addresses compare as 0; otherwise the difference of
         * getPhysicalIndex values is negated, and equal scores fall back to address string order.
         * Example: eth0 scores 105 and docker0 scores 5, so the difference is 100, the result is
         * -100, and eth0 sorts ahead.
         */
        public int compareTo(Object o) {
            MachData other = (MachData)o;
            int cmp = this.macAddress.compareTo(other.macAddress);
            if (cmp == 0){
                // they both belong to the same MAC Address.
                return 0;
            }
            int morePhysical = this.getPhysicalIndex() - other.getPhysicalIndex();
            if (morePhysical != 0){
                return -morePhysical;
            }
            return cmp;
        }

        /**
         * Scores the entry by the first test that matches, so order matters. A name containing
         * "virtual" scores 5 even if it also contains "en", and one containing "pci" scores 100
         * before any later test runs. Names that match nothing fall through to address checks: a
         * listed prefix gives 5, an address starting "00-00-00-00" gives 0, one starting "adapter"
         * gives 20, and anything else 25.
         */
        private int getPhysicalIndex() {
            String lower = this.displayName.toLowerCase();
            if (lower.equals("en0")){
                return 105;
            }
            if (lower.equals("eth0")){
                return 105;
            }
            if (lower.contains("pci")){
                return 100;
            }
            if (lower.contains("virtual")){
                return 5;
            }
            if (lower.contains("pseudo")){
                return 5;
            }
            if (lower.contains("enp")){
                return 105;
            }
            // Broad substring test, so every later test is reached only by names that do not
            // contain "en".
            if (lower.contains("en")){
                return 105;
            }
            if (lower.contains("wlp")){
                return 99;
            }
            if (lower.contains("docker")){
                return 5;
            }
            if (lower.contains("br-")){
                return 5;
            }
            if (lower.contains("vmnet")){
                return 5;
            }
            if (lower.contains("virtualbox")){
                return 5;
            }
            if (lower.contains("hyper-v")){
                return 5;
            }
            for (int i = 0; i < VIRTUAL_PREFIX.length; i++) {
                String virtualPrefix = VIRTUAL_PREFIX[i];
                // stored addresses use '-' as separator
                if (this.macAddress.toLowerCase().startsWith(virtualPrefix.replace(':', '-'))){
                    return 5;
                }
            }
            if (this.macAddress.startsWith("00-00-00-00")){
                return 0;
            }
            if (this.macAddress.startsWith("adapter")){
                return 20;
            }
            return 25;
        }

        /**
         * Address prefixes that score 5. They are written with colons and converted to hyphens
         * when compared against the lowercased address.
         */
        static String VIRTUAL_PREFIX[] = {
                "00:05:69",
                "00:0c:29",
                "00:50:56",
                "00:1c:42",
                "00:03:ff",
                "00:0f:4b",
                "00:16:3e",
                "08:00:27"
        };

    }

    /**
     * Writes each byte as two lowercase hex digits joined by hyphens. Masking with 0xff stops
     * negative bytes from being sign-extended. Example: {0x0A, (byte) 0xB3} gives "0a-b3"; an
     * empty array gives an empty string, and null gives null.
     */
    private static String toMachFormat(byte[] mac) {
        if (mac != null){
            StringBuffer toRet = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                byte b = mac[i];
                String s = Integer.toHexString(b & 0xff);
                if (s.length() < 2){
                    s = "0" + s;
                }
                if (toRet.length() > 0){
                	toRet.append("-");
                }
                toRet.append(s);
            }
            return toRet.toString();
        }
        return null;
    }

    /**
     * Parses ifconfig output saved in a text file, instead of running the command, and prints the
     * resulting entries.
     */
    public static void main(String[] args) throws IOException {
        ArrayList macDatas = new ArrayList();
        NetworkMachInfo.maxOSXMaCData(macDatas, IOUtil.readFileAsString("N:\\Example\\Local\\2013\\Jun\\Jun 04 2013\\Mac-Fix\\Log\\Terminal log.txt"));
        ListUtil.printList(macDatas);
    }

    /**
     * Get a list of mac addresses.
     */
    public static List getAllMacAddresses() {
        // Returns the addresses in the ranked order produced by getMachInfos.
        List<String> macAddresses = new ArrayList<String>();
        List machInfos = getMachInfos();
        for (int i = 0; i < machInfos.size(); i++){
          MachData machData = (MachData) machInfos.get(i);
          if (machData != null){
            macAddresses.add(machData.getMacAddress());
          } else {
            log.debug("the mac address is null.");
          }
        }
        return macAddresses;
    }

    /**
     * Get a list of all IP Addresses. 127.0.0.1 is excluded.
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
            if(!hostAddress.equals("127.0.0.1")) {
              allIPAddresses.add(hostAddress);
            }
          }
        }
    	} catch(Exception e) {
    		log.error(e.getMessage(), e);
    	}
    	return allIPAddresses;
    }

    /**
     * Get a list of all host names.
     */
    public static List getAllHostNames() {
      // Host names come from each interface address and then from the local host. They are
      // lowercased, with "localhost" and repeats left out. getHostName can trigger a reverse
      // lookup for each address. An exception ends the scan and returns the names gathered so far.
      List allHostNames = new ArrayList();
      try {
        Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
          NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
          Enumeration inetAddresses = networkInterface.getInetAddresses();
          while (inetAddresses.hasMoreElements()) {
            InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
              String hostName = inetAddress.getHostName().toLowerCase();
              if(!hostName.equals("localhost") && !allHostNames.contains(hostName)) {
                allHostNames.add(hostName);
              }
          }
        }
        // Add the local host name if it is not already in the list.
        String localHostName = InetAddress.getLocalHost().getHostName().toLowerCase();
        if(!localHostName.equals("localhost") && !allHostNames.contains(localHostName)) {
          allHostNames.add(localHostName);
        }
      } catch(Exception e) {
        log.error(e.getMessage(), e);
      }
      return allHostNames;
    }

}
