/*
 * Applies threshold checks to one round of AS400 system values collected into a map. aplthreshold
 * reads the resource id and gets that resource's threshold attribute ids. It converts each metric
 * from its boxed map type to double and passes it to AMThresholdApplier only when the attribute id
 * is listed. It then reports a set of stored alarm states, each kept in a group of instance
 * fields, and ends with a root cause pass for attribute 2702. Those state fields are read but
 * never written in this method, so they carry whatever values the object already holds when the
 * call starts.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds alarm state for twelve attributes, one group of six fields each, which aplthreshold turns
 * into threshold calls after it has applied the metrics from the map.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

	/**
	 * State for attribute 2751. The flags pick the call: critical first, then warning, then clear.
	 * The messages go with the critical and warning calls, and bpemaxvalue is the value passed in
	 * every case. All fields start false, empty or zero, so with no flag set no call is made for
	 * this id.
	 */
	boolean bpecritical = false;
	boolean bpewarning = false;
	boolean bpeclear = false;
	String bpecriticalmessage = "";
	String bpewarningmessage = "";
	long bpemaxvalue = 0;

	/**
	 * State for attribute 2704, chosen in the same critical, warning, clear order as the 2751
	 * group.
	 */
	boolean sajcritical = false;
	boolean sajwarning = false;
	boolean sajclear = false;
	String sajcriticalmessage = "";
	String sajwarningmessage = "";
	long sajmaxvalue = 0;

	/**
	 * State for attribute 2705, used in the same way as the other groups.
	 */
	boolean majcritical = false;
	boolean majwarning = false;
	boolean majclear = false;
	String majcriticalmessage = "";
	String majwarningmessage = "";
	long majmaxvalue = 0;

	/**
	 * State for attribute 2707, the same id the security level metric is also applied to.
	 */
	boolean spjcritical = false;
	boolean spjwarning = false;
	boolean spjclear = false;
	String spjcriticalmessage = "";
	String spjwarningmessage = "";
	long spjmaxvalue = 0;

	/**
	 * State for attribute 2708.
	 */
	boolean sptcritical = false;
	boolean sptwarning = false;
	boolean sptclear = false;
	String sptcriticalmessage = "";
	String sptwarningmessage = "";
	long sptmaxvalue = 0;

	/**
	 * State for attribute 2741.
	 */
	boolean numcritical = false;
	boolean numwarning = false;
	boolean numclear = false;
	String numcriticalmessage = "";
	String numwarningmessage = "";
	long nummaxvalue = 0;

	/**
	 * State for attribute 2742, sent before the psfn group, which uses the same id.
	 */
	boolean ptpcritical = false;
	boolean ptpwarning = false;
	boolean ptpclear = false;
	String ptpcriticalmessage = "";
	String ptpwarningmessage = "";
	long ptpmaxvalue = 0;

	/**
	 * State for attribute 2742 as well, sent after the ptp group when both have a flag set.
	 */
	boolean psfncritical = false;
	boolean psfnwarning = false;
	boolean psfnclear = false;
	String psfncriticalmessage = "";
	String psfnwarningmessage = "";
	long psfnmaxvalue = 0;

	/**
	 * State for attribute 2744.
	 */
	boolean psfscritical = false;
	boolean psfswarning = false;
	boolean psfsclear = false;
	String psfscriticalmessage = "";
	String psfswarningmessage = "";
	long psfsmaxvalue = 0;

	/**
	 * State for attribute 2750.
	 */
	boolean prscritical = false;
	boolean prswarning = false;
	boolean prsclear = false;
	String prscriticalmessage = "";
	String prswarningmessage = "";
	long prsmaxvalue = 0;

	/**
	 * State for attribute 2786.
	 */
	boolean pricritical = false;
	boolean priwarning = false;
	boolean priclear = false;
	String pricriticalmessage = "";
	String priwarningmessage = "";
	long primaxvalue = 0;

	/**
	 * State for attribute 2787.
	 */
	boolean thrcritical = false;
	boolean thrwarning = false;
	boolean thrclear = false;
	String thrcriticalmessage = "";
	String thrwarningmessage = "";
	long thrmaxvalue = 0;

	/**
	 * Applies thresholds to the collected AS400 values
	 * 
	 * @param data
	 *            collected data values as a map
	 * @param collectionTime
	 *            time at which the data is collected
	 */
	public void aplthreshold(Map data, long collectionTime)
	{
		// These are declared outside the try so the finally block can see toinsert and close it
		// even when an earlier step throws.
		Integer resid = null;
		ArrayList attrs = null;
		AMThresholdApplier apply = null;
		Statement toinsert = null;

		try
		{
			// The map must hold an Integer under resourceid. Any other type throws
			// ClassCastException, which the outer catch handles, and then no threshold runs at
			// all.
			resid = (Integer) data.get("resourceid");
			// attrs lists the attribute ids that have thresholds for this resource, and every
			// apply step below is skipped unless its id is present. A null result makes the add
			// below throw, so nothing is applied.
			attrs = getThresholdAttributeIDs(resid);
			// Appends 2702 as an Integer object, so attrs holds that value even if the lookup did
			// not return it.
			attrs.add(Integer.valueOf(2702));
			apply = new AMThresholdApplier();

			AMConnectionPool.getInstance();
			// The statement is released in the finally block whether or not the thresholds
			// succeed.
			toinsert = AMConnectionPool.getConnection().createStatement();
			
			// Every metric is held as a double, the type passed to applyThreshold here; each zero
			// start value is overwritten before use.
			double seclevel = 0;
			double prvsysend = 0;
			double autodecon = 0;
			double jobmsgis = 0;
			double jobmsgms = 0;
			double splcnris = 0;
			double maxjobsald = 0;
			double aspper = 0;
			double asptotal = 0;
			double dbper = 0;
			double procper = 0;
			double permaddper = 0;
			double tmpaddper = 0;
			double curunpusd = 0;
			double maxunp = 0;
			double mainstrg = 0;
			double noofproc = 0;
			double noofpools = 0;
			double usersigon = 0;
			double totjobs = 0;
			double noofact = 0;
			double noofbth = 0;
			double jobinmsgw = 0;
			double actthreads = 0;
			double batendprintero = 0;
			double batchjobending = 0;
			double batchjobheldjq = 0;
			double batchjobheldwr = 0;
			double batchjobsonhjq = 0;
			double batchjbsonunjq = 0;
			double batchjobswtr = 0;
			double noofpart = 0;
			double usersoggpo = 0;
			double usersusgj = 0;
			double usersussr = 0;
			double usertempso = 0;
			double curproper = 0;
			double curintperf = 0;

			double shrdprocpoolp = 0;
			double uncapedcpupe = 0;
			double maxjobinsys = 0;
			
			// The key is spelled SECURIY_LEVEL in the map. Its value is a String that gets parsed,
			// so "30" becomes 30.0. A null or non-numeric string throws, and every later step is
			// skipped.
			seclevel = Double
					.valueOf(((String) data.get("SECURIY_LEVEL")));
			// Each guard tests a String id through ArrayList.contains, which compares with equals,
			// so it matches only String entries in attrs.
			if (attrs.contains("2707"))
			{
				apply.applyThreshold(resid, 2707, seclevel, collectionTime);
			}
			autodecon = Double.valueOf(((String) data.get("AUTO_DEVICE_CONFIGURATION")));
			if (attrs.contains("2709"))
			{
				apply.applyThreshold(resid, 2709, autodecon, collectionTime);
			}
			// Integer entries are widened, so an intValue of 5 becomes 5.0. A missing key fails on
			// unboxing with a NullPointerException. The outer handler catches it, and all later
			// thresholds are skipped.
			jobmsgis = Double.valueOf(((Integer) data.get("JOB_MSGQUEUE_INITIAL_SIZE")).intValue());
			if (attrs.contains("2711"))
			{
				apply.applyThreshold(resid, 2711, jobmsgis, collectionTime);
			}
			jobmsgms = Double.valueOf(((Integer) data.get("JOB_MSGQUEUE_MAXIMUM_SIZE")).intValue());
			if (attrs.contains("2712"))
			{
				apply.applyThreshold(resid, 2712, jobmsgms, collectionTime);
			}
			splcnris = Double.valueOf(((Integer) data.get("SPOOLING_CONTROL_INITIAL_SIZE")).intValue());
			if (attrs.contains("2713"))
			{
				apply.applyThreshold(resid, 2713, splcnris, collectionTime);
			}
			maxjobsald = Double.valueOf(((Integer) data.get("MAXIMUM_JOBS_ALLOWED")).intValue());
			if (attrs.contains("2714"))
			{
				apply.applyThreshold(resid, 2714, maxjobsald, collectionTime);
			}
			// Float entries are widened to double and keep their float rounding, so 0.1f arrives
			// as 0.10000000149011612, the value the threshold compares.
			aspper = (double)((Float) data.get("ASP_PERCENTAGE")).doubleValue();
			if (attrs.contains("2717"))
			{
				apply.applyThreshold(resid, 2717, aspper, collectionTime);
			}
			asptotal = Double.valueOf(((Integer) data.get("ASP_TOTAL")).intValue());
			if (attrs.contains("2718"))
			{
				apply.applyThreshold(resid, 2718, asptotal, collectionTime);
			}
			// This metric has its own try. A missing or mistyped DB_PERCENTAGE, or a failure in
			// its threshold or root cause call, is only printed, and the remaining metrics still
			// run.
			try
			{
			dbper = (double)((Float) data.get("DB_PERCENTAGE")).doubleValue();
			if (attrs.contains("711"))
			{
				apply.applyThreshold(resid, 711, dbper, collectionTime);
				// Root cause analysis for attribute 710 runs only when 711 is listed, right after
				// 711 has been applied.
				AMRCAnalyser rc = new AMRCAnalyser();
				rc.applyRCA(resid, 710, collectionTime);
			}
			}catch(Exception e)
			{
				System.out.println("DB_PERCENTAGE Error:"+e.getMessage());
			}
			
			procper = (double)((Float) data.get("PROCESSINGUNIT_PERCENTAGE")).doubleValue();
			if (attrs.contains("2720"))
			{
				apply.applyThreshold(resid, 2720, procper, collectionTime);
			}
			permaddper = (double)((Float) data.get("PERMANENT_ADDRESS_PERCENTAGE")).doubleValue();
			if (attrs.contains("2721"))
			{
				apply.applyThreshold(resid, 2721, permaddper, collectionTime);
			}
			tmpaddper = (double)((Float) data.get("TEMPORARY_ADDRESS_PERCENTAGE")).doubleValue();
			if (attrs.contains("2722"))
			{
				apply.applyThreshold(resid, 2722, tmpaddper, collectionTime);
			}
			curunpusd = Double.valueOf(((Integer) data
					.get("CURRENT_UNPROTECTED_USED")).intValue());
			if (attrs.contains("2723"))
			{
				apply.applyThreshold(resid, 2723, curunpusd, collectionTime);
			}
			
			maxunp = Double.valueOf(((Integer) data
					.get("MAXIMUM_UNPROTECTED")).intValue());
			if (attrs.contains("2724"))
			{
				apply.applyThreshold(resid, 2724, maxunp, collectionTime);
			}
	
			// MAIN_STORAGE is a Long, and values above 2^53 lose their low digits when turned into
			// a double.
			mainstrg = Double.valueOf(((Long) data
					.get("MAIN_STORAGE")).longValue());
			if (attrs.contains("2725"))
			{
				apply.applyThreshold(resid, 2725, mainstrg, collectionTime);
			}
			noofproc = Double.valueOf(((Integer) data
					.get("NUMBER_OF_PROCESSORS")).intValue());
			if (attrs.contains("2726"))
			{
				apply.applyThreshold(resid, 2726, noofproc, collectionTime);
			}
			noofpools = Double.valueOf(((Integer) data
					.get("NUMBER_OF_POOLS")).intValue());
			if (attrs.contains("2727"))
			{
				apply.applyThreshold(resid, 2727, noofpools, collectionTime);
			}
			usersigon = Double.valueOf(((Integer) data
					.get("USERS_SIGNED_ON")).intValue());
			if (attrs.contains("2728"))
			{
				apply.applyThreshold(resid, 2728, usersigon, collectionTime);
			}
			totjobs = Double.valueOf(((Integer) data
					.get("TOTAL_JOBS")).intValue());
			if (attrs.contains("2729"))
			{
				apply.applyThreshold(resid, 2729, totjobs, collectionTime);
			}
			noofact = Double.valueOf(((Integer) data
					.get("NO_OF_ACTIVE_JOBS")).intValue());
			if (attrs.contains("2730"))
			{
				apply.applyThreshold(resid, 2730, noofact, collectionTime);
			}
			noofbth = Double.valueOf(((Integer) data
					.get("NO_OF_BATCH_JOBS")).intValue());
			if (attrs.contains("2731"))
			{
				apply.applyThreshold(resid, 2731, noofbth, collectionTime);
			}
			jobinmsgw = Double.valueOf(((Integer) data
					.get("JOBS_WAITING_FOR_MSG")).intValue());
			if (attrs.contains("2732"))
			{
				apply.applyThreshold(resid, 2732, jobinmsgw, collectionTime);
			}
			actthreads = Double.valueOf(((Integer) data
					.get("ACTIVE_THREADS")).intValue());
			if (attrs.contains("2801"))
			{
				apply.applyThreshold(resid, 2801, actthreads, collectionTime);
			}
			batendprintero = Double.valueOf(((Integer) data
					.get("BATCHJOBENDENDWITHPRINTEROUTPUT")).intValue());
			if (attrs.contains("2802"))
			{
				apply.applyThreshold(resid, 2802, batendprintero, collectionTime);
			}
			batchjobending = Double.valueOf(((Integer) data
					.get("BATCHJOBSENDING")).intValue());
			if (attrs.contains("2803"))
			{
				apply.applyThreshold(resid, 2803, batchjobending, collectionTime);
			}
			batchjobheldjq= Double.valueOf(((Integer) data
					.get("BATCHJOBHELDONJOBQUEUE")).intValue());
			if (attrs.contains("2804"))
			{
				apply.applyThreshold(resid, 2804, batchjobheldjq, collectionTime);
			}
			batchjobheldwr = Double.valueOf(((Integer) data
					.get("BATCHJOBSHELDWHILERUNNING")).intValue());
			if (attrs.contains("2805"))
			{
				apply.applyThreshold(resid, 2805, batchjobheldwr, collectionTime);
			}
			batchjobsonhjq = Double.valueOf(((Integer) data
					.get("BATCHJOBSONHELDJOBQUEUE")).intValue());
			if (attrs.contains("2806"))
			{
				apply.applyThreshold(resid, 2806, batchjobsonhjq, collectionTime);
			}
			batchjbsonunjq = Double.valueOf(((Integer) data
					.get("BATCHJOBSONUNASSIGNEDJOBQUEUE")).intValue());
			if (attrs.contains("2807"))
			{
				apply.applyThreshold(resid, 2807, batchjbsonunjq, collectionTime);
			}
			batchjobswtr = Double.valueOf(((Integer) data
					.get("BATCHJOBSWAITINGTORUN")).intValue());
			if (attrs.contains("2808"))
			{
				apply.applyThreshold(resid, 2808, batchjobswtr, collectionTime);
			}
			noofpart = Double.valueOf(((Integer) data
					.get("NOOFPARTITIONS")).intValue());
			if (attrs.contains("2809"))
			{
				apply.applyThreshold(resid, 2809, noofpart, collectionTime);
			}
			usersoggpo = Double.valueOf(((Integer) data
					.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT")).intValue());
			if (attrs.contains("2810"))
			{
				apply.applyThreshold(resid, 2810, usersoggpo, collectionTime);
			}
			usersusgj = Double.valueOf(((Integer) data
					.get("USERSUSPENDEDBYGROUPJOB")).intValue());
			if (attrs.contains("2811"))
			{
				apply.applyThreshold(resid, 2811, usersusgj, collectionTime);
			}
			usersussr = Double.valueOf(((Integer) data
					.get("USERSUSPENDEDBYSYSTEMREQUEST")).intValue());
			if (attrs.contains("2812"))
			{
				apply.applyThreshold(resid, 2812, usersussr, collectionTime);
			}
			usertempso = Double.valueOf(((Integer) data
					.get("USERSTEMPORARILYSOFF")).intValue());
			if (attrs.contains("2813"))
			{
				apply.applyThreshold(resid, 2813, usertempso, collectionTime);
			}
			curproper = (double)((Float) data
					.get("CURRENTPROCESSINGCAPACITY")).doubleValue();
			if (attrs.contains("2814"))
			{
				apply.applyThreshold(resid, 2814, curproper, collectionTime);
			}
			curintperf = (double)((Float) data
					.get("CURRENTINTRACTIVEPERFORMANCEPER")).doubleValue();
			if (attrs.contains("2815"))
			{
				apply.applyThreshold(resid, 2815, curintperf, collectionTime);
			}
			
			// MAXIMUMJOBSINSYSTEM is also a Long, so the same loss above 2^53 applies.
			maxjobinsys =  Double.valueOf(((Long) data
					.get("MAXIMUMJOBSINSYSTEM")).longValue());
			if (attrs.contains("2818"))
			{
				apply.applyThreshold(resid, 2818, maxjobinsys, collectionTime);
			}
			// From here on, each listed attribute reports a stored state rather than a map value.
			// Critical wins over warning and warning over clear; with no flag set, nothing is sent
			// for that id.
			if (attrs.contains("2751"))
			{
				if (bpecritical)
				{
					// The five-argument form passes the stored message along with the max value.
					apply.applyThreshold(resid, 2751, bpemaxvalue,
							collectionTime, bpecriticalmessage);
				}
				else if (bpewarning)
				{
					apply.applyThreshold(resid, 2751, bpemaxvalue,
							collectionTime, bpewarningmessage);
				}
				else if (bpeclear)
				{
					// A clear state uses the four-argument form and sends no message.
					apply.applyThreshold(resid, 2751, bpemaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2704"))
			{
				if (sajcritical)
				{
					apply.applyThreshold(resid, 2704, sajmaxvalue,
							collectionTime, sajcriticalmessage);
				}
				else if (sajwarning)
				{
					apply.applyThreshold(resid, 2704, sajmaxvalue,
							collectionTime, sajwarningmessage);
				}
				else if (sajclear)
				{
					apply.applyThreshold(resid, 2704, sajmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2705"))
			{
				if (majcritical)
				{
					apply.applyThreshold(resid, 2705, majmaxvalue,
							collectionTime, majcriticalmessage);
				}
				else if (majwarning)
				{
					apply.applyThreshold(resid, 2705, majmaxvalue,
							collectionTime, majwarningmessage);
				}
				else if (majclear)
				{
					apply.applyThreshold(resid, 2705, majmaxvalue,
							collectionTime);
				}
			}
			
			// 2707 was already checked for the security level above, so when it is listed it can
			// get two calls in one round; this one passes spjmaxvalue.
			if (attrs.contains("2707"))
			{
				if (spjcritical)
				{
					apply.applyThreshold(resid, 2707, spjmaxvalue,
							collectionTime, spjcriticalmessage);
				}
				else if (spjwarning)
				{
					apply.applyThreshold(resid, 2707, spjmaxvalue,
							collectionTime, spjwarningmessage);
				}
				else if (spjclear)
				{
					apply.applyThreshold(resid, 2707, spjmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2708"))
			{
				if (sptcritical)
				{
					apply.applyThreshold(resid, 2708, sptmaxvalue,
							collectionTime, sptcriticalmessage);
				}
				else if (sptwarning)
				{
					apply.applyThreshold(resid, 2708, sptmaxvalue,
							collectionTime, sptwarningmessage);
				}
				else if (sptclear)
				{
					apply.applyThreshold(resid, 2708, sptmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2786"))
			{
				if (pricritical)
				{
					apply.applyThreshold(resid, 2786, primaxvalue,
							collectionTime, pricriticalmessage);
				}
				else if (priwarning)
				{
					apply.applyThreshold(resid, 2786, primaxvalue,
							collectionTime, priwarningmessage);
				}
				else if (priclear)
				{
					apply.applyThreshold(resid, 2786, primaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2787"))
			{
				if (thrcritical)
				{
					apply.applyThreshold(resid, 2787, thrmaxvalue,
							collectionTime, thrcriticalmessage);
				}
				else if (thrwarning)
				{
					apply.applyThreshold(resid, 2787, thrmaxvalue,
							collectionTime, thrwarningmessage);
				}
				else if (thrclear)
				{
					apply.applyThreshold(resid, 2787, thrmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2744"))
			{
				if (psfscritical)
				{
					apply.applyThreshold(resid, 2744, psfsmaxvalue,
							collectionTime, psfscriticalmessage);
				}
				else if (psfswarning)
				{
					apply.applyThreshold(resid, 2744, psfsmaxvalue,
							collectionTime, psfswarningmessage);
				}
				else if (psfsclear)
				{
					apply.applyThreshold(resid, 2744, psfsmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2742"))
			{
				if (ptpcritical)
				{
					apply.applyThreshold(resid, 2742, ptpmaxvalue,
							collectionTime, ptpcriticalmessage);
				}
				else if (ptpwarning)
				{
					apply.applyThreshold(resid, 2742, ptpmaxvalue,
							collectionTime, ptpwarningmessage);
				}
				else if (ptpclear)
				{
					apply.applyThreshold(resid, 2742, ptpmaxvalue,
							collectionTime);
				}
			}
			// This block uses the same id as the ptp block above. When both have a flag set, two
			// calls reach 2742 in turn, with the ptp value first.
			if (attrs.contains("2742"))
			{
				if (psfncritical)
				{
					apply.applyThreshold(resid, 2742, psfnmaxvalue,
							collectionTime, psfncriticalmessage);
				}
				else if (psfnwarning)
				{
					apply.applyThreshold(resid, 2742, psfnmaxvalue,
							collectionTime, psfnwarningmessage);
				}
				else if (psfnclear)
				{
					apply.applyThreshold(resid, 2742, psfnmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2750"))
			{
				if (prscritical)
				{
					apply.applyThreshold(resid, 2750, prsmaxvalue,
							collectionTime, prscriticalmessage);
				}
				else if (prswarning)
				{
					apply.applyThreshold(resid, 2750, prsmaxvalue,
							collectionTime, prswarningmessage);
				}
				else if (prsclear)
				{
					apply.applyThreshold(resid, 2750, prsmaxvalue,
							collectionTime);
				}
			}
			if (attrs.contains("2741"))
			{
				if (numcritical)
				{
					apply.applyThreshold(resid, 2741, nummaxvalue,
							collectionTime, numcriticalmessage);
				}
				else if (numwarning)
				{
					apply.applyThreshold(resid, 2741, nummaxvalue,
							collectionTime, numwarningmessage);
				}
				else if (numclear)
				{
					apply.applyThreshold(resid, 2741, nummaxvalue,
							collectionTime);
				}
			}
			
			
			// Both pool metrics share this try, so a failure on SHAREDPROCESSINGPOOLPER also skips
			// 2817. Either way the method goes on to the root cause pass.
			try
			{
			
			shrdprocpoolp =  (double)((Float) data
					.get("SHAREDPROCESSINGPOOLPER")).doubleValue();
			if (attrs.contains("2816"))
			{
				apply.applyThreshold(resid, 2816, shrdprocpoolp, collectionTime);
			}
			
			uncapedcpupe =  (double)((Float) data
					.get("UNCAPPEDCPUCAPACITYPER")).doubleValue();
			if (attrs.contains("2817"))
			{
				apply.applyThreshold(resid, 2817, uncapedcpupe, collectionTime);
			}
			
			}catch(Exception ez)
			{
				ez.printStackTrace();
			}
			
			// Root cause analysis for 2702 runs last, after every threshold of this round. It runs
			// only when no earlier step escaped to the outer catch.
			AMRCAnalyser rc = new AMRCAnalyser();
			rc.applyRCA(resid, 2702, collectionTime);
		}
		catch (Exception e) {
			// Reaching this point leaves the rest of the metrics unapplied for this round; the map
			// is not retried.
			AMLog.debug("AS400 DataCollector : Problem in Apply Threshold for AS400 Details: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// toinsert is still null when the connection or statement could not be created,
				// and this check keeps cleanup from throwing a second exception.
				if(toinsert != null)
				{
					toinsert.close();
					toinsert = null;
				}
			}
			catch (Exception exp)
			{
				// A close failure is printed and not rethrown, so it does not escape the method.
				exp.printStackTrace();
			}
		}

	}

}
