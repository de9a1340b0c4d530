/*
 * Tests MibMeta's output of MIB import dependencies. Each module is named brand/module, where
 * brand is the name of the file's folder; without a root argument the brand is the name of the
 * current directory. The expected output gives the module with its imports found as files under
 * the root written as ${...}, then a line for that imported file, then the module's direct
 * imports.
 */
package com.briberia.tools.snmp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.briberia.common.util.FileUtilities;

public class MibMetaTest {

	@Test
	public void printsImportDependencies() throws Exception {
		File root = new File("target/mibs");
		File brand = new File(root, "acme");
		brand.mkdirs();
		// IMPORTS in the comment line must be ignored; the real clause names B and SNMPv2-TC and
		// ends at the semicolon.
		FileUtilities.writeToFile("-- IMPORTS in a comment\nA-MIB DEFINITIONS ::= BEGIN\nIMPORTS\n"
				+ "  enterprises FROM B\n  DisplayString FROM SNMPv2-TC;\nEND\n", new File(brand, "A.mib"));
		// Only B has a file under the root, and the first expected line wraps only it in ${...}.
		FileUtilities.writeToFile("B DEFINITIONS ::= BEGIN\nEND\n", new File(brand, "B.mib"));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured by swapping System.out, restored in finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			MibMeta.main(new String[] {root.getPath(), new File(brand, "A.mib").getPath()});
		} finally {
			System.setOut(out);
		}
		String n = System.getProperty("line.separator");
		// The last line lists both direct imports, including SNMPv2-TC, which has no file.
		assertEquals("acme/A = acme/A ${acme/B}" + n + "acme/B = acme/B " + n
				+ "acme/A = acme/B acme/SNMPv2-TC" + n, buf.toString());
	}

	@Test
	public void fileNamedWithoutFolder() throws Exception {
		File bare = new File("Bare.mib");
		FileUtilities.writeToFile("Bare DEFINITIONS ::= BEGIN\nIMPORTS\n  x FROM C;\nEND\n", bare);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MibMeta.main(new String[] {bare.getPath()});
		} finally {
			System.setOut(out);
			// The file sits in the working directory, so it is deleted whatever the outcome.
			bare.delete();
		}
		// The brand of a bare file is the name of the current working directory.
		String brand = new File("").getAbsoluteFile().getName();
		assertEquals(brand + "/Bare = " + brand + "/C" + System.getProperty("line.separator"), buf.toString());
	}

}
