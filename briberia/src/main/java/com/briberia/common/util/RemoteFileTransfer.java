package com.briberia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * Downloads files from and uploads files to a remote file server over HTTP.
 */
public class RemoteFileTransfer {

    private static final Logger    log             = Logger.getLogger(RemoteFileTransfer.class);

    public static final String     REMOTE_SCHEME   = "http://";
    public static final String     REMOTE_DIR      = "/repository";

    private static final String    PROPERTY_ROOT   = "remote.file.manager.root";
    private static final int       SERVLET_PORT    = 80;
    
    /**
     * Upper bound on how many bytes each transferTo call is asked to send.
     */
    private static int MAX_CHUNK_SIZE = 1024 * 1024; // 1M
    
    private final String VERSION_NUMBER = "3.30";

    /* Methods */
    
    /**
     * Downloads a remote file to a local path.
     * 
     * @param localPathWithFileName the local file
     * @param remoteRelativePathWithFileName the relative path of the remote file on the utility server
     * @param remoteIpAddress the IP address of the utility server: if not null, then it is used; otherwise, the unicast host is used
     * @throws URISyntaxException
     * @throws IOException 
     */
    public void downloadRemoteFiles(File localPathWithFileName, String remoteRelativePathWithFileName, String remoteIpAddress) 
    throws URISyntaxException, IOException {

        storeFile(localPathWithFileName, remoteRelativePathWithFileName, remoteIpAddress);

    }
    
    public void uploadFile(File localPathWithFileName, String remoteRelativePath, String remoteIpAddress) 
    throws IOException {
        
        // The relative path is appended to the query string without URL encoding.
        String remotePath = "/util.jsp?action=upload&dir=" + remoteRelativePath;
        
         doUploadFile(localPathWithFileName, remotePath, remoteIpAddress);

    }

    /* Helper methods */
    
    private static String getUnicastHost() {

        // Defaults to "localhost" when the property is not set.
        final String HOST = System.getProperty( "icontrol.client.multiunicastlist", "localhost");

        return normalizeString(HOST);
    }

    private static void storeFile(File localPathWithFileName, String remoteRelativePathWithFileName, String remoteIpAddress) 
    throws URISyntaxException, IOException {    
            
        final String REMOTE = getRemoteFileBase(remoteIpAddress);
        URL url = new URL(REMOTE + remoteRelativePathWithFileName);
        storeFileToLocalPath(localPathWithFileName, url);

    }

    private static File storeFileToLocalPath(File file, URL url) 
    throws URISyntaxException, IOException {

        if (log.isDebugEnabled()) 
            log.debug("storeFileToLocalPath - " + url + " -> " + file);
        
        FileUtilities.createParentPath(file);
        // The whole remote file is held in memory before it is written.
        final byte[] DATA = FileUtilities.loadBytes(url);
        FileUtilities.storeBytes(DATA, file); 
        
        return file;
    }
    
    /**
     * Uploads a file to a remote file server.
     * 
     * @param file the local file to upload
     * @param resource the remote path name
     * @param ip IP address of file server to upload to
     * @throws IOException
     */
    private void doUploadFile(File file, String resource, String ip) 
    throws IOException {
        // The blocking open returns only once connected, so finishConnect reports true straight
        // away.
        SocketChannel sc = SocketChannel.open(new InetSocketAddress(ip, SERVLET_PORT));
        
        if (sc.finishConnect()) 
            log.info("doUploadFile - finish connect");
        
        String start_trailer = "-------------------------------7d3334a368";
        long file_len = file.length();
        String info   
            = "\r\n"
            + "Content-Disposition: form-data; name=\"fname\";filename=\"" + file.getName() + "\"\r\n"
            + "Content-Type: text/html\r\n\r\n";
        String end_trailer = "\r\n" + start_trailer + "--";
        // Must equal the exact number of body bytes written below: delimiter line, part headers,
        // file bytes and closing delimiter. The file length is read once here. By multipart rules,
        // each delimiter line is "--" followed by the boundary declared in Content-Type.
        long len = (start_trailer.getBytes()).length + (info.getBytes()).length + file_len + (end_trailer.getBytes()).length;
        
        String header = "POST " + resource + " HTTP/1.1\r\n"
            +   "Content-Length: " + len + "\r\n" 
            +   "Content-Type: multipart/form-data;boundary=-----------------------------7d3334a368\r\n"
            +   "Cache-Control: no-cache\r\n"
            +   "Pragma: no-cache\r\n"
            +   "User-Agent: iControlWeb/" + VERSION_NUMBER + "\r\n"
            +   "Host: " + ip + "\r\n"
            +   "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n"
            +   "Connection: keep-alive\r\n\r\n";
        
        FileInputStream fis = null;
        try {
            byte[] arr = header.getBytes("ASCII");     
            ByteBuffer bb = ByteBuffer.wrap(arr);
            sc.write(bb);
        
            bb = ByteBuffer.wrap(start_trailer.getBytes("ASCII"));
            sc.write(bb);
            bb = ByteBuffer.wrap(info.getBytes("ASCII"));
            sc.write(bb);
        
            fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            long off = 0;
        
            // transferTo may send fewer bytes than asked, so this loops until file_len bytes have
            // gone out.
            while (off < file_len) {
                long chunkSize = Math.min(MAX_CHUNK_SIZE, file_len - off);
                off += fc.transferTo(off, chunkSize, sc);
                if(off <= 0)
                    break;
            }
        
            bb = ByteBuffer.wrap(end_trailer.getBytes("ASCII"));
            sc.write(bb);
        } finally {
            if (fis != null)
                fis.close();
            sc.close();
        }
    }
    
    /**
     * Standard trim and null-empty method.
     * 
     * @param item the object
     * @return null if cannot convert to a string, empty string, or trimmed string
     */
    private static String normalizeString(Object item) {
        
        String result = null;
        if (item != null) {
        
            result = item.toString().trim();
            if (result.length() < 0)
                result = null;
            
        }
        
        return result;
    }

    
    /**
     * Returns the root URL for remote files: the remote.file.manager.root property if set,
     * otherwise one built from the given host (or the unicast host if none is given).
     * 
     * @return the root path used to extract remote files
     */
    private static String getRemoteFileBase(String host) {
        
        // When the property is set, it replaces the whole base and the given host is ignored. The
        // result is trimmed either way.
        String context = System.getProperty(PROPERTY_ROOT);
        if (context == null) {
            log.info("getRemoteFileBase - property not set, using default host");                 
            
            if (host == null)
            	host = getUnicastHost();
            context = REMOTE_SCHEME + host + REMOTE_DIR;
        } 
        
        if (log.isDebugEnabled())
            log.debug("getRemoteFileBase - file base: " + context);
        
        return context.trim();
    }

}
