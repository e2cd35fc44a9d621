/*
 * Runs an ordered chain of URL checks as one sequence, identified by its sequence id. The first
 * instance built for an id is stored in the static table, marked as first and scheduled. Each
 * later instance is appended to the end of the linked list reached through nexturl. Only the head
 * is run by the scheduler. Each node fetches its URL using a context string shared through the
 * chain and stores its own sample, then calls the next node directly. It passes along the running
 * response-time total, the context and the head's collection time. The last node runs the sequence
 * RCA, stores a summary sample under the sequence id and posts the status; the head reschedules
 * itself in its finally block.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.CookieModule;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.dao.UrlDataDao;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Date;
import java.util.Hashtable;

public class UrlSequence extends UrlMonitor {
	/**
	 * Next node in the chain; null on the last node.
	 */
	private UrlSequence nexturl = null;
	public boolean isFirstUrl = false;
	private int seqid;
	/**
	 * Keyed by the sequence id as a String, and holds only the head of each chain.
	 */
	private static Hashtable urlsequences = new Hashtable();
	/**
	 * Set by the previous node just before this node runs; the head builds its own instead.
	 */
	private String context = null;
	/**
	 * Copied from the head so that every sample in one run carries the same collection time.
	 */
	public long coltime = 0;
	/**
	 * Separate from the inherited isEnabled, and cleared only by destroy_Sequence.
	 */
	private boolean isEnabled_Sequence = true;

	public UrlSequence(int urlseqid, int urlid, String msUrl, String msUserId, String msPassword, String msQueryString, String msMethod, String msAvailabilityString, long mnPollInterval) {
		// Uses the superclass constructor that neither schedules nor registers in urlmonitors;
		// scheduling is done here, for the head only.
		super(urlseqid, urlid, msUrl, msUserId, msPassword, msQueryString, msMethod, msAvailabilityString, (int) mnPollInterval);
		this.pollinterval = mnPollInterval;
		this.seqid = urlseqid;
                this.datacollectiontime = System.currentTimeMillis() + 400;
		// Appending walks the whole chain, so the cost of adding a node grows with the chain
		// length.
		UrlSequence firstseq = (UrlSequence) urlsequences.get(String.valueOf(this.seqid));
		if (firstseq == null) {
			urlsequences.put(String.valueOf(this.seqid), this);
			this.isFirstUrl = true;
			this.scheduleDC();
			System.out.println("URLSEQID==================== " + urlseqid);
		} else {
			// append this url at the end of the sequence chain
			while (firstseq.getNextUrl() != null) {
				firstseq = firstseq.getNextUrl();
			}
			firstseq.setNextUrl(this);
		}
        }

		public void setNextUrl(UrlSequence nexturl) {
			this.nexturl = nexturl;
		}

		public UrlSequence getNextUrl() {
			return this.nexturl;
		}

		public void scheduleDC() {
			schedular.scheduleTask(this, this.datacollectiontime);
		}
		
		public void setContext(String con)
		{
			this.context = con;
		}
		
		public void setColtime(long val)
		{
			this.coltime = val;
		}

		public int getUrlSeqId()
		{
			return this.seqid;
		}
		
		/**
		 * Each scheduled run starts the response-time total at zero; once disabled, the head
		 * neither collects nor reschedules.
		 */
		public void collectStatistics() {
			int tresponsetime = 0;
			if (isEnabled_Sequence) {
				collectStatistics(tresponsetime);
			}
		}
		public void collectStatistics(int totalresponsetime) {
			System.out.println("*********the systen currnt time in millis====>" + new Date(System.currentTimeMillis()));
			// These checks run before the try block, so its finally is not reached; each branch
			// therefore reschedules on its own.
			if (isFirstUrl && DataCollectionControllerUtil.isUnManaged(String.valueOf(this.getUrlSeqId()))) {
				long currentTime = System.currentTimeMillis(); 
				Constants.updateErrors(this.getUrlSeqId(), "information", "am.datacollection.unmanaged", currentTime, currentTime+this.pollinterval, -1, currentTime);
				schedular.scheduleTask(this, currentTime + pollinterval);
				return;
			}
			else if (isFirstUrl && DataCollectionControllerUtil.underMaintenance(this.getUrlSeqId(),404,System.currentTimeMillis())){
				long currentTime = System.currentTimeMillis(); 
				Constants.updateErrors(this.getUrlSeqId(), "information", "am.datacollection.maintenance", currentTime, currentTime+this.pollinterval, -1, currentTime);
				schedular.scheduleTask(this, currentTime + pollinterval);
				return;
			}
			String con = null;
			try {
				if (isFirstUrl) {
					this.coltime = System.currentTimeMillis();
					// Sequence id 7 with a current time of 1234 gives the context "71234".
					con = String.valueOf(this.getUrlSeqId()) + System.currentTimeMillis() + "";
				} else {
					con = this.context;
				}
				UrlData urldata = UrlDataCollector.getUrlData(this, con);
				UrlDataDao dao = UrlDataDao.getUrlDataDao();
				String reason = null;
				reason = urldata.getReason();
				String message = urldata.getMessage();
				// Replaces the sample's own time with the head's time, so thresholds and storage
				// use the run's start time.
				urldata.setCOLLECTIONTIME(String.valueOf(this.coltime));
            if(reason != null)
				reason=reason+":"+FormatUtil.getString("ResponseCode")+" - "+urldata.getResponseCode();
			else
				reason=FormatUtil.getString("ResponseCode")+" - "+urldata.getResponseCode();
			int health=-1;
			// A negative response time means the sample is not stored and thresholds are skipped,
			// so health stays -1.
			if(urldata.getRESPONSETIME() >= 0) {
				Hashtable disableTable = EnterpriseUtil.getDisableTable();
				boolean isURLResponseEnabled = "true".equals((String) disableTable.get("HTTP(S) URLs#URLRESPONSES"));
				
				if(isURLResponseEnabled == true) {

					reason = reason + urldata.getUrlRespLink();
					System.out.println("### the link for url resp===>"+urldata.getUrlRespLink());
				}
				
				health = applyThreshold(urldata.getURLID(), urldata.getAVAILABILITY(), urldata.getRESPONSETIME(), urldata.getCOLLECTIONTIME(), reason, urldata.getLength(), urldata.getChangeinlength(), message);
				if(health != -1)
				{
					urldata.setHealth(health);
				}
				dao.create(urldata);
			}
				if (nexturl != null) {
					
					nexturl.setContext(con);
					nexturl.setColtime(this.coltime);
					if(urldata.getRESPONSETIME() >= 0) {
						totalresponsetime += urldata.getRESPONSETIME();
					}
					else {
						System.out.println("the response time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getRESPONSETIME());
					}
					
					// The recursion depth equals the chain length. An exception in a step ends the
					// run there; the failing step posts the failure status.
					nexturl.collectStatistics(totalresponsetime);
				} else {
					// The cookies held under this run's context are discarded once the last URL is
					// done.
					CookieModule.discardAllCookies(con);
					new AMRCAnalyser().applyRCA(this.seqid, 404, Long.parseLong(urldata.getCOLLECTIONTIME()), true, true, 1);
					new AMRCAnalyser().applyRCA(this.seqid, 405, Long.parseLong(urldata.getCOLLECTIONTIME()));
					if(urldata.getRESPONSETIME() >= 0) {
						totalresponsetime += urldata.getRESPONSETIME();
					}
					else {
						System.out.println("the response time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getRESPONSETIME());
					}
										
					long collectiontime = this.coltime;
					// The summary uses the last node's availability and the summed total, and is
					// stored only when this last node's own RCA returned a health.
					UrlData urldata1 = new UrlData(this.getUrlSeqId(), urldata.getAVAILABILITY(), totalresponsetime, String.valueOf(collectiontime));
					UrlDataDao dao1 = UrlDataDao.getUrlDataDao();
					// Example: node times 120, -1 and 80 give a total of 200, because the negative
					// value was never added.
					if( totalresponsetime >= 0) {
					if(health != -1)
					{
						dao1.create(urldata1);
					}
					
					if (urldata.getAVAILABILITY() == 1) {
						threshold.applyThreshold(this.getUrlSeqId(), 417, totalresponsetime, collectiontime);
					}
				}
				else {
					System.out.println("the Total ResponseTime of sequence "+urldata.getURLID()+" is less than 0., so skipped inserting into DB, RespTime="+totalresponsetime);
				}
				
					long currenttime = System.currentTimeMillis(); 
					
					AMLog.debug("URL SEQUENCE : "+"DataCollection for uRLSEQID===>"+this.seqid+" started @ "+FormatUtil.formatDT(""+this.coltime)+" completed @"+FormatUtil.formatDT(""+currenttime)+" and took "+(currenttime-this.coltime)+" ms");
					// The reported period runs from the head's start time to one poll interval
					// after completion.
					Constants.updateErrors(this.getUrlSeqId(), "information", "am.datacollection.success", collectiontime, currenttime + pollinterval,-1,collectiontime);
				}

			} catch (Exception ee) {
				// The context is null only if the failure happened before it was assigned.
				if (con != null) {
					CookieModule.discardAllCookies(con);
				}
				{
					long currenttime = System.currentTimeMillis(); 
					Constants.updateErrors(this.getUrlSeqId(), "error", "am.datacollection.failure", this.coltime, currenttime + pollinterval,-1,this.coltime);
				}
				ee.printStackTrace();
				
			} finally {
				// Only the head reschedules; the other nodes run only when the node before them
				// calls them.
				if (isFirstUrl) {
					schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
				}
			}

		}

		/**
		 * Length and change-in-length thresholds, like response time, are checked only when the
		 * URL was available.
		 */
		public int applyThreshold(int urlid, int availability, long responsetime, String collectiontime, String reason, long length, long changeinlength, String message) {
			threshold.applyThreshold(urlid, 408, availability, Long.parseLong(collectiontime), reason);
			if (availability == 1) {
				threshold.applyThreshold(urlid, 410, responsetime, Long.parseLong(collectiontime));
				threshold.applyThreshold(urlid, 415, changeinlength, Long.parseLong(collectiontime), message);
				threshold.applyThreshold(urlid, 414, length, Long.parseLong(collectiontime));
			}
			return new AMRCAnalyser().applyRCA(urlid, 409, Long.parseLong(collectiontime));
		}

		public String toString() {
			// Appends the next node's string, so printing the head prints the whole chain, ending
			// in "null".
			return super.toString() + this.nexturl;
		}

		public static UrlSequence getUrlSequence(String urlsequence) {
			return (UrlSequence) urlsequences.get(urlsequence);
		}

		public static Hashtable getSequences() {
			return urlsequences;
		}

		public static void stopMonitoringForSequence(int urlsequenceid) {
			// Removes and disables only the head; the rest of the chain loses its only table
			// reference.
			UrlSequence monitor = (UrlSequence) urlsequences.remove(String.valueOf(urlsequenceid));
			if (monitor != null)
				monitor.destroy_Sequence();
		} 
		
		public void destroy_Sequence() {
			isEnabled_Sequence = false;
		}
	}
