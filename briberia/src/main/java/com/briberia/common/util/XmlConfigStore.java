/*
 * Serializes collections of entries to XML bytes and back with the java.beans XMLEncoder and
 * XMLDecoder. encodeEntries writes each entry through an encoder carrying the class-to-delegate
 * rules from getCustomRules, and decodeEntries reads objects back until the stream is exhausted,
 * keeping those isValidData accepts. Both directions log recoverable errors through a listener
 * rather than failing.
 */
package com.briberia.common.util;

import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * XmlConfigStore stores its entries with the standard XML persistence,
 * applying the custom persistence delegates returned by getCustomRules.
 *
 * To be used, it's Class should be mapped to its delegate.
 */
public class XmlConfigStore extends ConfigStoreImpl {

    private static final Logger log =
        Logger.getLogger(XmlConfigStore.class);


    public XmlConfigStore(File dataFile) {
        this(dataFile, null);
    }

    public XmlConfigStore(File dataFile, Class dataType) {
        super(dataFile, dataType);
    }

    /**
     * Extract entries from a byte array
     * @param bytes
     * @return
     */
    protected Collection decodeEntries(byte[] bytes) {
        // XMLEncode requires a parameterless constructor
        ArrayList list = new ArrayList();
        // Null or empty input gives an empty list; the warning shows null or {} to tell the two
        // apart.
        if (bytes == null || bytes.length < 1) {
            log.warn("decodeEntries - none: " + (bytes == null ? null : "{}"));
            return list;
        }
        InputStream stream = new ByteArrayInputStream(bytes);
        XMLDecoder decoder = getDecoder(stream);
        Object obj;
        // XMLDecoder throws ArrayIndexOutOfBoundsException once no objects remain, which ends the
        // loop; a decoded null or any other exception also ends it, so objects after that point
        // are not read. Objects rejected by isValidData are only logged and reading goes on.
        while (true) {
        	try {
                obj = decoder.readObject();
                if (isValidData(obj)) list.add(obj);
                else log.warn("decodeEntries - ignored invalid object: " + obj);
        	} catch (ArrayIndexOutOfBoundsException x) {
        		obj = null;
        	} catch (Exception x) {
                // The whole input is logged as text to show what failed to decode.
                log.error("decodeEntries - failed:\n-----\n" + new String(bytes) + "\n-----", x);
                obj = null;
        	}
        	if (obj == null) break;
        }
        decoder.close();
        return list;
    }

    /**
     * Converts entries into a byte array
     * @param entries
     * @return
     */
    protected byte[] encodeEntries(Collection entries) {
        // XMLEncode requires a parameterless constructor
        if (entries == null) return new byte[0];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        XMLEncoder encoder = getEncoder(stream);
        configurePersistenceRules(encoder);
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
        	Object obj = iter.next();
            try {
                // An invalid object is logged but still written; a failure on one object is logged
                // and the rest are still written.
                if (!isValidData(obj)) log.warn("encodeEntries - invalid object: " + obj);
            	encoder.writeObject(obj);
            } catch (Exception x) {
                log.error("encodeEntries - failed: " + obj, x);
            }
        }
        // Closing writes the closing XML and flushes the encoder, so the bytes must be taken after
        // it.
        encoder.close();
        return stream.toByteArray();
    }

    protected XMLDecoder getDecoder(InputStream stream) {
        XMLDecoder decoder = new XMLDecoder(stream);
        decoder.setExceptionListener(getExceptionListener("decoding failed"));
        return decoder;
    }

    protected XMLEncoder getEncoder(OutputStream stream) {
        XMLEncoder encoder = new XMLEncoder(stream);
        configurePersistenceRules(encoder);
        encoder.setExceptionListener(getExceptionListener("encoding failed"));
        return encoder;
    }

    /**
     * Used by both encoder and decoder so exceptions they recover from are logged with msg.
     */
    protected ExceptionListener getExceptionListener(final Object msg) {
        return new ExceptionListener() {
            public void exceptionThrown(Exception x) {
                log.error("exceptionThrown - " + msg, x);
            }
        };
    }

    /**
     * Applies only keys that are Class instances mapped to PersistenceDelegate values; other pairs
     * are skipped. getCustomRules must return a non-null map.
     */
    protected void configurePersistenceRules(Encoder encoder) {
        Map rules = getCustomRules();
        Set keySet = rules.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (key instanceof Class) {
                Class c = (Class)key;
                Object value = rules.get(key);
                if (value instanceof PersistenceDelegate) {
                	PersistenceDelegate del = (PersistenceDelegate)value;
                	encoder.setPersistenceDelegate(c, del);
                }
            }
        }
    }

}
