package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.snmp.snmp2.usm.USMUtils;

/**
 * This class deals with sending an SNMP trap based on the Trap notification.If 
 * required traps are formed and sent to the managers.
 */
public class TrapSender {
    private static final boolean debug = false;
	
	/**
	 * Creates and sends a SNMPv1 trap to host machine
	 *
	 * @param address of target.
	 * @param port number in which the agent listens
	 * @param community string of target
	 * @param mibNames mib files which should be loaded
	 * @param objectIDList varbinds oids of the trap.
	 * @param enterprise OID of the trap
	 * @param agenthost address of the agent which send this trap
	 * @param genericType generic types of this trap(0-6)
	 * @param specificType specific type of the trap.
	 * @param uptime time elapsed
	 * @param varbinds name value pair, put them in the same order as object identifiers.
	 * @return boolean returns true value if this sends this TrapPDU successfully.
	 * and returns false if exception occurs while sending.
	 */
		 
	public boolean sendV1Trap(String targetAddress,int targetPort,String community,
            	String mibNames,String[] objectIDList,
            	String enterprise,String agenthost,
            	String genericType,String specificType,long uptime,String[] varbinds ){
            	// A new SnmpTarget is built for each call, so nothing is shared between sends. Any
            	// exception, including a NumberFormatException from a non-numeric generic or
            	// specific type, is logged and reported as false, never thrown.
            	try{
            	    SnmpTarget snmptarget=new SnmpTarget();
            	    snmptarget.setCharacterEncoding("UTF-8");
            	    snmptarget.setLoadFromCompiledMibs(false);
            	    snmptarget.setDebug(debug);
        	    snmptarget.setTargetHost(targetAddress);
            	    snmptarget.setTargetPort(targetPort);
            	    snmptarget.setCommunity(community);
            	    snmptarget.setObjectIDList(objectIDList);
            	    // The generic and specific type strings are parsed to int here; for example,
            	    // "0","0" gives generic type 0 and specific type 0.
            	    snmptarget.snmpSendTrap(enterprise,agenthost,Integer.parseInt(genericType) ,Integer.parseInt(specificType),uptime,varbinds);
            	    return true;
		            } catch(Exception ex){
		    		AMLog.fatal("FAULT --> Problem sending V1 Trap -->",ex );//No I18n
		    		return false;
			}
     	}
       /**   
      * This method sends a V2c Trap  to the required host
      * @param address of target.
      * @param port number in which the agent listens
      * @param community string of target
      * @param mibNames mib files which should be loaded
      * @param objectIdList array of OID of the variable to be set
      * @param uptime system up time
      * @param snmpTrapOID  starting range of OID
      * @param varbinds  name value pair, put them in the same order as OIDs.
      * @return boolean true or false based on success
      */
	public boolean sendV2CTrap (String targetAddress,int targetPort,String community,
			String mibNames,String[] objectIDList,
			long uptime,String snmpTrapOID,String[] varbinds ) {
	        try{
	    		SnmpTarget snmptarget=new SnmpTarget();
	    		snmptarget.setCharacterEncoding("UTF-8");
	    		snmptarget.setLoadFromCompiledMibs(false);
	    	        snmptarget.setDebug(debug);
	                snmptarget.setTargetHost(targetAddress);
	    		snmptarget.setTargetPort(targetPort);
	    		// The value is the SNMP version field, where 0 is v1 and 1 is v2c, which is why 1
	    		// selects 2C.
	    		snmptarget.setSnmpVersion(1);//set the version as 2C
	                snmptarget.setCommunity(community);
	    		snmptarget.setObjectIDList(objectIDList);
	    		// A v2c notification carries snmpTrapOID instead of the v1 enterprise, agent and
	    		// generic or specific fields.
	    		snmptarget.snmpSendNotification(uptime,snmpTrapOID,varbinds);
	    		return true;
		        }catch(Exception ex){
		    	AMLog.fatal("FAULT --> Problem sending V2 Trap -->",ex); //No I18n
		    	return false;
		}
	}
    /**
    * This method sends a V3Trap to the required host
    * @param address of targert.
    * @param port number in which the agent listens
    * @param community string of target
    * @param mibNames mib files which should be loaded
    * @param objectIDList array of OID of the variable to be set
    * @param uptime system up time
    * @param snmpTrapOID  starting range of OID
    * @param varbinds  name value pair, put them in the same order as OIDs.
    * @param principal name of user
    * @param authProtocol type of authentication protocol
    * @param authPassword password to the authentication protocol; 
    * @param privPassword pwd for the private properties
    * @param engineID engine id of snmpv3
    * @return boolean true or false based on success
    */ 
	public boolean sendV3Trap (String targetAddress,int targetPort,String community,
            	String mibNames,String[] objectIDList,long uptime,String snmpTrapOID,
            	String varBindings[],String principal,String authProtocol,String authPassword,
            	String privPassword,String engineID) {
        	try{
        	    SnmpTarget snmptarget=new SnmpTarget();
        	    snmptarget.setCharacterEncoding("UTF-8");
    		snmptarget.setLoadFromCompiledMibs(false);
        	    snmptarget.setDebug(debug);
    		snmptarget.setTargetHost(targetAddress);
        	    snmptarget.setTargetPort(targetPort);
        	    snmptarget.setSnmpVersion(3);//set the version as 3
    		// Matching ignores case. Any other string, such as "MD5aa", falls through to none. A
    		// null authProtocol throws, which is caught and returns false.
    		int authProto;
    		if(authProtocol.equalsIgnoreCase("SHA")){
    				snmptarget.setAuthProtocol(authProto = 22);//set the   authProtocol as SHA
    		}else if(authProtocol.equalsIgnoreCase("MD5")){
    				snmptarget.setAuthProtocol(authProto = 21);//Set the authProtocol as MD5
    		}else{
    				snmptarget.setAuthProtocol(authProto = 20);//set authProtocol as None
    		}
    		// An engine id written as "0x" plus hex digits is turned into raw bytes first. A null
    		// engineID throws and is reported as false.
    		byte[] engineIDBytes = engineID.getBytes();
    		if (((engineID.startsWith("0x")) || (engineID.startsWith("0X")))){
    	    	 	engineIDBytes = getHexValue(engineID);
    	    	 	engineID = new String(engineIDBytes);
    		}
            	snmptarget.setCommunity(community);
            	snmptarget.setPrincipal(principal);
            	createUSMTable(principal.getBytes(), engineIDBytes, authProto, authPassword, privPassword, snmptarget);
            	// MIBs come from FaultUtil.getMibsToLoad, not from the mibNames argument.
            	snmptarget.loadMibs(FaultUtil.getMibsToLoad());
            	snmptarget.setObjectIDList(objectIDList);
            	snmptarget.snmpSendNotification(uptime,snmpTrapOID,varBindings);
            	return true;
        	    }catch(Exception ex){
                	AMLog.fatal("FAULT --> Sending V3 Trap -->",ex );//No I18n
                	return false;
        	}
	}
	     
