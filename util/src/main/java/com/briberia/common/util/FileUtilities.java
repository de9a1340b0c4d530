package com.briberia.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Static helpers for file and directory handling.
 */
public final class FileUtilities {

  private static final Logger log = Logger.getLogger(FileUtilities.class);

  private FileUtilities() {}

  /**
   *Get all the bytes from a file
   */
  public static byte[] loadBytes(final File file) throws IOException {
    // length() is read once up front. A file that grows afterwards is cut at this length, and one
    // that shrinks makes the read fall short and throw below.
    final long length = file.length();
    if (length > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("file too large");
    }
    final byte[] bytes = new byte[(int) length];
    int offset = 0, numRead = 0;
    InputStream stream = null;
    try {
      stream = new FileInputStream(file);
      // read may return fewer bytes than asked, so loop until the array is full or the stream ends
      // with -1.
      while (offset < bytes.length
             && (numRead=stream.read(bytes, offset, bytes.length-offset)) >= 0) {
        offset += numRead;
      }
      if (offset < bytes.length) {
        throw new IOException(
                "failed to completely read file "+file.getName());
      }
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
    return bytes;
  }

  /**
   * Get all the bytes from a URL
   */
  public static byte [] loadBytes(URL url) throws IOException {
    InputStream in = null;
    BufferedOutputStream out = null;
    ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
    try {
      in = new BufferedInputStream(url.openStream());
      out = new BufferedOutputStream(arrayStream);
      copy(in, out);
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
        // Ignore
      }
      try {
        if (out != null) {
          out.close();
        }
      }
      catch (Exception e) {
        // Ignore
      }
    }
    // copy has already flushed out, so every byte is in arrayStream here. Close errors on either
    // stream are ignored.
    byte [] data = arrayStream.toByteArray();
    if(data == null)  data = new byte[0];
    return data;
  }

