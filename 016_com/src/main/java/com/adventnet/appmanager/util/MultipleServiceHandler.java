/*
 * Installs the Windows service under a new name. First it reads the current service name and
 * display name from wrapper.conf, and takes the server type from the argument or from
 * AMServer.properties. It then runs a services script through cscript, which executeCommands
 * splits into output lines. From that listing it finds the highest suffix among installed services
 * that share the base name, and rewrites wrapper.conf, StartService.vbs and StopService.vbs with
 * the next free name. The static errorMessage is shared state: execute and executeCommands write
 * it, and executeCommands reports it when nothing usable was produced. On non-Windows systems
 * nothing is changed.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class MultipleServiceHandler{
/**
 * Holds the last error text: an exception string from execute or an output line containing "Error
 * #". It is never cleared, so a later call can report a message left by an earlier one.
 */
public static String errorMessage=null;
/**
 * Maps each key of commands to a Vector of output lines, one per newline-separated line. The key
 * only labels the result, because execute always runs the same fixed script with the given host,
 * credentials and args.
 */
public static Hashtable executeCommands(String hostName,String userName,String passWord,Hashtable commands,Vector args){
		//execute all the commands and get them
		if((commands==null)   || (commands.size()==0) ){//if commands is null then shouldn't go any further. return the last error message
			// With no commands nothing runs, and the result holds only the message left by earlier
			// calls.
			Hashtable err1=new Hashtable();
			err1.put("ErrorMsg",errorMessage);
			return err1;
		}
		int errcount=0;
		Hashtable commandsHash=new Hashtable();
		try{
			Vector outputVector=new Vector();
			//for all the commands.
			Enumeration e=commands.keys();
			//for each command execute it and get the output
			while(e.hasMoreElements()){
				String command=(String)e.nextElement();
				String outputOfCommand=execute(hostName,userName,passWord,command,args); //runs the services script through cscript
				//if execute returns null, then there is some thing wrong, so an empty output is stored

				if(outputOfCommand==null){
					// A failed run maps to an empty Vector but is not counted in errcount.
					commandsHash.put(command,new Vector());
					continue;
				}
				//execute returned a valid value, so we should process the output and put them to hashtables....
				StringTokenizer st=new StringTokenizer(outputOfCommand,"\n");
				outputVector=new Vector();
				while(st.hasMoreTokens()){
					String lineFromOutput=st.nextToken();
					//check if it has an error message, if it does then keep the error message, clear the output and break out
					if(lineFromOutput.indexOf("Error #")>=0){
						// Lines gathered before the error line are dropped, so a command that
						// reports an error always maps to an empty Vector.
						errorMessage=lineFromOutput;
						outputVector=new Vector();
						errcount++;
						break;
					}
					else {
						outputVector.add(lineFromOutput);
					}
				}
				commandsHash.put(command,outputVector);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// ErrorMsg is added only when every command hit an "Error #" line. For example, with two
		// commands and one error line, the result has no ErrorMsg key.
		if(errcount==commands.size()){
				commandsHash.put("ErrorMsg",errorMessage);
		}
		return commandsHash;
	}

	//execute a single command and get the output of the command as a string
	private static String  execute(String host,String username,String password,String commandName,Vector args){

		String commandOutput=new String();
		Process p=null;
		// The path is relative to the process working directory, and the passed-in name is
		// ignored.
		commandName=".\\working\\conf\\application\\scripts\\services.vbs"  ;
		try{
			if(commandName ==null)
				return null;
			// With host "localhost", empty credentials and no args, this gives "cscript <script>
			// localhost" plus two trailing spaces. Runtime.exec(String) splits on whitespace, so
			// the empty tokens disappear.
			String scriptExecute="cscript "+commandName+" "+host+" "+username+" "+password ;
			for(int i=0;i<args.size();i++)
			{
				scriptExecute=scriptExecute+" "+args.elementAt(i); 
			}
			    p=Runtime.getRuntime().exec(scriptExecute );


		// Closing stdin means the script gets end-of-input if it tries to read.
		p.getOutputStream().close();
		final InputStream es=p.getErrorStream();
		// Standard error is read and discarded on its own thread, so the script cannot block on a
		// full error pipe while standard output is being read here.
		Thread drain=new Thread(){
			public void run(){
				try{
					byte[] buf=new byte[1024];
					while(es.read(buf)!=-1);
				}catch(IOException ie){
				}finally{
					try{ es.close(); }catch(IOException ie){}
				}
			}
		};
		drain.start();
		BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));
		String str=null;
		try{
		// readLine strips line ends, so "\n" is put back for executeCommands to split on.
		while((str=br.readLine())!=null)
			commandOutput+=str+"\n";
		}finally{
		br.close();
		}
		// The process must exit and the drain thread must finish before the output is returned.
		p.waitFor();
		drain.join();
		return commandOutput;
		}
		catch (IOException ioe){
			ioe.printStackTrace();
			errorMessage=ioe.toString();
			return null;
		}
		catch(Exception ex){
			errorMessage=ex.toString();
			ex.printStackTrace();
			return null;
		}
	}

	public static void main(String args[]){

		// If wrapper.conf can't be read, props stays empty and the built-in default names below
		// are used.
		Properties props=new Properties();
		try{
		File file=new File(".\\working\\conf\\wrapper.conf");
		FileInputStream FI=new FileInputStream(file);
		try{
		props.load(FI);
		}finally{
		FI.close();
		}
		}catch(Exception ex){
		ex.printStackTrace();
		}
		 String sername  = props.getProperty("wrapper.ntservice.name");	
		 String disname  = props.getProperty("wrapper.ntservice.displayname");	
		 String ServiceName="";
		 String DisplayName="";
		 String ServiceName1="";
		// ServiceName1 keeps the unchanged base name for matching installed services and script
		// lines, while ServiceName gets the suffix.
		if(sername != null)
		{
		ServiceName = sername;
		ServiceName1 = sername;
		}else
		{
		ServiceName = "Applications Manager";
		ServiceName1 = "Applications Manager";
		}
		if(disname != null)
		{
		DisplayName = disname;
		}else
		{
		DisplayName = "CalvoDex Applications Manager";
		}
		// This stays the type when there is no single argument or the argument is not recognised.
		String typeOfServer="Proffesional";
		String InsRoot = "";
		boolean change=true;
		PropertyResourceBundle resourceBundle = null;
		//To parse the arguments and assigning the type of server to be installed
		if(args.length==1){   

			if(args[0].equals("AAM")) {
				typeOfServer="Admin Server";
			}
			else if(args[0].equals("MAS")) {
				typeOfServer="Manage Server";
			}
			else if(args[0].equals("POSTINSTALLATION")) {
				// Only in this mode is InsRoot set, to the canonical current directory. It is
				// later compared with each matching service's install path.
				try{

				InsRoot = new File(".").getCanonicalPath();
				}
				catch ( java.io.IOException ex){
				System.out.println("---------"+InsRoot);
				}
					try{
						// This path is relative to the current directory's conf folder, not
						// working\conf as elsewhere.
						FileInputStream fis = new FileInputStream("."+File.separator+"conf"+File.separator+"AMServer.properties");
							try{
							resourceBundle = new PropertyResourceBundle(fis);
							}finally{
							fis.close();
							}
							String InsType = resourceBundle.getString("am.server.type");

							if(InsType.equals("AAM")){
								
								 typeOfServer="Admin Server";
							}
							else if(InsType.equals("MAS")){
								
								 typeOfServer="Manage Server";
							}
									
							}
					catch(FileNotFoundException foe){
						System.out.println(foe);
					}
					catch(IOException ioe){
						System.out.println(ioe);
					}
			}
		}


		// Every file change below is skipped on non-Windows systems.
		String osname=System.getProperty("os.name");
		if(!osname.startsWith("Windows")){
			return ;
			}
		Hashtable command=new Hashtable();
		command.put("Service","Service");
		Vector targs=new Vector();
		String host="localhost";
		// The "Service" key maps to the script's output lines, run against the local host with
		// empty credentials.
		Hashtable outputhash=executeCommands(host,"","",command,targs);

		Vector output=(Vector)outputhash.get("Service");
		Vector ProfServices = new Vector();
		int manage = 0;
		int admin = 0;
		int prof = 0;
		
		// The suffix and rename logic runs only when the listing has lines, so an empty listing
		// keeps the base names. The first two lines are skipped, and each remaining line is
		// tab-separated as name, status, start type and, for matching services, path.
		if(output.size()>0){
			for(int i=2;i<output.size();i++){
				Vector servicefile =new Vector();
				String serviceEntry=(String)output.elementAt(i);
				StringTokenizer tok=new StringTokenizer(serviceEntry,"\t");
				String servicename=tok.nextToken();
				String serviceStatus=tok.nextToken();
				String serviceStartType=tok.nextToken();
				String path ="";
				
				if(servicename.indexOf(ServiceName1) != -1)
				{
					path = tok.nextToken();
					// The path is cut just before the separator preceding the last "working", and
					// quotes are removed. For example, "\"C:\\AM\\working\\bin\\w.exe\"" becomes
					// C:\AM.
					path = path.substring(0,path.lastIndexOf("working")-1);
					path = path.replaceAll("\"","");
					
					
					  // Finding this same install root already registered turns off every file
					  // rewrite.
					  if(path.trim().equals(InsRoot.trim())){
					System.out.println("Installing the Same ApplicationsManager as service two times is not possible\n");
					change = false;
				}

					// Only the last character is parsed as the number. A name ending in "Managed3"
					// sets manage to at least 3, and a name ending "Managed12" counts as 2.
					if(servicename.length()>=19 && servicename.substring(19).indexOf("Managed")!=-1){  
						try{
							int manageno = Integer.parseInt(servicename.substring(servicename.length()-1));
							if(manageno > manage) manage = manageno;
						}catch(NumberFormatException ne){}
					}else if(servicename.indexOf("Admin") != -1){
						try{
							int adminno = Integer.parseInt(servicename.substring(servicename.length()-1));
							if(adminno > admin) admin = adminno;
						}catch(NumberFormatException ne){
							// An unnumbered Admin service counts as 1, so the next one becomes
							// Admin2.
							if(admin == 0 ) admin++;
						}
					}else{
						try{
							int profno = Integer.parseInt(servicename.substring(servicename.length()-1));
							if(profno > prof) prof = profno;
						}catch(NumberFormatException ne){
							if(prof == 0 ) prof++;
						} 
					}

				}

			}
			// With admin at 0, the suffix is " Admin"; with admin at 1, it is " Admin2". Managed
			// always gets a number, starting at Managed1. Professional gets no suffix when none is
			// installed, and otherwise the highest number plus one.
			if(typeOfServer.equals("Admin Server"))
			{
				ServiceName = ServiceName +" Admin"+( admin == 0 ? "":(admin+1)+"");
				DisplayName = DisplayName +" Admin"+( admin == 0 ? "":(admin+1)+"");
			}
			else if(typeOfServer.equals("Manage Server"))
			{
				ServiceName = ServiceName +" Managed"+(manage+1);
				DisplayName = DisplayName +" Managed"+(manage+1);
			}
			else if(typeOfServer.equals("Proffesional"))
			{
				ServiceName = ServiceName+ (prof==0?"":(prof+1)+"");
				DisplayName = DisplayName+ (prof==0?"":(prof+1)+"");
			}
		}
		if(change) //Changing the conf files
		{		//Changing to the wrapper.conf file
			StringBuffer buffer = new StringBuffer();
			try{
				BufferedReader wrapperreader=new 	BufferedReader(new FileReader(".\\working\\conf\\wrapper.conf"));
				String line= null;
				boolean appended =  false;
				while((line=wrapperreader.readLine() )!= null)
				{
					// Any line containing the key, even a comment line, is replaced by key=value.
					if(line.indexOf("wrapper.ntservice.name") != -1)
					{
						line = "wrapper.ntservice.name="+ServiceName;
					}
					if(line.indexOf("wrapper.ntservice.displayname") != -1)
					{
						line = "wrapper.ntservice.displayname="+DisplayName;
					}

					buffer.append(line+"\n");
				}							
				
				wrapperreader.close();

			}catch(Exception ex){
					System.out.println("*******Error in Reading the Wrapper.conf File******");
				   ex.printStackTrace();
				   // Setting the buffer to null leaves the file untouched when reading fails,
				   // since the whole file is rewritten from this buffer.
				   buffer = null;
				   }

			if(buffer!=null) try{
					// getBytes uses the platform default charset.
					byte[] b =  buffer.toString().getBytes();
					FileOutputStream fos=new FileOutputStream(".\\working\\conf\\wrapper.conf");
					
					fos.write(b);
					
					fos.close();
	    		}catch(Exception e){{
		 	    System.out.println("*******Error in Writing to Wrapper.conf File******");
		            e.printStackTrace();
		 	}}

		//Changing to the StartService.vbs file

			StringBuffer startBuffer = new StringBuffer();
			try{
				BufferedReader inreader=new BufferedReader(new FileReader(".\\working\\bin\\StartService.vbs"));
				String line= null;
				boolean appended =  false;
				// Lines are matched on the literal default name. The first matching line assigns
				// ServiceSet1 and every later match assigns ServiceSet2.
				String serviceset = "ServiceSet1" ;

				while((line=inreader.readLine() )!= null)
				{

					if(line.indexOf("Applications Manager")!=-1)
					{
						line = "Set "+serviceset+" = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"+ServiceName+"'\")" ;
						serviceset = "ServiceSet2";
					}
					startBuffer.append(line+"\n");
				}							
			
				inreader.close();

			}catch(Exception e){
					System.out.println("*******Error in reading the  StartService.vbs File******");
				   e.printStackTrace();
				   startBuffer = null;
				   }

			if(startBuffer!=null) try{
					byte[] b =  startBuffer.toString().getBytes();
					FileOutputStream fos=new FileOutputStream(".\\working\\bin\\StartService.vbs");
					
					fos.write(b);
					
					fos.close();
	    		}catch(Exception e){{
		 	    System.out.println("*******Error in Writing to StartService.vbs File******");
		            e.printStackTrace();
		 	}}

		//Changing to the StopService.vbs file

			StringBuffer stopBuffer = new StringBuffer();
			try{
				BufferedReader inreader=new BufferedReader(new FileReader(".\\working\\bin\\StopService.vbs"));
				String line= null;
				while((line=inreader.readLine() )!= null)
				{

					// Each line containing the base name is replaced with a query assigning
					// ServiceSet for the new ServiceName.
					if(line.indexOf(ServiceName1)!=-1)
					{
						line = "Set ServiceSet = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"+ServiceName+"'\")" ;
					}
					stopBuffer.append(line+"\n");
				}							
			
				inreader.close();

			}catch(Exception e){
					System.out.println("*******Error in reading the  StopService.vbs File******");
				   e.printStackTrace();
				   stopBuffer = null;
				   }

			if(stopBuffer!=null) try{
					byte[] b =  stopBuffer.toString().getBytes();
					FileOutputStream fos=new FileOutputStream(".\\working\\bin\\StopService.vbs");
					
					fos.write(b);
					
					fos.close();
	    		}catch(Exception e){{
		 	    System.out.println("*******Error in Writing to StartService.vbs File******");
		            e.printStackTrace();
		 	}}

		
		}


	}	
}
