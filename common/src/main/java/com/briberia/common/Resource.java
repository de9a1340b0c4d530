/*
 * A process-wide registry of strings, icons, audio clips and colors held in static maps. Lookups
 * first check the s_map cache. On a miss they search the registered bundles in s_keys order and
 * cache the first hit. getIcon and getAudioClip treat a bundle's string value as a resource path
 * and try it against each registered class loader. A key missing from every bundle raises
 * MissingResourceException only after the last bundle has been tried.
 */
package com.briberia.common;

import com.briberia.icontrol.common.gui.ColorUtils;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.plaf.ColorUIResource;

public class Resource {

    /**
     * One cache for every kind of value. It also holds direct entries from addResource, so one key
     * maps to one value whatever its type.
     */
    protected static Map s_map = Collections.synchronizedMap(new TreeMap());
    protected static Map s_bundles = Collections.synchronizedMap(new TreeMap());
    /**
     * Class loaders keyed by bundle name; icon and audio paths are resolved against these.
     */
    protected static Map s_loaders = Collections.synchronizedMap(new TreeMap());
    /**
     * The search order of bundles. Registering the same name twice adds a second entry, and
     * removeResourceBundle drops only the first one.
     */
    protected static Vector s_keys = new Vector();

    public static void addResource(String resName, Object resource) {
        s_map.put(resName, resource);
    }

    public static void addResourceBundle(String resName, ClassLoader loader) {
        addResourceBundle(resName, Locale.getDefault(), loader);
    }

    public static void addResourceBundle(String resName, Locale locale, ClassLoader loader) {
        // getBundle throws MissingResourceException before any of the three collections is
        // updated.
        s_bundles.put(resName, ResourceBundle.getBundle(resName, locale, loader));
        s_loaders.put(resName, loader);
        s_keys.add(resName);
    }

    public static void removeResourceBundle(String resName) {
        s_bundles.remove(resName);
        s_loaders.remove(resName);
        s_keys.remove(resName);
    }

    /**
     * Returns the shared static vector itself, so changes made through it change the search order.
     */
    public Collection getBundleNames() {
        return s_keys;
    }

    public static String getString(String key) throws MissingResourceException {
        String resName;
        ResourceBundle res;
        Iterator it;
        Object value = s_map.get(key);
        // Only a cached String is returned directly. A value of another type under the same key
        // triggers a bundle search, and the result overwrites it.
        if (value == null || !(value instanceof String)) {
            for (it = s_keys.iterator(); it.hasNext();) {
                try {
                    resName = (String) it.next();
                    res = (ResourceBundle) s_bundles.get(resName);
                    value = res.getObject(key);
                    s_map.put(key, value);
                    return (String) value;
                } catch (MissingResourceException e) {
                    if (!it.hasNext()) {
                        throw e;
                    }
                }
            }
        }
        return (String) value;
    }

    public static javax.swing.Icon getIcon(String key) {
        String resName;
        ResourceBundle res;
        Iterator it, resIt;
        Object obj;
        Object value = s_map.get(key);
        // An Icon stored in a bundle is returned without being cached; only icons built from a
        // path go into s_map.
        if (value == null || !(value instanceof javax.swing.Icon)) {
            for (it = s_keys.iterator(); it.hasNext();) {
                try {
                    resName = (String) it.next();
                    res = (ResourceBundle) s_bundles.get(resName);
                    obj = res.getObject(key);
                    if (obj instanceof javax.swing.Icon) {
                        return (javax.swing.Icon) obj;
                    } else {
                        String resLoaderName, iconStr = (String) obj;
                        // Loaders are tried in the TreeMap's alphabetical order of bundle names,
                        // not in s_keys order. If no loader finds the path, value keeps what s_map
                        // held before, which is null when nothing was cached.
                        for (resIt = s_loaders.keySet().iterator(); resIt.hasNext();) {
                            resLoaderName = (String) resIt.next();
                            ClassLoader loader = (ClassLoader) s_loaders.get(resLoaderName);
                            URL url = loader.getResource(iconStr);
                            if (url != null) {
                                value = new javax.swing.ImageIcon(url);
                                break;
                            }
                        }
                        s_map.put(key, value);
                        return (javax.swing.Icon) value;
                    }
                } catch (MissingResourceException e) {
                    if (!it.hasNext()) {
                        throw e;
                    }
                }
            }
        }
        return (javax.swing.Icon) value;
    }

    public static AudioClip getAudioClip(String key) {
        String resName;
        ResourceBundle res;
        String resLoaderName;
        Iterator it, resIt;
        Object value = s_map.get(key);
        if (value == null || !(value instanceof AudioClip)) {
            for (it = s_keys.iterator(); it.hasNext();) {
                try {
                    resName = (String) it.next();
                    res = (ResourceBundle) s_bundles.get(resName);
                    // The bundle value must be a String path, and Applet.newAudioClip loads the
                    // first URL a loader finds.
                    String audioStr = (String) res.getObject(key);
                    for (resIt = s_loaders.keySet().iterator(); resIt.hasNext();) {
                        resLoaderName = (String) resIt.next();
                        ClassLoader loader = (ClassLoader) s_loaders.get(resLoaderName);
                        URL url = loader.getResource(audioStr);
                        if (url != null) {
                            value = Applet.newAudioClip(url);
                            break;
                        }
                    }
                    s_map.put(key, value);
                    return (AudioClip) value;
                } catch (MissingResourceException e) {
                    if (!it.hasNext()) {
                        throw e;
                    }
                }
            }
        }
        return (AudioClip) value;
    }

    public static Color getColor(String key) throws MissingResourceException {
        String resName;
        ResourceBundle res;
        Iterator it;
        Object value = s_map.get(key);
        // The string is converted by ColorUtils.textToColor and wrapped in ColorUIResource, the
        // Swing UIResource marker type. The cache check therefore tests for that class.
        if (value == null || !(value instanceof ColorUIResource)) {
            for (it = s_keys.iterator(); it.hasNext();) {
                try {
                    resName = (String) it.next();
                    res = (ResourceBundle) s_bundles.get(resName);
                    String colorStr = (String) res.getObject(key);
                    value = new ColorUIResource(stringToColor(colorStr));
                    s_map.put(key, value);
                    return (ColorUIResource) value;
                } catch (MissingResourceException e) {
                    if (!it.hasNext()) {
                        throw e;
                    }
                }
            }
        }
        return (ColorUIResource) value;
    }

    public static Color stringToColor(String val) {
        return ColorUtils.textToColor(val);
    }
}
