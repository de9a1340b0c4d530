package com.briberia.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * Stores a collection of objects to persistent storage.
 */
public class TextConfigStore<T> implements ConfigStore<T> {

    private static final Logger log = Logger.getLogger(TextConfigStore.class);

    private final DataTranslator<T> translator;
    private final String fileName;

    /* Constructors */

    /**
     * Initial constructor
     */
    public TextConfigStore(DataTranslator<T> translator, String fileName) {
        this.translator = translator;
        this.fileName = fileName;
    }

    public DataTranslator<T> getTranslator() {
        return translator;
    }

    public String getFileName() {
        return fileName;
    }

    /* Methods */

    public Collection<T> loadObjects()
            throws DataStoreException {
        try {
            // A missing file comes back as null from doLoad, not as an exception.
            // FileNotFoundException only arises if the file cannot be opened after the existence
            // check.
            return doLoad();
        } catch (FileNotFoundException x) {
            throw new DataStoreException(getFileName(), x);
        }
    }

    public void storeObjects(Collection<T> list)
            throws DataStoreException {
        try {
            doSave(list);
        } catch (IOException x) {
            throw new DataStoreException(getFileName(), x);
        }
    }
    
    /**
     * @return the rules
     */
    public Map getCustomRules() {
        // Always null here; this store keeps no custom rules.
        return null;
    }

    /**
     * @param rules the rules to set
     */
    public void setCustomRules(Map rules) {
        // Default does not support custom rules
    }

    /**
     * Loads objects from the text file.
     */
    public Collection<T> doLoad()
            throws FileNotFoundException {
        final String TEXT = readFile(getFileName());
        // An empty existing file still reaches the translator, as "".
        if (TEXT == null)
            return null; // File not found

        return getTranslator().toObjects(TEXT);
    }

    /**
     * Saves objects as a list.
     */
    public File doSave(Collection<T> objList)
            throws IOException {

        final String TEXT = getTranslator().toText(objList);
        // When the translator yields null, nothing is written, any existing file is left
        // unchanged, and null is returned.
        if (TEXT == null)
            return null;

        final File FILE = new File(getFileName());
        // Written in the platform default charset. readFile's Scanner also decodes with the
        // default, so a file only round-trips under the same default.
        FileUtilities.storeBytes(TEXT.getBytes(), FILE);
        return FILE;
    }

    // Helper methods

    /**
     * Reads a file as text and returns its contents.
     * 
     * @param fileName
     * @return file contents as a String, or null if the file does not exist
     * @throws FileNotFoundException
     */
    public static String readFile(String fileName)
            throws FileNotFoundException {

        final File FILE = new File(fileName);
        if (!FILE.exists()) {
            log.warn("readFile - not found: " + fileName);
            return null;
        }

        final StringBuffer CONTENTS = new StringBuffer();
        final Scanner SCAN = new Scanner(FILE);
        while (SCAN.hasNextLine()) {
            final String line = SCAN.nextLine();
            // Every line gets '\n', so CRLF endings become LF and a trailing newline is added even
            // if the file had none.
            CONTENTS.append(line).append('\n');
        }
        SCAN.close();

        return CONTENTS.toString();
    }

}