  /**
   *Create a file from an array of bytes
   */
  public static void storeBytes(byte[] data, File file)
          throws IOException {
    BufferedOutputStream out = null;
    try {
      // Overwrites any existing file. The stream is closed even when write throws.
      out = new BufferedOutputStream(new FileOutputStream(file));
      out.write(data);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Copies an input stream to an output stream without closing the streams
   */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    // Copies in 4096-byte chunks until read returns -1. Neither stream is closed; out is only
    // flushed.
    byte [] data = new byte[4096];

    int n;
    while( (n = in.read(data)) > -1 ) {
      out.write(data, 0, n);
    }
    out.flush();
  }

  /**
   * Copy one file to another
   */
  public static void copy(File inputFile,File outputFile) throws IOException {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    // Copy through channels, falling back to a buffered copy on failure
     try {
      fis = new FileInputStream(inputFile);
      fos = new FileOutputStream(outputFile);

      try{
        long size = inputFile.length();
        long done = 0;
        long n;
        // transferTo may move fewer bytes than asked, so keep going from done until size bytes are
        // copied. A zero return ends the loop so it cannot spin.
        while (done < size && (n = fis.getChannel().transferTo(done, size - done, fos.getChannel())) > 0) {
          done += n;
        }
      }
      catch(IOException xcpt){
        log.info("copy - I/O exception copying with channels, attempting to fall back to using an intermediate buffer", xcpt);
        // Falls back to a plain stream copy through the same streams.
        copy(fis, fos);
      }

     }
     catch(IOException e) {
      log.error("copy - error copying file ", e);
      // Open and copy failures are logged and rethrown. Close failures below are only logged.
      throw e;
     }
     finally {
       if(fis != null ) {
         try {
           fis.close();
         }
         catch (IOException e) {
          log.error("copy - Could not close stream on " + inputFile, e);
         }
       }
       if(fos != null) {
         try {
           fos.close();
         }
         catch (IOException e) {
          log.error("copy - Could not close stream on " + outputFile, e);
         }
       }
     }
   }

  /**
   * Copy one directory to another
   */
  public static void copyDir(File dir1, File dir2) throws IOException {
    // A null, missing or non-directory source ends in the IOException at the bottom.
    if( dir1 != null && dir1.isDirectory() && dir1.exists() ) {
      // Compared canonically so that two spellings of one path, such as "a" and "./a", are caught
      // too.
      if (dir1.getCanonicalFile().equals(dir2.getCanonicalFile())) {
        throw new IOException("Cannot copy " + dir1 + " onto itself");
      }
      if( !dir2.exists() ) {
        if( !dir2.mkdirs() ) {
          throw new IOException(dir1 + "could not create " + dir2);
        }
      }

      // Files already in dir2 with the same names are overwritten; other files in dir2 are left.
      File [] list = dir1.listFiles();

      // List files in directory
      if (list != null) {
        for (int i = 0; i < list.length; i++) {
          File file = list[i];

          if( file.isFile() ) {
            copy(file, new File(dir2, file.getName()));
          }
          else {
            // Anything that is not a plain file is treated as a directory, so an entry that is
            // neither makes this call throw.
            copyDir(file, new File(dir2, file.getName()));
          }
        }
      }
    }
    else {
      throw new IOException(dir1 + " is not a valid directory");
    }
  }

  /**
   * Move one directory to another location
   */
  public static void moveDir(File oldLocation, File newLocation) throws IOException {
    // Copy first, then delete, so a failed copy leaves the source untouched. A failed delete can
    // leave files in both places.
    copyDir(oldLocation, newLocation);
    deleteDir(oldLocation);
  }

  /**
   * Gets the full canonical path to a file. If a canonical path could not be obtained, then the absolute path is returned.
   *
   * @param file File
   * @return String
   */
  public static String getFullPath(File file) {
    String path = null;
    try {
      path = file.getCanonicalPath();
    }
    catch( IOException x ) {
      log.error("getFullPath - failed to get canonical path", x);
      path = file.getAbsolutePath();
    }
    return path;
  }

  /**
   * Removes any extra "/" at the end of a path and any trailing blanks from a path String.
   *
   * @param path String
   * @return String
   */
  public static String trimPathString( String path ) {
    // Trims blanks first, then strips every trailing slash: "a/b//  " becomes "a/b", and "/"
    // becomes "".
    path = path.trim();
    if( path.endsWith("/") ) {
      StringBuffer buf = new StringBuffer( path );
      int idx;
      for( idx = buf.length() - 1; idx >= 0 && buf.charAt(idx) == '/'; idx-- )
        ;
      path = buf.substring( 0, idx + 1 );
    }
    return path;
  }

  /**
   * For a path like /this/path/example/here, will return "here". For a path with only one level like "here", will return "here".
   *
   * @param path String
   * @return String
   */
  public static String extractLastLevel( String path ) {
    String dirName = "";

    path = trimPathString( path );

    // After trimming there is no trailing slash, so "/a/b/" gives "b", and "" or "/" gives "".
    int idx = path.lastIndexOf('/');
    if( idx == -1 ) {
      dirName = path;
    }
    else if( path.length() > idx + 1 ) {
      dirName = path.substring( idx + 1 );
    }

    return dirName;
  }

  /**
   * Writes text to a file.
   *
   * @param content String
   * @param file File
   * @throws IOException
   */
  public static void writeToFile ( String content, File file ) throws IOException {
    FileOutputStream output = null;
    try {
      if( log.isInfoEnabled() ) {log.info( "writeToFile - writing to " + file );};
      output = new FileOutputStream( file );
      // Replaces any existing content. Text is encoded with the platform default charset, and a
      // failed close is only logged.
      output.write( content.getBytes() );
    }
    finally {
      try {
        if( output != null ) {
          output.close();
        }
      }
      catch( IOException x ) {
        log.warn( "writeToFile - failed to close output", x );
      }
    }
  }

  /**
   * Creates a subdirectory of the temporary directory.
   */
  public static File createTempSubDir( String name ) {
    String tempDir = System.getProperty( "java.io.tmpdir" );
    File dir = new File( tempDir, name );
    // The result of mkdirs is not checked, so the returned directory may not exist.
    dir.mkdirs();
    return dir;
  }

  /**
   * Builds a temporary file name in the default temp dir. The file itself is
   * not created. A uniqueness guarantee is *not* provided, but a timestamp is
   * added to prefix to aid in uniqueness.
   *
   * @param prefix prefix + unique identifier will appear at the beginning of
   * the random file name.
   * @param suffix suffix, should contain any required file extension.
   * @return File object representing the temp file
   */
  public static File getUniqueTempFile(String prefix, String suffix) {
    String tempDir = System.getProperty( "java.io.tmpdir" );
    return getUniqueTempFile(tempDir, prefix, suffix);
  }


  /**
   * Builds a temporary file name in the given temp dir. The file itself is
   * not created. A uniqueness guarantee is *not* provided, but a timestamp is
   * added to prefix to aid in uniqueness.
   *
   * @param tempDirectory to put file in.
   * @param prefix prefix + unique identifier will appear at the beginning of
   * the random file name.
   * @param suffix suffix, should contain any required file extension.
   * @return File object representing the temp file
   */
  public static File getUniqueTempFile(String tempDirectory, String prefix, String suffix) {
    File tempDirFile = null;

    if(tempDirectory != null) {
      tempDirFile = new File(tempDirectory);
    }

    return getUniqueTempFile(tempDirFile, prefix, suffix);
  }

  /**
   * Builds a temporary file name in the given temp dir. The file itself is
   * not created. A uniqueness guarantee is *not* provided, but a timestamp is
   * added to prefix to aid in uniqueness.
   *
   * @param tempDirectory to put file in.
   * @param prefix prefix + unique identifier will appear at the beginning of
   * the random file name.
   * @param suffix suffix, should contain any required file extension.
   * @return File object representing the temp file
   */
  public static File getUniqueTempFile(File tempDirectory, String prefix, String suffix) {
    if(tempDirectory == null) {
      log.warn("getUniqueTempFile - parent is null");
    }

    if(prefix == null) {
      prefix = "";
    }

    if(suffix == null) {
      suffix = "";
    }

    // Name is prefix + hex of the current milliseconds + suffix, e.g. "rep", 1000 ms and ".txt"
    // give "rep3e8.txt". Two calls in the same millisecond give the same name. A null prefix or
    // suffix counts as "".
    String name = prefix + Long.toHexString( System.currentTimeMillis() ) + suffix;
    // With a null directory, java.io.File treats the name as relative to the working directory.
    return new File(tempDirectory, name);
  }

  /**
   * Delete all files in a directory and all subdirectories. This is NOT undoable.
   */
  public static void deleteDir(File dir) throws IOException {
    // test null
    if(dir == null) {
      log.warn("deleteDir - dir is null, aborting");
      return;
    }

    // does directory exist
    if(dir.exists()) {
      // if it is a directory, delete all files in it
      if(dir.isDirectory()) {
        File[] children = dir.listFiles();
        if (children == null) {
          throw new IOException("Could not list " + dir);
        }

        // Children go first because File.delete fails on a non-empty directory.
        for (int i = 0; i < children.length; i++) {
          File file = children[i];

          // Entries that are not plain files, including directories, are removed by recursion.
          if( file.isFile() ) {
            if(file.exists()) {
              if( !file.delete() ) {
                throw new IOException( "Could not delete file: " + file );
              }
            }
          }
          else {
            deleteDir(file);
          }
        }
      }

      // delete the directory
      if(!dir.delete()) {
        throw new IOException( "Could not delete " + dir );
      }
    }
  }

  /**
   * Lists files under dir recursively as paths joined with '/'. For example, parent null over
   * a.txt and sub/b.txt gives "a.txt" and "sub/b.txt". Directories themselves are not listed.
   */
  public static Collection listDir(File dir, String parent) {
    Vector v = new Vector();
    File [] allFiles = dir.listFiles();
    for(int i = 0; i < allFiles.length; i++) {
      File file = allFiles[i];
      if(file.isDirectory()) {
        Collection allFilenames;
        // append dir name
        if(parent != null) {
          allFilenames = listDir(file, parent + "/" + file.getName());
        }
        // use dir name as parent
        else {
          allFilenames = listDir(file, file.getName());
        }

        // concat the returned filenames into the Vector
        if(allFilenames != null) {
          v.addAll(allFilenames);
        }
      }
      else {
        // append file name to the parent (dir)
        if(parent != null) {
          v.add(parent + "/" + file.getName());
        }
        // just add the filename
        else {
          v.add(file.getName());
        }
      }
    }

    // No files at all, even with subdirectories present, gives null rather than an empty
    // collection.
    if(v.size() == 0) {
      return null;
    }
    else {
      return v;
    }
  }

/**
 * Lists the files in all subdirectories with the extension "ext" present.
 */
public static List listDir(File dir, String parent, String ext) {
  Vector v = new Vector();
  File [] allFiles = dir.listFiles();
  for(int i = 0; i < allFiles.length; i++) {
    File file = allFiles[i];
    if(file.isDirectory()) {
      Collection allFilenames;

      // append dir name
      if(parent != null) {
        allFilenames = listDir(file, parent + "/" + file.getName(), ext);
      }
      // use dir name as parent
      else {
        allFilenames = listDir(file, file.getName(), ext);
      }

      // concat the returned filenames into the Vector
      if(allFilenames != null) {
        v.addAll(allFilenames);
      }

    }
    else {
      // Plain suffix match: ext "xml" also matches "fooxml", so pass ".xml" to require the dot.
      // Directories are searched whatever their names.
      if(file.getName().endsWith(ext)) {
        // append file name to the parent (dir)
        if(parent != null) {
          v.add(parent + "/" + file.getName());
        }
        // just add the filename
        else {
          v.add(file.getName());
        }
      }
    }
  }

  // Null, not an empty list, when nothing matches.
  if(v.size() == 0) {
    return null;
  }
  else {
    return v;
  }
}

  /**
   * Creates all the "parent" directories of the given "child". If any of
   * the intermediate directories already exist then those directories are not
   * modified.
   *
   * @param child the file for which to create all parent directories
   * @return <code>true</code> if the path to this file was created,
   *         <code>false</code> otherwise.
   */
  public static boolean createParentPath(File child)
  {
    boolean result = false;
    File parent = child.getParentFile();
    // A plain file standing where the parent directory should be is deleted so the directories can
    // be created. Returns false when the parent was already a directory.
    if (!parent.isDirectory())
    {
      if (parent.exists())
      {
        parent.delete();
      }
      result = parent.mkdirs();
    }
    return result;
  }

  public static String getWorkingDirectory() {
    String wd = System.getProperty("user.dir");
    // Ensures a trailing '/', so "bin/" and "lib/" can be appended directly.
    if(! wd.endsWith("/") ) {
      wd = wd + "/";
    }
    return wd;
  }

  public static String getBinDirectory() {
    return getWorkingDirectory() + "bin/";
  }

  public static String getLibDirectory() {
    return getWorkingDirectory() + "lib/";
  }

  public static String buildNativeLibraryPath(String LibName) {
    // Always ".dll", e.g. "<working dir>bin/foo.dll", whatever the platform.
    return getBinDirectory()+LibName+".dll";
  }

  public static void loadLibrary(String libName){
    // System.loadLibrary looks the name up on java.library.path, not at the path
    // buildNativeLibraryPath builds.
    System.loadLibrary(libName);
  }
}
