package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.HistoryLog;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;
import com.ibm.as400.access.QueuedMessage;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects AS400 printer and history log data into the shared data map. Each public method calls
 * disconnectAllServices before returning.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants
{
	ArrayList<String> toinsertbat  = null;

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal. Null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Fills "printerdetails" with one map per printer, up to printerLimit (default 1), and queues
	 * one insert per printer. It returns data even on failure.
	 */
	public Map<String, Object> printerdetails(AS400 as400, Map<String,Object> data, long collectionTime1,Map as400Props,ArrayList<String> toinsertbat) {
		List<Map<String,Object>>     printers = new ArrayList<Map<String,Object>>();
		String hostname = data.get("hostname").toString();
		int pextcount = 0;
		int printerLimit = 1;
		PrinterList printerlist = null;
		try {
			try {
				printerLimit = Integer.parseInt(as400Props.get("printerLimit").toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
			printerlist = new PrinterList(as400);
			printerlist.openSynchronously();
			java.util.HashMap<Integer,String> devsts = new java.util.HashMap<Integer,String>();
			devsts.put(new Integer(0), "VARIED OFF");
			devsts.put(new Integer(10), "VARY OFF PENDING");
			devsts.put(new Integer(20), "VARY ON PENDING");
			devsts.put(new Integer(30), "VARIED ON");
			devsts.put(new Integer(40),	"CONNECT PENDING");
			devsts.put(new Integer(60),	"ACTIVE");
			devsts.put(new Integer(66),	"ACTIVE WRITER");
			devsts.put(new Integer(70), "HELD");
			devsts.put(new Integer(75), "POWERED OFF");
			devsts.put(new Integer(80), "RECOVERY PENDING");
			devsts.put(new Integer(90), "RECOVERY CANCELED");
			devsts.put(new Integer(100), "FAILED");
			devsts.put(new Integer(106), "FAILED WRITER");
			devsts.put(new Integer(110), "BEING SERVICED");
			devsts.put(new Integer(111), "DAMAGED");
			devsts.put(new Integer(112), "LOCKED");
			devsts.put(new Integer(113), "UNKNOWN");
			AMLog.debug("AS400 DataCollector : Printer List length for host " + hostname + ":" + printerlist.size());
			Enumeration list = printerlist.getObjects();
			// Collection stops once printerLimit printers are read. A limit of 0 or below never
			// equals the count, so every printer in the list is read.
			while (list.hasMoreElements() && (pextcount != printerLimit)) {
				Map<String,Object> p = new HashMap();
				pextcount++;
				String devName = "";
				String devClass = "";
				String devType = "";
				String status = "";
				String jobName = "";
				String jobNumber = "";
				String jobStatus = "";
				String startedBy = "";
				String splFileName = "";
				String oqName = "";
				String qsts = "";
				PrintObject printer = (PrintObject)list.nextElement();
                                printer.update();
                                // This read is outside the per-attribute handlers, so a failure
                                // here ends the whole printer collection in the outer catch.
                                String print_output_queue = printer.getStringAttribute(-6);
				try {
					devName = printer.getStringAttribute(89);
					p.put("DEVICE_NAME", devName);
				} catch (Exception e) {
					devName = "-";
					p.put("DEVICE_NAME", "-");
				}
				try {
					int dev_status = printer.getIntegerAttribute(199);
					status = devsts.get(new Integer(dev_status));
					p.put("STATUS", status);
				} catch (Exception e) {
					status = "-";
					p.put("STATUS", "-");
				}
				try {
					jobName = printer.getStringAttribute(121);
					p.put("JOB_NAME", jobName);
				} catch (Exception e) {
					jobName = "-";
					p.put("JOB_NAME", "-");
				}
				try {
					jobNumber = printer.getStringAttribute(122);
					p.put("JOB_NUMBER", jobNumber);
				} catch (Exception e) {
					jobNumber = "0";
					// The fallback stores an Integer 0, while a successful read stores a String.
					p.put("JOB_NUMBER", 0);
				}
				try {
					jobStatus = printer.getStringAttribute(123);
					p.put("JOB_STATUS", jobStatus);
				} catch (Exception e) {
					jobStatus = "-";
					p.put("JOB_STATUS", "-");
				}
				int totPages = 0;
				try {
					totPages = printer.getIntegerAttribute(111);
					p.put("TOTAL_PAGES", totPages);
				} catch (Exception e) {
					totPages = 0;
					p.put("TOTAL_PAGES", 0);
				}
				try {
					splFileName = printer.getStringAttribute(104);
					p.put("SPOOLED_FILE_NAME", splFileName);
				} catch (Exception e) {
					splFileName = "-";
					p.put("SPOOLED_FILE_NAME", "-");
				}
				int splfnum = 0;
				try {
					splfnum = printer.getIntegerAttribute(105);
					p.put("SPOOLED_FILE_NUMBER", splfnum);
				} catch (Exception e) {
					splfnum = 0;
					p.put("SPOOLED_FILE_NUMBER", 0);
				}
				int splfsz = 0;
				try {
					int splsz = printer.getIntegerAttribute(310);
					int splszmultiplier = printer
							.getIntegerAttribute(311);
					// Size is the count times its multiplier in int arithmetic, for example 12 *
					// 4096 = 49152.
					splfsz = splsz * splszmultiplier;
					p.put("SPOOLED_FILE_SIZE", splfsz);
				} catch (Exception e) {
					splfsz = 0;
					p.put("SPOOLED_FILE_SIZE", 0);
				}
				try {
					// The queue name is the text between the last "/" and the last ".", so
					// "/QSYS.LIB/QUSRSYS.LIB/PRT01.OUTQ" gives "PRT01". A value without "/" is
					// used whole, and a path with no "." after its last "/" throws here and stores
					// "-".
					oqName = (print_output_queue.indexOf("/") != -1) ? print_output_queue.substring(print_output_queue.lastIndexOf("/") + 1,
							print_output_queue.lastIndexOf(".")) : print_output_queue;
					p.put("OUTPUT_QUEUE_NAME", oqName);
				} catch (Exception e) {
					oqName = "-";
					p.put("OUTPUT_QUEUE_NAME", "-");
				}
				try {
					qsts = printer.getStringAttribute(75);
					p.put("OUTPUT_QUEUE_STATUS", qsts);
				} catch (Exception e) {
					qsts = "-";
					p.put("OUTPUT_QUEUE_STATUS", "-");
				}
				try {
					devClass = printer.getStringAttribute(38);
					p.put("DEVICE_CLASS", devClass);
				} catch (Exception e) {
					devClass = "-";
					p.put("DEVICE_CLASS", "-");
				}
				try {
					devType = printer.getStringAttribute(65);
					p.put("DEVICE_TYPE", devType);
				} catch (Exception e) {
					devType = "-";
					p.put("DEVICE_TYPE", "-");
				}
				try {
					startedBy = printer.getStringAttribute(197);
					p.put("STARTED_BY", startedBy);
				} catch (Exception e) {
					startedBy = "-";
					p.put("STARTED_BY", "-");
				}
				printers.add(p);
				// The job number goes into the SQL unquoted, so only an all-digit value is used.
				// Anything else becomes 0.
				String jobNumberValue = (jobNumber != null && jobNumber.trim().matches("\\d+")) ? jobNumber.trim() : "0";
				// Values follow the column order of AM_AS400_PRINTER. Text columns are quoted and
				// numeric ones are not.
				String SqlStringForDbm = "insert into AM_AS400_PRINTER values(" + (data.get("resourceid")) + ",'"
						+ quoteLiteral(devName) + "','" + quoteLiteral(status) + "','" + quoteLiteral(jobName) + "'," + jobNumberValue + ",'" + quoteLiteral(jobStatus) + "',"
						+ totPages + ",'" + quoteLiteral(splFileName) + "'," + splfnum + "," + splfsz + ",'" + quoteLiteral(oqName) + "','" + quoteLiteral(qsts)
						+ "'," + collectionTime1 + ",'" + quoteLiteral(devClass) + "','" + quoteLiteral(devType) + "','" + quoteLiteral(startedBy) + "')";
				// Statements are only queued in the caller's list. Nothing is written to the
				// database here.
				toinsertbat.add(SqlStringForDbm);
			}
			data.put("printerdetails", printers);
			AMLog.debug("AS400 DataCollector : PRINTER Count for host " + hostname + ":" + pextcount
					+ " for resourceid " + data.get("resourceid"));
		} catch (AS400Exception as) {
			AMLog.debug(
					"AS400 DataCollector : Problem in collecting Printer Details for AS400 server : " + data.get("hostname") + " due to AS400Exception : " +as.getMessage());
			return data;
		} catch (Exception e) {
			AMLog.debug("AS400 DataCollector : Problem in collecting Printer Details for AS400 server : "
					+ data.get("hostname") + " due to error : " +  e.getMessage());
			e.printStackTrace();
			return data;
		} finally {
			try {
				printerlist.close();
			} catch (Exception e) {
				AMLog.debug(
						"AS400 DataCollector : Problem in closing printerlist for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error :" + e.getMessage());
			}
			as400.disconnectAllServices();
		}
		return data;
	}
	
	/**
	 * Fills "historylog" from the system history log, newer than the last stored message. If the
	 * log object does not exist, the configured message queue is used instead.
	 */
	public Map<String, Object> historyLog(AS400 as400, Map<String,Object> data, long collectionTime1,Map as400Props) {
		List<Map<String,Object>>     historyLogs = new ArrayList<Map<String,Object>>();
		int hlCount = 0;
		int hlLimit = 1;
		String  hostname = data.get("hostname").toString();
		Integer resid = (Integer) (data.get("resourceid"));
		String query = "";
		String lastMsg = "";
		String optMsgQ = "";
		String msgTextHisLog ="";
		ResultSet rs = null;
		// Indexed by the message type code. Empty entries cover codes with no label, and the table
		// covers codes 0 to 25.
		String[] messagetype = {"","Completion","Diagnostic","","Informational","Inquiry","Senders copy","","Request","","Request with prompting","","","","Notify",
		"Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list"};
		// This pattern must match how DATE is stored, since the latest stored value is parsed back
		// with it.
		SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
		SimpleDateFormat time = new SimpleDateFormat ("HHmmss");
		Calendar lastTime  = Calendar.getInstance();
		Pattern blankPattern = Pattern.compile("\\s+");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");
		boolean lastMonTimeAvail = false;
		boolean objectExist = true;
		try {
			HistoryLog hl = null;
			QueuedMessage[] hlmsgArr = null;
			String msgStartEnd = "";
			try {
				query = "select MAX(DATE) as DATE from AM_AS400_HISTORYLOGS where RESOURCEID = " + resid ;
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					lastMsg = rs.getString("DATE");
					if (lastMsg != null) {
						lastTime.setTime(ft.parse(rs.getString("DATE")));
						// Starting one minute before the newest stored message makes this run
						// overlap the last one, so messages at that boundary are not skipped.
						lastTime.add(Calendar.MINUTE,-1);
						lastMonTimeAvail = true;
					} else {
						// No stored messages yet, so a fixed placeholder is reported as the last
						// message time.
						lastMsg = "01/01/00 00:01:01";
					}
				}
			} catch (Exception e) {
				lastMsg = "01/01/00 00:01:01";
				AMLog.debug("AS400 DataCollector : Problem in getting the time of last message in Historylog collected  : " + e.getMessage());
				e.printStackTrace(); 
			}
			data.put("HST_LAST_MSG",lastMsg);
			try {
				hlLimit = Integer.parseInt(as400Props.get("hisLogLimit").toString());
				String hisLogMessageTypes = "";
				String hisLogMessageIds = "";
				String hisLogMessageSev = "";
				hisLogMessageTypes = (as400Props.get("hisLogMessageTypes")).toString();
				hisLogMessageIds = (as400Props.get("hisLogMessageIds")).toString();
				hisLogMessageSev = (as400Props.get("hisLogMessageSev")).toString();
				hl = new HistoryLog(as400);
				if (lastMonTimeAvail) {
					try {
						String stTime = time.format(lastTime.getTime());
						// With "*CURRENT" only the time of day comes from the last message. A last
						// message at 14:05:30 gives "140430" after the one-minute step back.
						hl.setStartingDate("*CURRENT", stTime);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					// "none" means no filter for that property. Otherwise the comma-separated
					// values are passed as given.
					if (!(hisLogMessageTypes.equals("none"))) {
						String[] msgTypes = hisLogMessageTypes.trim().split(",");
						hl.setMessageTypes(msgTypes);
						hl.setMessageTypeListIndicator(1);
					}
					if (!(hisLogMessageIds.equals("none"))) {
						hl.setMessageIDs(hisLogMessageIds.trim().split(","));
						hl.setMessageIDsListIndicator(1);
					}
					// Severity parsing shares a handler with the type and ID filters. A bad value
					// is logged and the unfiltered settings that remain still apply.
					hl.setMessageSeverity(Integer.parseInt(hisLogMessageSev));
				} catch(Exception e) {
					e.printStackTrace();
				}
				// At most hlLimit messages are fetched, starting at offset 0.
				hlmsgArr = hl.getMessages(0,hlLimit);
				AMLog.debug("AS400 DataCollector : History Log length for host " + hostname + ":" + hlmsgArr.length + "(" + hl.getLength() + "). Omitted types#ids " + hisLogMessageTypes + " # " + hisLogMessageIds + ".Last message timestamp " + lastMsg);
				hl.close();
			} catch (ObjectDoesNotExistException obj) {
				// Only a missing history log switches to the alternate message queue below. Other
				// failures keep objectExist true.
				objectExist = false;
				msgTextHisLog = obj.getMessage();
				AMLog.debug("AS400 DataCollector : Problem in creating History Log object for AS400 server : "
					+ data.get("hostname") + " resourceid " + data.get("resourceid") + " due to AS400 Exception - ObjectDoesNotExistException : " +obj.getMessage() );
			} catch (Exception exp) {
				AMLog.debug("AS400 DataCollector : Problem in creating History Log object for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage() );
				exp.printStackTrace();
			}
			if (objectExist) {
				for(QueuedMessage hlMsg : hlmsgArr)
				{
					Map<String,Object> p = new HashMap<String,Object>();
					Calendar cal =  hlMsg.getDate();
					hlCount++;
					p.put("ID", hlCount);
					p.put("MSG_ID", hlMsg.getID());
					p.put("SEVERITY", hlMsg.getSeverity());
					String type = "";
					type = messagetype[hlMsg.getType()];
					p.put("TYPE", type);
					String mesg = hlMsg.getText();
					try {
						// Order matters. " X" is dropped and quotes become spaces, then whitespace
						// runs collapse to one space, then any remaining control characters become
						// spaces.
						mesg = mesg.replace(" X"," ");
						mesg = mesg.replaceAll("'"," ");
						Matcher matcher = blankPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
						matcher = ctrlPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
					} catch(Exception e) {
						AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for hlog message: " + mesg + " for host " + hostname + " due to " + e.getMessage());
					}
					p.put("MESSAGE", mesg);
					String date = ft.format(cal.getTime());
					p.put("DATE",date);
					// The first message opens the range and the last closes it. With one message
					// the text is only "Msgs From <date>".
					if((hlCount == 1) || (hlCount == hlmsgArr.length)) {
						msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : (msgStartEnd + " to " + date);
					}
					historyLogs.add(p);
				}
				data.put("historylog",historyLogs);
				data.put("OptionalMsgQ","no");
			} else {
				if(as400Props.containsKey("hisLogMessageQueue")) {
					try {
						MessageQueue mq = null;
						int msgQueLen = 0;
						optMsgQ = (String) as400Props.get("hisLogMessageQueue");
						if(!(optMsgQ.equals("none"))) {
							mq = new MessageQueue(as400);
							mq.setPath(optMsgQ);
							// Sets the list direction before fetching, so the order of hlmsgArr
							// depends on it.
							mq.setListDirection(false);
							hlmsgArr = mq.getMessages(0,hlLimit);
							msgQueLen = mq.getLength();
							AMLog.debug("AS400 DataCollector : Alternate(History Log) Message queue: " + optMsgQ + " length for host " + hostname + ":" + hlmsgArr.length + "(" + msgQueLen + ")");
							mq.close();
							// An empty queue leaves "historylog" unset in data.
							if(msgQueLen > 0) {
								for(QueuedMessage hlMsg : hlmsgArr)
								{
									Map<String,Object> p = new HashMap<String,Object>();
									Calendar cal =  hlMsg.getDate();
									hlCount++;
									p.put("ID", hlCount);
									p.put("MSG_ID", hlMsg.getID());
									p.put("SEVERITY", hlMsg.getSeverity());
									String type = "";
									type = messagetype[hlMsg.getType()];
									p.put("TYPE", type);
									String mesg = hlMsg.getText();
									mesg = mesg.replace("'"," ");
									p.put("MESSAGE", mesg);
									String date = ft.format(cal.getTime());
									p.put("DATE",date);
									if((hlCount == 1) || (hlCount == hlmsgArr.length)) {
										msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : (msgStartEnd + " to " + date);
									}
									historyLogs.add(p);
								}
								data.put("historylog",historyLogs);
							}
						} else {
							// With no alternate queue configured, the history log failure text is
							// recorded as the message for this resource.
							Constants.updateMessages(resid, 1, "as400_historylog", msgTextHisLog,
								collectionTime1);
						}
						data.put("OptionalMsgQ",optMsgQ);
					} catch (AS400Exception nomq) {
						msgTextHisLog = nomq.getMessage();
						Constants.updateMessages(resid, 1, "as400_historylog", msgTextHisLog,
								collectionTime1);
						nomq.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			AMLog.debug("AS400 DataCollector : Message Count from message queue(used instead of hislog if any): " + optMsgQ + ", for host " + hostname + " count:" + hlCount + " objectExist " + objectExist + " for resourceid " + resid + ". " + msgStartEnd);
		} catch (Exception e) {
			AMLog.debug("AS400 DataCollector : Problem in collecting History Log for AS400 server : "
					+ data.get("hostname") + "due to error : " + e.getMessage());
			e.printStackTrace();
			return data;
		} finally {
			// Closes the query used to find the last stored message time, on every path.
			AMConnectionPool.closeStatement(rs);
			as400.disconnectAllServices();
		}
		return data;
	}
	
}