   /**
 	* Private method which return hex value
 	* @param s "0x"-prefixed string to be converted to hex value
 	* @return <code>byte</code> array containing hex value
 	*/
	private byte[] getHexValue(String s){
		// Expects "0x" followed by an even number of hex digits. For example, "0x0A1B" has length
		// 6, so 6/2-1 gives 2 bytes, {0x0A, 0x1B}.
		byte result[] = new byte[(s.length() / 2) - 1];
		s = s.substring(2);
		for (int i=0; i<s.length(); i+=2) {
			String pair = s.substring(i,i+2);
			// The cast keeps the low 8 bits, so "FF" becomes -1.
			byte b = (byte) Integer.parseInt(pair,16);
			result[i/2]=b;
		}
		return (result);
	}	
			/*
		 	* Private helper method to create USM table entries
		 	*
		 	* @param userName user name for which USM table is to be created
		 	* @param engineID of SNMPv3 agent
		 	* @param authProtocol authentication protocol
		 	* @param authPassWord password to be used for authentication
		 	* @param privPassword password to be used for private properties
		 	* @param snmpTarget object in which USM table is created
		 	*/
			private void createUSMTable (byte[] userName, byte[] engineID, int authProtocol, String authPassWord, String privPassword, SnmpTarget snmptarget) {
		            // The security level is a bit set: 0 is no auth, 1 is auth, and 1|2=3 is auth
		            // with privacy. Privacy is only added once auth is set.
		            byte securityLevel = 0;
		     
		            //USM table
		            USMUserTable userTable = snmptarget.getUSMTable ();
		
		            //create USM table entry
		            USMUserEntry userEntry = new USMUserEntry (userName, engineID);
		            userEntry.setAuthProtocol (authProtocol);
		     		//set keys for authentication and privacy depending on protocol
			        if ((authProtocol == 20) || (authPassWord == null)) {
		               securityLevel = 0;
		            } else {
		            	// The key is localized with the engine id, so the same password gives a
		            	// different key for a different engine.
		            	byte[] authKey = USMUtils.password_to_key (authProtocol,authPassWord.getBytes(),(authPassWord.getBytes()).length, engineID);
		                userEntry.setAuthKey (authKey);
		        		securityLevel = 1;
		     	        if ((privPassword != null) && (privPassword.length () > 0)) {
		       	        	byte[] privKeyCopy = USMUtils.password_to_key (authProtocol,privPassword.getBytes(),(privPassword.getBytes()).length, engineID);
	                		//privacy key is the first 16 bytes of the localized key
		            		byte[] privKey = new byte[16];
		                	// MD5 keys are 16 bytes and SHA keys are 20, so copying 16 fits both;
		                	// a SHA key is cut short.
		                	System.arraycopy (privKeyCopy, 0, privKey, 0, 16);
		                	userEntry.setPrivKey (privKey);
		                	securityLevel |= 2;
		         	}
		            }
		            userEntry.setSecurityLevel (securityLevel);
		            //add entry to table
		            userTable.addEntry (userEntry);
		            
		            //set engineID in agent pdu
		            snmptarget.setSnmpEngineID (engineID);
		        }
		
