/*
 * Drains one process output stream on its own thread. Each line that lacks "Duplicate entry" is
 * logged as a data-synch error for the given file and may set flags that the caller reads after
 * the thread ends. Same-package code reads isCMDFailed directly and the other two flags through
 * getters. streamReadFullyWithoutErrors turns true once the stream reaches end of input without an
 * exception, whatever the lines contained.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class ReaderThread extends Thread{
		  BufferedReader processReader;
		  String sout;
		  String fileName;
		  // isCMDFailed: the shell could not run the command (cmd.exe not found on the path).
		  // eventAndAlertSynchFailed: an error line names the Event or Alert tables.
		  volatile boolean isCMDFailed = false;
		  private volatile boolean eventAndAlertSynchFailed = false;
		  private volatile boolean streamReadFullyWithoutErrors = false;

		ReaderThread(InputStream processStream,String fileName){
			processReader = new BufferedReader( new InputStreamReader(processStream) );
			this.fileName = fileName;
		}
		
		public void run(){
			try{
				while ((sout=processReader.readLine())!= null) 
				{
					// Lines containing Duplicate entry are skipped entirely: they are not logged
					// and set no flags.
					if(sout.indexOf( "Duplicate entry" ) == -1)
					{
						AMLog.fatal("Enterprise Admin: DataSynch Message for file "+fileName+" with errmessage "+sout );
						String lower = sout.toLowerCase();
						// Matching uses the lowercased line, so letter case does not matter, and
						// one line can set both flags.
						if(lower.indexOf("is not recognized as an internal or external command") != -1 || lower.indexOf("cannot find the path specified") != -1)
							isCMDFailed = true;
						// Any substring match counts. For example, a line containing "prevent" or
						// "alerts" also sets this flag.
						if(lower.indexOf("event") != -1 || lower.indexOf("alert") != -1)
							eventAndAlertSynchFailed = true;
					}
				}		
				// Set only after the loop ends normally; an IOException skips this line and leaves
				// the flag false.
				streamReadFullyWithoutErrors = true;
			}catch(Exception exc){
				exc.printStackTrace();			
			}
			finally{
				try{
					// The reader is closed in every case, and close errors are ignored.
					processReader.close();
				}catch(Exception exc){
				}
			}
		}

		boolean isStreamReadFullyWithoutErrors(){
			return streamReadFullyWithoutErrors;
		}

		boolean isEventAndAlertSynchFailed(){
			return eventAndAlertSynchFailed;
		}
	}
