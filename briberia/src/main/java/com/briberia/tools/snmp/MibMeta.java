/*
 * Builds dependency lines for SNMP MIB files and prints them from main. getImportString collects
 * the text from the first line containing IMPORTS up to the first ';', and extractImportNames
 * keeps each token that follows FROM. getImportPathNames turns those names into relative paths by
 * depth-first directory search. A directory argument yields one ${}-wrapped line for every .mib
 * file below it, and a file argument yields one line whose names are prefixed with a brand.
 */
package com.briberia.tools.snmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class MibMeta {
	private static final String MIB_COMMENT        = "--";
	/**
	 * Applied to the uppercased line, so any line containing IMPORTS anywhere matches.
	 */
	private static final String MIB_IMPORT_REGEX   = ".*\\W*IMPORTS\\W*.*";
	private static final String MIB_PRE_TOKEN      = "FROM";
	private static final char   MIB_LINE_END       = ';';
	private static final String DIR_COMMON         = "RFC";
	private static final String EXT_MIB            = ".mib";
	private static final String SEP_PATH           = "/";
	private static final String SEP_TEXT           = ", \t\n\r\f";

	public TreeMap getDependencyMap(File rootDir) throws IOException {
		// Boolean.getBoolean is true only when the system property is set to "true", ignoring
		// case.
		boolean findAll = Boolean.getBoolean("icontrol.mib.dependencies.findAll");
		return getDependencyMap(rootDir, findAll);
	}
	
	public TreeMap getDependencyMap(File rootDir, boolean findAll) throws IOException {
		TreeMap map = new TreeMap();
		if(!rootDir.isDirectory()) return map;
		ArrayList list = getChildrenNames(rootDir, "");
		for(Iterator iter = list.iterator(); iter.hasNext(); ) {
			String name = (String)iter.next();
			File file = new File(rootDir, name);
			String[] imports = null;
			// With findAll, the whole tree is searched and paths are relative to rootDir.
			// Otherwise only the file's own directory and the RFC directory are searched, and each
			// path is prefixed with that directory's name, so an import found in rootDir/acme
			// becomes "acme/Y".
			if(findAll) {
				imports = getImportPathNames(new File[] {rootDir}, file, true);
			} else {
				File[] dirs = new File[] { file.getParentFile(), new File(rootDir, DIR_COMMON) };
				imports = getImportPathNames(dirs, file, false);
			}
			// The key keeps any subdirectory, e.g. "acme/X.mib" becomes "acme/X".
			map.put(toMibBaseName(name), imports);
		}
		return map;
	}

	private ArrayList getChildrenNames(File dir, String path) {
		ArrayList list = new ArrayList();
		if(!dir.isDirectory()) return list;
		File[] children = dir.listFiles();
		for(int i=0; i<children.length; i++) {
			File f = children[i];
			String name = f.getName();
			// Stripping removes the leading separator at the top level, so "" + "/" + "X.mib"
			// gives "X.mib".
			String pathName = StringUtils.strip(path + SEP_PATH + name, SEP_PATH);
			if(f.isDirectory()) {
				ArrayList subNames = getChildrenNames(f, pathName);
				list.addAll(subNames);
			} else if(name.toLowerCase().endsWith(EXT_MIB))
				list.add(pathName);
		}
		return list;
	}

	public String[] getImportNames(File file) throws IOException {
		return extractImportNames(getImportString(file));
	}

	public String[] getImportPathNames(File[] dirs, File file, boolean fromRoot) throws IOException {
		String[] allNames = getImportNames(file);
		ArrayList list = new ArrayList();
		for(int i=0; i<allNames.length; i++) {
			String name = allNames[i] + EXT_MIB;
			String fullName = null;
			// The first directory that yields a match wins, and an import that is found nowhere is
			// dropped without notice.
			for(int j=0; j<dirs.length && fullName == null; j++) {
				String path = fromRoot ? "" : dirs[j].getName();
				fullName = locateFile(name, dirs[j], path);
			}
			if(fullName != null) list.add(toMibBaseName(fullName));
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	public String getImportString(File file) throws IOException {
		String result  = null;
		boolean found = false, ended = false;

		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			while(!ended) {
				String line = reader.readLine();
				if(line == null) break;
				line = line.trim();
				// Only whole-line comments are skipped, so a trailing "--" comment is still
				// scanned.
				if((line.length() < 1) || line.startsWith(MIB_COMMENT)) continue;
				String str = line.toUpperCase();
				if(!found) {
					if(str.matches(MIB_IMPORT_REGEX)) {
						found = true;
					}
				}
				if(found) {
					// The ';' that ends the IMPORTS clause stops reading, and only the text before
					// it is kept.
					int idx = line.indexOf(MIB_LINE_END);
					ended = idx >= 0;
					if(ended) line = line.substring(0, idx);
					buf.append(line).append(' ');
				}
			}
		} finally {
			try { if(reader != null) reader.close(); } catch(Exception ignored) { }
		}
		result = buf.toString();

		return result;
	}

	public String[] extractImportNames(String str) {
		String previous = null;
		ArrayList list = new ArrayList();
		// Splits on commas and whitespace, so "IMPORTS a, b FROM A-MIB c FROM B-MIB" yields A-MIB
		// and B-MIB, the tokens right after each FROM.
		String[] tokens = StringUtils.split(str, SEP_TEXT);
		for(int i=0; i<tokens.length; i++) {
			if((MIB_PRE_TOKEN.equalsIgnoreCase(previous))) {
				list.add(tokens[i]);
			}
			previous = tokens[i];
		}
		String[] names = (String[])list.toArray(new String[list.size()]);
		return names;
	}

	/**
	 * Searches depth-first in listFiles order and returns the first matching file's path joined
	 * onto path, or null if there is none.
	 */
	public String locateFile(String name, File rootDir, String path) {
		if(!rootDir.isDirectory()) return null;
		String result = null;
		File[] entries = rootDir.listFiles();
		for(int i=0; i<entries.length; i++) {
			File f = entries[i];
			if((!f.isDirectory()) && f.getName().equals(name)) {
				result = StringUtils.strip(path + SEP_PATH + name, SEP_PATH);
			} else if(f.isDirectory()) {
				String newPath = StringUtils.strip(path + SEP_PATH + f.getName(), SEP_PATH);
				// When the subdirectory holds no match, the result stays null and the loop goes on
				// to the next entry.
				result = locateFile(name, f, newPath);
			}
			if(result != null) break;
		}
		return result;
	}

	public String[] getDependencyElementsFromPath(File dir) throws IOException {
		ArrayList<String> outputList = new ArrayList<String>();
		TreeMap map = getDependencyMap(dir);
		Set keys = map.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext(); ) {
			String name = (String)iter.next();
			String[] imports = (String[])map.get(name);
			// Directory mode uses ${} wrapping, so each line also lists the MIB's own name before
			// its imports.
			String line = toDependencyElement(name, imports, true);
			outputList.add(line);
		}
		return outputList.toArray(new String[outputList.size()]);
	}

	public String[] getDependencyElements(String brand, File file) throws IOException {
		ArrayList<String> outputList = new ArrayList<String>();
		if(brand == null) {
			File parent = file.getParentFile();
			// With no brand given, the parent directory name is used.
			brand = parent.getName();
		}

		String name = brand + SEP_PATH + toMibBaseName(file.getName());
		String[] imports = getImportNames(file);
		for(int i=0; i<imports.length; i++) {
			String str = imports[i];
			// Imports are overwritten in place with the brand prefix and are not looked up on
			// disk.
			imports[i] = brand + SEP_PATH + str;
		}
		String line = toDependencyElement(name, imports, false);
		outputList.add(line);
		return outputList.toArray(new String[outputList.size()]);
	}

	/**
	 * With useVarResolution, imports is rewritten in place. For example, "acme/X" with ["RFC/Y"]
	 * gives "acme/X = acme/X ${RFC/Y}", while false gives "acme/X = RFC/Y".
	 */
	public static String toDependencyElement(String name, String[] imports, boolean useVarResolution) {
		String value = null;
		if(useVarResolution) {
			for(int i=0; i<imports.length; i++) {
				imports[i] = "${" + imports[i] + "}";
			}
			value = name +  ' ' + StringUtils.join(imports, ' ');
		} else {
			value = StringUtils.join(imports, ' ');
		}
		return name + " = " + value;
	}

	public static String toMibBaseName(String name) {
		// The match is case-sensitive, so a ".MIB" suffix is kept.
		return StringUtils.removeEnd(name, EXT_MIB);
	}
	
	private static void printDependencies(MibMeta lex, File file) throws IOException {
		String[] lines;
		if(file.isDirectory()) {
			lines = lex.getDependencyElementsFromPath(file);
		} else {
			// The absolute form ensures that a bare file name still has a parent directory.
			String brand = file.getAbsoluteFile().getParentFile().getName(); // brand is taken from the parent directory name
			lines = lex.getDependencyElements(brand, file);
		}
		for(int i=0; i<lines.length; i++) {
			System.out.println(lines[i]);
		}
	}

	public static void main(String[] args) throws IOException {
		// Each argument is handled independently, either as a directory or as a single MIB file.
		if(args.length < 1) return;
		MibMeta lex = new MibMeta();
		for(int i=0; i<args.length; i++) {
			File file = new File(args[i]);
			printDependencies(lex, file);
		}
	}
}
