/*
 * Runs start, stop and restart power actions on virtual machines under VMware ESX or Hyper-V
 * servers, as set up in an action profile, and reports the outcome as an HTML table, sometimes by
 * mail. triggerVMAction reads the profile with getActionDetails and gathers target servers with
 * collectVirtualServers and collectVServerDetails. Those use getAllChildsinTree,
 * getLoginCredentials and getManagedObjectDetails, and the result goes to VMWareUtil or
 * HyperVExecuteActionUtil takeAction. buildHtmlResult renders the results into a template, which
 * the Hashtable overloads place into the alert mail. The server map used throughout is keyed by
 * server resource id; each value is Object[2] holding [0] the credentials map and [1] a VM map,
 * where each VM id maps to its resource name and id+"Displayname" maps to its display name. The
 * class also records VM power states and sends test mails for e-mail actions.
 */
package com.adventnet.appmanager.vserver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.calvodex.appmanager.vservers.hyperv.HyperVExecuteActionUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class VMUtil {

    /**
     * Monitor-type name of ESX virtual machines. It is the type id lookup key for the power-state
     * table and the child type searched under ESX servers.
     */
    private static final String VIRTUAL_MACHINE ="VirtualMachine";

    /**
     * ESX power-action codes, matched against the POWERTYPE column returned by getActionDetails.
     */
    public static final Integer START = 101;
    public static final Integer STOP = 102;
    public static final Integer RESTART = 103;

    /**
     * Hyper-V power-action codes, matched the same way as the ESX codes but routed to
     * HyperVExecuteActionUtil.
     */
    public static final Integer HYPERSTART = 201;
    public static final Integer HYPERSTOP = 202;
    public static final Integer HYPERRESTART = 203;

    /**
     * Attribute id written beside each power-state value by updateVmPowerInDb.
     */
    public static final int VM_POWER_ATTRIBID = 7613;
    public static final String ESX_RESOURCETYPE = "VMWare ESX/ESXi";
    /**
     * Monitor group type. getAllChildsinTree adds it to every type filter so it can recurse into
     * nested groups without listing the groups themselves.
     */
    public static final String MONITOR_GROUP_TYPE = "HAI";
    public static final String HYPERV_VIRTUAL_MACHINE = "HyperVVirtualMachine";
    public static final String HYPERV_SERVER = "Hyper-V-Server";

    /**
     * Looks up TYPEID for a monitor type name and returns it as a string. It returns the empty
     * string when no row matches or an SQLException occurs.
     */
    public static String getTypeIDForResourceType(String resourceType) {
        String typeId = "";
        ResultSet rsForTypeId = null;
        try {
            // Single quotes are doubled so a name containing one stays inside the SQL literal.
            String typeIdQuery = "select TYPEID from AM_MONITOR_TYPES where TYPENAME = '" + resourceType.replace("'", "''") + "'";
            rsForTypeId = AMConnectionPool.executeQueryStmt(typeIdQuery);
            // Only the first matching row is read.
            if (rsForTypeId.next()) {
                typeId = rsForTypeId.getString("TYPEID");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsForTypeId);
        }
        return typeId;
    }

    /**
     * Inserts one row into the string-data table whose name ends with the VirtualMachine type id,
     * holding resource id, VM_POWER_ATTRIBID, the state and the current time in milliseconds. It
     * returns true only when the insert call finishes without an exception; any exception, such as
     * a non-numeric id, is printed and yields false.
     */
    public static boolean updateVmPowerInDb(String vmResourceId,String currPowerState) {
	new AMConnectionPool();
	boolean result = false;
	try{
		String type = getTypeIDForResourceType(VIRTUAL_MACHINE);
		String powerState = currPowerState == null ? null : currPowerState.replace("'", "''");
		// Long.parseLong keeps the id numeric inside the SQL. For example, " 42 " is trimmed and
		// inserted as 42, while "abc" throws and makes the method return false.
		String query = "insert into am_script_string_data_"+type+" values ( "+Long.parseLong(vmResourceId.trim())+","+VM_POWER_ATTRIBID+",'"+powerState+"',"+System.currentTimeMillis()+")";
		System.out.println("(*) "+query);
		AMConnectionPool.executeUpdateStmt(query);
		result = true;
	}catch(Exception e){
		e.printStackTrace();
	}
    	return result;
    }
    /**
     * Alert-driven entry point. It reads the monitor id and action id from the nested
     * "replacevalues" map, runs the action, and puts the result table in place of
     * ~VM_ACTION_RESULTS~ in "htmlMess" before mailing. Only the mail step is guarded, so a
     * missing "replacevalues" map or a non-Integer actionID throws to the caller.
     */
    public static void triggerVMAction(Hashtable additionalInfo) {
        	System.out.println("additional Info ==="+additionalInfo);
        	String htmlMess = "";
        	HashMap replacevalues = (HashMap) additionalInfo.get("replacevalues");
        	String callingMonitrResId = (String)replacevalues.get("resId");
        	int actionID = ((Integer)replacevalues.get("actionID")).intValue();
        System.out.println("actionID=="+actionID);
        String resultHtmlFormat = triggerVMAction(actionID, callingMonitrResId);
        htmlMess = (String)additionalInfo.get("htmlMess");

        htmlMess = FormatUtil.findReplace(htmlMess,"~VM_ACTION_RESULTS~",resultHtmlFormat);
        // Stored back into the same table because sendEMail reads "htmlMess" from it.
        additionalInfo.put("htmlMess", htmlMess);
        try {
            sendEMail(additionalInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the Hashtable-only overload, but the caller supplies the action id. sendEMail
     * still reads "actionID" from replacevalues for its log line; if that entry is missing, the
     * exception is caught below and no mail goes out.
     */
    public static void triggerVMAction(int actionID, Hashtable additionalInfo) {
        	System.out.println("additional Info ==="+additionalInfo);
        	String htmlMess = "";
        	HashMap replacevalues = (HashMap) additionalInfo.get("replacevalues");
        	String callingMonitrResId = (String)replacevalues.get("resId");
        System.out.println("actionID=="+actionID);
        String resultHtmlFormat = triggerVMAction(actionID, callingMonitrResId);
        htmlMess = (String)additionalInfo.get("htmlMess");

        htmlMess = FormatUtil.findReplace(htmlMess,"~VM_ACTION_RESULTS~",resultHtmlFormat);
        additionalInfo.put("htmlMess", htmlMess);
        try {
            sendEMail(additionalInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Core action runner. getActionDetails supplies [delay, selection type, target id, power type,
     * mail action id, name]. Codes 101–103 collect ESX servers and call VMWareUtil, codes 201–203
     * collect Hyper-V servers and call HyperVExecuteActionUtil, and any other code runs nothing.
     * The results then go to buildHtmlResult. Any exception is printed, and the empty string is
     * returned.
     */
    public static String triggerVMAction(int actionID, String callingMonitrResId) {
        String resultHtmlFormat = "";
        try {
            HashMap<String, String[]> vmsResults = new HashMap<String, String[]>();
            String[] actionDetails = getActionDetails(actionID);
            // The delay column is read as seconds and turned into milliseconds: a DELAY of 30
            // gives 30000. Only the VMware call receives the timeout. With no action row the value
            // is null, the parse throws, and the method returns "".
            long timeOut = new Long(actionDetails[0]).longValue()*1000;
            int vmsSelectionType = new Integer(actionDetails[1]).intValue();
            String targetResourceId = actionDetails[2];
            Integer vmActionType = new Integer(actionDetails[3]).intValue();
            System.out.println(actionID+"==vmActionType =="+vmActionType);
            HashMap<String, Object[]> virtualServersDetails = new HashMap<String, Object[]>();
            // Integer.equals compares values, so the autoboxed code matches the constants whatever
            // the Integer cache holds.
            if (vmActionType.equals(START) || vmActionType.equals(STOP) || vmActionType.equals(RESTART)) {
                virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType,ESX_RESOURCETYPE);

                if (virtualServersDetails != null) {
                	vmsResults = VMWareUtil.takeAction(virtualServersDetails, vmActionType,timeOut);
                }
                System.out.println("vmsResults=="+vmsResults);
            } else if (vmActionType.equals(HYPERSTART) || vmActionType.equals(HYPERSTOP) || vmActionType.equals(HYPERRESTART)) {
                virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType,HYPERV_SERVER);
                if (virtualServersDetails != null) {
                    vmsResults = HyperVExecuteActionUtil.takeAction(virtualServersDetails, vmActionType);
                }
            }

            String actionName = actionDetails[5];
            // A non-empty calling monitor id marks a run from an alert, which removes the "report
            // by" footer. A null or "" id, as in a manual run, keeps the link footer.
            boolean fromActionExec = (callingMonitrResId != null) && (callingMonitrResId.length() > 0);
            resultHtmlFormat = buildHtmlResult(actionName,vmActionType.toString(), virtualServersDetails, vmsResults,fromActionExec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultHtmlFormat;
    }

    /**
     * Selection types 2 to 5 all delegate to collectVServerDetails with the caller's server type.
     * Type 1, or any other value, returns an empty map.
     */
    public static HashMap collectVirtualServers(String targetResourceId, int vmSelectionType, String resourceType){
        HashMap<String, Object[]> vServerDetails = new HashMap<String, Object[]>();
        if (vmSelectionType == 1) {
            System.out.println("");
        } else if (vmSelectionType == 2) {
            vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,resourceType);
        } else if (vmSelectionType == 3) {
            vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,resourceType);
        } else if (vmSelectionType == 4) {
            vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,resourceType);
        } else if (vmSelectionType == 5) {
            vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,resourceType);
        }
        System.out.println(" vServerDetails ==="+vServerDetails+"vmtype=="+vmSelectionType);
        return vServerDetails;
    }

    /**
     * Returns a map with key "vserver" for ESX and/or "hyperv" for Hyper-V, each holding a server
     * map. A key is added only when its map is non-empty, so an empty result means nothing was
     * found.
     */
    public static HashMap collectVirtualServers(String targetResourceId, int vmSelectionType){
        System.out.println("(*) collectVirtualServers_"+targetResourceId+"_"+vmSelectionType);
        HashMap virtualServers = new HashMap();
        HashMap<String, Object[]> vServerDetails = new HashMap<String, Object[]>();
        if (vmSelectionType == 1) {
            System.out.println("");
        } else if (vmSelectionType == 2) {																// When selected a monitor group
            // A monitor group can hold both kinds of server, so both are collected independently.
            HashMap<String, Object[]> esxServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,ESX_RESOURCETYPE);
        	if(!esxServerDetails.isEmpty()){
        		virtualServers.put("vserver", esxServerDetails);
        	}
        	HashMap<String, Object[]> hyperVServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,HYPERV_SERVER);
        	if(!hyperVServerDetails.isEmpty()){
        		virtualServers.put("hyperv", hyperVServerDetails);
        	}
        } else if (vmSelectionType == 3) {																// When selected 'vserver'
            vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,ESX_RESOURCETYPE);
        	if(!vServerDetails.isEmpty()){
        		virtualServers.put("vserver", vServerDetails);
        	}
        } else if (vmSelectionType == 4) {																// When selected 'vm'
             // For a single VM, the platform is not known in advance, so ESX is tried first.
             vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,ESX_RESOURCETYPE);
            if(!vServerDetails.isEmpty()){
				virtualServers.put("vserver", vServerDetails);
			}else{
				// When the VM has no ESX parent, the ESX lookup throws inside
				// collectVServerDetails and returns an empty map, which leads to this Hyper-V
				// attempt.
				vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,HYPERV_SERVER);
				if(!vServerDetails.isEmpty()){
					virtualServers.put("hyperv", vServerDetails);
				}
			}
        }else if (vmSelectionType == 5) {																// When selected 'hyperv vserver'
             vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType,HYPERV_SERVER);
            if(!vServerDetails.isEmpty()){
				virtualServers.put("hyperv", vServerDetails);
			}
      	}
        System.out.println("(*) virtualServers is."+virtualServers);
        return virtualServers;

    }

    /**
     * Builds the server map in three steps. First it seeds server ids and loose VM ids from the
     * selection. Next it loads credentials and every child VM for each seeded server. Last it
     * attaches each loose VM not yet placed to its parent server, creating that server's entry if
     * needed. Any exception stops collection, and the partial map is returned.
     */
    public static HashMap<String, Object[]> collectVServerDetails(String targetResourceId, int vmSelectionType, String vServerType) {
        System.out.println("(*) collectVServerDetails fn."+vmSelectionType);
        // The VM child type follows the server type: ESX gives VirtualMachine, and any other
        // server type gives HyperVVirtualMachine.
        String vmType = vServerType.equals(ESX_RESOURCETYPE) ? VIRTUAL_MACHINE : HYPERV_VIRTUAL_MACHINE;
        HashMap<String, Object[]> vServerDetails = new HashMap<String, Object[]>();
        // Used as a set (values are null), so a VM reached through several subgroups is handled
        // once.
        HashMap<String, String> vmResIds = new HashMap<String, String>();
        // Records VMs already listed under a seeded server, so the last step does not add them
        // again.
        ArrayList<String> avoidDuplicateVMs = new ArrayList<String>();

        String query = "";
        ResultSet rs = null;
        try {
            if (vmSelectionType == 1) {
                System.out.println("Dummy. have to update.");
            }
            if (vmSelectionType == 2) {
				String[] resourceType = { vmType };
				StringBuilder monitrGrpChildIds = new StringBuilder();
				// The builder ends up like "41,42,". split drops the trailing empty element, and
				// the equals("") check covers an empty builder, where split yields one empty
				// string.
				getAllChildsinTree(targetResourceId, resourceType, monitrGrpChildIds); // Target resource is the Monitor Group ID.

				String mGrpChildIds = monitrGrpChildIds.toString();
				for(String vmResId :mGrpChildIds.split(",")){
					if(!vmResId.equals("")){
						vmResIds.put(vmResId, null);
					}
				}

				resourceType = new String[] { vServerType };
				monitrGrpChildIds = new StringBuilder();
				// The same group tree is walked a second time for servers, which seed step two.
				getAllChildsinTree(targetResourceId, resourceType, monitrGrpChildIds);

				mGrpChildIds = monitrGrpChildIds.toString();
				for (String vServerResourceId : mGrpChildIds.split(",")) {
					if(!vServerResourceId.equals("")){
						// Placeholder filled in the next loop: slot 0 with credentials and slot 1
						// with the VM map.
						vServerDetails.put(vServerResourceId, new Object[2]);
					}
				}
            }

                // Types 3 and 5 name the server itself as the target.
                if (vmSelectionType == 3 || vmSelectionType == 5) {
                    vServerDetails.put(targetResourceId, new Object[2]);
                }

            if (vmSelectionType == 4) {
                // Type 4 names a single VM, which is resolved to its server in the last loop.
                vmResIds.put(targetResourceId, null);
            }

            System.out.println("(*) vServerDetails="+vServerDetails);
            System.out.println("(*) vmResIds="+vmResIds);
            for (String resId : vServerDetails.keySet()) {
				Object[] esxValues = vServerDetails.get(resId);
				// Loaded per server from that server's own argument table.
				HashMap<String, String> loginCredentials = getLoginCredentials(resId, vServerType);
				esxValues[0] = loginCredentials;
				System.out.println("(*) esxValues[0] hostname=" + loginCredentials.get("hostname"));

				// All the virtual machines under this server, including those inside monitor groups.
				StringBuilder vServerChildIds = new StringBuilder();	// Ex.,VM1,VM2,...
				String[] resTypes = { vmType };
				// getAllChildsinTree recurses through monitor groups under the server, so VMs
				// grouped beneath it are included.
				getAllChildsinTree(resId, resTypes, vServerChildIds);

				String chldIds = vServerChildIds.toString();
				// Strips the comma that getAllChildsinTree puts after every id, e.g. "41,42,"
				// becomes "41,42". When the server has no child VMs the string is empty, so the
				// server gets an empty VM map and collection moves on to the next server.
				if (chldIds.length() == 0) {
					esxValues[1] = new HashMap<String, String>();
					continue;
				}
				chldIds = chldIds.substring(0, chldIds.length() - 1);
				System.out.println("(*) vServerChildIds:" + vServerChildIds);
				HashMap<String, String> vms = new HashMap<String, String>();
				// Each VM adds two keys. VM 41, for example, gives "41" for its resource name and
				// "41Displayname" for its display name.
				for (String vServerChildId : chldIds.split(",")) {
					String[] mObjDetails = getManagedObjectDetails(vServerChildId);
					vms.put(vServerChildId, mObjDetails[1]);	// vm resource name.
					vms.put(vServerChildId + "Displayname", mObjDetails[2]);
					// Marks the VM as placed so the loose-VM loop skips it.
					avoidDuplicateVMs.add(vServerChildId);
				}
				esxValues[1] = vms;
			}
            for (String vmResId : vmResIds.keySet()) {
                if (!avoidDuplicateVMs.contains(vmResId)) {
                    // Finds a parent of the VM whose type is the requested server type.
                    query = "select pcm.PARENTID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.PARENTID AND mo.TYPE='" + vServerType.replace("'", "''") + "' AND pcm.CHILDID=" + Long.parseLong(vmResId.trim());
                    System.out.println("vmresid query=="+query);
                    // Closes the previous iteration's result set before rs is reassigned. The last
                    // one is closed in the finally block.
                    AMConnectionPool.closeStatement(rs);
                    rs = AMConnectionPool.executeQueryStmt(query);
                    String vmParentIds = "";
                    // Only the first parent row is used. The comma appended here is removed again
                    // by the substring on the next call, so "17," becomes "17".
                    if (rs.next()) {
                        vmParentIds = rs.getString("PARENTID") + ",";
                    }
                    // Throws if the vm has no parent of this server type.
                    HashMap<String, String> vServerLoginDetails = getLoginCredentials(vmParentIds.substring(0, vmParentIds.length() - 1),vServerType);
					// The server key comes from the credentials row, so VMs sharing a server merge
					// under one entry.
					String resourceId = vServerLoginDetails.get("resourceid");

                    String[] mObjDetails = getManagedObjectDetails(vmResId);
                    // Either creates a new server entry holding this VM, or adds the VM's two keys
                    // to the existing entry's map.
                    if (vServerDetails.get(resourceId) == null) {
                        HashMap<String, String> vms = new HashMap<String, String>();
                        vms.put(vmResId, mObjDetails[1]);
                        vms.put(vmResId + "Displayname", mObjDetails[2]);
                        Object[] mapValues = new Object[2];
                        mapValues[1] = vms;
                        mapValues[0] = vServerLoginDetails;
                        vServerDetails.put(resourceId, mapValues);
                    } else {
                        Object[] mapValues = vServerDetails.get(resourceId);
                        HashMap<String, String> vms = (HashMap) mapValues[1];
                        vms.put(vmResId, mObjDetails[1]);
                        vms.put(vmResId + "Displayname", mObjDetails[2]);
                        mapValues[1] = vms;
                        vServerDetails.put(resourceId, mapValues);
                    }
                }
            }

        } catch (Exception e) {
            // This includes the no-parent case. Collection ends here, so VMs after the failing one
            // are left out of the returned map.
            System.out.println("(*) Exception.");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return vServerDetails;
    }

    /**
     * Shortcut for collectVServerDetails with the ESX server type.
     */
    public static HashMap collectESXs(String targetResourceId, int vmSelectionType) {
        return collectVServerDetails(targetResourceId, vmSelectionType, ESX_RESOURCETYPE);
    }

    /**
     * Delegates to MailToSendUtil and returns its result map unchanged.
     */
    public static HashMap sendEMail(int actionId, String additionalHtmlMessage) {
        HashMap<String, String> result = MailToSendUtil.sendEMail(actionId, additionalHtmlMessage);
        return result;
    }

    /**
     * Builds a mailer from the fromAddress, toAddress, ccAddress and subject entries. It sends
     * "mess" as text and "htmlMess" as HTML with ~MAIN_HEADING~ blanked, in the "mailformat"
     * format. It returns the sender's error string, or null on success. An IOException is printed;
     * other exceptions go to the caller.
     */
    private static String sendEMail(Hashtable additionalInfo) throws SQLException, Exception {

        new AMConnectionPool();
        HashMap replacevalues = (HashMap) additionalInfo.get("replacevalues");
        int actionID = ((Integer) replacevalues.get("actionID")).intValue();
        String referenceID = (String) replacevalues.get("entityId");
        String returnVal = null;

        if (additionalInfo != null) {
            SmtpEMailer mailer = null;
            try {
                String htmlMessage = (String) additionalInfo.get("htmlMess");
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~", "");

                mailer = new SmtpEMailer((String) additionalInfo.get("fromAddress"), (String) additionalInfo.get("toAddress"), (String) additionalInfo.get("ccAddress"), (String) additionalInfo.get("subject"));
                returnVal = mailer.sendMessage((String) additionalInfo.get("mess"), null, true, htmlMessage, ((Integer) additionalInfo.get("mailformat")).intValue(), null);
                // sendMessage returning null is treated as success; any other value is logged as a
                // failure.
                if (returnVal == null) {
                    AMLog.debug("Action Mail Successfully triggered for the Reference ID:" + referenceID + " @ :" + System.currentTimeMillis() + " Action ID" + actionID);
                } else {
                    AMLog.debug("Error Triggering Action Mail for the Reference ID:" + referenceID + " @ :" + System.currentTimeMillis() + " Action ID" + actionID);
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
            // Runs after an IOException has been caught as well, so the mailer is closed on that
            // path.
            mailer.close();
        }

        return returnVal;
    }

    /**
     * Loads ./conf/ManualVMActionTestingMail.html, relative to the working directory, and fills in
     * localized labels and the action name and type. It adds one table row per actionResults
     * entry, and then either a blank footer (alert runs) or a link to the product. On any
     * exception it returns whatever text was built, possibly "".
     */
    public static String buildHtmlResult(String actionName,String vmActionType, HashMap virtualServersDetails, HashMap<String, String[]> actionResults, boolean fromActionExec) {
        String htmlResult = "";
        try {
			// Codes arrive as strings, so "101" and "201" both map to the start label. An unknown
			// code stays as its raw number.
			if(vmActionType.equals(START.toString())||vmActionType.equals((HYPERSTART.toString()))){
				vmActionType=FormatUtil.getString("am.vm.action.startvm");
			}else if(vmActionType.equals(STOP.toString())||vmActionType.equals(HYPERSTOP.toString())){
				vmActionType=FormatUtil.getString("am.vm.action.stopvm");
			}else if(vmActionType.equals(RESTART.toString())||vmActionType.equals(HYPERRESTART.toString())){
				vmActionType=FormatUtil.getString("am.vm.action.restartvm");
			}

			String filePath = "./conf/ManualVMActionTestingMail.html";
			htmlResult =  FormatUtil.getContentsAsString(filePath);
			htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~",FormatUtil.getString("am.vm.executed.action.details"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~",FormatUtil.getString("am.vm.action.name"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_TYPE_LABEL~",FormatUtil.getString("am.actiontype"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~",actionName);
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_TYPE_VALUE~",vmActionType);

            htmlResult = FormatUtil.findReplace(htmlResult, "~VM_NAME_LABEL~", FormatUtil.getString("am.webclient.esx.tab.overview.table.vms"));
            htmlResult = FormatUtil.findReplace(htmlResult, "~VM_ACTION_LABEL~", FormatUtil.getString("am.vm.action.text"));
            htmlResult = FormatUtil.findReplace(htmlResult, "~VM_RESULT_LABEL~", FormatUtil.getString("am.vm.action.result"));
            htmlResult = FormatUtil.findReplace(htmlResult, "~VM_ACTION_MESSAGE_LABEL~", FormatUtil.getString("am.vm.message"));

            htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
            htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));

            String htmlVMActionResult = "";
            String fontStyle = "<font face='verdana, helvetica, arial' size='2'>";
            String closeFontStyle = "</font>";
            // Emptiness is tested on the server map rather than on actionResults. With servers but
            // no results, the table gets no rows.
            if (virtualServersDetails.isEmpty()) {
                htmlVMActionResult += "<td colspan='4'>" + fontStyle;
                htmlVMActionResult += FormatUtil.getString("am.vm.action.novm.error");
                htmlVMActionResult += closeFontStyle + "</td>";
            } else {
                for (String vmName : actionResults.keySet()) {
                    htmlVMActionResult += "<tr><td width=\"15%\">" + fontStyle + vmName + closeFontStyle + "</td>";
                    htmlVMActionResult += "<td width=\"10%\">" + fontStyle + vmActionType + closeFontStyle + "</td>";

                    // Each result array needs at least two elements: [0] the result and [1] the
                    // message.
                    String[] values = actionResults.get(vmName);
                    htmlVMActionResult += "<td width=\"10%\">" + fontStyle + values[0] + closeFontStyle + "</td>";
                    htmlVMActionResult += "<td width=\"15%\">" + fontStyle + values[1] + closeFontStyle + "</td>";
                    htmlVMActionResult += "</tr>";
                }
            }

            htmlResult = FormatUtil.findReplace(htmlResult, "~ACTIONS_RESULTS~", htmlVMActionResult);
            if (fromActionExec) {
                htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_REPORT_BY~", "");
            } else {
                StringBuffer reportBy = new StringBuffer();
                String host = Constants.getAppHostName();
                String port = System.getProperty("webserver.port");
                String sslPort = System.getProperty("ssl.port");

                reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
                reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
                reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
                reportBy.append(" : ");
                reportBy.append("<a href=\"");
                if (EnterpriseUtil.isSslEnabled) {
                    reportBy.append("https://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(sslPort);
                    reportBy.append("\">");
                } else {
                    reportBy.append("http://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(port);
                    reportBy.append("\">");
                }
                reportBy.append(OEMUtil.getOEMString("product.name"));
                reportBy.append("</a></b></font></td></tr></table>");
                htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_REPORT_BY~", reportBy.toString());
            }
        } catch (Exception ex) {
            System.out.println("(*) Err in fn buildHtmlResult.");
            ex.printStackTrace();
        }
        return htmlResult;
    }

    /**
     * Reads host credentials for one or more comma-separated resource ids from the host type's
     * argument table, with the password decoded by SQL from DBQueryUtil.decode. It returns keys
     * hostname, port, userName, password and resourceid. When several rows match, each overwrites
     * the last. No rows, or an exception, leaves the map empty or partial.
     */
    public static HashMap<String, String> getLoginCredentials(String resourceIds,String hostType) {
    		ResultSet rs = null;
        HashMap<String, String> esxCredentials = new HashMap<String, String>();
        try {
        	String hostAttributeType = getTypeIDForResourceType(hostType);
        	String idList = toIdList(resourceIds);
        	String query = "";
        	// The ESX type's columns are named as its arguments ("HostName", "Port", ...), a case
        	// PostgreSQL keeps only when they are quoted.
        	String q = DBQueryUtil.isPgsql() ? "\"" : "";
        	// Hyper-V argument columns are plain upper-case names with no port column, so no
        	// quoting is applied.
        	if( hostType.equals( HYPERV_SERVER ) ){
        		query = "select "+DBQueryUtil.decode("PASSWORD")+" PASSWORD,HOSTNAME,USERNAME,RESOURCEID from AM_ARGS_" + hostAttributeType + "  where RESOURCEID in("+idList +")";
        	}else{
        		query = "select "+DBQueryUtil.decode(q+"Password"+q)+" PASSWORD,"+q+"HostName"+q+" HOSTNAME,"+q+"Port"+q+" PORT,"+q+"UserName"+q+" USERNAME,RESOURCEID from AM_ARGS_" + hostAttributeType + "  where RESOURCEID in("+idList +")";
        	}
        	System.out.println("(*) query:"+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                esxCredentials.put("hostname", rs.getString("HOSTNAME"));
                // The port is stored only for non-Hyper-V hosts with a non-null value. A later row
                // with a null port keeps an earlier row's port.
                if(!hostType.equals( HYPERV_SERVER ) && rs.getString("PORT")!= null){
                    esxCredentials.put("port", rs.getString("PORT"));
					}
                esxCredentials.put("userName", rs.getString("USERNAME"));
                esxCredentials.put("password", rs.getString("PASSWORD"));
                esxCredentials.put("resourceid", rs.getString("RESOURCEID"));
            }
        } catch (Exception e) {
            System.out.println("(*) Exception in fn, getEsxCredentials(" + resourceIds + ").");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return esxCredentials;
    }

    /**
     * Normalizes and validates ids for an SQL IN list: " 12, 34" becomes "12,34". A non-numeric or
     * empty id throws NumberFormatException, which getLoginCredentials catches.
     */
    private static String toIdList(String ids) {
        StringBuilder idList = new StringBuilder();
        for (String id : ids.split(",")) {
            if (idList.length() > 0) {
                idList.append(",");
            }
            idList.append(Long.parseLong(id.trim()));
        }
        return idList.toString();
    }

    /**
     * Returns [TYPE, RESOURCENAME, DISPLAYNAME] for a resource. Elements stay null when no row
     * matches or the query fails.
     */
    public static String[] getManagedObjectDetails(String resourceId){
		ResultSet rs = null;
		String[] mObjDetails = new String[3];
		try {
			String query = "select TYPE,RESOURCENAME,DISPLAYNAME from AM_ManagedObject where RESOURCEID=" + Long.parseLong(resourceId.trim());

			System.out.println(query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				mObjDetails[0] = rs.getString("TYPE");
				mObjDetails[1] = rs.getString("RESOURCENAME");
				mObjDetails[2] = rs.getString("DISPLAYNAME");
			}
		} catch (Exception e) {
			System.out.println("(*) Exception in fn, getManagedObjectDetails(" + resourceId + ").");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return mObjDetails;
    }

    /**
     * Returns action-profile fields as strings at fixed indexes: 0 delay, 1 VM selection type, 2
     * target resource id, 3 power type, 4 e-mail action id, 5 action name. If no row matches,
     * every element stays null.
     */
    public static String[] getActionDetails(int actionId) {
        ResultSet rs = null;
        String[] actionDetails = new String[6];
        try {
			String query = "select DELAY,EMAIL_ACTION_ID,AM_JREACTIONS.TYPE,TARGET_RESID,AM_ACTIONPROFILE.TYPE as POWERTYPE,AM_ACTIONPROFILE.NAME as ACTIONNAME from AM_JREACTIONS inner join AM_ACTIONPROFILE on AM_JREACTIONS.ID=AM_ACTIONPROFILE.ID where AM_JREACTIONS.ID =" + actionId;
            System.out.println(query);

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                actionDetails[0] = String.valueOf(rs.getInt("DELAY"));
                // Reads the unaliased AM_JREACTIONS.TYPE column; the profile's TYPE is aliased to
                // POWERTYPE to keep the two apart.
                actionDetails[1] = String.valueOf(rs.getInt("TYPE"));
                actionDetails[2] = rs.getString("TARGET_RESID");
                actionDetails[3] = String.valueOf(rs.getInt("POWERTYPE"));
				actionDetails[4] = String.valueOf(rs.getInt("EMAIL_ACTION_ID"));
                actionDetails[5] = rs.getString("ACTIONNAME");
            }
        } catch (Exception e) {
            System.out.println("(*) Exception in fn, getJreTable(" + actionId + ").");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return actionDetails;
    }

    /**
     * Lists the VMs an action targets as "VM display name(server display name)". A target id of
     * "0" gives an empty list. The power-type string chooses between ESX and Hyper-V collection,
     * and any other value gives an empty list. A missing action row makes the parsing below throw
     * to the caller, because it sits outside the try.
     */
    public static ArrayList<String> collectAssociatedVms(int actionId, String vmWarePowerType) {
        System.out.println("(*) fn. collectAssociatedVms_"+actionId);
        ArrayList<String> vms = new ArrayList<String>();
        String[] actionDetails = getActionDetails(actionId);
        String targetResourceId = actionDetails[2];
        Integer vmSelectionType = new Integer(actionDetails[1]).intValue();
        if (!targetResourceId.equals("0")) {
            try {
            	HashMap<String, Object[]> vServerDetail = new HashMap<String, Object[]>();
            	if ((vmWarePowerType.equals(START.toString())) || (vmWarePowerType.equals(STOP.toString())) || (vmWarePowerType.equals(RESTART.toString()))) {
                    vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(), ESX_RESOURCETYPE);
                } else if ((vmWarePowerType.equals(HYPERSTART.toString())) || (vmWarePowerType.equals(HYPERSTOP.toString())) || (vmWarePowerType.equals(HYPERRESTART.toString()))) {
                	System.out.println("targetResourceID=="+targetResourceId+"vmSelectionType=="+vmSelectionType);
                	vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(), HYPERV_SERVER);
                }
                System.out.println("(*) vServerDetail @ 1 is."+vServerDetail);
                if (vServerDetail != null) {
                    for (String esxResourceId : vServerDetail.keySet()) {
                        // Looked up per server for the display name shown in brackets.
                        String[] esxManagedObjectDetails = getManagedObjectDetails(esxResourceId);
                        String esxDisplayName = esxManagedObjectDetails[2];
                        Object[] mapValues = vServerDetail.get(esxResourceId);
                        HashMap<String, String> esxVms = (HashMap<String, String>) mapValues[1];
                        for (String vmResourceId : esxVms.keySet()) {
                            // Only the "Displayname" keys are used, so each VM appears once;
                            // "41Displayname" -> "VM1" gives "VM1(Host1)". A server with no VMs
                            // has an empty map and adds nothing.
                            if (vmResourceId.contains("Displayname")) {
                                vms.add(esxVms.get(vmResourceId) + "(" + esxDisplayName + ")");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("(*) fn collectAssociatedVms("+actionId+") returning "+vms);
        }
        return vms;
    }

    /**
     * Returns the raw e-mail test template from the conf directory, or "" if reading it fails.
     */
    public static String getTestEmailActionTemplate() {
        String htmlResult = "";
        try {
            String filePath = "./conf/ManualEmailActionTestingMail.html";
            htmlResult = FormatUtil.getContentsAsString(filePath);
            System.out.println("(*) fn getTestEmailActionTemplate getContentsAsString="+htmlResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlResult;
    }

    /**
     * Loads an e-mail action and its profile name by id, fills the test template, and sends it
     * with the filled HTML as both text and HTML body. The returned map may hold "success" and
     * "name"; errors are printed.
     */
    public static HashMap sendTestEmail(String emailActionId) {
        HashMap result = new HashMap();
        new AMConnectionPool();
        ResultSet rs = null;
        try {
            String fromAddress = null;
            String toAddress = null;
            String subject = null;
            String message = null;
            int mailformat = 1;
            String actionName="";
            // Long.parseLong keeps the id numeric; a bad id throws and leaves the result map
            // empty.
            String query = "select ea.FROMADDRESS frmaddr, ea.TOADDRESS toaddr, ea.SUBJECT subj, ea.MESSAGE mess, ea.MAILFORMAT mailfmt, ea.APPENDMESSAGE appendmsg,ap.NAME actionname from AM_EMAILACTION ea,AM_ACTIONPROFILE ap where ea.ID=ap.ID and ea.ID=" + Long.parseLong(emailActionId.trim());
            rs = AMConnectionPool.executeQueryStmt(query);
            System.out.println("fn. sendTestEmail -" + query);
            if (rs.next()) {
                fromAddress = rs.getString("frmaddr");
                toAddress = rs.getString("toaddr");
                subject = rs.getString("subj");
                mailformat = rs.getInt("mailfmt");
                message = rs.getString("mess");
                actionName=rs.getString("actionname");
            }

			String htmlResult = VMUtil.getTestEmailActionTemplate();
			htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.vm.action.name"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", actionName);
            htmlResult = FormatUtil.findReplace(htmlResult, "~HEADING_2~", FormatUtil.getString("am.vm.message"));
            htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~", message);
            // The local machine's host name is used here, unlike buildHtmlResult, which uses
            // Constants.getAppHostName.
            String host = InetAddress.getLocalHost().getHostName();
            htmlResult = FormatUtil.findReplace(htmlResult, "~host~", host);
            String port = System.getProperty("webserver.port");
            htmlResult = FormatUtil.findReplace(htmlResult, "~port~", port);
            htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
            htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));
            // No cc address is used for the test mail.
            SmtpEMailer mailer = new SmtpEMailer(fromAddress, toAddress, "", subject);
            try {
                String sendError = mailer.sendMessage(htmlResult, null, true, htmlResult, mailformat, null);
                // "success" is set only when sending returned no error. When building or sending
                // throws, the map is empty.
                if (sendError == null) {
                    result.put("success", "true");
                }
                result.put("name",actionName);
            } finally {
                mailer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return result;
    }

    /**
     * Walks the parent-child mapping depth first from parentId. It appends "id," for each child
     * whose type is in resourceTypes and recurses into child monitor groups without listing them.
     * Results accumulate in the caller's builder, so each search needs a fresh one. Errors are
     * printed and stop the walk at that level.
     */
    public static void getAllChildsinTree(String parentId, String[] resourceTypes, StringBuilder childIds) { // All the child ids except hai type.
        System.out.println("(*) fn getAllChildsinTree ");
        String resTypes = "";
        for (String resourceType : resourceTypes) {
            resTypes = resTypes + "'" + resourceType.replace("'", "''") + "',";
        }
        // For {"VirtualMachine"} this gives the filter 'VirtualMachine','HAI'.
        resTypes = resTypes + "'" + MONITOR_GROUP_TYPE + "'";
        new AMConnectionPool();
        ResultSet rs = null;
        try {
            String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=" + Long.parseLong(parentId.trim()) + " and AM_ManagedObject.TYPE in(" + resTypes + ")";
            System.out.println("(*) Query="+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String type = rs.getString("TYPE");
                // TYPE cannot be null here, because the IN filter on the outer-joined column
                // removes unmatched rows.
                if (type.equals(MONITOR_GROUP_TYPE)) { //Type is Group Type.
                    getAllChildsinTree(rs.getString("CHILDID"), resourceTypes, childIds);
                } else {
                    childIds.append(rs.getString("CHILDID")).append(",");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


}
