/*
 * Launches UpdateManager.main and appends "-c" when UI mode is requested but no display exists.
 */
package com.adventnet.appmanager.updatemanager;

import com.adventnet.tools.update.installer.UpdateManager;

import java.awt.GraphicsEnvironment;

class UpgradeManagerWrapper 
{
    public static void main(String args[]) 
	{
      boolean isUIMode=true;
    	// One slot larger than args so that "-c" can be appended.
    	String headlessArgs[]= new String [args.length+1];
    	
    	if(args.length!=0)
    	{
	    	for(int i=0;i<args.length;i++)
	    	{
	    		if(args[i].equalsIgnoreCase("-c"))
	    		{
	    			isUIMode = false;
	    			break;
	    		}
	    	}
    	}
	    // The constructor runs outside the try, so an exception from it is not handled by the
	    // catch below.
	    new UpdateManager();
	    
	    try {
            // For example, args {"x"} become {"x","-c"}. This applies only when "-c" was absent
            // and the environment is headless.
            if(isUIMode && GraphicsEnvironment.isHeadless()) 
            {
            	System.out.println("****************************************************************");
                System.out.println("WARNING! It seems that display is not supported in your system.");
                System.out.println("Hence the upgradation of Application Manager is switching over to console mode. ");
                System.out.println("****************************************************************");
                   for(int i=0;i<args.length;i++)
                   {
                	   headlessArgs[i]=args[i];
                   }
                
                headlessArgs[args.length]="-c";
        		UpdateManager.main(headlessArgs);
            } 
            else 
            {
        		// The arguments pass through unchanged, including any "-c".
        		UpdateManager.main(args);
            }
        } catch (Exception exc) {
            // The exception class name and stack trace are printed, and the process exits with a non-zero status.
            System.out.println(exc.getClass().getName() + ":");
            System.out.println("Exception occured while upgrading  Application Manager");
            exc.printStackTrace();
            System.exit(1);
        }
    }
    
   }
