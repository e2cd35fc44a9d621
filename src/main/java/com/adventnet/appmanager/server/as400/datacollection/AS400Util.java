package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.JobQueue;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.OutputQueue;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SystemValue;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads objects of an IBM i system through the IBM Toolbox for Java: the system's date and time,
 * whether a queue exists, and the attributes of data, job and output queues under the names the
 * AS400 data collector reads.
 */
public class AS400Util {

    /** The current date and time of the system (system value QDATETIME). */
    public static Calendar getAS400ServerTime(AS400 as400) throws Exception {
        Object value = new SystemValue(as400, "QDATETIME").getValue(); //No I18N
        Calendar calendar = Calendar.getInstance();
        if (value instanceof Date) {
            calendar.setTime((Date) value);
        }
        return calendar;
    }

    /** Whether the object (type DTAQ, JOBQ, OUTQ ...) exists in the library. */
    public static boolean isObjectExists(AS400 as400, String name, String library, String type) {
        try {
            return new ObjectDescription(as400, library, name, type).exists();
        } catch (Exception e) {
            AMLog.debug("AS400Util : isObjectExists " + library + "/" + name + "." + type + " : " + e.getMessage());
            return false;
        }
    }

    /** CHANGE_DATE (Date), OBJECT_SIZE (bytes), DAYS_USED, DESCRIPTION and IFSPATH of an object. */
    public static Map<String, Object> getAs400ObjectAttributes(AS400 as400, String name, String library, String type) throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        ObjectDescription description = new ObjectDescription(as400, library, name, type);
        attributes.put("CHANGE_DATE", description.getValue(ObjectDescription.CHANGE_DATE)); //No I18N
        attributes.put("OBJECT_SIZE", description.getValue(ObjectDescription.OBJECT_SIZE)); //No I18N
        attributes.put("DAYS_USED", description.getValue(ObjectDescription.DAYS_USED)); //No I18N
        attributes.put("DESCRIPTION", description.getValueAsString(ObjectDescription.TEXT_DESCRIPTION)); //No I18N
        attributes.put("IFSPATH", description.getPath()); //No I18N
        return attributes;
    }

    /**
     * DESCRIPTION and MAX_ENTRY_LENGTH of a data queue. The toolbox gives no entry counts, so
     * MESSAGES, ENTRIES_ALLOCATED and MAX_ENTRIES are not set.
     */
    public static Map<String, Object> getDataQueueAttributes(AS400 as400, String name, String library) throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        DataQueue queue = new DataQueue(as400, QSYSObjectPathName.toPath(library, name, "DTAQ")); //No I18N
        attributes.put("DESCRIPTION", queue.getDescription()); //No I18N
        attributes.put("MAX_ENTRY_LENGTH", queue.getMaxEntryLength()); //No I18N
        return attributes;
    }

    /** JOBS, STATUS, SUBSYSTEM, SUBSYSTEM_LIBRARY, SEQUENCE_NUMBER, CURRENT_ACTIVE, MAX_ACTIVE, DESCRIPTION of a job queue. */
    public static Map<String, Object> getJOBQueueAttributes(AS400 as400, String name, String library) throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        JobQueue queue = new JobQueue(as400, library, name);
        queue.refresh();
        attributes.put("JOBS", queue.getNumberOfJobs()); //No I18N
        attributes.put("STATUS", queue.getJobQueueStatus()); //No I18N
        attributes.put("SUBSYSTEM", queue.getSubsystemName()); //No I18N
        attributes.put("SUBSYSTEM_LIBRARY", queue.getSubsystemLibrary()); //No I18N
        attributes.put("SEQUENCE_NUMBER", queue.getSequenceNumber()); //No I18N
        attributes.put("CURRENT_ACTIVE", queue.getCurrentActive()); //No I18N
        attributes.put("MAX_ACTIVE", queue.getMaxActive()); //No I18N
        attributes.put("DESCRIPTION", queue.getTextDescription()); //No I18N
        return attributes;
    }

    /** FILES, STATUS, PRINTER, WRITER, WRITER_STATUS, DESCRIPTION of an output queue. */
    public static Map<String, Object> getOUTQueueAttributes(AS400 as400, String name, String library) throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        OutputQueue queue = new OutputQueue(as400, QSYSObjectPathName.toPath(library, name, "OUTQ")); //No I18N
        queue.update();
        attributes.put("FILES", queue.getIntegerAttribute(PrintObject.ATTR_NUMFILES)); //No I18N
        attributes.put("STATUS", queue.getStringAttribute(PrintObject.ATTR_OUTQSTS)); //No I18N
        attributes.put("PRINTER", queue.getStringAttribute(PrintObject.ATTR_PRINTER)); //No I18N
        attributes.put("WRITER", queue.getStringAttribute(PrintObject.ATTR_WTRJOBNAME)); //No I18N
        attributes.put("WRITER_STATUS", queue.getStringAttribute(PrintObject.ATTR_WTRJOBSTS)); //No I18N
        attributes.put("DESCRIPTION", queue.getStringAttribute(PrintObject.ATTR_DESCRIPTION)); //No I18N
        return attributes;
    }
}
