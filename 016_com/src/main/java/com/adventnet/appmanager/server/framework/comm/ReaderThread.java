package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class ReaderThread extends Thread{
		  BufferedReader processReader;
		  String sout;
		  String fileName;

		ReaderThread(InputStream processStream,String fileName){
			processReader = new BufferedReader( new InputStreamReader(processStream) );
			this.fileName = fileName;
		}
		
		public void run(){
			try{
				while ((sout=processReader.readLine())!= null) 
				{
					if(sout.indexOf( "Duplicate entry" ) == -1)
						AMLog.fatal("Enterprise Admin: DataSynch Message for file "+fileName+" with errmessage "+sout );
				}		
			}catch(Exception exc){
				exc.printStackTrace();			
			}
			finally{
				try{
					processReader.close();
				}catch(Exception exc){
				}
			}
		}
	}
