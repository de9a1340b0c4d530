/*
 * Keeps a single instance per machine by means of a loopback TCP port. The constructor merges the
 * given map and the system properties into m_map, chooses a port, and starts the thread when that
 * port is positive. run tries to bind the port. If binding fails, it sends m_map to the instance
 * that holds the port, and sendRequest then exits the JVM. Otherwise it loops: it reads a
 * Hashtable from each client through RequestInputStream, replaces m_map, fires REQUEST_EVENT to
 * listeners, and replies "OK".
 */
package com.briberia.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Map;

public class RunOnce extends Thread {
    public static final String REQUEST_EVENT = "RUN_ONCE_REQUEST_EVENT";
    public static final String RUN_ONCE_PORT = "RUN_ONCE_PORT";
    public static final int RUN_ONCE_DEFAULT_PORT = 54367;
    protected static final String REPLAY_OK = "OK";
    /**
     * Static, so the port one constructor chooses applies to every later instance in the JVM.
     */
    public static int m_port = RUN_ONCE_DEFAULT_PORT;
    protected ServerSocket m_listener;
    protected boolean quit = false;
    protected PropertyChangeSupport m_changer = new PropertyChangeSupport(this);
    protected boolean m_server = true;
    protected Hashtable m_map = new Hashtable();
    public RunOnce(int port, Map map) {
        if (map != null) {
            m_map.putAll(map);
        }
        // System properties are added after the map, so they win on duplicate keys.
        m_map.putAll(System.getProperties());
        if (m_map.containsKey(RUN_ONCE_PORT)) {
            try {
                // The RUN_ONCE_PORT property takes priority over the argument. If it fails to
                // parse, m_port keeps its previous value.
                m_port = Integer.parseInt((String) m_map.get(RUN_ONCE_PORT));
            } catch (Exception e) {
                System.out.println(e);
            }

        } else if (port >= 0) {
            m_port = port;
        }
        // A zero or negative port, which can only come from the property, leaves the thread
        // unstarted.
        if (m_port > 0) {
            System.out.println("JVM sharing using TCP/IP port " + m_port);
            start();
        } else {
            System.out.println("JVM sharing is not initialized!");
        }

    }

    public Hashtable getMap() {
        return m_map;
    }

    public void run() {
        try {

            // Backlog 50, bound to the loopback address so that only local processes can connect.
            m_listener = new ServerSocket(m_port, 50, InetAddress.getLoopbackAddress());

        } catch (IOException e) {
            // A bind failure is taken to mean another instance owns the port. sendRequest ends in
            // terminate, which exits this JVM because m_server is false by then.
            if (m_map != null) {
                sendRequest(m_map);
            }

        }
        try {

            m_server = true;
            while (!quit) {
                Socket client = m_listener.accept();
                try {
                    InputStream is = client.getInputStream();

                    ObjectInputStream ois = new RequestInputStream(is);
                    OutputStream os = client.getOutputStream();
                    PrintStream ps = new PrintStream(os);
                    try {
                        Object obj = ois.readObject();
                        // Each request replaces the whole map rather than merging into it.
                        m_map = (Hashtable) obj;

                        // The old value is null, so PropertyChangeSupport always fires. Listeners
                        // run on this server thread, before the reply is sent.
                        m_changer.firePropertyChange(REQUEST_EVENT, null, obj);
                        ps.println(REPLAY_OK);
                    } catch (ClassNotFoundException e) {
                        // The stack trace is sent to the client as its reply line. A class
                        // rejected by RequestInputStream throws InvalidClassException, which is an
                        // IOException, so it lands in the outer catch and the client gets no
                        // reply.
                        e.printStackTrace(ps);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    client.close();
                }
            }
        } catch (IOException e) {
            // Any failure of accept ends the process with status -1.
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Marks this instance as a client, writes the request, then reads one reply line and prints
     * both lines unless the reply is "OK". The finally block calls terminate in every case, so the
     * JVM exits with status 0 even after an IOException.
     */
    public void sendRequest(Serializable request) {
        try {

            m_server = false;
            Socket server = new Socket(InetAddress.getLoopbackAddress(), m_port);

            InputStream is = server.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            OutputStream os = server.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(os);

            oos.writeObject(request);
            String response = br.readLine();
            if (!response.equals(REPLAY_OK)) {
                System.err.println("Request:  " + request);
                System.err.println("Responce: " + response);
            } else {
                System.out.println("Everything is ok. Terminating");
            }

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            terminate();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        m_changer.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        m_changer.removePropertyChangeListener(l);
    }

    public void terminate() {
        // The server loop checks quit only after accept returns, so it stops only after the next
        // connection arrives.
        if (m_server) {
            synchronized (this) {
                quit = true;
            }
        } else {
            System.exit(0);
        }
    }

    public static void main(String[] args) {
        new RunOnce(-1, null);
    }

    /**
     * Reads a request: a Hashtable of strings, and no other class.
     */
    static class RequestInputStream extends ObjectInputStream {
        RequestInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Every class descriptor in the stream must name Hashtable. Any other class is refused
         * with InvalidClassException before it is resolved.
         */
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!Hashtable.class.getName().equals(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "not a request");
            }
            return super.resolveClass(desc);
        }
    }
}
