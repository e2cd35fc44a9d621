/*
 * Generates and compiles a resolver class for a web-service stub. formStubResolver copies a
 * template from conf into the stub's temp source folder and fills in its placeholders with
 * replacePatternInFile. It then compiles the result with the Eclipse batch compiler into the
 * stub's classes folder. All paths are relative to the working directory.
 */
package com.adventnet.appmanager.server.wsm.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jdt.internal.compiler.batch.Main;

public class WSStubReaderUtil {
	/**
	 * Root of every generated path, relative to the working directory.
	 */
	String monitorName = "users" + File.separator + "WSM";
	/**
	 * Static, yet overwritten by each constructor, so all instances see the suite passed to the
	 * most recently constructed one.
	 */
	static String project = "SoapSuite";
	public Logger logger = null;
	public WSStubReaderUtil(String suite) {
		project = suite;
		logger = Logger.getLogger("com.adventnet.qengine.ws.func.log_");
	}
	public boolean formStubResolver(String prefix,String service,String packageName,String stubName) {
		String srcFile = "."+File.separator+"conf"+File.separator+"StubResolver.javat";
		// For example, prefix "p", service "S" and stubName "Stub" give
		// ./users/WSM/p/S/WSDL_STUBS/src/S/temp/Stub_Resolver.java. The package name plays no part
		// in the path.
		String destFile = "."+File.separator+monitorName+ File.separator+ prefix + File.separator + service + File.separator+ "WSDL_STUBS"+File.separator+ "src"+File.separator + service + File.separator+ "temp"+File.separator + stubName + "_Resolver.java";
		HashMap patterns = new HashMap();
		patterns.put("PACKAGE_NAME", packageName);
		patterns.put("CLASS_NAME", stubName+"_Resolver");
		patterns.put("FULL_STUBNAME", stubName);
		// The copy result is not checked. If no file is produced, replacePatternInFile finds
		// nothing and returns false.
		FileUtil.doFileCopy(srcFile, destFile);
		if (!replacePatternInFile(new File(destFile), patterns)) {
			return false;
		}
		String compileSrc = destFile;
		String compileDest = "."+File.separator+monitorName+ File.separator+ prefix + File.separator + service + File.separator+ "WSDL_STUBS"+File.separator+"classes";
		String classpath = System.getProperty("java.class.path");
		classpath = classpath + File.pathSeparator + compileDest;
		String args[] = new String[9];
		args[0]="-d";
		args[1]=compileDest;
		args[2]="-classpath";
		// Explicit jar list relative to the working directory. compileDest is included so that
		// stub classes already compiled there can be resolved.
		args[3]="classes/axis/axis.jar"+
				java.io.File.pathSeparator+"classes/axis/saaj.jar"+java.io.File.pathSeparator+"classes/axis/jaxrpc.jar"+java.io.File.pathSeparator+"classes/axis/wsdl4j-1.5.1.jar"+java.io.File.pathSeparator+"classes/axis/commons-discovery-0.2.jar"+java.io.File.pathSeparator+compileDest+
				java.io.File.pathSeparator+"classes/AdventNetAppManager.jar";
		args[4]="-target";
		args[5]="1.4";
		args[6]="-nowarn";
		// Makes compile() return a boolean instead of letting the compiler call System.exit.
		args[7]="-noExit";
		File destdir = new File(args[1]);
		// Creates the -d output directory before compiling. The mkdirs result is ignored.
		destdir.mkdirs();
		args[8] = compileSrc;
		// Returns the compiler's result; a failed pattern replacement also returns
		// false.
		return new Main(new PrintWriter(System.out), new PrintWriter(System.err), false).compile(args);
	}

	/**
	 * Reads the whole file into memory, replaces every occurrence of each key with its value, and
	 * rewrites the file in place. Returns true only after the write. A missing file is logged and
	 * any exception is logged with its stack trace, and both return false.
	 */
	public boolean replacePatternInFile(File srcFile, HashMap patterns) {
		BufferedReader bufferedreader = null;
		PrintWriter pw = null;
		try {
			if (srcFile.exists()) {
				bufferedreader = new BufferedReader(new FileReader(srcFile));
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = bufferedreader.readLine()) != null) {
					String finalval = null;
					Set set = patterns.keySet();
					Iterator iterator = set.iterator();
					while (iterator.hasNext()) {
						String pattern = (String) iterator.next();
						String tobeReplaced = (String) patterns.get(pattern);
						if (line.indexOf(pattern) != -1) {
							// Replaces the first occurrence on each pass until none remain. For
							// example, "CLASS_NAME extends CLASS_NAME" ends with both replaced by
							// the class name.
							while (line.indexOf(pattern) != -1) {
								line = line.substring(0, line.indexOf(pattern)) + tobeReplaced + line.substring(line.indexOf(pattern) + pattern.length(), line.length());
							}
							finalval = line;
						}
					}
					if (finalval == null) {
						finalval = line;
					}
					// Each line is rejoined with "\n" whatever the original line endings were.
					buffer.append(finalval);
					buffer.append("\n");
				}
				bufferedreader.close();

				pw = new PrintWriter(new BufferedWriter(new FileWriter(srcFile)));
				pw.println(buffer.toString());
				pw.flush();
				pw.close();
				return true;
			} else {
				logger.info("Error : ReplacePatternInFile " + srcFile);
			}
		} catch (Exception excep) {
			logger.log(Level.SEVERE, "Exception in ReplacePatternInFile " + excep.toString(), excep);
		} finally {
			// Closes the reader again on the exception path; a second close after success is
			// harmless.
			if (bufferedreader != null) {
				try {
					bufferedreader.close();
				} catch (Exception e) {
				}
			}
			if (pw != null) {
				pw.close();
			}
		}
		return false;
	}
}
