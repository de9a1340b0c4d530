/*
 * Builds and unpacks zip archives through two nested helpers that the static entry points
 * construct anew for each call. Zipper deletes any existing target, then walks the given files
 * depth first, writing a slash-terminated entry for each directory and a compressed copy of each
 * regular file under a path relative to the top-level files. Unzipper opens the archive, visits
 * its entries in order and, in extract mode, writes each one under the optional location, creating
 * parent directories as needed and skipping any entry whose resolved path would leave that
 * location.
 */
package com.briberia.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public final class ZipUtilities {
	private ZipUtilities() {
	}

	public static File zip( File zipFile, File[] files ) throws IOException {
		return new Zipper( zipFile, files ).execute() ;
	}
	
	public static void unzip( File file, String location ) throws IOException {
		new Unzipper().process( file, location ) ;
	}
	
	public static void unzip( String fileName, String location ) throws IOException {
		unzip( new File( fileName ), location ) ;
	}
	
	/**
	 * A null location makes entries resolve against the working directory.
	 */
	public static void unzip( String fileName ) throws IOException {
		unzip( fileName, null ) ;
	}
	
	public static class Zipper {
		private static final Logger log = Logger.getLogger( Zipper.class ) ;
		private File zipFile ;
		private File[] topFiles ;
		/**
		 * When true, file entries are named by canonical path instead of the relative path;
		 * directory entries still use the relative path.
		 */
		private boolean useFullPath ;
		protected Zipper( File zipFile, File[] topFiles ) {
			this.zipFile = zipFile ;
			this.topFiles = topFiles ;
		}
		
		public void setUseFullPath( boolean useFullPath ) {
			this.useFullPath = useFullPath ;
		}
		
		protected File execute() throws IOException {
			ZipOutputStream zipOut = null ;
			try {
				// The old archive is removed so the output starts empty; the result of delete is
				// not checked.
				if ( zipFile.exists() ) zipFile.delete() ;
				zipOut = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( zipFile ))) ;
				zipOut.setLevel( java.util.zip.Deflater.BEST_COMPRESSION ) ;
				zipFiles( zipOut, topFiles, "" ) ;
			} finally {
				try {
					if ( zipOut != null ) zipOut.close() ;
				} catch ( IOException x ) {
					log.warn( "execute - failed to close zip output stream", x ) ;
				}
			}
			return zipFile ;
		}
	
		protected void zipFiles( ZipOutputStream zipOut, File[] files, String path ) throws FileNotFoundException, IOException {
			for ( int i = 0 ; i < files.length ; i++ ) {
				File f = files[i] ;
				String newPath = augmentPath( path, f ) ;
				if ( f.isDirectory() ) {
					// The trailing slash marks a directory entry, which is how getFile recognises
					// directories on extraction.
					putEntry( zipOut, newPath + "/", f.lastModified() ) ;
					File[] dirFiles = f.listFiles() ;
					zipFiles( zipOut, dirFiles, newPath ) ;
					
				} else {
					BufferedInputStream in = null ;
					try {
						String name = ( useFullPath ? f.getCanonicalPath() : newPath ) ;
						putEntry( zipOut, name, f.lastModified() ) ;
						byte[] buf = new byte[5 * 1024] ;
						in = new BufferedInputStream( new FileInputStream( f )) ;
						int len ;
						while (( len = in.read( buf )) > 0 ) {
							zipOut.write( buf, 0, len ) ;
						}
					}  finally {
						try {
							if ( in != null ) in.close() ;
						} catch ( IOException x ) {
							log.warn( "zipFiles - failed to close input stream of " + f, x ) ;
						}
						// Runs after each file entry whether or not the copy finished, so the
						// entry opened by putEntry is ended before the next one starts.
						zipOut.closeEntry() ;
					}
				}
			}
		}
	
		protected static ZipEntry putEntry( ZipOutputStream zipOut, String name, long timestamp ) throws IOException {
			ZipEntry entry = new ZipEntry( name ) ;
			entry.setTime( timestamp ) ;
			zipOut.putNextEntry( entry ) ;
			return entry ;
		}
	
		protected static String augmentPath( String path, File file ) {
			if ( path == null ) path = "" ;
			// A blank or whitespace-only path gets no separator: ("", dir "a") gives "a", then
			// ("a", file "b.txt") gives "a/b.txt".
			if ( path.trim().length() > 0 ) path += "/" ;
			return path + file.getName() ;
		}
	
	} //-- Zipper --
	
	public static class Unzipper {
		private static final Logger log = Logger.getLogger( Unzipper.class ) ;
		
		public static final int LIST = 0 ;
		public static final int EXTRACT = 1 ;
		
		protected int mode = EXTRACT ;
		protected ZipFile zippy ;
		/**
		 * Reused for every entry of every archive this instance processes.
		 */
		protected byte[] buffer = new byte[8092] ;
		/**
		 * Holds names already passed to mkdirs so later entries in the same directory skip the
		 * filesystem check; process replaces it on each call.
		 */
		protected SortedSet dirsMade ; // cache of directories created
	
		protected Unzipper() {
		}
	
		protected void setMode( int newMode ) {
			if ( newMode == LIST || newMode == EXTRACT )
				mode = newMode ;
		}
		
		protected void process( File file, String location ) throws IOException {
			// A blank location is treated as null, so extraction is relative to the working
			// directory.
			if( location != null && location.trim().length() < 1 ) location = null ;
			dirsMade = new TreeSet() ;
			zippy = new ZipFile( file ) ;
			
			try {
				Enumeration all = zippy.entries() ;
				while( all.hasMoreElements() ) {
					getFile( (ZipEntry)all.nextElement(), location ) ;
				}
			} finally {
				zippy.close() ;
			}
		}
	
		protected void getFile( ZipEntry e, String location ) throws IOException {
			String dirName ;
			String entryName = e.getName() ;
			int len ;
			
			switch ( mode ) {
				case EXTRACT:
					// Stripping one leading slash keeps such names relative: "/a/b.txt" with
					// location "out" becomes "out/a/b.txt".
					if ( entryName.startsWith("/") )
						entryName = entryName.substring(1);
					if ( location != null ) entryName = ( location + "/" + entryName ) ; 
					// The check compares canonical paths, so a name like "out/../x" resolves
					// outside "out" and is logged and skipped.
					if ( !isWithinLocation( entryName, location ) ) {
						log.error( "getFile - entry outside target location skipped: " + e.getName() ) ;
						break ;
					}
					if ( entryName.endsWith( "/" ) ) {
						dirName = entryName.substring( 0, entryName.length()-1 ) ;
						createDirectory( dirName ) ;
						
					} else {
						int ix = entryName.lastIndexOf( '/' ) ;
						// A name with no slash, or only a leading one, needs no parent directory
						// created.
						if ( ix > 0 ) {
							dirName = entryName.substring( 0, ix );
							createDirectory( dirName ) ;
						}
						FileOutputStream os = null ;
						InputStream is = null ;
						try {
							os = new FileOutputStream( entryName ) ;
							is = zippy.getInputStream(e) ;
							len = 0;
							while (( len = is.read( buffer )) > 0 ) {
								os.write( buffer, 0, len ) ;
							}
						} finally {
							try {
								if ( is != null ) is.close() ;
							} catch ( IOException x ) {}
							try {
								if ( os != null ) os.close() ;
							} catch ( IOException x ) {}
						}
					}
					break ;
	
				case LIST:
					break;
					
				default:
					throw new IllegalStateException("mode value (" + mode + ") bad");
			}
		}

		/**
		 * Tells whether the path stays inside the extraction location
		 * (the working directory when no location is given).
		 */
		static boolean isWithinLocation( String path, String location ) throws IOException {
			String base = new File( location != null ? location : "." ).getCanonicalPath() ;
			String target = new File( path ).getCanonicalPath() ;
			// Appending the separator stops a sibling sharing the prefix from matching: base
			// "/tmp/out" gives "/tmp/out/", which "/tmp/outside/x" does not start with.
			String prefix = base.endsWith( File.separator ) ? base : base + File.separator ;
			return target.equals( base ) || target.startsWith( prefix ) ;
		}
		
		protected void createDirectory( String dirName ) {
			if ( !dirsMade.contains( dirName )) {
				File d = new File( dirName ) ;
				if ( !d.exists() || !d.isDirectory() ) {
					if ( !d.mkdirs() ) log.error( "getFile - unable to mkdir " + dirName ) ;
					// Recorded even when mkdirs fails, so a failed directory is not attempted
					// again; directories that already existed are never recorded.
					dirsMade.add( dirName ) ;
				}
			}
		}
	
	} //-- Unzipper --

}
