/*
 * Emails the administrator about monitors that need attention: first about WTA monitors, then
 * about APM Insight agent instances that need an upgrade. Each check fills an HTML template file
 * and mails it from and to the admin address. The MailParams enum holds each mail's localized
 * text: the constructor resolves the defaults from i18n keys, and the setters resolve a value
 * again with arguments before formHTMLMailPage reads it. The enum constants are shared, so values
 * set for one mail stay in place until they are set again.
 */
package com.adventnet.appmanager.server.framework.tasks;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.calvodex.apminsight.apm.InstanceInfo;
import com.calvodex.apminsight.apm.InstanceType;
import com.calvodex.apminsight.apm.util.APMInsightUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APMInsightInformer implements Runnable{

	@Override
	public void run() {
		// The WTA check runs first; an exception there skips the agent-upgrade check for this run.
		try{
			checkAndInformWTADepreciation();
			checkAndInformAPMInsightVersionUpgrade();
		}
		catch (Exception e) {
			AMLog.fatal("[APMInsightInformer] Exception occured while initiating WTADepreciation and APM Insight version upgrade informer",e);
			e.printStackTrace();
		}
		
	}

	private void checkAndInformAPMInsightVersionUpgrade() throws Exception {
		// Keys are instance type names and must match InstanceType constants, since valueOf is
		// called on them; an empty map sends no mail.
		Map<String, List<InstanceInfo>> instancesTobeUpgraded = APMInsightUtil.getInstanceNameToUpgrade();
		if(instancesTobeUpgraded.size()>0){
			AMLog.info("[APMInsightInformer] no. of instances to be upgraded are :: "+instancesTobeUpgraded.size());
			String additionalInfo = "";
			for(Map.Entry<String, List<InstanceInfo>> eachType : instancesTobeUpgraded.entrySet()){
				String additionalInfo_table = "";
				for(InstanceInfo iInfo : eachType.getValue()){
					additionalInfo_table += "<tr>";
					// Only the row whose instance indexOf places last in its list gets a bottom
					// border, which closes that type's table.
					String styleText = eachType.getValue().indexOf(iInfo) == eachType.getValue().size()-1 ? "border-bottom: #e7e7e7 1px solid;" : "";
					additionalInfo_table += "<td rowspan='1' style='padding-left:10px;"+styleText+"'>"+iInfo.getInstanceName()+"</td>";
					additionalInfo_table += "<td rowspan='1'  style='padding-left:10px;"+styleText+"'>"+iInfo.getAgentVersion()+"</td>";
					additionalInfo_table += "</tr>";
				}
				// The template receives the type name, that type's current agent version, the type
				// name again and the rows built above; one block per type is concatenated.
				additionalInfo = additionalInfo + FormatUtil.getString("apminsight.informer.mail.agentupgrade.additionalinfo.table.template", new Object[]{
						eachType.getKey(),InstanceType.valueOf(eachType.getKey()).getCurrentAgentVersion()+"",eachType.getKey(),additionalInfo_table});
			}
			// The reason always quotes the JAVA agent's current version, whatever types are
			// listed. A null argument array resolves the solution key without arguments, and the
			// String overload puts the key's own text before the tables.
			MailParams.VersionUpgrade.setReason_val(new Object[]{InstanceType.JAVA.getCurrentAgentVersion()+""});
			MailParams.VersionUpgrade.setSolution_val(null);
			MailParams.VersionUpgrade.setAddInfo_val(additionalInfo);
			String contentAsHTML = formHTMLMailPage(MailParams.VersionUpgrade );
			sendE_Mail(contentAsHTML ,MailParams.VersionUpgrade.mailSubject);
		}
	}

	private void checkAndInformWTADepreciation() throws Exception {
		// WTA_MO_EXISTS works as a latch: any value other than the text false, null included, runs
		// the check. Once no WTA monitors are found it is stored as false, and later runs skip the
		// query.
		if(!"false".equals(DBUtil.getGlobalConfigValue("WTA_MO_EXISTS"))){
			List<HashMap> allWTA = DBUtil.getAllMOs("WTA");
			if(allWTA.size() > 0){
				AMLog.info("[APMInsightInformer] no. of j2ee to be upgraded to apminsight are :: "+allWTA.size());
				// Built on the enum's serverLink and wrapped in single quotes before it is passed
				// as the solution argument.
				String deleteHelpLink = "'"
						+ MailParams.WTADepreciation.serverLink
						+ "/showresource.do?method=showResourceTypes&detailspage=true&network=WTA&viewmontype=WTA'";
				MailParams.WTADepreciation.setReason_val(new Object[] { allWTA.size() });
				MailParams.WTADepreciation.setSolution_val(new Object[] { deleteHelpLink });
				String contentAsHTML = formHTMLMailPage(MailParams.WTADepreciation);
				sendE_Mail(contentAsHTML, MailParams.WTADepreciation.mailSubject);
			}
			else{
				DBUtil.insertIntoGlobalConfig("WTA_MO_EXISTS", "false");
			}
		}
	}

	/**
	 * Sender and recipient are both the admin address with no CC; the plain and success messages
	 * are empty, so the HTML content carries the mail.
	 */
	private void sendE_Mail(String contentAsHTML, String subject) throws Exception {
		String fromAddress = Constants.ADMIN_EMAIL_ADDRESS;
		String toAddress = Constants.ADMIN_EMAIL_ADDRESS;
		String successMessage = "";
		String message = "";
		String ccAddress = "";
		SmtpEMailer smtpEmailer = new SmtpEMailer(fromAddress,toAddress,ccAddress,subject);
		smtpEmailer.sendMessage(message,successMessage,contentAsHTML);
	}
	
	/**
	 * Both mails use the same template file. Each ~TOKEN~ is replaced in turn with a localized
	 * label or a value stored on the enum constant, so the setters must run before this call.
	 */
	private String formHTMLMailPage(MailParams mailParams) throws Exception{
		String templateFilePath = "./conf/WTA_depcrecation_informer_mail_template.html";
		String mailAsHTML = FormatUtil.findReplace( FormatUtil.getContentsAsString(templateFilePath), "~MAIN_HEADING~", mailParams.mainHeading );
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~REASON~", FormatUtil.getString("apminsight.informer.mail.reason.label"));
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~REASON_VALUE~", mailParams.reason_val);
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~SOLUTION~", FormatUtil.getString("apminsight.informer.mail.solution.label"));
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~SOLUTION_VALUE~", mailParams.solution_val);
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~ADDITIONAL_INFORMATION~", FormatUtil.getString("apminsight.informer.mail.additionalinfo.label"));
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~ADDITIONAL_INFORMATION_VALUE~", mailParams.addInfo_val);
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~REPORT_BY~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~PRODUCT_NAME~", mailParams.productName);
		mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~SERVER_LINK~", mailParams.serverLink);
		return mailAsHTML;
	}
	
	public static enum MailParams {
		
		VersionUpgrade("apminsight.informer.mail.agentupgrade.","subject","header","reason.value","solution.value","additionalinfo.value"),
		WTADepreciation("wta.deprecated.inform.mail.","subject","header","reason.value","solution.value","additionalinfo.value")
		;
		
		String mailSubject ;
		String mainHeading ;
		String reason_val;
		String solution_val;
		String addInfo_val;
		/**
		 * productName and serverLink are computed once, when the enum initialises; later changes
		 * to the host name or to webserver.port are not picked up.
		 */
		String productName = OEMUtil.getOEMString("product.name");
		String serverLink = "http://" + Constants.getAppHostName() + ":"	+ System.getProperty("webserver.port");
		private String reason_val_key;
		private String solution_val_key;
		private String addInfo_val_key;
		
		/**
		 * Each text is the prefix plus a suffix key; e.g. WTADepreciation resolves
		 * wta.deprecated.inform.mail.subject. The defaults are resolved without arguments, and the
		 * full keys are kept so the setters can resolve them again with arguments.
		 */
		MailParams(String i18nKeyprefix, String mailSubject, String mainHeading_key,String reason_val_key,String solution_val_key,String addInfo_val_key){
			this.mailSubject = FormatUtil.getString(i18nKeyprefix+mailSubject);
			this.mainHeading = FormatUtil.getString(i18nKeyprefix+mainHeading_key);
			this.reason_val = FormatUtil.getString(i18nKeyprefix+reason_val_key);
			this.solution_val = FormatUtil.getString(i18nKeyprefix+solution_val_key);
			this.addInfo_val = FormatUtil.getString(i18nKeyprefix+addInfo_val_key);
			this.reason_val_key = i18nKeyprefix+reason_val_key;
			this.solution_val_key = i18nKeyprefix+solution_val_key;
			this.addInfo_val_key = i18nKeyprefix+addInfo_val_key;
		}
		
		/**
		 * Setters replace the value on the shared constant, so it applies to later mails until it
		 * is set again.
		 */
		public void setReason_val(Object[] reasonValArgs) {
			this.reason_val = FormatUtil.getString(this.reason_val_key,reasonValArgs);
		}
		public void setSolution_val(Object[] solutionValueArgs) {
			this.solution_val = FormatUtil.getString(this.solution_val_key, solutionValueArgs);
		}
		public void setAddInfo_val(Object[] addInfoValueArgs) {
			this.addInfo_val = FormatUtil.getString(this.addInfo_val_key, addInfoValueArgs);
		}
		
		/**
		 * Unlike the array overload, this appends the given text after the key's resolved text
		 * instead of passing it as format arguments.
		 */
		public void setAddInfo_val(String addInfoValue) {
			this.addInfo_val = FormatUtil.getString(this.addInfo_val_key)+addInfoValue;
		}
	}
	
	

}
