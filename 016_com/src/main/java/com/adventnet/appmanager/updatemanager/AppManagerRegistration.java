/*
 * Command-line entry point for license registration. It chooses a UI or console mode, reads
 * country and language from conf/AMServer.properties, and points Wield at a LicenseManager
 * resource bundle, falling back to en_US. It then loads the product name and the display labels
 * and calls validateInvoke. When isBare is true it prints the license details and creates a lock
 * file. All paths are relative to the working directory; any exception is discarded and main
 * returns without calling System.exit.
 */
package com.adventnet.appmanager.updatemanager;

import com.adventnet.tools.prevalent.Wield;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.UIManager;

public class AppManagerRegistration {
    public static void main(String args[]) {
        try{
            boolean isUIMode = true;
            // Any "-c" argument, in any case, selects console mode; other arguments are ignored.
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
               boolean hideLicenseAgreement=false;
               // With no display available, UI mode falls back to console mode.
               if(isUIMode && GraphicsEnvironment.isHeadless())
                {
                isUIMode = false;
                System.out.println("*************************************************************");
                System.out.println("WARNING! It seems that display is not supported in your system.\nHence the License registration is switching to console mode");
                System.out.println("*************************************************************");
            }

            // In console mode the system property "Upgrade" is set to "true" before Wield is
            // obtained.
            if(!isUIMode) {
    		System.setProperty("Upgrade", "true");
            }
            Wield wield=Wield.getInstance();
            Properties props=new Properties();
            // If this file is missing, the exception reaches the empty catch and the program ends
            // with no message.
            props.load(new FileInputStream("conf"+File.separator+"AMServer.properties"));
            String locale= props.getProperty("am.server.country");
            String language= props.getProperty("am.server.language");
            String tempCountry=locale;
            // The country "us" maps to the "en" folder; any other country is lowercased. For
            // example, US and en give working/html/en/LicenseManager_en_US.properties.
            if(locale.equalsIgnoreCase("us"))
                tempCountry="en";
            else
                tempCountry=locale.toLowerCase();
            String setSearchPath= ""; 
            String licensePropFilePath="working"+File.separator+"html"+File.separator+tempCountry+File.separator+"LicenseManager_"+language+"_"+locale+".properties";
            File licensePropFile=new File(licensePropFilePath);
            // Existence is tested with the .properties suffix, but the bundle name is stored
            // without it.
            if(licensePropFile.exists())
                setSearchPath="working"+File.separator+"html"+File.separator+tempCountry+File.separator+"LicenseManager_"+language +"_"+locale;
            else
                setSearchPath="working"+File.separator+"html"+File.separator+"en"+File.separator+"LicenseManager_en_US"; 
    	    wield.setBundleName(setSearchPath);
            File f=new File("working"+File.separator+"conf"+File.separator+"OEM.txt");
             Properties p1=new Properties();
             // OEM.txt takes precedence. Otherwise English uses EnglishToNative.properties, and
             // for example ja with JP reads working/html/jp/EnglishToNative_ja_JP.properties.
             if(f.exists())
                p1.load(new FileInputStream("working"+File.separator+"conf"+File.separator+"OEM.txt"));
            else if(language!=null && language.equalsIgnoreCase("en")){
                p1.load(new FileInputStream("working"+File.separator+"html"+File.separator+language.toLowerCase()+File.separator+"EnglishToNative.properties"))   ; 
            }
            else{    
              p1.load(new FileInputStream("working"+File.separator+"html"+File.separator+locale.toLowerCase()+File.separator+"EnglishToNative_"+language+"_"+locale+".properties"))   ; 
            }
            // This product name becomes the first argument to validateInvoke.
            String val = p1.getProperty("licensemanager.company.product.name");
	    Properties props2=new Properties();
            // Labels are always loaded from the EnglishToNative files, whether or not OEM.txt
            // exists.
            if(language!=null && language.equalsIgnoreCase("en")){
                props2.load(new FileInputStream("working"+File.separator+"html"+File.separator+language.toLowerCase()+File.separator+"EnglishToNative.properties"))   ; 
            }
            else{    
              props2.load(new FileInputStream("working"+File.separator+"html"+File.separator+locale.toLowerCase()+File.separator+"EnglishToNative_"+language+"_"+locale+".properties"))   ; 
            }
    	    // hideLicenseAgreement is always false at this point.
    	    wield.validateInvoke(val,".",isUIMode,"working"+File.separator+"classes",hideLicenseAgreement);
    	    if (isUIMode){
               wield.invokeRegistrationScreen(UIManager.getLookAndFeel());
            }
    	    if(wield.isBare()){
                // Maps user type codes to labels; an unknown code prints null.
                Hashtable licensetype=new Hashtable(4);
                licensetype.put("R","Registered");
                licensetype.put("T","Evaluation");
                licensetype.put("RT","Runtime"); 
                licensetype.put("F","Free Edition");           
                System.out.println("\n"+props2.getProperty("am.updatemanager.licensedetails.text")+" \n");
                System.out.println(props2.getProperty("am.webclient.support.licensetype.heading")+" : "+licensetype.get(wield.getUserType()));
                System.out.println(props2.getProperty("webclient.topo.userName")+"      : "+wield.getUserName());
                System.out.println(props2.getProperty("am.webclient.supporttab.registercomapany.text")+"    : "+ wield.getCompanyName());
                // The evaluation day count is printed only for the "T" type.
                if(wield.getUserType().equals("T")){    
                    System.out.println("\n" +props2.getProperty("am.updatemanager.evaluation.text")+" : "+ wield.getEvaluationDays());
                }
    	    	// createNewFile returns false without error if the lock file already exists.
    	    	File licenseUpgradeLockFile = new File("."+File.separator+"working"+File.separator+"classes"+File.separator+"ugLe.lock");   
        		licenseUpgradeLockFile.createNewFile();
            }
    	    
    	    // Reached only when no exception occurred.
    	    System.exit(0);
        }
        catch(Exception ee)
        {

        }
    }
}
