/*
 * Checks whether a host answers ping and gathers local interface, ARP and route data, all by
 * running operating-system commands in a RunCommand thread that is polled through its finished
 * flag and stdout. Ping requests pass down the overloads to the four-argument ping. It uses
 * NativePing on 32-bit JVMs when native tests are enabled, and otherwise repeats getExecPingProps,
 * which builds a per-OS ping command and reads locale-dependent output into "result" and "output"
 * properties. The static initializer runs one command-line ping of localhost to set
 * NmsUtil.nativePing. getInterfaces, getArpAddrs and getRTAddrs overwrite the shared static
 * NETSTAT_CMD and ARP_CMD strings before running them.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.util.NativePing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class AppManagerPing {
    /**
     * Read once at class load; every OS-specific branch below tests it with startsWith.
     */
    private static String osname = System.getProperty("os.name");
    /**
     * Default command prefix; each ping builds its own prefix before the command is built.
     */
    static String PING_CMD = "ping -n 1";

    /**
     * ARP_CMD and NETSTAT_CMD are overwritten by getArpAddrs, getInterfaces and getRTAddrs for
     * non-Windows systems; on Windows those methods leave whatever value is already stored.
     */
    static String ARP_CMD = "arp -a";
    static String NETSTAT_CMD = "netstat -rn";
    /**
     * Echo count used by the two-argument getExecPingProps; the ping overloads pass their own
     * count instead.
     */
    static String num_try = "1";    

    /**
     * True only when the JVM reports a 32-bit data model; it gates the NativePing path here and in
     * ping.
     */
    private static boolean win_32bit = (System.getProperty("sun.arch.data.model") != null && System.getProperty("sun.arch.data.model").equals("32")) ? true : false;

    /**
     * Whole-string match: the first character must be a letter, digit, '.', '_', ':' or '%', and
     * later ones may also be '-'. A host with spaces, a leading '-' or any other character is
     * turned away before it is put into a command line.
     */
    private static final Pattern HOST_PATTERN = Pattern.compile("[\\p{L}\\p{N}._:%][\\p{L}\\p{N}._:%\\-]*");
     
    static {
    	// Set true first so the test below reads true. The final value is true only if the
    	// localhost command ping failed on a 32-bit JVM, or if native ping tests are enabled.
    	NmsUtil.nativePing = true;
    	// Runs a real command-line ping of localhost during class loading, with the default
    	// 10-second timeout, so the first use of this class can block for that long.
    	boolean pingResult = new Boolean(getExecPingProps("localhost", 0).getProperty("result")).booleanValue();
    	AMLog.debug("AppManagerPing  : pingResult value is "+pingResult);
    	boolean doNativePing = (pingResult == false && NmsUtil.nativePing && win_32bit);
    	AMLog.debug("AppManagerPing  : doNativePing value is "+doNativePing);
		if(doNativePing) {
			NmsUtil.nativePing = true;
		}
		else {
			NmsUtil.nativePing = false;
		}
		AMLog.debug("AppManagerPing  : NmsUtil.nativePing FIRST value is "+NmsUtil.nativePing);
		if(PingTestConstants.NATIVEPING_TESTS_ENABLED) {
			NmsUtil.nativePing = true;
		}
		AMLog.debug("AppManagerPing  : NmsUtil.nativePing SECOND value is "+NmsUtil.nativePing);
	}
    /**
     * Created lazily by the four-argument ping and reset to null when raw-socket access is denied.
     */
    public static NativePing nPing;
    
    /**
     * Via ping(host, 0) and ping(host, 0, 1): one attempt, one echo request and the default
     * 10-second timeout.
     */
    public static Properties ping(String host) {
		return ping(host, 0);
    }

	/**
	  * Pings the host given as the first argument, using the second
	  * argument as the number of retries, and prints whether it is reachable.
	 */
	public static void main(String[] args) {
		// Expects a host and a retry count; fewer arguments or a non-numeric count throw before
		// any ping runs.
		Properties p = ping(args[0], Integer.parseInt(args[1]));
		boolean result = new Boolean(p.getProperty("result")).booleanValue();
		if(result == false) {
			System.out.println("Device " + args[0] + " is not reachable");
		} else {
			System.out.println("Device " + args[0] + " is reachable");
			String resp = p.getProperty("responseTime");
			// A responseTime of -1 means the host answered but no time could be read from the
			// output.
			if(resp != null && !resp.equals("-1")) {
				System.out.println(" RESSSSS " +p.getProperty("responseTime"));
			}
		}
	}

	
	public static Properties getExecPingProps(String host,int timeout){
		// Sends num_try echo requests, "1" unless changed elsewhere.
		return getExecPingProps(host,timeout,num_try);
	}

    /**
    * The ping method to find out if a host is not reachable
    * within a given timeout
    *
    * @param host the name (ip address) of the host to ping
    * @param timeout the time in which the host will respond.
    */
    public static Properties getExecPingProps(String host, int timeout,String num_tries) {
	// Every return path sets "result" to "true" or "false"; "output" holds the command output or a
	// short reason for failure.
	Properties prop = new Properties();
	boolean result = false;
	// An invalid host returns at once with result false, and no command is run.
	if(!isValidHost(host))
	{
		AMLog.info("AppManagerPing: Invalid host name for ping:"+ host);
		prop.put("output","Invalid host name");
		prop.put("result",String.valueOf(result));
		return prop;
	}
	// Any colon marks the host as IPv6, which selects ping6 and, on Linux and FreeBSD, an -I
	// interface option.
	boolean isIPV6 = host.indexOf(":") != -1;
	// Zero or negative means 10 seconds.
	if(timeout<=0)
	{
		timeout = 10;
	}
	// Keeps the value in seconds for the poll loop, because the Windows branch later multiplies
	// timeout by 1000.
	int pollTimeout = timeout;
	String intfName = null;
	try
	{
		// Only checks that the count parses as an integer; a non-numeric value falls back to "1".
		Integer.parseInt(num_tries);
	}
	catch(Exception e)
	{
		AMLog.info("AppManagerPing: Exception in getting proper number of tries:"+ num_tries);
		num_tries = "1";
	}
	
	if (isIPV6) {
	    intfName = IPV6Util.getNetworkInterfaceName();
	}
	
	String cmd;
	// The local copy shadows the static field, so the per-OS prefix built below never changes
	// AppManagerPing.PING_CMD.
	String PING_CMD = AppManagerPing.PING_CMD;
	if (osname.startsWith("SunOS") || osname.startsWith("Solaris")) {
		if (isIPV6) {
		    PING_CMD ="/usr/sbin/ping6 -w "+timeout;
		} else {
		    PING_CMD ="/usr/sbin/ping -w "+timeout;
		}
		// Solaris takes the count after the host, for example "/usr/sbin/ping -w 10 myhost 1".
		cmd = new String(PING_CMD+" "+ host + " "+num_tries);
	}
	else if (osname.startsWith("Linux")) {
	    if (isIPV6) {
			PING_CMD ="/usr/bin/ping6 -c "+num_tries+" -w "+timeout;
			if(intfName != null) {
			    PING_CMD = PING_CMD+" -I "+intfName;
			}
	    } else {
	    	if(System.getProperty("pingcommand")!=null)
	    	{
	    		// The pingcommand system property replaces the whole prefix, so num_tries and
	    		// timeout are not added; only the host is appended.
	    		PING_CMD = System.getProperty("pingcommand");
	    	}
	    	else
	    	{
	    		PING_CMD ="/bin/ping -c "+num_tries+" -w "+timeout;
	    	}
	    }
	    cmd = new String(PING_CMD+" "+ host);
	}
	else if (osname.startsWith("FreeBSD")) {
	    if (isIPV6) {
			PING_CMD ="/usr/bin/ping6 -c "+num_tries+" -w "+timeout;
			if(intfName != null) {
			    PING_CMD = PING_CMD+" -I "+intfName;
			}
	    } else {
			PING_CMD ="/sbin/ping -c "+num_tries+" -w "+timeout;
	    }
	    cmd = new String(PING_CMD+" "+ host);
	}
	else if (osname.startsWith("Mac OS")) {
    	    PING_CMD ="/sbin/ping -c "+num_tries+" -w "+timeout;	    
    	    cmd = new String(PING_CMD+" "+ host);			
	}
	else if(!osname.startsWith("Windows")) {
        PING_CMD ="ping -n "+num_tries+" -w "+timeout;
	    cmd = new String(PING_CMD+" "+ host);
	}
	else {	    
		//Windows ping expects the timeout in milliseconds
		if(osname.startsWith("Windows")) {
			// For example 10 seconds becomes "-w 10000".
			timeout = timeout*1000;
			PING_CMD ="ping -n "+num_tries+" -w "+timeout;
		}
		cmd = new String(PING_CMD+" "+ host);
	}
	
	RunCommand runc = new RunCommand(cmd);
	runc.start();

	//poll frequently while the thread is running. without this the ping test will not return until the
	//process is killed. the process will be killed only once the timeout exceeds. that is at the end of 
	//timeout value, the ping test will return. but if it the runc(the thread) returns at the end of 500 ms
	//we dont have to wait till the end of timeout

	int tempCount = 1;
	// Polls every 100 ms so a ping that finishes early returns early instead of waiting for the
	// full timeout.
	while(runc.finished == false)
	{
		try
		{
			Thread.sleep(100);
			tempCount++;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Checked in finally so a failed sleep still counts. tempCount starts at 1, so with
			// timeout 10 the limit is 102, about 101 sleeps or 10.1 seconds, before the command is
			// stopped.
			if(tempCount >= (pollTimeout*10)+2)
			{
				//timed out: stop the command and mark the run as failed
				try
				{
					runc.stopCommand();
					if(runc.isAlive())
					{
						runc.interrupt();
					}

					if(runc.isAlive())
					{
						runc.interrupt();
					}
				}
				catch(Exception e)
				{
					// Setting runc to null is the signal, checked just after the loop, that the
					// run timed out.
					runc = null;
				}
				finally
				{
					runc = null;
				}
				break;
			}
		}
	}
	// A timed-out run reports result false with no command output.
	if(runc == null)
	{
		prop.put("output","Ping test Timed out");
		result = false;
		prop.put("result",String.valueOf(result));
		return prop;        
	}
	prop.put("output",runc.stdout.toString());
	String reply = runc.stdout.toString();
	AMLog.info("Ping command O/P for host=====>" + host + "=====>" + reply);
	// French output: any line saying the host cannot be reached, or reporting 100 percent loss,
	// gives false and stops the scan; otherwise each scanned line leaves result true.
	if(Pattern.matches(".+perdus.+",reply)){
		StringTokenizer tokens = new StringTokenizer(reply,"\n");
		String eachLine;
		while(tokens.hasMoreTokens()){         
			eachLine = tokens.nextToken();
			if(Pattern.matches(".+Impossible\\sde\\sjoindre.+",eachLine) || Pattern.matches(".+perdus.+100%?.+",eachLine)){
				result = false;
				break;
			}else{
				result = true;
			}    
		}
	}else if(reply.indexOf("perdidos") != -1){
		// Spanish output: the trimmed text from 10 characters past "perdidos" up to the first '('
		// in the reply is compared with "100"; only "100" gives false.
		String con = reply.substring(reply.indexOf("perdidos")+10,reply.indexOf("(")).trim();
		if(con.equals("100")){
			result = false;
		}else{        
			result = true;
		}
	}else if(reply.indexOf("Utracone") != -1){ //Polish(pl)
		// Polish output: same rule, starting 11 characters past "Utracone".
		String con = reply.substring(reply.indexOf("Utracone")+11,reply.indexOf("(")).trim();			
		if(con.equals("100")){
			result = false;
		}else{        
			result = true;
		}				
	}else if((reply.indexOf("Verloren") != -1) ||
				 (reply.indexOf("verloren") != -1)){
		// German output: the capitalized form is tried first, then the lowercase one, and either
		// yielding "100" gives false.
		String con = reply.substring(reply.indexOf("Verloren")+10,reply.indexOf("(")).trim();
		if(con.equals("100")){
			result = false;
		}else{
			con = reply.substring(reply.indexOf("verloren")+10,reply.indexOf("(")).trim();
			if(con.equals("100"))
			{
				result = false;
			}
			else{
				result = true;
			}
		}
	}else if(osname.startsWith("Windows")){
		String lang = System.getProperty("user.language");
		StringTokenizer tokens = new StringTokenizer(reply,"\n");
		String eachLine;
		while(tokens.hasMoreTokens()){
			eachLine = tokens.nextToken();
			// Any reply line carrying bytes or time means the host is up, so the method returns at
			// once without reading further lines.
			if(eachLine.indexOf("Reply from") != -1 && 
			   (eachLine.indexOf("bytes") != -1 ||
				eachLine.indexOf("time") != -1)){
				result = true;
				prop.put("result",String.valueOf(result));                    
				return prop;
			}else if(lang == null || lang.equalsIgnoreCase("en")){
				result = false;
			}else{
				//Non-English output: take the packet loss between '(' and the last '%'
				int start = eachLine.indexOf("(");
				int end = eachLine.lastIndexOf("%");
				if(start == -1 || end == -1){
					continue;
				}
				String loss = eachLine.substring(start+1,end).trim();
				if(loss.equals("0")){
					result = true;
					prop.put("result",String.valueOf(result));
					return prop;
				}
			}                
		}
	}else if(osname.startsWith("Linux") || osname.startsWith("FreeBSD") ||
			 osname.startsWith("Mac OS")){
		reply = runc.stdout.toString();
		// Success is the presence of a "64 bytes from" reply line; a pingcommand that changes the
		// packet size would not match.
		if(reply.indexOf("64 bytes from") != -1){
			result = true;
		}    
	}
	else if(runc.result && runc.exitValue == 0){
	    result = true;
	}

	prop.put("result",String.valueOf(result));
	return prop;
    }


    public static Properties ping(String host, int retries) {
		// Uses one echo request per attempt and the default timeout.
		return ping(host,retries,1);
    }

    private static boolean isValidHost(String host) {
		return host != null && HOST_PATTERN.matcher(host).matches();
    }

	public static Properties ping(String host, int retries,int num_tries) {
		return ping(host, retries, num_tries, 0);
	}

	/**
	 * As ping(host, retries, num_tries), each command-line attempt waiting at most timeout seconds
	 * (0 or less: 10).
	 */
	public static Properties ping(String host, int retries,int num_tries, int timeout) {
	    Properties toReturn = new Properties();
	    AMLog.debug("NATIVEPING_TESTS_ENABLED:"+PingTestConstants.NATIVEPING_TESTS_ENABLED+"\nping value:"+nPing);
	    // The native path needs native tests enabled and a 32-bit JVM; otherwise it falls through
	    // to the command-line loop.
	    if(PingTestConstants.NATIVEPING_TESTS_ENABLED && win_32bit) {
			if(nPing == null) {
			    nPing = new NativePing();
			}
			
			long startTime = System.currentTimeMillis();
			try {
			    // Asks for retries+1 tries. responseTime is the wall-clock time of the whole call
			    // in milliseconds, tries included, whether or not the host answered.
			    int result = nPing.pingHost(host, retries+1);
			    long endTime = System.currentTimeMillis();
			    long timeElapsed = endTime-startTime;
			    if(result == 0) {
					toReturn.setProperty("responseTime", String.valueOf(timeElapsed));
					toReturn.setProperty("result", "true");
					return toReturn;
			    }
			    else {
					toReturn.setProperty("responseTime", String.valueOf(timeElapsed));
					toReturn.setProperty("result", "false");
					return toReturn;
			    }
			}
			catch (AccessDeniedException ade) {
			    // Turns native tests off for every later call and drops the instance, then falls
			    // through to the command-line loop below.
			    PingTestConstants.NATIVEPING_TESTS_ENABLED = false;
			    nPing = null;
			    System.out.println(" User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping.");
				System.out.println("the result from ping:"+toReturn);
			}
	    }
	    
	    // Each attempt uses the given timeout (default 10 seconds). The first reachable attempt returns;
	    // otherwise the output of the last attempt is kept.
	    for(int i=0;i<retries+1;i++) {
		Properties p = getExecPingProps(host,timeout,num_tries+"");
		boolean up = new Boolean(p.getProperty("result")).booleanValue();
		if(up) {
		    int t = -1;
		    try {
			String output = p.getProperty("output");
			toReturn.setProperty("output", output);
			if(output != null) {
			    String userLang = System.getProperty("user.language");
			    String locale = System.getProperty("user.country");
			    // A non-null result names the time keyword, its unit and an optional fallback
			    // unit; null selects the "time=" parsing below.
			    String[] idxParams = getIdxTextForResponseTime(userLang, locale, output);

			    if(idxParams != null && idxParams.length == 3) {
				StringTokenizer tokens = new StringTokenizer(output,"\n");
				while(tokens.hasMoreTokens()) {
				    String line = tokens.nextToken();
				    int index = line.indexOf(idxParams[0]);
				    if(index < 0) {
					continue;
				    }
				    int len = idxParams[0].length();
				    // The unit is searched only after the keyword, and the fallback unit is tried
				    // only when the first one is missing.
				    int index1 = line.indexOf(idxParams[1], index+len);
				    if(index1 == -1 && idxParams[2] != null) { 
				    	index1 = line.indexOf(idxParams[2], index+len);
				    }
				    if(index1 >= 0) {
						// Skips one character after the keyword. "time=4ms" gives "4" and
						// "time<1ms" gives "1".
						String time = line.substring(index+(len+1), index1);
						try {
				    	    t = Integer.parseInt(time.trim());
						} catch (Exception e) {
					    	t = -1;
						}
				    }
				    if(t > -1) {
					break;
				    }
				}
			    } else {
				// Uses the first "time=" in the whole output. The value runs up to the next space
				// and the unit up to the next newline, so "time=0.045 ms" gives "0.045" and "ms".
				int index = output.indexOf("time=");
				int unitIndex = output.indexOf(" ", index+6);
				if(index != -1) {
				    String time = output.substring(index+5,unitIndex);
				    String unit = output.substring(unitIndex+1,output.indexOf("\n",unitIndex+1));
				    unit = unit.trim();
				    if(unit.equals("ms") || unit.equals("msec")) {
						try {
				    	    float f = Float.parseFloat(time.trim());
				    	    // Milliseconds are rounded, so 0.045 becomes 0.
				    	    t = Math.round(f);
						} catch (Exception e) {
				    	    t = -1;
						}
				    } else if(unit.equals("usec")) {
						try {
				    	    t = Integer.parseInt(time.trim());
				    	    // Integer microseconds are divided down to milliseconds, and 0 is
				    	    // raised to 1; for example 523 usec becomes 0, then 1.
				    	    t = Math.round(t/1000);
				    	    if(t == 0) {t = 1;}
						} catch (Exception e) {
			    	    	t = -1;
						}
				    }
				} 
			    }
			}
		    }
		    catch (Exception e) {
			// Any parsing failure still reports the host as up, with responseTime -1.
			t = -1;
			e.printStackTrace();
		    }
		    toReturn.setProperty("responseTime", String.valueOf(t));
		    toReturn.setProperty("result", "true");
		    return toReturn;
		}
		String output = p.getProperty("output");
		// Overwritten on each failed attempt, so only the last attempt's output is returned.
		toReturn.setProperty("output", output);
	    }
	    toReturn.setProperty("result", "false");
	    System.out.println("the toreturn value in the system ping:"+toReturn);
	    return toReturn;
    }

    public static Hashtable getInterfaces() {
	String osName = null;
	// Solaris and Linux set the netstat path; FreeBSD and Mac OS read conf/seed.file instead of
	// running a command. Other non-Windows systems run ipconfig and get null back.
	if( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
	    NETSTAT_CMD = "/usr/bin/netstat -rn";
	}
	else if(osname.startsWith("Linux")) {
	    NETSTAT_CMD = "/bin/netstat -rn";
	}
	else if(osname.startsWith("FreeBSD")) {
	    Hashtable h = getFromSeedFile();
	    return h;
	}
	else if(!osname.startsWith("Windows") && !osname.startsWith("Mac OS")) {
	    NETSTAT_CMD = "ipconfig";
	}
	else if(osname.startsWith("Mac OS")) {
	    Hashtable h = getFromSeedFile();
	    return h;
	}
	    
	String cmd = new String(NETSTAT_CMD);
	RunCommand runc = new RunCommand(cmd);
	runc.start();
	// Waits in one-second steps with no time limit, so a command that never ends blocks this call.
	do {
	    try {
		Thread.sleep(1000);
	    }	
	    catch (Exception e) { }
	} while(runc.finished == false); 
	if(osname.startsWith("Windows")) {
	    StringTokenizer st = new StringTokenizer(runc.stdout.toString());
	    Hashtable h = new Hashtable();
	    BufferedReader stream = null;
	    
	    try {
			File file = new File(PureUtils.rootDir + "/ipconfig.txt");
			stream = new BufferedReader(new InputStreamReader(CommonUtil.openFile(file)));
			String temp = "", firstToken = "", ipAddr = null, netmask = null;
			while(( temp = stream.readLine()) != null) {
				if (temp.indexOf(":") == -1){
					continue;
				}
				st = new StringTokenizer(temp,":");
				while(st.hasMoreTokens()){
					firstToken = st.nextToken();
					if (firstToken.indexOf("IP Address") != -1){
						if(st.hasMoreTokens()){
							ipAddr = st.nextToken().trim();
							h.put(ipAddr, ipAddr);
						}
					}			
					else if (firstToken.indexOf("Subnet Mask") != -1){
							if(st.hasMoreTokens()){
							netmask = st.nextToken().trim();
							h.put("NetMask:"+ipAddr,netmask);
						}
					}
				}
			}
	        return h;
	    } catch(Exception e) {
		// A read failure is logged and the caller gets null.
		NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Cannot read netstat file in WinNT ") + e, e);
		return null;
	    } finally {
		if(stream != null) {
		    try { stream.close(); } catch(IOException ioe) { }
		}
	    }
	} else if( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
	    try {
		// The appended END line has fewer than five tokens, so the loop below always reaches a
		// line that stops it before ready() runs out.
		BufferedReader st=new BufferedReader(new StringReader(runc.stdout.toString()+"\nEND\n"));
		// The first four lines are skipped as headers.
		for(int i=0;i<4;i++) {
		    st.readLine();
		}
		Hashtable h = new Hashtable();
		while(st.ready()) {
		    String str = st.readLine();
		    StringTokenizer strTok = new StringTokenizer(str);
		    int numTokens = strTok.countTokens();
		    if(numTokens < 5) {
			break;
		    }
		    String dest = null;
		    dest = strTok.nextToken();
		    for(int i=0;i<(numTokens-2);i++) {
			strTok.nextToken();
		    }
		    // Maps the last column, the interface, to the first column, the destination. Duplicate
		    // interfaces collapse into one key.
		    h.put(strTok.nextToken(),dest);
		}
		Hashtable newh = new Hashtable();
		Enumeration e = h.keys();
		while(e.hasMoreElements()) {
		    String key = (String) e.nextElement();
		    String[] intf = getSolarisIf(key);
		    if(intf!=null && intf[0] != null && intf[1] != null && !intf[0].equals("127.0.0.1") && !intf[0].equals("0.0.0.0")) {
			newh.put(intf[0],intf[0]);
			newh.put("NetMask:"+intf[0],intf[1]);
		    }
		}
		return newh;
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	} else if(osname.startsWith("Linux")) {
	    try {    
		BufferedReader st=new BufferedReader(new StringReader(runc.stdout.toString()+"\nEND\n"));
		// Two header lines are skipped, and a row needs at least eight columns; the last one is
		// taken as the interface.
		for(int i=0;i<2;i++) {
		    st.readLine();
		}
		Hashtable h = new Hashtable();
		while(st.ready()) {
		    String str = st.readLine();
		    StringTokenizer strTok = new StringTokenizer(str);
		    int numTokens = strTok.countTokens();
		    if(numTokens < 8) {
			break;
		    }
		    String dest = null;
		    dest = strTok.nextToken();
		    for(int i=0;i<(numTokens-2);i++) {
			strTok.nextToken();
		    }
		    h.put(strTok.nextToken(),dest);
		}
		Hashtable newh = new Hashtable();
		Enumeration e = h.keys();
		while(e.hasMoreElements()) {
		    String key = (String) e.nextElement();
		    String[] intf = getLinuxIf(key);
		    if(intf!=null && intf[0] != null && intf[1] != null && !intf[0].equals("127.0.0.1") && !intf[0].equals("0.0.0.0")) {
			newh.put(intf[0],intf[0]);
			newh.put("NetMask:"+intf[0],intf[1]);
		    }
		}
		return newh;
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	}
	return null;
    }

    public static Hashtable getArpAddrs()
    {
	// On Windows ARP_CMD keeps its stored value, by default "arp -a".
	if( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
	    ARP_CMD = "/usr/sbin/arp -a";
	}
	else if(osname.startsWith("Linux")) {
	    ARP_CMD = "/sbin/arp -a";
	}
	else if(osname.startsWith("Windows")) {
	}
	else {
	    ARP_CMD = "arp -a";
	}
	    
	String cmd = new String(ARP_CMD);
	RunCommand runc = new RunCommand(cmd);
	runc.start();
	do {
	    try {
		Thread.sleep(1000);
	    }	
	    catch (Exception e) { }
	} while(runc.finished == false); 
	if(osname.startsWith("Windows")) {
	    if(runc.stdout == null) return null;
	    StringTokenizer st = new StringTokenizer(runc.stdout.toString());
	    Hashtable h = null;
	    String ipAdd = null, hardAdd = null, type = null, s;
	    // Skips every token up to and including the first "Type" header word; the rest is read as
	    // (address, hardware address, type) triples.
	    while(st.hasMoreTokens()) {
		s = st.nextToken();
		if(s.equals("Type")) {
		    break;
		}
	    }
	    while(st.hasMoreTokens()) {
		ipAdd = st.nextToken();
		if(st.hasMoreTokens()) {
		    hardAdd = st.nextToken();
		    if(st.hasMoreTokens()) {
			type = st.nextToken();
		    }
		}
		// Entries typed "invalid" are dropped. The map is created on the first other entry, so the
		// method returns null when none follow the header.
		if(type!=null && type.equals("invalid")) {
		    continue;
		}
		if(h==null) {
		    h = new Hashtable();
		}
		// Entries whose hardware address is 00:00:00:00:00:00 are left out.
		if(ipAdd != null && hardAdd != null && !hardAdd.equals("00:00:00:00:00:00")) {
		    h.put(ipAdd, hardAdd);
		}
	    }
	    return h;
	} else if( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
	    try {
		BufferedReader st=new BufferedReader(new StringReader(runc.stdout.toString()));
		String str;
		// Three header lines are skipped. Each row then maps its second column, passed through
		// WatchUtil.getIP, to its last column.
		for(int i=0;i<3;i++) {
		    st.readLine();
		}
		Hashtable h = new Hashtable();
		int numTokens = 0, i = 0;
		while(st.ready()) {
		    str = st.readLine();
		    // A blank or short line ends the table.
		    if(str == null || str.trim().equals("")) break;
		    StringTokenizer strTok = new StringTokenizer(str);
		    numTokens = strTok.countTokens();
		    if(numTokens < 3) {
			break;
		    }
		    String str1 = null;
		    strTok.nextToken(); //skip the first column
		    str1 = strTok.nextToken();
            str1 = WatchUtil.getIP(str1);
		    for(i=0;i< numTokens-3; i++) {
			strTok.nextToken();
		    }
		    str = strTok.nextToken();
		    if(!str.equals("00:00:00:00:00:00"))
			h.put(str1,str);
		}
		return h;
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	} else if(osname.startsWith("Linux")) {
	    try {
		BufferedReader st=new BufferedReader(new StringReader(runc.stdout.toString()));
		String str;
		// One header line is skipped. Each row maps its first column to its fourth.
		for(int i=0;i<1;i++) {
		    st.readLine();
		}
		Hashtable h = new Hashtable();
		int numTokens = 0, i = 0;
		while(st.ready()) {
		    str = st.readLine();
		    if(str == null || str.trim().equals("")) break;
		    StringTokenizer strTok = new StringTokenizer(str);
		    numTokens = strTok.countTokens();
		    if(numTokens < 3) {
			break;
		    }
		    String str1 = null;
		    str1 = strTok.nextToken();
            str1 = WatchUtil.getIP(str1);
		    for(i=0;i< 2; i++) {
			strTok.nextToken();
		    }
		    str = strTok.nextToken();
		    if(!str.equals("00:00:00:00:00:00"))
			h.put(str1,str);
		}
		return h;
	    } 
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	}
	return null;
    }

    public static Hashtable getRTAddrs()
    {
	if( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
	    NETSTAT_CMD = "/usr/bin/netstat -rn";
	}
	else if(osname.startsWith("Linux")) {
	    NETSTAT_CMD = "/bin/netstat -rn";
	}
	else if(osname.startsWith("Windows")) {
	}
	else {
	    NETSTAT_CMD = "netstat -rn";
	}
	String cmd = new String(NETSTAT_CMD);
	RunCommand runc = new RunCommand(cmd);
	runc.start();
	while(runc.finished == false) { 
	    try {
		Thread.sleep(100);
	    }	
	    catch (Exception e) { }
	}
	if(osname.startsWith("Windows")) {
	    StringTokenizer st = new StringTokenizer(runc.stdout.toString());
	    Hashtable h = null;
	    String s = null;
	    // Counter state: 6 means outside a table, and "Active" resets to it. After the "Metric"
	    // header word, the third token is recorded and then every fifth one, so with five-column
	    // rows this is the third column of each row.
	    int i = 6;
	    while(st.hasMoreTokens()) {
		s = st.nextToken();
		if(s.equals("Metric")) {
		    i = 1;
		} else if(s.equals("Active")) {
		    i = 6;
		}
		if(i == 4) {
		    if(h == null) {
			h = new Hashtable();
		    }
		    if(!s.equals("127.0.0.1") && !s.equals("0.0.0.0")) {
			h.put(s,s);
		    }
		    i = -1;
		}
		i++;
	    }
	    return h;
	} else if(osname.startsWith("SunOS") || osname.startsWith("Solaris")) {
	    try {
		BufferedReader st=new BufferedReader(new StringReader(runc.stdout.toString()));
		String str;
		// Four lines are skipped. Each row of five or more columns then maps its first column to
		// its second, both passed through WatchUtil.getIP.
		for(int i=0;i<4;i++) {
		    st.readLine();
		}
		Hashtable h = new Hashtable();
		int numTokens = 0, i = 0;
		while(st.ready()) {
		    str = st.readLine();
		    if(str == null || str.trim().equals("")) break;
		    StringTokenizer strTok = new StringTokenizer(str);
		    numTokens = strTok.countTokens();
		    if(numTokens < 5) {
			break;
		    }
		    String str1 = null;
		    str1 = strTok.nextToken();
            str1 = WatchUtil.getIP(str1);
		    str = strTok.nextToken();
            str = WatchUtil.getIP(str);
		    h.put(str1,str);
		}
		return h;
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	} else if(osname.startsWith("Linux")) {
	    try {    
		BufferedReader st=new BufferedReader(new StringReader(runc.stdout.toString()));
		String str;
		for(int i=0;i<4;i++) {
		    st.readLine();
		}
		Hashtable h = new Hashtable();
		int numTokens = 0, i = 0;
		while(st.ready()) {
		    str = st.readLine();
		    if(str == null || str.trim().equals("")) break;
		    StringTokenizer strTok = new StringTokenizer(str);
		    numTokens = strTok.countTokens();
		    if(numTokens < 5) {
			break;
		    }
		    String str1 = null;
		    str1 = strTok.nextToken();
            str1 = WatchUtil.getIP(str1);
		    str = strTok.nextToken();
            str = WatchUtil.getIP(str);
		    h.put(str1,str);
		}
		return h;
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	}
	return null;
    }

    static String[] getSolarisIf(String intf)
    {
	// The caller passes an interface name from netstat output. The method waits in 100 ms steps
	// with no limit.
	RunCommand runc = new RunCommand("/sbin/ifconfig "+intf);
	runc.start();
	while(runc.finished == false) {
	    try {
		Thread.sleep(100);
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	}
	StringTokenizer st = new StringTokenizer(runc.stdout.toString());
	String s;
	String[] sa = new String[2];
	// The token after "inet" is the address and the token after "netmask" is a hex mask. If either
	// repeats, the last one wins; if either is absent its slot stays null.
	while(st.hasMoreTokens()) {
	    s = st.nextToken();
	    if(s.equals("inet")) {
		sa[0] = st.nextToken();
	    }
	    else if( s.equals("netmask")) {
		sa[1] = getNetMask(st.nextToken());
	    }
	}
	return sa;
    }

    static String[] getLinuxIf(String intf)
    {
	RunCommand runc = new RunCommand("/sbin/ifconfig "+intf);
	runc.start();
	while(runc.finished == false) {
	    try {
		Thread.sleep(100);
	    }
	    catch (Exception e) {
		NmsLogMgr.MISCERR.fail(e.toString(), e);
	    }
	}
	StringTokenizer st = new StringTokenizer(runc.stdout.toString());
	String s;
	String[] sa = new String[2];
	while(st.hasMoreTokens()) {
	    s = st.nextToken();
	    if(s.equals("inet")) {
		String sss = st.nextToken();
		if(sss.startsWith("addr:")) {
		    int index = sss.indexOf(":");
		    sa[0] = sss.substring(index+1, sss.length());
		}
	    }
	    else if( s.startsWith("Mask:")) {
		int index = s.indexOf(":");
		sa[1] = s.substring(index+1, s.length());
	    }
	}
	return sa;
    }

	static String getNetMask(String netmask) {
		try {
	    	// Parses the mask as hexadecimal, so "ffffff00" becomes 4294967040, and hands it to
	    	// WatchUtil.convertAddr. Any parse failure returns null, which makes getInterfaces
	    	// skip the interface.
	    	Long nmlong = Long.valueOf(netmask, 16);
	    	return WatchUtil.convertAddr(nmlong);
		}
		catch (Exception ex) {
	    	return null;
		}
    }

    static Hashtable getFromSeedFile() {
	Hashtable h= new Hashtable();
	String line = null;
	BufferedReader is = null;
	String file = PureUtils.rootDir + "/conf/seed.file";

	try{
	    is=new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(file))));
	    while( (line = is.readLine()) != null) {
		if(line.trim().equals("")) {
		    continue;
		}
		if(line.startsWith("#")) {
		    continue;//commented line
		}
		final StringTokenizer st=new StringTokenizer(line);
		String s = st.nextToken();
		// Only lines whose first token starts with "ip" are used, read as "ip address netmask";
		// other lines are ignored.
		if(s.startsWith("ip")) {
		    s = st.nextToken();
		    int a[] = WatchUtil.getAddrArray(s);
		    String s1 = st.nextToken();
		    // The address's own check result is overwritten, so only the netmask check decides
		    // whether the entry is kept. A failed check makes the whole method return null.
		    a = WatchUtil.getAddrArray(s1);
		    if(a!=null) {
			h.put(s, s);
			h.put("NetMask:" +s, s1);
		    } 
		    else {
			System.out.println(" "+NmsUtil.GetString("Invalid entry in seed file ")+line);
			return null;
		    }
		}
	    }
	    return h;
	}
	
	catch(IOException e){
	    System.err.println(NmsUtil.GetString("Seed File I/O Error: ")+ file);
	    // On an I/O error, the entries read so far are still returned.
	    return h;
	}
	finally {
	    if(is != null) {
		try { is.close(); } catch(IOException ioe) { }
	    }
	}
    }

	private static String[] getIdxTextForResponseTime(
			String userLang,
			String locale,
			String pingOutput) {
		String[] idxParams = null;
		// Only this local copy is lowercased. The caller searches the original line, so "Zeit"
		// must match its case exactly.
		pingOutput = pingOutput.toLowerCase();
		// English Windows-style replies are detected from the output itself before the JVM locale
		// is consulted. Portuguese (Brazil), German (Austria) and Spanish locales follow.
		if(pingOutput.indexOf("reply from") != -1 && pingOutput.indexOf("time") != -1) {
			idxParams = new String[3];
			idxParams[0] = "time";
			idxParams[1] = "ms";
			idxParams[2] = "m";
		} else if(userLang != null && userLang.equalsIgnoreCase("pt") &&
				locale != null && locale.equalsIgnoreCase("BR")) {
			idxParams = new String[3];
			idxParams[0] = "tempo";
			idxParams[1] = "ms";
			idxParams[2] = "m";
		} else if(userLang != null && userLang.equalsIgnoreCase("de") &&
				locale != null && locale.equalsIgnoreCase("AT")) {
			idxParams = new String[3];
			idxParams[0] = "Zeit";
			idxParams[1] = "ms";
			idxParams[2] = "m";
		} else if(userLang != null && userLang.equalsIgnoreCase("es")) {
			idxParams = new String[3];
			idxParams[0] = "tiempo";
			idxParams[1] = "ms";
			idxParams[2] = "m";
		}
		else if(osname.startsWith("Windows")) {
			idxParams = new String[3];
			idxParams[0] = "time";
			idxParams[1] = "ms";
			// Other Windows output gets the English keyword with no fallback unit; any other
			// system gets null.
			idxParams[2] = null;
		}
		return idxParams;
	}
}