        /**
         * Sends one trap of each version to a fixed receiver on port 163 and always exits with
         * status 0, whatever the results.
         */
        public static void main(String[] args){
        	  
        	    TrapSender trapSender=new TrapSender();
        	    if( trapSender.sendV1Trap("trap-receiver.example",163,"public","./mibs/APPLICATION-MANAGER-MIB ./mibs/RFC1213-MIB ./mibs/APPLICATION-MANAGER-MIB"
   			,new String[]{".1.3.6.1.4.1.2162.1.1.2.1"}
   			,".1.3.6.1.4.1.2162","agent-host","0","0",10000, new String[]{" Test agent sent this message as trap"})){
   				System.out.println("  Hurray!!! V1 trap sent successfully....");
   			}
   		if(trapSender.sendV2CTrap("trap-receiver.example",163,"public","./mibs/RFC1213-MIB"
   			,new String[]{".1.3.6.1.2.1.1.6.0"},10000,
   			"1.5.0", new String[]{"1.6.0 Test agent sent this message as trap"})) {
    			System.out.println(" Hurray!!! V2c Trap sent successfully ....");
   		}
	    if(trapSender.sendV3Trap("trap-receiver.example",163,"public","./mibs/RFC1213-MIB"
    			,new String[]{".1.3.6.1.2.1.1.6.0"},10000,"1.5.0"
    			, new String[]{"1.5.0 Test agent sent this message as trap"},
    			"user","MD5aa","public","public","1234"
    			)) {
    			System.out.println(" Hurray!!! V3 Trap sent successfully ....");
    		}
            System.exit(0);      	  
        }
}
