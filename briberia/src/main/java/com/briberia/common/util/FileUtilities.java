/*
 * Static helpers for reading and writing whole files and streams as bytes, for Java serialization,
 * and for copying streams and files. They also copy, move, delete and list directory trees, tidy
 * path strings, create temporary files, and build paths under the working directory. Directory
 * operations build on each other: moveDir runs copyDir and then deleteDir, and copyDir calls
 * copy(File,File) for each file, which falls back to the buffered stream copy when the channel
 * transfer fails. The only shared state is the FileCleaner singleton. createTempDir and
 * deleteOnExit add entries to its list, and a shutdown hook deletes them when the JVM exits.
 */
package com.briberia.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Contains some basic vanilla file utilities.
 */
public final class FileUtilities
{
    /**
     * logging object
     */
    private static final Logger log = Logger.getLogger(FileUtilities.class);

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private FileUtilities()
    {
    }

    /**
     * Sizes the array from file.length() before reading, so lengths above Integer.MAX_VALUE are
     * rejected, because Java arrays are indexed by int.
     */
    public static byte[] loadBytes(File file) throws IOException
    {
        long length = file.length();
        if (length > Integer.MAX_VALUE)
            throw new IllegalArgumentException("File too large");
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int numRead = 0;
        InputStream stream = null;
        try
        {
            stream = new FileInputStream(file);
            // A single read may return fewer bytes than requested, so reading resumes at offset
            // until the array is full or read returns -1. For example, a 10000-byte file might
            // arrive as 8192 bytes and then 1808.
            while (offset < bytes.length
                    && (numRead = stream.read(bytes,offset,bytes.length - offset)) >= 0)
            {
                offset += numRead;
            }
            // End of input came before the array was full, for example because the file shrank
            // after its length was taken. The partly filled array is rejected rather than returned
            // with trailing zeros.
            if (offset < bytes.length)
                throw new IOException("Failed to completely read file " + file.getName());
        }
        finally
        {
            if (stream != null)
                stream.close();
        }
        return bytes;
    }

    /**
     * Reads the whole resource behind the URL into memory by copying its stream into a
     * ByteArrayOutputStream through buffered wrappers.
     */
    public static byte[] loadBytes(URL url) throws IOException
    {
        InputStream in = null;
        BufferedOutputStream out = null;
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        try
        {
            in = new BufferedInputStream(url.openStream());
            out = new BufferedOutputStream(arrayStream);

            // copy flushes out, so the buffered bytes reach arrayStream before toByteArray reads
            // it.
            copy(in, out);
        }
        finally
        {
            // Each close has its own try, so a failure closing in still lets out be closed, and
            // close errors never replace an exception thrown by the copy.
            try
            {
                if (in != null)
                    in.close();
            }
            catch (Exception ignored) {}

            try
            {
                if (out != null)
                    out.close();
            }
            catch (Exception ignored) {}
        }

        byte[] data = arrayStream.toByteArray();
        if (data == null)
            data = new byte[0];

        return data;
    }

    /**
     * The stream overload closes the stream in every case, so the file handle is released there.
     */
    public static void storeBytes(byte[] data, File file) throws IOException
    {
        OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
        storeBytes(data, stream);
    }

    /**
     * Always closes the stream, even one passed in by the caller, so it can't be used afterwards.
     * Write and flush errors propagate, and close errors are swallowed.
     */
    public static void storeBytes(byte[] data, OutputStream stream) throws IOException
    {
        try
        {
            stream.write(data);
            stream.flush();
        }
        finally
        {
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (Exception ignored) {}
        }
    }

    public static void storeObject(Serializable obj,File file) throws FileNotFoundException, IOException
    {
        // The stream overload closes this file stream by closing the ObjectOutputStream that wraps
        // it.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        storeObject(obj,out);
    }

    public static void storeObject(Serializable obj, OutputStream out) throws FileNotFoundException, IOException
    {
        ObjectOutputStream stream = null;
        try
        {
            // Constructing the ObjectOutputStream writes the serialization header to out at once,
            // before writeObject.
            stream = new ObjectOutputStream(out);
            stream.writeObject(obj);
            stream.flush();

        } finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {}
            }

