/*
 * Loads web-service stub classes from a static search list of jar, zip and ear archives and class
 * directories, defining the bytes itself when the parent loader cannot find a class.
 * getLoaderInstance keeps one lazily created loader primed with the Axis jars, while
 * getClassInstance points the list at a project's WSDL_STUBS/classes directory plus any remembered
 * extra classpath and then loads the class. Because the list is static, every instance sees the
 * same entries, and reloading a project closes and drops all earlier archives, the Axis jars
 * included. Ear archives are searched by extracting their nested jars into a per-service temp
 * directory. Helpers also add URLs to the system class path and pick a constructor by its
 * parameter signature.
 */
package com.adventnet.appmanager.server.wsm.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarAndClassFileLoader extends ClassLoader {

	/**
	 * Relative root users/WSM under the working directory; project stub classes and ear temp files
	 * are placed below it.
	 */
	private String monitorName = "users"+File.separator+"WSM";
	/**
	 * Set by getClassInstance to prefix plus projectName and used to name the ear extraction
	 * directory.
	 */
	private String serviceName = null;
	/**
	 * Extra classpath remembered by the two-argument loadApplicationClassesAndJars and reused by
	 * later getClassInstance calls.
	 */
	private String remoteClasspath = null;
	/**
	 * ZipFile and File entries searched in insertion order; static, so shared by every loader
	 * instance.
	 */
	private static Vector pathFileVec = new Vector();
	/**
	 * Cached loader; after getNewInstance replaces it, getLoaderInstance returns the new one
	 * without adding the Axis jars.
	 */
	static JarAndClassFileLoader customLoader = null;
	public static JarAndClassFileLoader getLoaderInstance(){
		if(customLoader == null){
			customLoader = new JarAndClassFileLoader();
			// Only jars present under the working directory are added; an exception while opening
			// one stops the rest, is printed, and the loader is returned anyway.
			String axisjarsstr="./classes/axis/axis.jar"+File.pathSeparator
			+"./classes/axis/saaj.jar"+File.pathSeparator
			+"./classes/axis/jaxrpc.jar"+File.pathSeparator
			+"./classes/axis/commons-discovery-0.2.jar"+File.pathSeparator
			+"./classes/axis/wsdl4j-1.5.1.jar";
			String[] axisjars = tokenizeStringToArray(axisjarsstr,File.pathSeparator);
			try{
				addJarsAndClassesToList(axisjars);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return customLoader;
	}

	/**
	 * Replaces the cached loader without touching the shared search list.
	 */
	public static JarAndClassFileLoader getNewInstance(){
		customLoader = new JarAndClassFileLoader();
		return customLoader;
	}

	public static void addPathFile(File fileArg)
	{
		pathFileVec.addElement(fileArg);
	}

	public static void addPathFile(ZipFile fileArg)
	{

		pathFileVec.addElement(fileArg);
	}

	/**
	 * Maps com.x.Foo to com/x/Foo.class under the entry; a File that is not a directory, such as a
	 * jar path, is replaced by its parent directory. An unreadable or absent file gives null so
	 * the search continues, while a read or define failure becomes ClassNotFoundException with the
	 * cause attached.
	 */
	protected final Class findClassFromDirectories(File localResourceDirectory, String nameArg) throws ClassNotFoundException
	{
		Class          expectedClass                = null;
		File           file                         = null;
		RandomAccessFile rda                        = null;
		String fileName=nameArg.replace('.', '/') + ".class";
		if (!localResourceDirectory.isDirectory())
		{
			localResourceDirectory = localResourceDirectory.getParentFile();
		}
		file = new File(localResourceDirectory.getPath(), fileName);
		if (file.canRead())
		{
			try
			{
				rda = new RandomAccessFile(file, "r");
				byte[] b = new byte[(int)rda.length()];
				rda.readFully(b);
				expectedClass = defineClass(nameArg, b, 0, b.length);
			}
			catch (Throwable ex)
			{
				throw new ClassNotFoundException("Exception occurred when trying to define class from file \"" + file.getAbsolutePath() + '"', ex);
			}
			finally
			{
				try{
					if(rda != null)
						rda.close();
				}catch(Exception x){
					x.printStackTrace();
				}
			}
		}
		return expectedClass;
	}

	/**
	 * Searches jars nested in an ear: each .jar entry is extracted into users/WSM/serviceName/temp
	 * and searched, returning the first class found. Exceptions are printed and give null rather
	 * than ClassNotFoundException.
	 */
	private Class findClassFromEars(ZipFile zip,String nameArg){
		Class          expectedClass = null;
		ZipFile    newZipFile=null;		
		try {
			Enumeration en = zip.entries();
			if (en != null) {
				String tmpDir = "." + File.separator + monitorName + File.separator + serviceName + File.separator + "temp";
				File f = new File(tmpDir);
				f.mkdirs();
				// Registered before the extracted jars, so at JVM exit the jars are deleted first
				// and the then-empty directory can be removed.
				f.deleteOnExit();
				while(en.hasMoreElements()){
					ZipEntry zipEntry = (ZipEntry)en.nextElement();
					if(zipEntry.getName().endsWith(".jar")){
						String filename = "." + File.separator + monitorName + File.separator + serviceName + File.separator + "temp" + File.separator + zipEntry.getName();
						// Entry names that resolve outside the temp directory, such as ../x.jar,
						// are skipped before anything is written.
						if(!isWithinDirectory(f, new File(filename))){
							continue;
						}
						extractJarFile(zip,zipEntry);
						// This second handle exists only for the search and is closed afterwards;
						// the handle on the search list is the one extractJarFile added, if any.
						newZipFile = new ZipFile(filename);
						try{
							expectedClass = findClassFromJars(newZipFile, nameArg);
						}finally{
							newZipFile.close();
						}
						if(expectedClass != null){
							return expectedClass;
						}
					}
				}
			}
		}catch (Exception ex) {
			System.out.println("Got an Exception:"+ex);
		}
		return expectedClass;
	}

	/**
	 * Writes a nested jar to the temp directory once and appends a ZipFile for it to the search
	 * list; an existing file is neither rewritten nor added again. Errors are printed, not thrown.
	 */
	private void extractJarFile(ZipFile zip, ZipEntry zipEntry){
		FileOutputStream fileout = null;
		DataOutputStream dos = null;
		ZipFile  zipfile=null;
		InputStream inpStream = null;
		try {
			String tmpDir = "." + File.separator + monitorName + File.separator + serviceName + File.separator + "temp";
			String filename = tmpDir + File.separator + zipEntry.getName();
			File f=new File(filename);
			if(!isWithinDirectory(new File(tmpDir), f)){
				return;
			}
			f.deleteOnExit();
			if(!f.exists()){
				inpStream = zip.getInputStream(zipEntry);
				// The buffer is sized from the entry's recorded size and filled in a loop, since
				// one read may return fewer bytes than asked.
				byte[] b = new byte[(int)zipEntry.getSize()];
				int pos=0;
				while(true){
					int length = inpStream.read(b,pos,b.length-pos);
					if(length<=0) break;
					pos+=length;
				}
				fileout = new FileOutputStream(f);
				dos = new DataOutputStream(fileout);
				dos.write(b, 0, b.length);
				zipfile = new ZipFile(filename);
				addPathFile(zipfile);
				// Clearing the local hands ownership of the open ZipFile to the search list, so
				// the finally block does not close it.
				zipfile = null;
			}
		}catch (Exception x) {
			System.out.println("Got an Exception:"+x);
		}finally{
			try{
				if(dos!=null){
					dos.close();
				}
				if(inpStream != null){
					inpStream.close();
				}
				if(fileout != null){
					fileout.close();
				}
				if(zipfile!=null){
					zipfile.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}			
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links; appending the
	 * separator stops a sibling such as temp2 from matching temp.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Archives whose names end in .ear go to findClassFromEars; otherwise the class entry is read
	 * fully and defined. A missing entry gives null, and any failure, including a LinkageError
	 * from defineClass, becomes ClassNotFoundException carrying only the message.
	 */
	protected final Class findClassFromJars(ZipFile zipFile,String nameArg) throws ClassNotFoundException
	{
		Class expectedClass        = null;
		InputStream inpStream      = null;
		byte[] b =null;
		ZipEntry       zipEntry    = null;
		String fileName=nameArg.replace('.', '/') + ".class";
		if(zipFile.getName().endsWith(".ear")){				
			return findClassFromEars(zipFile, nameArg);
		}
		zipEntry = zipFile.getEntry(fileName);
		if (zipEntry != null) {
			try {
				inpStream = zipFile.getInputStream(zipEntry);
				b = new byte[(int)zipEntry.getSize()];
				int pos=0;
				while(true){
					int length = inpStream.read(b,pos,b.length-pos);
					if(length<=0) break;
					pos+=length;
				}
				// Only the pos bytes actually read are passed to defineClass.
				expectedClass = defineClass(nameArg, b, 0, pos);
			} catch (Throwable ex2) {
				throw new ClassNotFoundException("Exception occurred when trying to define class \"" + nameArg + "\"."+ex2.getMessage());
			} finally {
				try{
					if(inpStream!=null){
						inpStream.close();
					}
				}catch(Exception io){
					io.printStackTrace();
				}
			}
		}
		return expectedClass;
	}

	/**
	 * Walks the search list in order and returns the first class any entry defines, or null when
	 * none does; a ClassNotFoundException from an entry ends the search.
	 */
	protected final Class findClassFromFiles(String nameArg) throws ClassNotFoundException
	{
		for (int i = 0; i < pathFileVec.size(); i++)
		{
			Object element = pathFileVec.elementAt(i);
			if (element instanceof ZipFile)
			{
				Class cls = findClassFromJars((ZipFile)element, nameArg);
				if (cls != null)
					return cls;
			}
			else if (element instanceof File)
			{
				Class cls = findClassFromDirectories((File)element, nameArg);
				if (cls != null)
					return cls;
			}
		}
		return null;
	}

	public Class loadClass(String name) throws ClassNotFoundException
	{
		return this.loadClass(name, false);
	}

	/**
	 * Delegation is parent-first: the parent is asked with its exceptions ignored, then classes
	 * this loader already defined, then the search list, and last findSystemClass, which throws
	 * ClassNotFoundException if nothing matched. Checking findLoadedClass before the list keeps a
	 * class from being defined twice.
	 */
	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		Class c = null;
		try{
			c = super.loadClass(name, resolve);
		}catch(Exception x){}
		if (c == null)
			c = findLoadedClass(name);
		if (c == null)
			c = findClassFromFiles(name);
		if (c == null)
			c = findSystemClass(name);
		if (resolve)
			resolveClass(c);
		return c;
	}

	/**
	 * Sets serviceName, resets the search list to that project's stubs plus the remembered remote
	 * classpath if any, then loads classname through this loader. Example: prefix a and project
	 * Echo search users/WSM/a/Echo/WSDL_STUBS/classes first.
	 */
	public Class getClassInstance(String prefix, String projectName, String classname) throws Exception{
		serviceName = prefix + File.separator + projectName;
		if(remoteClasspath == null){
			loadApplicationClassesAndJars(serviceName);
		}else{
			loadApplicationClassesAndJars(serviceName,remoteClasspath);
		}

		Class c        = loadClass(classname);
		return c;
	}

	/**
	 * Adds each existing path in order: names ending in .jar, .zip or .ear are opened as ZipFile,
	 * anything else is kept as a directory File; missing paths are skipped.
	 */
	private static void addJarsAndClassesToList(String[] loadClasspathElements) throws Exception{
		for(int i=0;i<loadClasspathElements.length;i++){
			if(new File(loadClasspathElements[i]).exists()){
				if(loadClasspathElements[i].endsWith(".jar")||loadClasspathElements[i].endsWith(".zip")||loadClasspathElements[i].endsWith(".ear"))
					addPathFile(new ZipFile(loadClasspathElements[i]));
				else
					addPathFile(new File(loadClasspathElements[i]));
			}
		}

	}

	/**
	 * Closes every open archive before clearing so no ZipFile handle is left open; File entries
	 * need no closing.
	 */
	private static void closeAndClearPathFiles(){
		for (int i = 0; i < pathFileVec.size(); i++){
			Object element = pathFileVec.elementAt(i);
			if (element instanceof ZipFile){
				try{
					((ZipFile)element).close();
				}catch(IOException io){
					io.printStackTrace();
				}
			}
		}
		pathFileVec.clear();
	}

	public void loadApplicationClassesAndJars(String projectName) throws Exception{
		closeAndClearPathFiles();
		// The stubs directory becomes the only entry, so jars added earlier, the Axis jars
		// included, are no longer searched.
		String projclasspath = "." +File.separator+ monitorName + File.separator + projectName+ File.separator+"WSDL_STUBS"+ File.separator +"classes";
		
		String[] classpatharr = tokenizeStringToArray(projclasspath,File.pathSeparator);
		addJarsAndClassesToList(classpatharr);

	}

	/**
	 * Stores classpathstr for later getClassInstance calls, then places the project's stubs
	 * directory ahead of those entries, for example stubs:lib/a.jar:lib/b.jar where the path
	 * separator is a colon.
	 */
	public void loadApplicationClassesAndJars(String projectName, String classpathstr) throws Exception{
		remoteClasspath = classpathstr;
		closeAndClearPathFiles();
		classpathstr = "." +File.separator+ monitorName + File.separator + projectName+ File.separator+"WSDL_STUBS"+ File.separator +"classes"+File.pathSeparator+classpathstr;
		String[] classpatharr = tokenizeStringToArray(classpathstr,File.pathSeparator);
		addJarsAndClassesToList(classpatharr);
	}

	public void addFileToSystemClassPath(String file) throws Exception{
		File f = new File(file);
		addFileToSystemClassPath(f);
	}

	public void addFileToSystemClassPath(File file) throws Exception {
		addURLToSystemClassPath(file.toURL());
	}

	/**
	 * Calls the protected URLClassLoader.addURL by reflection so the URL joins the system loader's
	 * search path. The cast outside the try needs a system loader that is a URLClassLoader;
	 * failures inside the try are printed and rethrown as IOException.
	 */
	public void addURLToSystemClassPath(URL url) throws Exception{	
		Class[] parameters = new Class[]{URL.class};
		URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		Class sysclass = URLClassLoader.class;
		try {
			Method method = sysclass.getDeclaredMethod("addURL", parameters);

			method.setAccessible(true);
			method.invoke(sysloader, new Object[] {url});
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Error, could not add URL to system classloader");
		}
	}

	/**
	 * Runs the constructor for its side effects only; exceptions from newInstance propagate to the
	 * caller.
	 */
	public void execute(Constructor constructobj,Object[] constructorargs) throws Exception{		
		constructobj.newInstance(constructorargs);		
	}

	/**
	 * Returns the public constructor whose parameter type names, joined by commas, equal
	 * constructorargs exactly; array types are written as component name plus [], and a
	 * no-argument constructor matches an empty string. Example: (String, int[]) builds
	 * java.lang.String,int[], after the trailing comma is cut. Returns null when nothing matches.
	 */
	public static Constructor getConstructor(Class clsInstance,String constructorargs){	
		Constructor exactConstructor=null;
		Constructor[] constructors=clsInstance.getConstructors();
		Class[] cls=null;
		try{
			for(int i=0;i<constructors.length;i++){
				String consargs="";
				cls=((Constructor)constructors[i]).getParameterTypes();
				for(int j=0;j<cls.length;j++){
					if(cls[j].isArray()){
						consargs=consargs+cls[j].getComponentType().getName()+"[],";
					}else
						consargs=consargs+cls[j].getName()+",";					
				}
				if(!consargs.equals("")){
					consargs=consargs.substring(0,consargs.length()-1);
				}
				if(constructorargs.equals(consargs)){ 
					exactConstructor=(Constructor)constructors[i];
					break;
				}
			}
		} catch(Exception e){
			System.err.println("Exception occured while getting exact constructor"+e);
			e.printStackTrace();
		}
		return exactConstructor;   
	}

	/**
	 * Returns the live shared list, not a copy, so a caller's changes affect every loader.
	 */
	public Vector getClassPath(){
		return pathFileVec;
	}

	/**
	 * Empty segments between consecutive delimiters are dropped, so a::b yields two elements.
	 */
	private static String[] tokenizeStringToArray(String str, String delimiter){
		StringTokenizer stok = new StringTokenizer(str,delimiter);
		String[] s = new String[stok.countTokens()];
		int i = 0;
		while(stok.hasMoreTokens()){
			s[i] = stok.nextToken();
			i++;
		}
		return s;
	}


	/**
	 * Standalone check: a fresh loader without the Axis jars searches the stubs of
	 * RemoteMBeanServerImplService under an empty prefix and prints whether the named class was
	 * loaded.
	 */
	public static void main(String args[]) throws Throwable{
		JarAndClassFileLoader jfl = new JarAndClassFileLoader();													

		Class c=jfl.getClassInstance("","RemoteMBeanServerImplService","java.lang.int");	

		if(c != null){
			System.out.println(" Successfully Loaded "+c.getName());
		}
		else{
			System.out.println(" Failed loading the class ");
		}
	}
}
