/*
 * Parses URLs whose scheme java.net.URL rejects. It saves the text before the first ":/" as the
 * protocol and parses the rest as http, so host, port, path and file still come from URL.
 * m_invalid records this. url() then returns null, getProtocol returns the saved scheme, and
 * toString puts it back in front.
 */
package com.briberia.common;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class UniversalURL {
    private static final Logger log = Logger.getLogger(UniversalURL.class);
    private boolean m_invalid = false;
    private String m_protocol;
    private URL m_url;
    
    public UniversalURL(String spec) throws MalformedURLException {
        try {
            m_url = new URL(spec);
        } catch (MalformedURLException e) {
            m_invalid = true;
            m_protocol = extractProtocol(spec);
            if (m_protocol == null) {
                throw new MalformedURLException("No protocol defined");
            }
            String newSpec = replaceProtocol(spec, "http");
            // If the rewritten spec is still malformed, this call throws out of the constructor.
            m_url = new URL(newSpec);
        }
    }
    
    public UniversalURL(String protocol, String host, int port, String file) throws MalformedURLException {
        try {
            m_url = new URL(protocol, host, port, file);
        } catch (MalformedURLException e) {
            m_invalid = true;
            // An empty or null protocol cannot be restored later, so it is rejected.
            if (protocol == null || protocol.length() == 0) {
                throw new MalformedURLException("No protocol defined");
            }
            m_protocol = protocol;
            m_url = new URL("http", host, port, file);
        }
    }

    public URL url(){
        // A rewritten URL would carry http rather than the real scheme, so null is returned for
        // it.
        return m_invalid ? null : m_url;
    }

    public String getProtocol(){
        return m_invalid ? m_protocol : m_url.getProtocol();
    }

    public String getHost(){
        return m_url.getHost();
    }

    public int getPort(){
        return m_url.getPort();
    }

    public String getPath(){
        return m_url.getPath();
    }

    public String getFile(){
        return m_url.getFile();
    }

    public String toString() {
        return m_invalid ? replaceProtocol(m_url.toString(), m_protocol) : m_url.toString();
    }

    protected String extractProtocol(String spec) {
        String protocol;
        // Only the first ":/" counts; a spec such as "mailto:x" has none and yields null.
        int ind = spec.indexOf(":/");
        if (ind != -1) {
            protocol = spec.substring(0, ind);
        } else {
            protocol = null;
        }
        return protocol;
    }

    protected String replaceProtocol(String spec, String newProtocol) {
        String newSpec = null;
        int ind = spec.indexOf(":/");
        if (ind != -1) {
            newSpec = newProtocol + spec.substring(ind);
        }
        return newSpec;
    }

    public static void main(String[] args) {
        try {
            BasicConfigurator.configure();
            UniversalURL url = new UniversalURL("rtp://streams.example:3200/video/data");
            log.info("main - " + url.getProtocol() + " " + url.getHost() + " " + url.getPort() + " " + url.getPath() + " " + url.getFile());
        } catch (MalformedURLException e) {
            log.error("main", e);
        }
    }
}
