/*
 * Runs the pre-launch checks for the server process from main and records the results in public
 * static warning flags. main first sets the platform, then may stop with exit status 51 when an
 * am.lock file is present outside service mode, depending on the configured language. It then
 * checks write permission and free disk space, tests the display on non-Windows hosts and adjusts
 * ports through AMAutomaticPortChanger. After that it runs the license check in initFreeEdition
 * and the database port test, rewrites the USER_LIB_PATH line of the setEnv script and creates
 * working directories. Most steps catch their own exceptions and only print them, so a failing
 * step lets later ones run; isWindows must be set by checkwindows before any path is built.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.InputFileParser;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.User;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.adventnet.utilities.file.FileUtils;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class AMServerStartup 
{
	/**
	 * Defaults to true, but main overwrites it through checkwindows before any separator or
	 * platform branch is chosen; every other method reads it, so they rely on main or checkwindows
	 * having run first.
	 */
	public static boolean isWindows = true;
    
	private static final long MB = 1000000L;
    	
	/**
	 * Passed unchanged to AMAutomaticPortChanger.checkNChange in main; nothing in this class
	 * assigns it.
	 */
	public static File presentlogs = null; //the present log files....
    
	private static FileWriter logswriter = null;
	public static String ipaddress = null;

	/**
	 * The three warn flags start false, and this class only ever sets them to true, from main's
	 * display, disk-space and file-permission checks; they are public so later startup code can
	 * read the outcome.
	 */
	public static boolean warn_display = false;
	public static boolean warn_space = false;
	public static boolean warn_file_permission = false;

	/**
	 * Holds main's type argument via setStartType; getStartType returns it.
	 */
	private static int startType = 0;
	/**
	 * Set by linuxdisplaycheck to the test chart it builds.
	 */
	private static JFreeChart chart = null;
	/**
	 * Compared with "true" when the test chart is built to decide whether the chart gets a legend.
	 */
	private static String legend = "true";
	protected static String msFont = "ARIAL-PLAIN-11";
	private static boolean onedimention = true;
	/**
	 * Resolves the local address once at class load; writeToSeedFile writes it into the seed file.
	 * Any lookup failure falls back to the loopback address, so ipaddress is not left null.
	 */
	static 
	{
		try
		{
			InetAddress add = InetAddress.getLocalHost(); 
			ipaddress = add.getHostAddress();
		}
		catch(Exception eqw)
		{
			eqw.printStackTrace();
			ipaddress = "127.0.0.1";
		}
	}
	
	//To check space for windows
	public static boolean checkspaceforwindows(String path)
	{
		// The test file lives in the current working directory. Setting its length to 10,000,000
		// bytes makes the file system reserve that much, so an IOException here is read as less
		// than about 10 MB free.
		File tempfile = new File("test.tmp");
		RandomAccessFile raf = null;
		try
		{
			System.out.println("checking whether the desired space is available");
			raf = new RandomAccessFile("test.tmp","rw");
			raf.setLength(10000000);
			raf.close();
			tempfile.delete();
			return true;
		}
		catch(IOException ioe)
		{
			System.out.println("Warning: diskspace below 10 MB!");
			System.out.println("Warning: diskspace below 10 MB!");
			tempfile.delete();
			return false;
		}
		catch(Exception e)
		{
			//eat up this ...problme may be in writing to file
		}
		finally
		{
			// finally also runs after both returns above, closing and deleting the test file
			// again; a second close is harmless and its failure is ignored. A non-IO exception
			// skips the catch returns and reaches the final return true, so only an IOException
			// reports low space.
			if(raf != null)
			{
				try { raf.close(); } catch(IOException ce) {}
			}
			if(tempfile.exists())
			{
				tempfile.delete();
			}
		}
		return true;
	}

	//To check space for Linux..
	public static boolean checkspaceforlinux(String ini) throws Exception
	{
		System.out.println("Checking whether the minimal space is available");
		long bytesFree = -1;
		// Runs df on "/" + ini; the first output line is the column header and is skipped below.
		Process p = Runtime.getRuntime().exec("df /" + ini);
		InputStream reader = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		// Reads the process output byte by byte until end of stream, casting each byte to a char,
		// which suits plain ASCII df output.
		for (;;) 
		{
			int c = reader.read();
			if (c == -1)
			break;
			buffer.append((char)c);
		}
		String outputText = buffer.toString();
		reader.close();
		StringTokenizer tokenizer = new StringTokenizer(outputText, "\n");
		tokenizer.nextToken();
		if (tokenizer.hasMoreTokens()) 
		{
			String line2 = tokenizer.nextToken();
			// df wraps a data row onto two lines when the device name is long, leaving fewer than
			// four tokens on the first line; joining it with the next line restores the full row.
			if (new StringTokenizer(line2, " ").countTokens() < 4 && tokenizer.hasMoreTokens())
			{
				line2 = line2 + " " + tokenizer.nextToken();
			}
			StringTokenizer tokenizer2 = new StringTokenizer(line2, " ");
			
			if(tokenizer2.countTokens()>=4)//the fourth column holds the available space
			{
				tokenizer2.nextToken();
				tokenizer2.nextToken();
				tokenizer2.nextToken();
				// The value is treated as kilobytes, so dividing by 1024 gives MB: 10240 gives 10,
				// which is not greater than 10 and returns false; at least 11264 is needed for
				// true.
				bytesFree = Long.parseLong(tokenizer2.nextToken());
				if ((bytesFree/1024) > 10) 
				{
					System.out.println("The space is available");
					System.out.println("The disk has :" +(bytesFree/1024)+" MB");
					return true;
				}
				else 
				{
					System.out.println("The disk has only "+(bytesFree/1024)+" MB");
					return false;
				}
			}
			else
			{
				// Reached only when the row has fewer than four tokens: bytesFree is still -1,
				// -1/1024 is 0, so this branch returns false.
				if ((bytesFree/1024) > 10) 
				{
					System.out.println("The space is available");
					return true;
				}
				else 
				{
					System.out.println("The disk has only:" +(bytesFree/1024)+" MB");
					return false;
				}
			}
		}
		else
		{
			// Output with only a header line ends here; main catches the exception, so
			// spaceAvailable stays true and warn_space is not set.
			throw new Exception("Can not read the free space of "+ini+" path");
		}
	}

	//will be called only for linux os
	public static void linuxdisplaycheck()
	{
		try
		{
			// Builds and saves a small 3D bar chart with JFreeChart only to see whether the
			// graphics stack works; the values and keys are arbitrary.
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			dataset.addValue(new Integer(20),"dtrd","Bar1");
			dataset.addValue(new Integer(23),"","Bar2");
			if(dataset != null)
			{
				if(dataset instanceof DefaultCategoryDataset)
				{
					List columnkeys = dataset.getColumnKeys();
					List rowkeys = dataset.getRowKeys();
					DefaultCategoryDataset newdataset = new DefaultCategoryDataset();
					// Copies every cell into a new dataset, cutting column keys longer than 10
					// characters to their first 9 plus "..": "Availability" (12 chars) becomes
					// "Availabil.."; both keys here are 4 characters and are kept.
					for(int i=0;i<columnkeys.size();i++)
					{
						String key = (String)columnkeys.get(i);
						for(int j =0;j<rowkeys.size();j++)
						{
							if(key.length() > 10)
							{
								String rowkey = (String)rowkeys.get(j);
								Number value = dataset.getValue(rowkey,key);
								newdataset.addValue(value,rowkey,(key.substring(0,9))+"..");
							}
							else
							{
								String rowkey = (String)rowkeys.get(j);
								Number value = dataset.getValue(rowkey,key);
								newdataset.addValue(value,rowkey,key);
							}
						}
					}
					dataset = newdataset;
				}
			}
			// The chart is written to ./am.jpeg in the working directory at 100 by 100 pixels.
			chart =  ChartFactory.createBarChart3D("xwin","xaxis","yaxis",dataset,PlotOrientation.VERTICAL,(legend.equals("true")?true:false),false,false);
			
			chart.setBackgroundPaint(Color.white);
			ChartUtilities.saveChartAsJPEG(new File("./am.jpeg"),chart,100,100);
		}
		catch(Error xwinerror)
		{
			// An Error, such as AWT raises when it cannot reach the X display, and any Exception
			// both only set warn_display and print a banner; neither stops startup.
			warn_display = true;
			System.out.println("*********************************************************************");
			System.out.println("WARNING! IT SEEMS THAT THE DISPLAY VARIABLE HAD NOT BEEN SET PROPERLY");
			System.out.println("*********************************************************************");
			System.out.println("");
		}
		catch(Exception ee)
		{
			warn_display = true;
			System.out.println("****************************************************************");
			System.out.println("WARNING! It seems that the display is not proper in your system.");
			System.out.println("****************************************************************");
			System.out.println("");
		}
	}

	//To find which platform we are working  in....
	public static void checkwindows()
	{
		// The prefix test accepts JVM names starting "Windows" or "windows"; any other name, Linux
		// and macOS included, counts as non-Windows.
		String osName = System.getProperty("os.name");
			if(osName.startsWith("Windows") || osName.startsWith("windows"))
			{
					isWindows = true;
			}
			else        
			{
					isWindows = false;
			}
	}

	/**
	 * Creating and then deleting adtappmanager.txt in the working directory tests write access
	 * there; failing to create returns false, while failing to delete is only printed and still
	 * yields true.
	 */
	public static boolean filepermissions()
	{
		boolean permitted = true;
		try
		{
			new RandomAccessFile("adtappmanager.txt","rw").close();
		}
		catch(FileNotFoundException fileexc)
		{
			System.out.println("the file either couldnot be created with the desired permissions or the given"+
			                   "name already exists in the form of a  directory" );
			fileexc.printStackTrace();
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
		try
		{
			(new File("adtappmanager.txt")).delete();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return true;
	}

	/**
	 * args as used here: args[0] is the working directory (lock file, disk check, and base for
	 * setEnv and directories via "/.."), args[1] the database params file used on non-Windows,
	 * args[2] and args[3] a flag and an integer for AMAutomaticPortChanger.checkNChange.
	 */
	public static void main(String args[], int type)
	{
		// Must run first: the lock path separator and every later platform branch depend on
		// isWindows.
		checkwindows();
		File lock = null;
		try
		{
			if(isWindows)
			{
				lock = new File(args[0] + "\\am.lock");
			}
			else
			{
				lock = new File(args[0] + "/am.lock");	
			}
			
			String service = System.getProperty("am.server.service");
			System.setProperty("AWOLF_ROOTDIR",".");
			
			boolean service_on=false;
			// Service mode is on only for the exact string "true"; in that mode an existing lock
			// file is ignored.
			if(service!=null)if(service.equals("true"))service_on=true;
			Properties props = new Properties();
			FileInputStream fis = null;
			FileInputStream fjp = null;
			// The lock only stops startup for non-OEM builds and the languages "ja" and "en"; "zh"
			// and any other value fall through and startup continues. A missing am.server.language
			// key leaves language null, the equals call throws, and the catch below prints it
			// before startup goes on.
			if(lock.exists() && !service_on)
			{
				if(!OEMUtil.isOEM()) {
					fis = new FileInputStream(new File("." + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties"));
					props.load(fis);
					fis.close();
					String language = props.getProperty("am.server.language");
					System.out.println("The language:"+language);
					// For ja the text comes from the Japanese bundle; on non-Windows stdout is
					// first pointed back at StartUtil.console so the text reaches the terminal, on
					// Windows a modal error dialog is shown, and both exit with 51.
					if(language.equals("ja"))
					{
						fjp = new FileInputStream(new File("." + File.separator + ".." + File.separator + "working" + File.separator + "html" + File.separator + "jp" + File.separator + "EnglishToNative_ja_JP.properties"));
						Properties propsjp = new Properties();
						propsjp.load(fjp);
						System.out.println("The am.lock file exists.");
						String message = propsjp.getProperty("am.webclient.startupmessage.windows.text");
						if(!isWindows)
						{
							System.setOut(StartUtil.console);
							message = propsjp.getProperty("am.webclient.startupmessage.linux.text");
							System.out.println(message);
							System.exit(51);
						}
						else
						{
							System.out.println("Calling the Windows port message to inform that an instance is already running.");
							JOptionPane.showMessageDialog( null, message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
							System.exit(51);
						}

					}
					else if(language.equals("zh"))
					{
						String message = "";
						if(!isWindows)
						{

						}
						else
						{

						}
					}
					else if(language.equals("en"))
					{
						System.out.println("The am.lock file exists.");
						// The Windows text names the lock file to delete; the non-Windows text
						// instead suggests the shutdown script with -force.
						String message = "Instance of the server is already running or the previous instance was not shutdown properly.\nIf you are sure that the server is not running, kindly delete the <AppManager_Home>/working/am.lock file and then restart the Applications Manager";
						if(!isWindows)
						{
							System.setOut(StartUtil.console);
							message = "Instance of the server is already running or the previous instance was not shutdown properly.\nIf latter is the case, shutdown the server using shutdownscript with '-force' as an argument and then try restarting.";
							System.out.println(message);
							System.exit(51);
						}
						else
						{
							System.out.println("Calling the Windows port message to inform that an instance is already running.");
							JOptionPane.showMessageDialog( null, message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
							System.exit(51);
						}
					}
				}
			}
		}
		catch(Exception fileexc)
		{
			fileexc.printStackTrace();
		}
		boolean spaceAvailable = true;
		// Recorded before the checks so getStartType returns it even if later steps fail.
		setStartType(type);
		// Each check from here on only prints a warning and sets its flag; none of them stops
		// startup.
		if(!filepermissions())
		{
			System.out.println("WARNING! IT SEEMS THAT U DO NOT HAVE THE DESIRED PERMISSIONS FOR FUNCTIONING");
			warn_file_permission = true;
		}
		try
		{
			if(isWindows)
			{
				spaceAvailable = checkspaceforwindows(args[0]);
			}
			else
			{
				spaceAvailable = checkspaceforlinux(args[0]);
			}
			if (!spaceAvailable)
			{
				System.out.println("Warning! You do not have the sufficient space in your disk for running the server");
				warn_space = true;
			}
		}
		catch(Exception te)
		{
			te.printStackTrace();
		}
		if(!isWindows) linuxdisplaycheck();
		try
		{
			// Call order is callfirst, checkNChange, then updateHostDetails; args[2] counts as
			// true only for the exact string "true", and a missing or non-numeric args[3] throws
			// and skips the rest of this block.
			AMAutomaticPortChanger.callfirst();
			AMAutomaticPortChanger.checkNChange(args[2].equals("true")?true:false,Integer.parseInt(args[3]),presentlogs);
			AMAutomaticPortChanger.updateHostDetails();
		}
		catch(Exception eee)
		{
			eee.printStackTrace();
		}
		try 
		{
			System.out.println("Checking for the license");
			PrintStream pr = System.out;
			// On non-Windows stdout goes to StartUtil.console while the license check runs so its
			// messages reach the terminal, then it is restored; if initFreeEdition calls
			// System.exit the restore never happens.
			if(!isWindows) System.setOut(StartUtil.console);
			initFreeEdition();
			if(!isWindows) System.setOut(pr);

			// Runs after the license check in the same try, so an exception from it lands in the
			// catch below.
			sanityCheck(args);
			System.out.println("Sanity check gets over");
		} catch(Exception e) {
			// Reported through echo, whose body is empty, so this message is not printed.
			echo("Startup : Error in writing to setEnv.sh/bat file",e);
		}
              try
              {
                      // Kept in its own try so a failure here does not prevent directory creation.
                      writeToSetEnv(args[0]+"/..");
              }
              catch(Exception e)
              {
                      e.printStackTrace();
                      echo("Startup : Error in writing to setEnv.sh/bat file",e);
              }
		try
		{
			System.out.println("About to create the directories needed");
			// args[0]+"/.." is the parent of the working directory, the same base writeToSetEnv
			// uses.
			createDirs(args[0]+"/..");
		}
		catch(Exception e)
		{
			System.out.println(" got some proble m in creating the logs...");
			echo("Error ocurred creating required directories. Please ensure you have appropriate permissions.",e);
		}
		finally
		{
			try
			{
				// Any failure closing logswriter, a null reference included, is swallowed.
				logswriter.close();
			}
			catch(Exception err){}
		}
	}
	public static void writeToSeedFile(String home) throws IOException
	{
		String seedfile = null;
		if(isWindows ) seedfile = home + "\\conf\\seed.file";
		else seedfile = home + "/conf/seed.file";
		try
		{
			File f = new File(seedfile);
			if(f != null)
			{
				// The whole file is read into the buffer before the FileOutputStream is opened,
				// because opening that stream truncates the file.
				BufferedReader envreader = new BufferedReader(new FileReader(seedfile));
				String line = null;
				StringBuffer buffer = new StringBuffer();
				while((line = envreader.readLine()) != null)
				{
					// If the marker line is followed by an existing NOT_TO_DISCOVERIP line, that
					// line and the next two reads are dropped and a fresh three-line block is
					// written in their place, so repeated runs replace the block instead of
					// stacking it; this assumes the old block spans exactly three lines.
					if(line.indexOf("NATIVE_PING ICMP_RETRIES")!=-1)
					{
						buffer.append(line+"\n");
						line = envreader.readLine();
						if(line != null && line.indexOf("NOT_TO_DISCOVERIP")!=-1)
						{
							line = envreader.readLine();
							line = envreader.readLine();
							buffer.append("<NOT_TO_DISCOVERIP>\n");
							buffer.append("<ip NODE_ID=\"" + ipaddress + "\" NETMASK=\"255.255.255.0\"/>"+"\n");
							buffer.append("</NOT_TO_DISCOVERIP>\n");
							continue;
						}
						else
						{
							// Here the block is inserted and the line already read ahead is
							// appended after it by the shared append below.
							buffer.append("<NOT_TO_DISCOVERIP>\n");
							buffer.append("<ip NODE_ID=\"" + ipaddress + "\" NETMASK=\"255.255.255.0\"/>"+"\n");
							buffer.append("</NOT_TO_DISCOVERIP>\n");
						}
					}
					buffer.append(line+"\n");
				}
				byte b[] = buffer.toString().getBytes();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(b);
				System.out.println("updation over in the seed file");
				envreader.close();
				fos.close();
			}
		} 
		catch(Exception e)
		{
			// Any failure, a missing seed file included, is printed and swallowed here.
			e.printStackTrace();
		}
	}
	/**
	 * home is the server home (working directory plus "/.."). If its lib/ext directory is missing
	 * it is created and the script is left alone; otherwise the USER_LIB_PATH line of
	 * working/setEnv.bat or setEnv.sh is rebuilt from the files found there.
	 */
	public static void writeToSetEnv(String home) throws IOException
	{
		String nmshome = home;
		String dirtocheck = null;
		if(isWindows ) 
		{
			System.out.println("checking for the lib/ext directory");
			dirtocheck = nmshome + "\\lib\\ext";
        }
		else 
        {
			System.out.println("checking for the lib/ext directory");
			dirtocheck =  nmshome + "/lib/ext/";
        }
		File f = null;
		try
		{
			f = new File(dirtocheck);
		}
		catch(Exception e)
		{
			//not requiered...
		}
		if(f.exists())
		{
			Vector files = FileUtils.listFiles(f);
			String jarstoappend = "";
			if(files != null)
			{
				File scriptFile = null;
				System.out.println("Updating the setenv script file");
                if(isWindows)
                {
                    scriptFile= new File(nmshome + "\\working\\setEnv.bat");
                }
                else
                {
                    scriptFile= new File(nmshome + "/working/setEnv.sh");
                }
				BufferedReader envreader = new BufferedReader(new FileReader(scriptFile));
				String line = null;
				StringBuffer buffer = new StringBuffer();
				boolean appended = false;
				while((line = envreader.readLine()) != null)
				{					
					// Each line containing USER_LIB_PATH is replaced by a fresh assignment ("set"
					// form on Windows, plain form for sh), so entries previously on that line are
					// dropped and only the current lib/ext files remain.
					if(line.indexOf("USER_LIB_PATH")!=-1)
					{
						if(isWindows)
						{
							line = "set USER_LIB_PATH=";
						}
						else
						{
							line = "USER_LIB_PATH=";
						}
						for(int i=0;i<files.size();i++)
						{
							File f1 = (File)files.get(i);
							String filename = f1.getAbsolutePath();
							// nmshome is overwritten with the absolute path of the working
							// directory; its length decides how much of each absolute file path is
							// cut before the NMS_HOME-relative prefix is added, and on non-Windows
							// two fewer characters are cut.
							nmshome = (new File(".")).getAbsolutePath();	
							if(isWindows)
							{
								filename = "%NMS_HOME%\\..\\" + filename.substring(nmshome.length());
							}
							else
							{
								filename = "$NMS_HOME/../" + filename.substring(nmshome.length()-2);
							}
							// A path already on the line is not added again; entries are joined
							// with ';' on Windows and ':' elsewhere, the platform class-path
							// separators.
							if(line.indexOf(filename) == -1)
							{
                                                if(isWindows)
                                                {
                                                line  = line + ";" + filename;
                                                }
                                                else
                                                {
                                                line  = line + ":" + filename;
                                                }
							}
						}
					}
					buffer.append(line+"\n");
				}
				byte b[] = buffer.toString().getBytes();
				// Same order as in writeToSeedFile: everything is read first, then the script is
				// overwritten in place.
				FileOutputStream fos = new FileOutputStream(scriptFile);
				fos.write(b);
				System.out.println("updation over in the setenv file");
				envreader.close();
				fos.close();
			}
		}
		else 
		{
			FileUtils.makeDirectory(dirtocheck);
		}
	}

	/**
	 * Returns 1 when the URL cannot be split or the database port is already in use, 0 otherwise;
	 * the URL comes from DBParamsParser and AMAutomaticPortChanger.parseURL splits it into HOST
	 * and PORT.
	 */
	public static int mysqlPortCheck(String fileName) throws Exception
	{
		DBParamsParser dbpp;

		dbpp = DBParamsParser.getInstance(new File(fileName));

		String driverurl = dbpp.getURL();
		System.out.println(driverurl);

		Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
		if(prop == null)
		{
			echo("Unable to get database name. Please check url statement in database_params.conf " + driverurl);
			return 1;
		}
		// Defaults apply per key: a URL giving only HOST still uses port 3306, and one giving only
		// PORT still tests localhost.
		int mysqlPort = 3306;
		String dbServerName = "localhost";

		String tempProp = prop.getProperty("PORT");

		if(tempProp != null)
			mysqlPort = Integer.parseInt(tempProp);

		tempProp = prop.getProperty("HOST");

		if(tempProp != null)
			dbServerName = tempProp;

		Socket socket = null;
		// A successful TCP connect means something already listens on the port and counts as a
		// conflict; any connect failure leaves socket null and counts as free, e.g. a refused
		// connection on localhost:3306 returns 0.
		try {
			socket = new Socket(dbServerName, mysqlPort);
		}catch (Exception es) {}

		if (socket != null) {
			socket.close();
			System.out.println("Port : " + mysqlPort+ " is used by some other application. Please free up the port and restart Applications Manager");
			echo("Port : " + mysqlPort+ " is used by some other application. Please free up the port and restart Applications Manager");
			return 1;
		}

		return 0;
	}


	/**
	 * mkdirs creates missing parents and does nothing for existing directories; its boolean result
	 * is not checked, so a failed creation raises no exception.
	 */
	public static void createDirs(String home) throws IOException
	{
		File dirToCreate = new File(home + "/lib/jmx1_2/");
		dirToCreate.mkdirs();
		File dirForPdf = new File(home + "/Reports");
		dirForPdf.mkdirs();
		File dirForImages = new File(home + "/working/webclient/temp/images");
		dirForImages.mkdirs();
	}

	/**
	 * The database port is tested only on non-Windows, with args[1] as the params file; on Windows
	 * the status stays 0.
	 */
	public static int sanityCheck(String[] args) throws Exception
	{
		int status=0;

		// This method checks for MySQL port used by other application...
		if(!isWindows)
			status = mysqlPortCheck(args[1]);

        return status;
	}


	public static void echo(String msg) 
	{
		echo(msg,null);
	}

	/**
	 * The body is empty, so both echo overloads discard the message and exception; only direct
	 * println calls reach the console.
	 */
	public static void echo(String msg,Exception e)
    {
	}	
	public static void initFreeEdition()
	{
		try
		{
                        Wield wield = Wield.getInstance();
                        String workingdir= new File(".").getCanonicalPath();
                        String homedir =new File(workingdir).getCanonicalPath();

			boolean freexmlexists = (new File("."+File.separator+"classes"+File.separator+"Free.xml")).exists();

			File evaluationXmlFile = new File("." + File.separator + "classes" + File.separator + "Evaluation.xml");
			File stardardevalXmlFile = new File("." + File.separator + "classes" + File.separator + "StandardEvaluation.xml");
			File freeXmlFile = new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");
			boolean freexmlLicenseexists = freeXmlFile.exists();
			Properties props = new Properties();
			FileInputStream fis = null;
			fis = new FileInputStream(new File("." + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties"));
			props.load(fis);
			String language = props.getProperty("am.server.language");
			String country = props.getProperty("am.server.country");
			// For language "en" and country "US" the bundle is LicenseManager_en_US and the search
			// path ./../html/en, since US maps to EN and the directory is lower-cased; "ja" with
			// "JP" gives ./../html/jp.
			String licenseprop = "LicenseManager_" + language + "_" + country;
			String dirpath = country;
			if(country.equals("US"))
			{
				dirpath = "EN";
			}
				String licensepath="."+File.separator+".."+File.separator+"html"+File.separator+""+dirpath.toLowerCase();
			boolean evaluationexists = false;
			boolean standardevalexists = false;
			if(evaluationXmlFile != null)
			{
				evaluationexists = evaluationXmlFile.exists();
			}
			if(stardardevalXmlFile != null)
			{
				standardevalexists = stardardevalXmlFile.exists();
			}
			// Web mode is switched on through LUtil and the IsWeb property before validation runs.
			if(stardardevalXmlFile.exists()){
				LUtil.setISMP(true);
				System.setProperty("IsWeb", "true");
				wield.setLocale(language, country);
				wield.setBundleName(licenseprop);
				wield.setSearchPath(licensepath);
				wield.validateInvoke("License Agreement Title", "." , false, "classes", true);
				String usertype = wield.getUserType();
				// If the state is not bare afterwards, FreeLicense.xml is validated as "Evaluation
				// User" and StandardEvaluation.xml is copied in; the standard evaluation file is
				// deleted only when the user type is "T".
				if (!wield.isBare()) {
					Validation valid = Validation.getInstance();
					boolean success = valid.doValidation(homedir,"Evaluation User","./classes/FreeLicense.xml",false,false);
					if (success)
					{
						try
						{
							valid.copyLicenseFile(homedir,"./classes/StandardEvaluation.xml");
							if(standardevalexists && usertype.equals("T"))
							{
							
							stardardevalXmlFile.delete();
							}
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
					}
				}
			}
			else{
				// With Evaluation.xml and Free.xml both present, validation runs with the other
				// flag pair and none of the expiry handling below applies.
				if(evaluationexists && freexmlexists )
				{

					wield.setLocale(language,country);
					wield.setBundleName(licenseprop);
					wield.setSearchPath(licensepath);
					wield.validateInvoke("AdventNet CalvoDex Applications Manager","."  , true, "classes",false);
				}
				else
				{
					LUtil.setISMP(true);
					System.setProperty("IsWeb", "true");
					wield.setLocale(language, country);
					String tempCountry=country;
					// The html subfolder is "en" for country US and the lower-cased country
					// otherwise; if the localized bundle file is missing there, the English bundle
					// and html/en are used, e.g. fr/FR without
					// html/fr/LicenseManager_fr_FR.properties falls back to LicenseManager_en_US.
					if(country.equalsIgnoreCase("us")){
						tempCountry="en";
					}
					else{
						tempCountry = country.toLowerCase();
					}
					String setSearchPath ="";
					String licenseFilePath = homedir+File.separator+"html"+File.separator+tempCountry+ File.separator+"LicenseManager_" + language + "_"+country+".properties";
					File licenseFile = new File(licenseFilePath);
	                if(licenseFile.exists()){
	               
						setSearchPath=homedir+File.separator+"html"+File.separator+tempCountry;
	                }
					else{
	               
						licenseprop = "LicenseManager_en_US";
						setSearchPath=homedir+File.separator+"html"+File.separator+"en";
					}
					wield.setBundleName(licenseprop);
					wield.setSearchPath(setSearchPath);
					wield.validateInvoke("License Agreement Title", ".", false, "classes",true);
					String usertype = wield.getUserType();
					if (!wield.isBare()) {
						// Only an error code containing "519" takes the expired-trial path; in any
						// other non-bare case, a null error code included, code, message and
						// detail are shown and the server exits with 51.
						if(LUtil.getErrorCode() != null && LUtil.getErrorCode().indexOf("519") != -1)
						{
							// OEM builds with the free-license option removed delete the free
							// license file and exit with 51 instead of switching.
							if(OEMUtil.isOEM() && !OEMUtil.isRemove("am.freelicense.enable")) {
								if (freexmlLicenseexists) {
									freeXmlFile.delete();
								}
								String productName = OEMUtil.getOEMString("product.name");
								String message = "Trial Period has expired. Shutting down "+productName;
								if(isWindows){
									JOptionPane.showMessageDialog(null, message,
										"Applications Manager", JOptionPane.ERROR_MESSAGE);
								}
								else System.out.println(message);
								System.exit(51);
							}
							FileInputStream flm = null;
							String message = null;
							// The localized expired text is used when found; if the bundle is
							// missing or lacks the key, message stays null and fixed English text
							// is used, which is replaced again for user type "R".
							try {
								flm = new FileInputStream(new File(homedir+File.separator+"html"+File.separator+tempCountry+File.separator+"LicenseManager_"+language+"_"+country+".properties"));
								Properties newPropsFlm = new Properties();
								newPropsFlm.load(flm);
								message = newPropsFlm.getProperty("am.webclient.trialperiodexpired.text");
							}catch(Exception ex){
								ex.printStackTrace();
							}
						if(message == null)
						{
							if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
								message = "License period has expired, hence automatically shifting to Free License."+" Kindly contact evaluation@vendor.example for details.";}
							else{
							message = "The trial period has expired."+"This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n Checkout our online store\n https://store.vendor.example or contact sales@vendor.example ";}
						}
						if(usertype.equals("R"))
						{
							if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
								message = "License period has expired, hence automatically shifting to Free License."+" Kindly contact evaluation@vendor.example for details.";}
						else{
							message="License period has expired, hence automatically shifting to Free License."+" Kindly contact support@vendor.example for details.";
							}
						}
							if(isWindows)
							{
								if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
									JOptionPane.showMessageDialog(null,message, "CalvoDex IT360", JOptionPane.ERROR_MESSAGE);}
								else{	
								JOptionPane.showMessageDialog(null,message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
								}
							}
							else
							{
									System.out.println(message);
							}
							// Switching depends on FreeLicense.xml: when it validates it is copied
							// in as the active license and Evaluation.xml is removed for user type
							// "T"; when it is absent the server exits with 51.
							if(freeXmlFile.exists())
							{
								Validation valid = Validation.getInstance();
								boolean success = valid.doValidation(homedir,"Evaluation User","./classes/FreeLicense.xml",false,false);
								if (success)
								{
									try
									{
										valid.copyLicenseFile(homedir,"./classes/FreeLicense.xml");
										if(evaluationexists && usertype.equals("T"))
										{
											evaluationXmlFile.delete();
										}
									}
									catch(Exception exc)
									{
										exc.printStackTrace();
									}
								}
							}
							else
							{
								System.out.println("The FreeLicense.xml file does not exists and hence Exiting");
								System.exit(51);
							}
						}
						else {						
							String message = LUtil.getErrorCode() + "::" + LUtil.getErrorMessage() + "\n" + LUtil.getDetailedErrorMessage();
							if(isWindows) {
								if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
									JOptionPane.showMessageDialog(null,message, "CalvoDex IT360", JOptionPane.ERROR_MESSAGE);}
								else{
								JOptionPane.showMessageDialog(null,message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
								}
							}
							else
							{
								System.out.println(message);
							}							
							System.exit(51);
						}
					}
			// Extra gate for this branch: user type "R" under the zh_CN default locale, or an OEM
			// build with the MAC license option removed, must pass getChineseLicense or the server
			// exits with 51.
			if(((usertype.equals("R") && Locale.getDefault().toString().equals("zh_CN")) || OEMUtil.isRemove("am.maclicense.enable")) && ! getChineseLicense())
	        {

                String message = "Invalid License. Shutting down Applications Manager.";
                if(isWindows)
                {
					if(OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
						message = "Invalid License. Shutting down CalvoDex IT360.";
						JOptionPane.showMessageDialog(null,message, "CalvoDex IT360", JOptionPane.ERROR_MESSAGE);
                }
					else
					{
					   JOptionPane.showMessageDialog(null,message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
					}
                }
                else
                {
                        System.out.println(message);
                }
                System.exit(51);
        }
		}

			}
			// Runs after whichever branch was taken; Evaluation.xml is removed when it existed at
			// the start and the user type is now "T".
			if(evaluationexists && wield.getUserType().equals("T"))
			{
				evaluationXmlFile.delete();
			}
		} 
		catch(Exception ee)
		{
			// Exceptions and Errors are only printed, so a license failure that does not call
			// System.exit lets startup continue.
			System.out.println(ee);
			ee.printStackTrace();
		}
		catch(Error err)
		{
			err.printStackTrace();
		}
		
	}
	
	
	/**
	 * Reads classes/AdventNetLicense.xml under the webnms.rootdir system property and returns true
	 * only when the first user entry has a MAC id that is neither null nor "NO".
	 */
	public static boolean getChineseLicense()
    {
        try
        {
             String Root_Dir = System.getProperty("webnms.rootdir");
     	String FILEPATH = Root_Dir+"/classes/AdventNetLicense.xml";
     	InputFileParser parser=null;
     	try
     	{
     		// If parsing fails, parser stays null, the next call throws and the outer catch turns
     		// that into false; an empty user list ends the same way.
     		parser = new InputFileParser(FILEPATH);

     	} catch(Exception exp)
     	{
     		exp.printStackTrace();
     	}
     	DataClass data = parser.getDataClass();

     	ArrayList users = data.getUsers();


     	User user = data.getUserObject((String)users.get(0));
     	user.getMacId();
     	if(user.getMacId() == null || user.getMacId().equals("NO"))
     	{

     		return false;
     	}
	     	return true;
  	  }
         catch (Exception ex) {

	  ex.printStackTrace();
       }
     return false;
 }
	
	
	public static int getStartType() {
		return startType;
	}

	public static void setStartType(int aStartType) {
		startType = aStartType;
	}
}
