/*
 * Collects facts about the local machine once, in the constructor: host name, IP address, the
 * reverse-resolved DNS name, its domain suffix, and a MAC address read from the output of the
 * platform's network configuration command. The constructor resolves the local host, looks its
 * address up again to get the DNS name, then picks discoverWindowsMAC or discoverLinuxMAC by the
 * os.name prefix. The getters only return the stored fields, so the values are fixed once the
 * constructor returns. main logs each value through log4j.
 */
package com.briberia.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class IPUtil {
    private static final Logger log = Logger.getLogger(IPUtil.class);
    String hostName = null;
    String domainName = null;
    String dnsName = null;
    /**
     * Kept only on operating systems that match neither branch; a discovery method that finds
     * nothing sets mac to "" instead.
     */
    String mac = "000000000000";
    /**
     * Stays in place if getLocalHost fails before this field is assigned.
     */
    String ipAddr = "127.0.0.1";
    public IPUtil() {
        try{
            InetAddress addr1 = InetAddress.getLocalHost();
            hostName=addr1.getHostName();
            ipAddr = addr1.getHostAddress();
            // Resolving the numeric address again gives the reverse-lookup name, which can differ
            // from the local host name.
            InetAddress addr2 = InetAddress.getByName(ipAddr);
            dnsName = addr2.getHostName();
            int i = dnsName.indexOf('.');
            // Everything after the first dot is the domain: "box.lab.example" gives "lab.example",
            // and a name with no dot gives "".
            domainName = (i < 0) ? "" : dnsName.substring(i+1);
            String os = System.getProperty("os.name");
            // indexOf returning 0 means os.name starts with the word, ignoring case, so "Windows
            // 10" or "Linux" matches.
            if(os.toLowerCase().indexOf("windows") == 0){
                mac = discoverWindowsMAC();
            } else if (os.toLowerCase().indexOf("linux") == 0){
                mac = discoverLinuxMAC();
            }
        }catch(Exception e){
            log.error("<init>", e);
        }
    }
    
    /**
     * Returns the hex digits of the first ifconfig line that contains both "eth" and "HWaddr ". It
     * takes all the text after that marker and drops the colons, so "00:1a:2b:3c:4d:5e" becomes
     * "001a2b3c4d5e". It returns "" if no line matches or the command cannot be run.
     */
    protected String discoverLinuxMAC() {
        String []command = {"ifconfig"};
        Process proc = null;
        BufferedReader br = null;
        String ret = "";
        try
        {
            proc = Runtime.getRuntime().exec(command);
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            boolean found = false;
            String line, tmp;
            // Stops at the first matching line or at the end of the output, whichever comes first.
            while(!found) {
                line = br.readLine();
                if (line == null) break;
                if (line.indexOf("eth") != -1 && line.indexOf("HWaddr ") != -1) {
                    found = true;
                    int ind = line.indexOf("HWaddr ");
                    tmp = line.substring(ind+"HWaddr ".length());
                    for(int i=0; i<tmp.length(); i++) {
                        if (tmp.charAt(i) != ':') {
                            ret += tmp.substring(i,i+1);
                        }   
                    }
                }               
            }
        } catch (IOException ioex) {
            log.error("discoverLinuxMAC", ioex);
        }
        return ret;
    }

    /**
     * Works like discoverLinuxMAC but on "ipconfig /all". It uses the first line containing
     * "Physical Address", takes the text after its first ": ", and drops the hyphens, so
     * "00-1A-2B-3C-4D-5E" becomes "001A2B3C4D5E".
     */
    protected String discoverWindowsMAC() {
        String []command = {"ipconfig", "/all"};
        Process proc = null;
        BufferedReader br = null;
        String ret = "";
        try
        {
            proc = Runtime.getRuntime().exec(command);
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            boolean found = false;
            String line, tmp;
            while(!found) {
                line = br.readLine();
                if (line == null) break;
                if (line.indexOf("Physical Address") != -1) {
                    found = true;
                    // If the line has no ": ", ind is -1 and the text is taken from the line's
                    // second character.
                    int ind = line.indexOf(": ");
                    tmp = line.substring(ind+2);
                    for(int i=0; i<tmp.length(); i++) {
                        if (tmp.charAt(i) != '-') {
                            ret += tmp.substring(i,i+1);
                        }   
                    }
                }               
            }
        } catch (IOException ioex) {
            log.error("discoverWindowsMAC", ioex);
        }
        return ret;
    }                
    
    public String getMAC(){return mac;}
    public String getHostName(){return hostName;}
    public String getDomainName(){return domainName;}
    public String getDnsName(){return dnsName;}
    public String getIPAddress(){return ipAddr;}
    
    /**
     * Needs log4j configured first, which BasicConfigurator does, so that the info lines reach the
     * console.
     */
    public static void main(String []args){
        BasicConfigurator.configure();
        IPUtil dns = new IPUtil();
        log.info("main - Host Name: "+dns.getHostName());
        log.info("main - Domain Name: "+dns.getDomainName());
        log.info("main - Full DNS Name: "+dns.getDnsName());
        log.info("main - IP Address: "+dns.getIPAddress());
        log.info("main - MAC Address: "+dns.getMAC());
    }
}
