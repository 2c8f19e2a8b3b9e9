/*
 * Collects the local machine's hardware (MAC) addresses, IP addresses and host names. getMachInfos
 * gathers one MachData per interface from the Java NetworkInterface API. On macOS or Linux it then
 * adds entries parsed from ifconfig output whose address is not yet listed. MachData's ordering
 * puts the interfaces that look most physical first, and getMachInfo(String) and
 * getAllMacAddresses read that ordered list, so the first element is the default choice. Both
 * sources write addresses as hex pairs joined by '-'.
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
     * Uses the interface bound to the local host address; returns null when the host or interface
     * lookup throws, or through toMachFormat when there is no hardware address.
     */
    public static String getMachInfo() {
		try {
			InetAddress ip;
			ip = InetAddress.getLocalHost();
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
     * Returns preferred only if a listed address equals it exactly, with the same '-' separators
     * and letter case; otherwise returns the first, highest-ranked address, or null when none was
     * found.
     */
    public static String getMachInfo(String preferred) {
        List machInfos = NetworkMachInfo.getMachInfos();
        for (int i = 0; i < machInfos.size(); i++ ){
            MachData machData = (MachData)machInfos.get(i);
            if (machData.macAddress.equals(preferred)){
                return preferred;
            }
        }
        if (machInfos.size()>0) {
            MachData machData = (MachData)machInfos.get(0);
            return machData.macAddress;
        }
        return null;
    }

    public static List getMachInfos () {
        List toRet = new ArrayList();
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                try {
                    NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                    byte[] mac = networkInterface.getHardwareAddress();
                    // Interfaces that report no hardware address give null or an empty array and
                    // are skipped.
                    if (mac != null && mac.length != 0){
                        String displayName = networkInterface.getDisplayName();
                        String macStr = toMachFormat(mac);
                        toRet.add(new MachData(macStr, displayName));
                    }
                } catch (SocketException e) {
                    log.error(e.getMessage(), e);
                }
            }
        } catch (SocketException e) {
            log.error(e.getMessage(), e);
        }

        try {
            List ifConfigList = maxOSXMaCData();
            for(int i = 0; i < ifConfigList.size(); i++){
                MachData machData = (MachData)ifConfigList.get(i);
                // contains uses MachData.equals, which compares only the address, so for an
                // address already found the Java API's display name is kept.
                if( !toRet.contains(machData) ){
                    toRet.add(machData);
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // Collections.sort is stable, so shuffling first makes the relative order of entries that
        // compare equal (same address listed twice) random instead of enumeration order.
        Collections.shuffle(toRet);
        // Sorts by MachData.compareTo: higher physical rank first, then address text.
        Collections.sort(toRet);
        return toRet;
    }

    /**
     * Runs ifconfig only on macOS or Linux and returns an empty list elsewhere; a failure to start
     * the command reaches getMachInfos as an exception, and getMachInfos logs it.
     */
    static List maxOSXMaCData() throws IOException {
        List macDatas = new ArrayList();
        if( ExecUtil.isMAC_OSX() || ExecUtil.isLinux()) {
            Process p = Runtime.getRuntime().exec("ifconfig");
            String ipConfigOutput = IOUtil.readStreamAsString(p.getInputStream());

            maxOSXMaCData(macDatas, ipConfigOutput);
        }
        return macDatas;
    }

    /**
     * Splits the output into blocks: a line containing "flags=" starts a new interface, named from
     * that line via StringUtils.leftStr with ":". Following lines are appended without separators
     * until the next header.
     */
    private static void maxOSXMaCData(List macDatas, String ipConfigOutput) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new StringReader(ipConfigOutput));
        String line;
        String name = null;
        StringBuffer current = new StringBuffer();
        while((line = bufferedReader.readLine()) != null){
            if(line.contains("flags=")){
                // Flushes the previous block before resetting; at the first header name is still
                // null, so nothing is added.
                prepareMacData(macDatas, name, current);
                current.setLength(0);
                name = StringUtils.leftStr(line, ":").trim();
            }
            current.append(line);
        }
        //handeling the last
        prepareMacData(macDatas, name, current);
    }

    /**
     * Adds an entry only when the block has a name and the parser finds an address in it; other
     * blocks are dropped.
     */
    private static void prepareMacData(List macDatas, String name, StringBuffer current) {
        if( name != null ) {
            String macAddress = MACAddressParser.parse(current.toString());
            if( macAddress != null  ) {
                macDatas.add(new MachData(macAddress, name));
            }
        }
    }

    public static class MACAddressParser {

        /**
         * Group 1 matches six hex pairs of one or two digits joined by ':' or '-'. Group 2 matches
         * twelve decimal digits after "0x" when "ether" follows later in the text. Case is
         * ignored.
         */
        public final static Pattern   MAC_ADDRESS =
                Pattern.compile( "((?:[A-F0-9]{1,2}[:-]){5}[A-F0-9]{1,2})|(?:0x)(\\d{12})(?:.+ETHER)" ,
                        Pattern.CASE_INSENSITIVE );

        public MACAddressParser() {
            super();
        }

        /**
         * Takes the first match, prefers group 2 and turns ':' into '-', so "ether
         * 0a:1b:2c:3d:4e:5f" gives "0a-1b-2c-3d-4e-5f"; letter case is kept as written.
         */
        static String parse(String in) {
            Matcher m = MAC_ADDRESS.matcher(in);
            if (m.find()) {
                String g = m.group(2);
                if(g == null)g = m.group(1);
                return g==null?g:g.replace(':','-');
            }
            return null;
        }
    }

    /**
     * Equality and hash use only the address, so two entries with one address and different names
     * count as one.
     */
    static class MachData implements Comparable{
        String macAddress;
        String displayName;

        MachData(String macAddress, String displayName){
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
            if(this == o)return true;
            if (o == null || getClass() != o.getClass())return false;
            MachData machData = (MachData)o;
            if (macAddress != null ? !macAddress.equals(machData.macAddress) : machData.macAddress != null)return false;
            return true;
        }

        public int hashCode() {
            return macAddress != null ? macAddress.hashCode() : 0;
        }

        public String toString() {
            return new StringBuilder().append("MachData{").append("macAddress='").append(macAddress).append('\'').append( ", displayName='").append(displayName).append('\'').append('}').toString();
        }

        /**
         * Returns 0 only for equal addresses, matching equals. Otherwise the entry with the higher
         * getPhysicalIndex sorts first, and equal ranks fall back to address order. For example,
         * eth0 (105) against docker0 (5) gives -(105 - 5) = -100, so eth0 comes first.
         */
        public int compareTo(Object o) {
            MachData other = (MachData) o;
            int cmp =  macAddress.compareTo(other.macAddress);
            if( cmp == 0) return 0;
            int  morePhysical = this.getPhysicalIndex() - other.getPhysicalIndex();
            if(morePhysical !=0){
                return - morePhysical;
            }
            return cmp;
        }

        /**
         * Ranks by display name first, and the first matching test wins, so order matters. A name
         * containing "en" gets 105 before the docker, br-, vmnet and hyper-v tests are reached,
         * and "virtualbox" is already caught by "virtual".
         */
        private int getPhysicalIndex(){
            String lower = displayName.toLowerCase();
            if( lower.equals("en0")){
                return 105;
            }else if( lower.equals("eth0")){
                return 105;
            }else if(lower.contains("pci")){
                return 100;
            }else if(  lower.contains("virtual")){
                return 5;
            }else if(  lower.contains("pseudo")){
                 return 5;
            }else if(  lower.contains("enp")){
                 return 105;
            }else if(  lower.contains("en")){
                   return 105;
            }else if(  lower.contains("wlp")){
                 return 99;
            }else if( lower.contains("docker")){
                return 5;
            }else if( lower.contains("br-")){
                return 5;
            }else if( lower.contains("vmnet")){
                return 5;
            }else if( lower.contains("virtualbox")){
                return 5;
            }else if( lower.contains("hyper-v")){
                return 5;
            }for(int i=0;i<VIRTUAL_PREFIX.length;i++){
                String virtualPrefix=VIRTUAL_PREFIX[i];
                // addresses are stored with '-' separators, the prefixes use ':'
                if( macAddress.replace('-', ':').toLowerCase().startsWith(virtualPrefix)){
                    return 5;	//least preference if first 3 items match.
                }
            }
            if( macAddress.startsWith("00-00-00-00"))return 0;

            if( macAddress.startsWith("adapter"))return 20;
            return 25;
        }

        /**
         * Compared against the start of the address after '-' is turned into ':' and the text is
         * lowercased.
         */
        static String[] VIRTUAL_PREFIX={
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
     * Masks each byte with 0xFF so negative bytes print as two hex digits, pads single digits with
     * '0' and joins with '-'; bytes {0x0A, (byte)0xFF} give "0a-ff". A null array gives null and
     * an empty one gives "".
     */
    private static String toMachFormat(byte[] mac) {
        if (mac != null) {
            StringBuffer toRet = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                byte b = mac[i];
                String s = Integer.toHexString(b&0xFF);
                if (s.length() <2)s = "0"+s;
                if (toRet.length() > 0)toRet.append("-");
                toRet.append(s);
            }
            return toRet.toString();
        }
        return null;
    }

    /**
     * Runs the ifconfig parser on a saved text file instead of live command output and prints the
     * resulting entries.
     */
    public static void main(String[] args) throws IOException {
        ArrayList macDatas = new ArrayList();
        maxOSXMaCData(macDatas, IOUtil.readFileAsString("N:\\Example\\Local\\2013\\Jun\\Jun 04 2013\\Mac-Fix\\Log\\Terminal log.txt"));
        ListUtil.printList(macDatas);
    }

    /**
     * Returns only the address strings, in the ranked order of getMachInfos.
     */
    public static List getAllMacAddresses() {
        List macAddresses = new ArrayList();
        List machInfos = getMachInfos();
        for (int i = 0; i < machInfos.size(); i++) {
            MachData machData = (MachData) machInfos.get(i);
            if (machData != null){
                macAddresses.add(machData.getMacAddress());
            }else {
               log.debug("the mac address is null.");
            }
        }
        return macAddresses;
    }

    public static List getAllIPAddresses() {
        List allIPAddresses = new ArrayList();
		try {
			Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = (NetworkInterface) networkInterfaces
						.nextElement();
				Enumeration inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress) inetAddresses
							.nextElement();
					String hostAddress = inetAddress.getHostAddress();
					if (!hostAddress.equals("127.0.0.1")) {
						allIPAddresses.add(hostAddress);
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the scan, and the addresses gathered so far are returned.
			log.error(e.getMessage(), e);
		}
        return allIPAddresses;
    }

    public static List getAllHostNames() {
        List allHostNames = new ArrayList();
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces
                        .nextElement();
                Enumeration inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) inetAddresses
                            .nextElement();
                    String hostName = inetAddress.getHostName();
                    // Each name is kept once, in discovery order; getHostName may do a reverse
                    // lookup for each address.
                    if (!hostName.equals("localhost") && !allHostNames.contains(hostName)) {
                        allHostNames.add(hostName);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return allHostNames;
    }


}
