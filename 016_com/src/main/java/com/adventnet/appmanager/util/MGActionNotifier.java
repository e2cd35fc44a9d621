/*
 * Keeps a lazily created singleton Observable that relays a Hashtable of results to the observers
 * listed in conf/MGActionListeners.properties. Callers store the data with setProperties. run,
 * called directly or on a thread, then marks the object changed and pushes the stored table to
 * every observer. callMain only forces creation and records that initialization happened.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

public class MGActionNotifier extends Observable implements Runnable, RunProcessInterface{
	
	private Hashtable result = new Hashtable(); 
	
	private static MGActionNotifier actionNotifier;
	 
	private boolean initialized;
	
	public static final String UPDATED="Updated";	
	public static final String DELETED="Deleted";		
	
	private MGActionNotifier(){		
	}
	
	public boolean shouldNotify(){
		return countObservers()>0;
	}
	
	public synchronized void setProperties(Hashtable result){
		this.result = result;
	}
	
	 
 
    /**
     * A missing file gives an instance with no observers. If loading fails part way, the exception
     * is printed and the instance is still returned, holding only the observers added before the
     * failure. Later calls reuse it and never read the file again.
     */
    public static synchronized MGActionNotifier getInstance(){
    	if(actionNotifier !=null){
    		return actionNotifier;
    	}
    	FileInputStream is = null;    	
    	try{
    		actionNotifier = new MGActionNotifier();
    		File listenerFile = new File("conf/MGActionListeners.properties");
    		if(listenerFile.exists()){    			
	    		is = new FileInputStream(listenerFile);
	    		Properties props = new Properties();
	    		props.load(is);
	    		Enumeration propertyKeys = props.keys();    
	    		while(propertyKeys.hasMoreElements()){
	    			// Property keys are ignored. Each value must name a class with an accessible
	    			// no-argument constructor.
	    			Class observer = Class.forName(props.getProperty(propertyKeys.nextElement().toString()));
	    			Object obj = observer.newInstance();
	    			// Only Observer implementations can be registered as listeners.
	    			if (!(obj instanceof Observer)) {
	    					throw new IllegalArgumentException("Not an instance of Observer");
	    			}
	    			actionNotifier.addObserver((Observer)obj);    			
	    		}
    		}

    	}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(is!=null){
					is.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			} 
		}
    	return actionNotifier ;
    }

    public synchronized void run() {
    	try{
    		// Observable.notifyObservers does nothing unless the object is first marked changed,
    		// so setChanged must come before it.
    		setChanged();
    		notifyObservers(result); 
    	}catch(Exception e){
    		e.printStackTrace();
    	}      
    }
	
	public void callMain(String[] args) {
		getInstance();		
		initialized = true;
	}
	
	public void shutDown() { 		
	}
	
	public boolean isInitialized() {
		return initialized;
	}
}