            stream = null;

        }
    }

    public static Object loadObject(File file) throws FileNotFoundException, IOException, ClassNotFoundException
    {
        // The stream overload closes this file stream once it has read a single object.
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        return loadObject(in);
    }

    /**
     * Reads exactly one serialized object. The caller's stream is always closed: through the
     * ObjectInputStream when that was built, or directly when its constructor failed, for example
     * on a bad header.
     */
    public static Object loadObject(InputStream in) throws IOException, ClassNotFoundException
    {
        ObjectInputStream stream = null;
        Object obj;
        try
        {
            stream = new ObjectInputStream(in);
            obj = stream.readObject();

        } finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {}
            } else {
                try {
                    in.close();
                } catch (IOException ignored) {}
            }

            stream = null;
        }

        return obj;
    }

    /**
     * Returns at once, after starting a thread with the given name that copies in to out until in
     * is exhausted. Neither stream is closed, and an IOException is only logged at info level, so
     * the caller never sees it.
     */
    public static void backgroundCopy(final InputStream in,
                                      final OutputStream out,
                                      final String name)
    {
        new Thread(new Runnable() {
            public void run() {
                try {
                    copy(in,out);
                    log.debug("backgroundCopy.<Runnable>.run - DONE normally");
                }
                catch (IOException e) {
                    log.info("backgroundCopy.<Runnable>.run - DONE w/exception",e);
                }
            }
        },name).start();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes out. It closes neither
     * stream.
     */
    public static void copy(InputStream in,
                            OutputStream out)
            throws IOException
    {
        byte [] data = new byte[4096];
        int n;
        while ((n=in.read(data)) > -1) {
            out.write(data,0,n);
        }
        out.flush();

        log.debug("copy - DONE");
    }

    /**
     * Makes one read call into a buffer of len bytes and writes whatever arrived. Because read may
     * return fewer bytes, this copies at most len bytes, not exactly len, and it only logs a
     * warning when the stream is already at its end.
     */
    public static void copy(InputStream in,
                            OutputStream out,
                            int len)
            throws IOException
    {
        byte [] data = new byte[len];
        int n;
        if ((n=in.read(data)) > -1) {
            out.write(data,0,n);
        }
        else {
            log.warn("copy - no data?");
        }

        out.flush();
    }

    public static void copy(File inputFile,
                            File outputFile)
            throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream( inputFile );
            fos = new FileOutputStream( outputFile );

            try
            {
                // The size is taken once, so bytes appended to the input during the copy are not
                // included. transferTo may move fewer bytes than asked, so the loop adds each
                // count to done and stops at size or at a call that moves 0 bytes.
                long size = inputFile.length();
                long done = 0;
                long n;
                while (done < size && (n = fis.getChannel().transferTo(
                    done,size - done,fos.getChannel()
                )) > 0)
                    done += n;
            }
            catch (IOException xcpt)
            {
                // When the channel transfer throws, copying is retried with the stream-based copy
                // on the same open streams.
                log.info(
                    "copy - I/O exception copying with channels, " +
                    "attempting to fall back to using an intermediate buffer",
                    xcpt
                );
                FileUtilities.copy(fis,fos);
            }
        }
        catch (IOException e)
        {
            // Errors from opening the files or from the fallback copy are logged and rethrown.
            // Close failures in the finally block are only logged.
            log.error("copy - Error copying file ",e);
            throw e;
        }
        finally
        {
            if (fis != null)
            {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    log.error("copy - Could not close stream on " + inputFile,e);
                }
            }

            if (fos != null)
            {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    log.error("copy - Could not close stream on " + outputFile,e);
                }
            }
        }
    }

    /**
     * Recursively copies the contents of dir1 into dir2. Missing destination directories are
     * created, and same-named files already in the destination are overwritten through
     * FileOutputStream.
     */
    public static void copyDir(File dir1, File dir2) throws IOException
    {
        if (dir1 == null || ! dir1.isDirectory() || ! dir1.exists())
            throw new IOException(dir1 + " is not a valid directory");

        // The destination must not be the source or lie inside it.
        if (isSubDirectory(dir1,dir2) || dir1.getCanonicalFile().equals(dir2.getCanonicalFile())) {
            // Without this check, copying into a directory inside the source would keep finding
            // newly created subdirectories and recurse without end.
            throw new IOException("Cannot copy " + dir1.getName() + ": The destination " +
                  "folder is a subfolder of the source folder");
        }

        if (! dir2.exists())
        {
            // mkdirs also creates any missing parent directories of dir2.
            if (! dir2.mkdirs())
                throw new IOException(dir1 + "could not create " + dir2);
        }

        // listFiles returns null on an I/O error, in which case this level copies nothing and
        // raises no error.
        File [] list = dir1.listFiles();
        if (list != null)
        {
            for (int i = 0; i<list.length; ++i)
            {
                File file = list[i];
                // Anything that is not a regular file is recursed into as a directory.
                if (file.isFile())
                    copy(file,new File(dir2,file.getName()));
                else
                    copyDir(file,new File(dir2,file.getName()));
            }
        }
    }

    /**
     * A string test on absolute paths only, with no canonical form, so ".." and symbolic links are
     * not resolved. It returns true only when dir2 starts with dir1 followed by a separator. With
     * "/a/b" and "/a/b/c" it returns true; with "/a/b" and "/a/bc" it returns false, because the
     * character at index 4 is 'c'.
     */
    public static boolean isSubDirectory(File dir1, File dir2) {
        // A dir2 path that is equal to or no longer than dir1 cannot lie strictly inside it. This
        // length check also keeps the charAt index below in range.
        if (dir1 == null || dir2 == null || dir2.getAbsolutePath().equals(dir1.getAbsolutePath())
          || dir2.getAbsolutePath().length() <= dir1.getAbsolutePath().length()) {
            return false;
        } else if (dir2.getAbsolutePath().indexOf(dir1.getAbsolutePath()) == 0
              && dir2.getAbsolutePath().charAt(dir1.getAbsolutePath().length()) == File.separatorChar) {
            return true;
        } else {
            return false;
        }
    }

    public static void moveDir(File oldLocation,
                               File newLocation)
            throws IOException
    {
        // If copyDir throws, deleteDir never runs, so the source tree stays in place.
        copyDir(oldLocation,newLocation);
        deleteDir(oldLocation);
    }

    /**
     * Returns the complete path to the given file, falling back to the absolute
     * path if the canonical path cannot be determined.
     *
     * @param file The file to report the path for.
     * @return The path string.
     */
    public static String getFullPath(File file)
    {
        // Resolve any relative paths.
        String path = null;
        try {
            // The canonical path resolves "." and ".." and symbolic links. The absolute path used
            // on failure only puts the current directory in front of a relative path.
            path = file.getCanonicalPath();
        }
        catch (IOException x) {
            log.error("getFullPath - failed to get canonical path",x);
            path = file.getAbsolutePath();
        }

        return path;
    }

    /**
     * Trims whitespace, then strips every trailing '/'. For example, " a/b// " becomes "a/b" and
     * "/" becomes "". Backslashes are left alone.
     */
    public static String trimPathString(String path)
    {
        path = path.trim();

        if (path.endsWith("/"))
        {
            StringBuffer buf = new StringBuffer(path);
            int idx = buf.length()-1;
            // The idx >= 0 guard covers strings made only of slashes.
            while (idx >= 0 && buf.charAt(idx) == '/')
            {
                --idx;
            }

            path = buf.substring(0,idx+1);
        }

        return path;
    }

    /**
     * Returns the last '/'-separated component after trimming. For example, "a/b/c/" gives "c" and
     * "name" gives "name".
     */
    public static String extractLastLevel(String path)
    {
        String dirName = "";

        //path without last '/'
        path = FileUtilities.trimPathString(path);

        //last occurrence of '/'
        int idx = path.lastIndexOf('/');

        if (idx == -1) //no '/' found, the whole name has no parents
        {
            dirName = path;
        }
        else if (path.length()>(idx+1))
        {
            dirName = path.substring(idx+1);
        }

        return dirName;
    }

    /**
     * Replaces the file's contents with the string, encoded by getBytes() in the platform default
     * charset. Write errors propagate, and close errors are only logged.
     */
    public static void writeToFile(String content, File file)
        throws IOException
    {
        FileOutputStream output = null;

        try
        {
            // The isInfoEnabled guard skips building the message when info logging is off.
            if (log.isInfoEnabled()) { log.info("writeToFile - writing to " + file); }

            output = new FileOutputStream(file);
            output.write(content.getBytes());
        }
        finally
        {
            try
            {
                if (output != null)
                {
                    output.close();
                }
            }
            catch (IOException x)
            {
                log.warn("writeToFile - failed to close output",x);
            }
        }
    }

    /**
     * Writes the given bytes to the file, failures are only logged.
     *
     * @param data The bytes to write.
     * @param file The file to write them to.
     * @param append Whether to append to the existing file contents.
     */
    public static void writeToFile(byte[] data, File file, boolean append)
    {
        ByteBuffer bbuf = ByteBuffer.wrap(data);
        FileChannel channel = null;
        try
        {
            // With append false, FileOutputStream truncates the file. With append true, it writes
            // after the existing bytes.
            channel = (new FileOutputStream(file,append)).getChannel();
            channel.write(bbuf);
        }
        catch (IOException x)
        {
            log.warn("writeToFile - failed to write",x);
        }
        finally
        {
            try
            {
                if (channel != null)
                    channel.close();
            }
            catch (IOException x)
            {
                log.warn("writeToFile - failed to close " + file + " : " + x);
            }
        }
    }

    /**
     * Appends the given bytes to a file.
     * @param data
     * @param file
     */
    public static void appendToFile(byte[] data, File file)
    {
        writeToFile(data, file, true);
    }

    /**
     * Gets a unique name by creating a temporary file, deleting it and making a directory at the
     * same path. The directory is handed to FileCleaner rather than File.deleteOnExit, because
     * File.delete cannot remove a directory that still has contents.
     */
    public static File createTempDir()
            throws IOException
    {
        File tempDir = createTempFile();

        // mkdir fails while a file still exists at that path, so the delete has to come first.
        if (! tempDir.delete())
        {
            throw new IOException("failed to delete temp file: " +
                                  tempDir.getAbsolutePath());
        }

        if (! tempDir.mkdir())
        {
            throw new IOException("failed to create directory: " +
                                  tempDir.getAbsolutePath());
        }

        //
        //  Clean up the directory when the vm exits.
        //
        if (! Boolean.getBoolean("icontrol.preserveTempFiles"))
            deleteOnExit(tempDir);

        return tempDir;
    }

    public static File createTempFile()
            throws IOException
    {
        // A null suffix makes File.createTempFile use ".tmp".
        File tempFile = File.createTempFile("iControl-ProfileBundle-",null);

        //
        //  Clean up the file when the vm exits.
        //
        if (! Boolean.getBoolean("icontrol.preserveTempFiles"))
            tempFile.deleteOnExit();

        return tempFile;
    }

    /**
     * Creates a sub-directory with the given name inside a newly created temporary directory.
     *
     * @param name The name of the directory to create.
     * @return A File object referring to the new directory.
     * @throws IOException If the directories could not be created.
     */
    public static File createTempSubDir(String name)
            throws IOException
    {
        // The parent comes from createTempDir and is registered with FileCleaner, so this
        // subdirectory is deleted with it at shutdown.
        File dir = new File(createTempDir(),name);
        boolean success = dir.mkdirs();
        if (! success)
            throw new IOException("failed to create sub-directory '" + name + "'");

        return dir;
    }

    public static File getUniqueTempFile(String prefix, String suffix)
    {
        // Only builds a name in the JVM temp directory; nothing is created on disk.
        String tempDir = System.getProperty("java.io.tmpdir");
        return getUniqueTempFile(tempDir,prefix,suffix);
    }

    public static File getUniqueTempFile(String parent, String prefix, String suffix)
    {
        File dir = null;
        if (parent != null)
            dir = new File(parent);

        return getUniqueTempFile(dir,prefix,suffix);
    }

    /**
     * A null parent gives a path relative to the current directory. A null prefix or suffix
     * becomes empty. For example, prefix "log", suffix ".txt" and a millisecond value of 255 give
     * "logff.txt".
     */
    public static File getUniqueTempFile(File parent, String prefix, String suffix)
    {
        if (parent == null)
            log.warn("getUniqueTempFile - parent is null");

        if (prefix == null)
            prefix = "";

        if (suffix == null)
            suffix = "";

        String name = prefix + Long.toHexString(System.currentTimeMillis()) + suffix;
        return new File(parent,name);
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories. A null argument is
     * logged and ignored, a missing path does nothing, and a plain file is removed by the final
     * delete.
     */
    public static void deleteDir(File dir) throws IOException
    {
        if (dir == null)
        {
            log.warn("deleteDir - dir is null, aborting");
            return;
        }

        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                File[] children = dir.listFiles();
                if (children == null)
                    throw new IOException("Could not list " + dir);
                for (int i=0; i<children.length; ++i)
                {
                    File file = children[i];
                    if (file.isFile())
                    {
                        // The exists check tolerates a file removed by someone else between
                        // listing and deleting.
                        if (file.exists() && ! file.delete())
                            throw new IOException("Could not delete file: " + file);
                    }
                    else
                    {
                        deleteDir(file);
                    }
                }
            }

            // Any failure, including a still non-empty directory, is reported as an IOException.
            boolean result = dir.delete();
            if (! result)
                throw new IOException("Could not delete " + dir);
        }
    }

    public static Collection listDir(File dir, String parent)
    {
        List result = new ArrayList();

        File[] allFiles = dir.listFiles();
        for (int i=0; i<allFiles.length; ++i)
        {
            File file = allFiles[i];

            if (file.isDirectory())
            {
                Collection allFilenames;
                if (parent != null)
                    allFilenames = listDir(file,parent + '/' + file.getName());
                else
                    allFilenames = listDir(file,file.getName());

                if (allFilenames != null)
                    result.addAll(allFilenames);
            }
            else
            {
                if (parent != null)
                    result.add(parent + '/' + file.getName());
                else
                    result.add(file.getName());
            }
        }

        if (result.size() == 0) {
            return null;
        }
        else {
            return result;
        }
    }

    /**
     * Works like the two-argument form but keeps only files whose names end with ext. The test is
     * case-sensitive, so ".XML" does not match ".xml", and directories are searched whatever their
     * names.
     */
    public static List listDir( File dir, String parent, String ext )
    {
        List result = new ArrayList();

        File[] allFiles = dir.listFiles();
        for (int i=0; i<allFiles.length; ++i)
        {
            File file = allFiles[i];

            if (file.isDirectory())
            {
                Collection allFilenames;
                if (parent != null)
                    allFilenames = listDir(file,parent + '/' + file.getName(), ext);
                else
                    allFilenames = listDir(file,file.getName(), ext);

                if (allFilenames != null)
                    result.addAll(allFilenames);
            }
            else if (file.getName().endsWith(ext))
            {
                if (parent != null)
                    result.add(parent + '/' + file.getName());
                else
                    result.add(file.getName());
            }
        }

        if (result.size() == 0) {
            return null;
        }
        else {
            return result;
        }
    }

    /**
     * Makes sure child's parent directory exists, first deleting any non-directory file at that
     * path. It returns true only when mkdirs created the directory now, and false when it already
     * existed, when there is no parent, or when creation failed.
     */
    public static boolean createParentPath(File child)
    {
        boolean result = false;
        File parent = child.getParentFile();
        if (parent != null && ! parent.isDirectory())
        {
            if (parent.exists())
                parent.delete();

            result = parent.mkdirs();
        }

        return result;
    }

    public static String getWorkingDirectory()
    {
        String wd = System.getProperty("user.dir");
        // Ensures exactly one trailing '/', which the bin and lib paths below rely on.
        if (wd.charAt(wd.length()-1) != '/')
            return wd + '/';
        else
            return wd;
    }

    public static String getBinDirectory()
    {
        return getWorkingDirectory() + "bin/";
    }

    public static String getLibDirectory()
    {
        return getWorkingDirectory() + "lib/";
    }

    /**
     * For example, a user.dir of "/opt/app" and "foo" give "/opt/app/bin/foo.dll".
     */
    public static String buildNativeLibraryPath(String libraryName)
    {
        return getBinDirectory() + libraryName + ".dll";
    }

    public static void loadLibrary(String libName)
    {
        // System.loadLibrary searches java.library.path, not the bin path built above.
        System.loadLibrary(libName);
    }

    public static void deleteOnExit(File file)
    {
        // Unlike File.deleteOnExit, FileCleaner removes directories recursively at shutdown.
        FileCleaner.getInstance().addTarget(file);
    }

    /**
     * Deletes regular files directly inside directory, not in subdirectories, whose whole name
     * matches regex, since String.matches needs a full match such as ".*\\.tmp". An unreadable
     * directory and failed deletes are ignored.
     */
    public static void deleteFiles(String directory, String regex)
    {
        File dir = new File(directory);

        File[] list = dir.listFiles();
        if (list == null)
            return;

        for (int i=0; i<list.length ;i++)
        {
            File file= list[i];
            if ( file.isFile() && file.getName().matches(regex))
                file.delete();
        }

    }

    /**
     * loads the property file with the given name
     *
     * @param file the file name of the property file
     * @return the loaded properties, or null if the file could not be read
     */
    public static Properties loadPropertyFile(String file)
    {
        InputStream is = null;

        try
        {
            is = new FileInputStream(file);
            Properties prop = new Properties();
            // Properties.load(InputStream) reads the file as ISO-8859-1.
            prop.load(is);

            return prop;
        }
        catch (Exception e)
        {
            // Any failure ends here and yields null, including a parse error, not only a missing
            // file.
            log.error("loadPropertyFile - File '" + file + "' could not be found!");
            return null;
        }

        finally
        {
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                log.error("loadPropertyFile - closing",e);
            }
        }
    }

    /**
     * Lazily created singleton that keeps a list of files and directories and deletes them in a
     * shutdown-hook thread when the JVM exits.
     */
    private static class FileCleaner implements Runnable
    {
        private static final Logger log = Logger.getLogger(FileCleaner.class);

        private static FileCleaner instance;

        private final ArrayList fileList = new ArrayList();

        private FileCleaner()
        {
            // Constructed only once through getInstance, so exactly one hook is registered.
            Runtime.getRuntime().addShutdownHook(new Thread(this));
        }

        /**
         * Synchronized so concurrent first calls cannot create two instances and register two
         * hooks.
         */
        public static synchronized FileCleaner getInstance()
        {
            if (instance == null)
                instance = new FileCleaner();

            return instance;
        }

        public synchronized void addTarget(File file)
        {
            fileList.add(file);
        }

        /**
         * Synchronized with addTarget, so the list is not changed while it is being iterated.
         * Directories go through the recursive deleteDir, and plain files are deleted with the
         * result ignored.
         */
        public synchronized void run()
        {
            Iterator iter = fileList.iterator();
            while (iter.hasNext())
            {
                File f = (File)iter.next();
                if (f.isDirectory())
                {
                    try
                    {
                        deleteDir(f);
                    }
                    catch (IOException x)
                    {
                        log.error("run - deleting " + f.getAbsolutePath(),x);
                    }
                }
                else
                {
                    f.delete();
                }
                // Removing each entry after it is handled leaves nothing for a second run to
                // repeat.
                iter.remove();
            }
        }
    }
}
