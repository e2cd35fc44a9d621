/*
 * Stores, reads, edits and deletes monitoring templates in database tables, where each template
 * holds a list of process definitions, per-attribute thresholds and actions, and a rule (the
 * monitor chooser) for which servers it covers. Creating a template inserts its row, then its
 * threshold and action rows, then one process managed object per definition and server, then its
 * chooser rows. Editing works out which processes and servers were kept, removed or added, deletes
 * what went away and re-adds thresholds and chooser rows. Every write uses statements registered
 * in init, and every instance method reads the AMTemplateConfiguration held in templateconfig, so
 * that field must be set first.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Instances are not independent of each other: the prepared statement ids come from the shared
 * AMPreparedStatementHandler singleton. The static helpers at the end serve only resources that
 * are added after a template already exists.
 */
public class AMProcessTemplateManager {

    /**
     * Ids returned by AMPreparedStatementHandler.getPSId in init, one for each insert query. Each
     * id is later turned into a PreparedStatement with getPreparedStatement, so the statement and
     * its pending batch are looked up by id rather than kept in a field.
     */
    private int newtemplatepsid;
    private int templateprocesspsid;
    private int templatethresholdassnid;
    private int templateactionassnid;
    private int processthresholdassnid;
    private int processactionassnid;
    private int templatemonitorassnid;
    private int templatemgassnid;
    private int templateservertypeassnid;
    /**
     * Holds the template being created, edited or loaded. Every association and edit method reads
     * this field, and fetchTemplate replaces it.
     */
    private AMTemplateConfiguration templateconfig;
    /**
     * Opened in the constructor from a pooled connection. The methods shown here create their own
     * local statements instead of using this one.
     */
    private Statement stmt;
    /**
     * A single class-wide logger writing to its own rolling files, set up once when the class
     * loads.
     */
    private static Logger logger;

    static {
        setUpLogger();
    }

    /**
     * Attaches a rolling file handler to the class logger. If the handler cannot be opened, the
     * IOException is printed and the logger is kept without a file handler.
     */
    public static void setUpLogger() {
        try {
            logger = Logger.getLogger(AMProcessTemplateManager.class.getName());
            // Resolves to a logs/templates folder beside the working directory's parent, for
            // example <user.dir>/../logs/templates/.
            String logDir = System.getProperty("user.dir") + File.separator + ".." + File.separator + "logs" + File.separator + "templates" + File.separator;
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                // When the templates folder cannot be created, logging falls back to the plain
                // logs folder one level up, so the FileHandler below still gets a directory that
                // may exist.
                boolean isCreated = logDirFile.mkdirs();
                if (!isCreated) {
                    logDir = System.getProperty("user.dir") + File.separator + ".." + File.separator + "logs" + File.separator;
                }
            }
            // %u keeps concurrent processes from clashing over the same file and %g numbers the
            // generation. Each file holds up to 1,000,000 bytes, 10 files rotate, and true appends
            // to existing files across restarts.
            FileHandler fh = new FileHandler(logDir + "apmtemplate%u%g.log", 1000000, 10, true);
            fh.setFormatter(new SimpleFormatter());
            logger.addHandler(fh);
            // Stops records from also reaching the root handlers, so template messages go only to
            // the template log files.
            logger.setUseParentHandlers(false);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shared logger so other template classes can write to the same files.
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Registers all insert statements before anything else runs, then opens the statement field.
     * Any exception is only printed, so a half-built instance can still be returned.
     */
    public AMProcessTemplateManager() {
        try {
            init();
            stmt = AMConnectionPool.getConnection().createStatement();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Calls the no-argument constructor first so init has run before the configuration is stored.
     */
    public AMProcessTemplateManager(AMTemplateConfiguration templateconfig) {
        this();
        this.templateconfig = templateconfig;
    }

    /**
     * Lets one instance be reused for a different template. The statement ids from init stay valid
     * because they do not depend on the configuration.
     */
    public void setTemplateConfiguration(AMTemplateConfiguration templateconfig) {
        this.templateconfig = templateconfig;
    }

    /**
     * Each insert gives only VALUES, so the number of ? marks must equal the column count of its
     * table: five for the template row and two to four for the association and mapper tables.
     * Changing a table's columns requires changing the matching string here.
     */
    public void init() {
        String newtemplateqry = "insert into AM_PROCESS_TEMPLATE values(?,?,?,?,?)";
        String templateprocessqry = "insert into AM_TEMPLATE_PROCESS_DEFINITION values(?,?,?,?)";
        String templatethresholdassnqry = "insert into AM_TEMPLATE_THRESHOLD_ASSOCIATION values(?,?,?)";
        String templateactionassnqry = "insert into AM_TEMPLATE_ACTION_ASSOCIATION values(?,?,?,?)";
        String templatemonitorassnqry = "insert into AM_TEMPLATE_MONITOR_ASSOCIATION values(?,?,?,?)";
        String templatemgassnqry = "insert into AM_TEMPLATE_MG_ASSOCIATION values(?,?)";
        String templateservertypeassnqry = "insert into AM_TEMPLATE_SERVERTYPE_ASSOCIATION values(?,?)";

        String processthresholdassnqry = "insert into AM_ATTRIBUTETHRESHOLDMAPPER values(?,?,?)";
        String processactionassnqry = "insert into AM_ATTRIBUTEACTIONMAPPER values(?,?,?,?)";

        // The returned ids are the only handle the other methods have on these statements, so init
        // must complete before associateTemplate, associateProcess, associateThreshold or
        // associateMonitorChooser is called.
        newtemplatepsid = AMPreparedStatementHandler.getInstance().getPSId(newtemplateqry);
        templateprocesspsid = AMPreparedStatementHandler.getInstance().getPSId(templateprocessqry);

        templatethresholdassnid = AMPreparedStatementHandler.getInstance().getPSId(templatethresholdassnqry);
        templateactionassnid = AMPreparedStatementHandler.getInstance().getPSId(templateactionassnqry);

        processthresholdassnid = AMPreparedStatementHandler.getInstance().getPSId(processthresholdassnqry);
        processactionassnid = AMPreparedStatementHandler.getInstance().getPSId(processactionassnqry);

        templatemonitorassnid = AMPreparedStatementHandler.getInstance().getPSId(templatemonitorassnqry);
        templatemgassnid = AMPreparedStatementHandler.getInstance().getPSId(templatemgassnqry);

        templateservertypeassnid = AMPreparedStatementHandler.getInstance().getPSId(templateservertypeassnqry);
    }

    /**
     * Creates a new template in four steps: insert the template row, store the template's
     * threshold and action choices, create process monitors on the chosen servers, and record the
     * chooser selection. Every exception is caught and printed, and the method returns true in
     * every case.
     */
    public boolean associateTemplate() {
        try {
            PreparedStatement newtemplatestmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(newtemplatepsid);
            // The next id is taken from TEMPLATEID in AM_PROCESS_TEMPLATE. A result of 1 is
            // replaced by the value of EnterpriseUtil.getDistributedStartResourceId parsed as an
            // int, so the first template starts at that base.
            int templateid = DBQueryUtil.getIncrementedID("TEMPLATEID", "AM_PROCESS_TEMPLATE");
            if (templateid == 1) {
                templateid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            }
            // The id is stored in the configuration before the association steps run, because
            // associateThreshold, associateProcess and associateMonitorChooser all read it from
            // templateconfig.
            templateconfig.setTemplateId(templateid);
            newtemplatestmt.setInt(1, templateid);
            newtemplatestmt.setString(2, templateconfig.getTemplateName());
            newtemplatestmt.setString(3, templateconfig.getTemplateDescription());
            newtemplatestmt.setInt(4, templateconfig.getMonitorChooser());
            newtemplatestmt.setInt(5, templateconfig.getTemplateType());
            // The template row is inserted before its associations, so the association rows refer
            // to an id that already has a template row.
            newtemplatestmt.execute();
            // Threshold and action rows are stored first and are independent of servers.
            // associateProcess then reads the same attribute threshold map to apply those
            // thresholds to each process monitor it creates.
            associateThreshold();
            associateProcess(templateconfig.getPSDefinition());
            associateMonitorChooser();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // The value does not show whether any step failed, because every exception above is caught
        // and printed.
        return true;
    }

    /**
     * Used when a template is created or gains process definitions. The false flag inserts new
     * definition rows and targets the servers chosen by the monitor chooser.
     */
    private void associateProcess(Map processdefnmap) {
        associateProcess(processdefnmap, false);
    }

    /**
     * For every process definition and every target server, creates a process managed object,
     * applies the template's thresholds to it, and queues a monitor association row. When
     * applyToNewServers is true, the definitions already exist: no definition rows are inserted,
     * the servers come from getAddedServerAfterEdit, and each association keeps the definition id
     * given as the map key. When it is false, new definitions get fresh sequential ids. The
     * batches are run only after both loops finish.
     */
    private void associateProcess(Map processdefnmap, boolean applyToNewServers) {
        try {
            int templateid = templateconfig.getTemplateId();
            Iterator processdefnmapItr = processdefnmap.keySet().iterator();
            Map attributethresholdmap = templateconfig.getAttributeThresholdMap();
            int templatetype = templateconfig.getTemplateType();

            PreparedStatement processtmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templateprocesspsid);
            // The starting id for the new definitions. For example, if getIncrementedID returns 7
            // and the map has two entries, they get 7 and 8 through the increment at the end of
            // the outer loop. A result of 1 is replaced by the distributed start id, as for
            // templates.
            int processdefnid = DBQueryUtil.getIncrementedID("TEMPLATEPROCESSID", "AM_TEMPLATE_PROCESS_DEFINITION");
            if (processdefnid == 1) {
                processdefnid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            }

            PreparedStatement processmonitorassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatemonitorassnid);

            PreparedStatement processthresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processthresholdassnid);
            PreparedStatement processactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processactionassnid);

            // The mapper statements are passed as a pair to
            // AMProcessMOUtil.associateThresholdToProcessMO for every process monitor. Their
            // batches are executed here once the loops are done.
            PreparedStatement[] prepthresholdactionarr = new PreparedStatement[]{processthresholdstmt, processactionstmt};
            List serverlist = null;
            // New servers after an edit receive only the existing processes. Otherwise the full
            // chooser-derived list is used, which can be null for a template type other than 0 or
            // 1.
            if (applyToNewServers) {
                serverlist = templateconfig.getAddedServerAfterEdit();
            } else {
                serverlist = getServerListFromChooser();
            }
            while (processdefnmapItr.hasNext()) {
                String processdefnIdFrmClient = (String) processdefnmapItr.next();
                String[] processdefn = (String[]) processdefnmap.get(processdefnIdFrmClient);
                String processname = processdefn[0];
                String processarg = processdefn[1];
                // Each map value is a two-element array holding the process name and its argument
                // string. The definition row is queued once per definition, not once per server.
                if (!applyToNewServers) { //process definitions are inserted only when new processes are added
                    processtmt.setInt(1, processdefnid);
                    processtmt.setInt(2, templateid);
                    processtmt.setString(3, processname);
                    processtmt.setString(4, processarg);
                    processtmt.addBatch();
                }

                Iterator serverItr = serverlist.iterator();
                while (serverItr.hasNext()) {
                    String serverid = (String) serverItr.next();
                    // Server ids are strings and are parsed here. The template type is passed
                    // through so AMProcessMOUtil can create the matching kind of monitor.
                    int processid = AMProcessMOUtil.createProcessMO(Integer.parseInt(serverid), processname, processarg, templatetype);
                    AMProcessMOUtil.associateThresholdToProcessMO(processid, attributethresholdmap, prepthresholdactionarr);
                    // A monitor association row is queued only for a positive process id.
                    // Thresholds are applied before this check, so they are applied for
                    // non-positive ids as well.
                    if (processid > 0) {
                        if (applyToNewServers) //retain the processdefnid of existing processes when applied to new servers
                        {
                            // On the new-server path the map key is the stored TEMPLATEPROCESSID,
                            // so it replaces the running counter. The increment below then has no
                            // effect on the next definition, because that definition resets the
                            // counter again.
                            processdefnid = Integer.parseInt(processdefnIdFrmClient);
                        }
                        processmonitorassnStmt.setInt(1, templateid);
                        processmonitorassnStmt.setInt(2, processdefnid);
                        processmonitorassnStmt.setString(3, serverid);
                        processmonitorassnStmt.setInt(4, processid);
                        processmonitorassnStmt.addBatch();
                    }
                }
                // Moves to the next definition id even when no server produced a process, so the
                // ids stay aligned with the order of the map.
                processdefnid++;
            }

            // The definition batch is executed first, so the definition rows exist before the
            // association rows that refer to them are written.
            if (!applyToNewServers) //Batch insertion is executed only when new processes are added
            {
                processtmt.executeBatch();
                processtmt.clearBatch();
            }
            // Runs the association batch and both mapper batches, then clears them. Clearing is
            // needed because the statements are shared through the handler, and leftover batch
            // entries would run again on the next executeBatch.
            processmonitorassnStmt.executeBatch();
            processmonitorassnStmt.clearBatch();
            processthresholdstmt.executeBatch();
            processactionstmt.executeBatch();
            processthresholdstmt.clearBatch();
            processactionstmt.clearBatch();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Records how the template chooses its servers. Under chooser 0, every entry of the server
     * list becomes a row in the server-type association table. Under chooser 2, every entry
     * becomes a row in the group association table. Under chooser 1, a single row with the
     * selected server type is written. Any other chooser value writes nothing.
     */
    private void associateMonitorChooser() {
        try {
            int monitorchoosertype = templateconfig.getMonitorChooser();
            int templateid = templateconfig.getTemplateId();
            List serverlist = templateconfig.getServerList();
            PreparedStatement templateservertypeassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templateservertypeassnid);
            PreparedStatement templatemgassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatemgassnid);
            Iterator serverItr = serverlist.iterator();
            while (serverItr.hasNext()) {
                String serverid = (String) serverItr.next();
                // The list is walked for every chooser value, but rows are queued only for 0 and
                // 2. Under chooser 1 the entries are server ids and are not stored here.
                if (monitorchoosertype == 0) {
                    templateservertypeassnStmt.setInt(1, templateid);
                    templateservertypeassnStmt.setString(2, serverid);
                    templateservertypeassnStmt.addBatch();
                } else if (monitorchoosertype == 2) {
                    templatemgassnStmt.setInt(1, templateid);
                    templatemgassnStmt.setString(2, serverid);
                    templatemgassnStmt.addBatch();
                }
            }
            // Exactly one branch runs. For chooser 1 the single insert executes immediately
            // instead of through a batch.
            if (monitorchoosertype == 0) {
                templateservertypeassnStmt.executeBatch();
            } else if (monitorchoosertype == 2) {
                templatemgassnStmt.executeBatch();
            } else if (monitorchoosertype == 1) {
                String servertypeselected = templateconfig.getSelectedServerType();
                templateservertypeassnStmt.setInt(1, templateid);
                templateservertypeassnStmt.setString(2, servertypeselected);
                templateservertypeassnStmt.execute();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Used during an edit to re-apply the current thresholds and actions to process monitors whose
     * definitions were kept. It first deletes their existing threshold and action mapper rows,
     * then looks up every monitor created from those definitions and queues fresh mapper rows for
     * each one. When the id list is empty, nothing is deleted or added.
     */
    private void associateThresholdToProcessMO(List<String> templateprocessids) {
        try {
            PreparedStatement processthresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processthresholdassnid);
            PreparedStatement processactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processactionassnid);
            PreparedStatement[] prepthresholdactionarr = new PreparedStatement[]{processthresholdstmt, processactionstmt};
            Map attributethresholdmap = templateconfig.getAttributeThresholdMap();
            logger.log(Level.INFO, "PROCESS RETAINED AFTER EDIT " + templateprocessids);

            // Each id is parsed with Integer.parseInt before being appended, so only numeric ids
            // can enter the IN list. A non-numeric id throws, and the catch block skips all
            // deletes. For example, ["12","15"] becomes "12,15".
            StringBuilder commasepTemplateProcessids = new StringBuilder();
            for (String templateprocessid : templateprocessids) {
                commasepTemplateProcessids.append(Integer.parseInt(templateprocessid)).append(",");
            }
            // An empty builder means nothing was retained. The trailing comma is removed only when
            // at least one id was appended.
            if (commasepTemplateProcessids.length() > 0) {
                commasepTemplateProcessids.deleteCharAt(commasepTemplateProcessids.length() - 1);
                String delThresholdProcessMOQry = "delete AM_ATTRIBUTETHRESHOLDMAPPER from AM_ATTRIBUTETHRESHOLDMAPPER, "
                        + "AM_TEMPLATE_MONITOR_ASSOCIATION where PROCESSID=ID and "
                        + "TEMPLATEPROCESSID in (" + commasepTemplateProcessids + ")";
                String delActionProcessMOQry = "delete AM_ATTRIBUTEACTIONMAPPER from AM_ATTRIBUTEACTIONMAPPER, "
                        + "AM_TEMPLATE_MONITOR_ASSOCIATION where PROCESSID=ID and "
                        + "TEMPLATEPROCESSID in (" + commasepTemplateProcessids + ")";
                // Existing mapper rows are removed before new ones are queued. Otherwise the
                // re-applied thresholds and actions would sit alongside the old ones.
                AMConnectionPool.executeUpdateStmt(delThresholdProcessMOQry);
                AMConnectionPool.executeUpdateStmt(delActionProcessMOQry);
                String processMOQry = "select PROCESSID from AM_TEMPLATE_MONITOR_ASSOCIATION "
                        + "where TEMPLATEPROCESSID in(" + commasepTemplateProcessids + ")";
                // Every monitor row linked to a retained definition is returned, one for each
                // server the process was created on. Each of them receives the current attribute
                // threshold map.
                List<ArrayList> processMOList = DBUtil.getRows(processMOQry);
                for (ArrayList<String> processmorow : processMOList) {
                    String processmo = processmorow.get(0);
                    AMProcessMOUtil.associateThresholdToProcessMO(Integer.parseInt(processmo), attributethresholdmap, prepthresholdactionarr);
                }
                // Both batches are run after the loop, so all monitors are updated in one pass per
                // mapper table.
                processthresholdstmt.executeBatch();
                processthresholdstmt.clearBatch();
                processactionstmt.executeBatch();
                processactionstmt.clearBatch();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // Both mapper statement ids are released from the handler whether or not the work
            // succeeded.
            AMPreparedStatementHandler.getInstance().remove(processthresholdassnid);
            AMPreparedStatementHandler.getInstance().remove(processactionassnid);
        }
    }

    /**
     * Stores the template's own per-attribute choices. For each attribute in the threshold map,
     * one threshold row is written if a threshold id is set, plus one action row for every listed
     * action. Critical actions are stored with 1, warning actions with 4 and clear actions with 5,
     * the same severity values fetchThresholdInformation reads back.
     */
    private void associateThreshold() {
        try {
            int templateid = templateconfig.getTemplateId();
            PreparedStatement templatethresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatethresholdassnid);
            PreparedStatement templateactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templateactionassnid);
            Map attributethresholdmap = templateconfig.getAttributeThresholdMap();
            Iterator thresholdactionItr = attributethresholdmap.keySet().iterator();
            while (thresholdactionItr.hasNext()) {
                String attributeid = (String) thresholdactionItr.next();
                // Each value is a HashMap with optional keys thresholdid, criticalactions,
                // warningactions and clearactions. The cast fails if another Map type is supplied.
                HashMap singleattributethresholdinfo = (HashMap) attributethresholdmap.get(attributeid);
                String thresholdid = (String) singleattributethresholdinfo.get("thresholdid");
                // Attributes without a threshold id still get their action rows written below.
                if (thresholdid != null) {
                    templatethresholdstmt.setInt(1, templateid);
                    templatethresholdstmt.setString(2, attributeid);
                    templatethresholdstmt.setString(3, thresholdid);
                    templatethresholdstmt.addBatch();
                }
                // A missing or empty action list adds no rows. For example, two critical actions
                // and one clear action produce three action rows with severities 1, 1 and 5.
                List<String> criticalactions = (List<String>) singleattributethresholdinfo.get("criticalactions");
                if (criticalactions != null) {
                    for (String criticalaction : criticalactions) {
                        templateactionstmt.setInt(1, templateid);
                        templateactionstmt.setString(2, attributeid);
                        templateactionstmt.setString(3, criticalaction);
                        templateactionstmt.setInt(4, 1);
                        templateactionstmt.addBatch();
                    }
                }
                List<String> warningactions = (List<String>) singleattributethresholdinfo.get("warningactions");
                if (warningactions != null) {
                    for (String warningaction : warningactions) {
                        templateactionstmt.setInt(1, templateid);
                        templateactionstmt.setString(2, attributeid);
                        templateactionstmt.setString(3, warningaction);
                        templateactionstmt.setInt(4, 4);
                        templateactionstmt.addBatch();
                    }
                }
                List<String> clearactions = (List<String>) singleattributethresholdinfo.get("clearactions");
                if (clearactions != null) {
                    for (String clearaction : clearactions) {
                        templateactionstmt.setInt(1, templateid);
                        templateactionstmt.setString(2, attributeid);
                        templateactionstmt.setString(3, clearaction);
                        templateactionstmt.setInt(4, 5);
                        templateactionstmt.addBatch();
                    }
                }
            }
            // The threshold batch runs before the action batch. Both are cleared afterwards
            // because the statements are shared through the handler and may be reused later.
            templatethresholdstmt.executeBatch();
            templatethresholdstmt.clearBatch();
            templateactionstmt.executeBatch();
            templateactionstmt.clearBatch();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Template type 0 and type 1 expand the chooser selection against different tables. Any other
     * type returns null.
     */
    private List getServerListFromChooser() {
        int templateType = templateconfig.getTemplateType();
        if (templateType == 0) {
            return getServerListPTemplate();
        } else if (templateType == 1) {
            return getServerListSTemplate();
        }
        // A null list is passed on to associateProcess and deleteRemovedServers, which iterate it.
        return null;
    }

    /**
     * Turns the chooser selection of a type-0 template into concrete resource ids. Chooser 1 uses
     * the list as it is. Chooser 0 treats the entries as SUBGROUP values and returns every managed
     * object in those subgroups. Chooser 2 treats them as group ids and returns their child
     * resources of resource group SYS. Any other chooser returns an empty list.
     */
    private List getServerListPTemplate() {
        int monitorchoosertype = templateconfig.getMonitorChooser();
        List serverlist = templateconfig.getServerList();
        List serverlistModified = new ArrayList();
        // A copy is returned, so later changes to the result do not change the configuration's
        // list.
        if (monitorchoosertype == 1) //add monitor radio is selected
        {
            serverlistModified.addAll(serverlist); //for add monitor server list is added as such uniquely ids are given by ui
            return serverlistModified;
        } else if (monitorchoosertype == 0)//mo type is sleected
        {
            List types = new ArrayList();
            for (Object type : serverlist) {
                types.add(String.valueOf(type));
            }
            // The list of ? marks grows with the number of selected types, and the values are
            // bound in getRows. For example, three types produce "SUBGROUP in (?,?,?)".
            String serverlistqry = "select RESOURCEID from AM_ManagedObject mo, AM_ManagedResourceType amres where mo.TYPE=amres.RESOURCETYPE and SUBGROUP in (" + placeholders(types.size()) + ")";
            try {
                for (ArrayList row : getRows(serverlistqry, types)) {
                    serverlistModified.add(row.get(0));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return serverlistModified;
        } else if (monitorchoosertype == 2)//MG type is selected
        {
            // The parent ids are bound as Integers. Only children whose resource type belongs to
            // group SYS are returned.
            String monsInMgQuery = "select RESOURCEID from AM_ManagedObject amo ,AM_PARENTCHILDMAPPER apc, AM_ManagedResourceType amres where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + placeholders(serverlist.size()) + ") and amres.RESOURCETYPE=amo.TYPE and amres.RESOURCEGROUP='SYS'";
            try {
                List mgids = new ArrayList();
                for (Object mg : serverlist) {
                    // Each group id is trimmed and parsed. A non-numeric entry throws before the
                    // query runs, and the catch block leaves the result empty.
                    mgids.add(Integer.valueOf(String.valueOf(mg).trim()));
                }
                for (ArrayList row : getRows(monsInMgQuery, mgids)) {
                    serverlistModified.add(row.get(0));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return serverlistModified;
        }
        // Reached only for a chooser value other than 0, 1 or 2, and returns an empty list.
        return serverlistModified;
    }


    /**
     * Same expansion as getServerListPTemplate for type-1 templates, with two differences: chooser
     * 0 matches the entries against RESOURCETYPE instead of SUBGROUP, and chooser 2 returns only
     * group children found in AM_HOSTINFO with MODE 'WMI'.
     */
    private List getServerListSTemplate() {
        int monitorchoosertype = templateconfig.getMonitorChooser();
        List serverlist = templateconfig.getServerList();
        List serverlistModified = new ArrayList();
        if (monitorchoosertype == 1) //add monitor radio is selected
        {
            serverlistModified.addAll(serverlist); //for add monitor server list is added as such uniquely ids are given by ui
            return serverlistModified;
        } else if (monitorchoosertype == 0)//mo type is sleected
        {
            List types = new ArrayList();
            for (Object type : serverlist) {
                types.add(String.valueOf(type));
            }
            // Here the selected entries are compared with RESOURCETYPE. For type-0 templates the
            // same selection is compared with SUBGROUP.
            String serverlistqry = "select RESOURCEID from AM_ManagedObject mo, AM_ManagedResourceType amres where mo.TYPE=amres.RESOURCETYPE and RESOURCETYPE in (" + placeholders(types.size()) + ")";
            try {
                for (ArrayList row : getRows(serverlistqry, types)) {
                    serverlistModified.add(row.get(0));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return serverlistModified;
        } else if (monitorchoosertype == 2)//MG type is selected
        {
            // Children are taken from AM_HOSTINFO, so group members with no host row, or with a
            // mode other than WMI, are left out.
            String monsInMgQuery = "select RESOURCEID from AM_HOSTINFO amo ,AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + placeholders(serverlist.size()) + ") and amo.MODE='WMI'";
            try {
                List mgids = new ArrayList();
                for (Object mg : serverlist) {
                    mgids.add(Integer.valueOf(String.valueOf(mg).trim()));
                }
                for (ArrayList row : getRows(monsInMgQuery, mgids)) {
                    serverlistModified.add(row.get(0));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return serverlistModified;
        }
        return serverlistModified;
    }

    /**
     * Returns a map from template id string to a map with templateid, templatename and
     * description, covering every template of the given type. If the query fails, the map holds
     * whatever rows were read before the failure.
     */
    public Map fetchAllTemplates(int templatetype) {
        Map<String, Map> templatemap = new HashMap();
        String templatelistquery = "select TEMPLATEID,TEMPLATENAME,DESCRIPTION from AM_PROCESS_TEMPLATE where TEMPLATETYPE=" + templatetype;
        ResultSet templatelistset = null;

        try {
            templatelistset = AMConnectionPool.executeQueryStmt(templatelistquery);
            while (templatelistset.next()) {
                Map<String, String> singletemplatedesc = new HashMap<String, String>();
                String templateid = templatelistset.getString(1);
                String templatename = templatelistset.getString(2);
                String description = templatelistset.getString(3);

                singletemplatedesc.put("templateid", templateid);
                singletemplatedesc.put("templatename", templatename);
                // A null description is stored as an empty string, so callers can use the
                // description without a null check.
                if (description != null) {
                    singletemplatedesc.put("description", description);
                } else {
                    singletemplatedesc.put("description", "");
                }
                templatemap.put(templateid, singletemplatedesc);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // Closes the statement behind the result set, so the pooled connection is not left
            // holding it.
            AMConnectionPool.closeStatement(templatelistset);
        }
        return templatemap;
    }

    /**
     * Rebuilds a configuration from the database in three queries: the template row (plus its
     * server type under chooser 1), its process definitions, and its attribute thresholds. The
     * result replaces the templateconfig field, so later edit calls on this instance work on the
     * loaded template.
     */
    public AMTemplateConfiguration fetchTemplate(String templateid) {
        String templatedefnquery = "select TEMPLATENAME,DESCRIPTION,MONITORCHOOSER,TEMPLATETYPE from AM_PROCESS_TEMPLATE where templateid=";
        ResultSet templatequeryset = null;
        ResultSet servertypeOfList = null; 
        try {
            templatequeryset = AMConnectionPool.executeQueryStmt(templatedefnquery + Integer.parseInt(templateid));
            if (templatequeryset.next()) {
                // The factory picks the configuration class from TEMPLATETYPE, and the type is
                // then also set on the object. If no row matches, templateconfig keeps its
                // previous value.
                templateconfig = AMTemplateFactory.getAMTemplateConfiguration(templatequeryset.getInt("TEMPLATETYPE"));
                templateconfig.setTemplateType(templatequeryset.getInt("TEMPLATETYPE"));
                templateconfig.setTemplateName(templatequeryset.getString(1));
                templateconfig.setTemplateDescription(templatequeryset.getString(2));
                templateconfig.setMonitorChooser(templatequeryset.getInt(3));
                // Under chooser 1 only one server type is stored. Only the first row is read.
                if (templateconfig.getMonitorChooser() == 1) {
                    servertypeOfList = 
                        AMConnectionPool.executeQueryStmt("select SERVERTYPE from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where TEMPLATEID=" +
                                                          Integer.parseInt(templateid));
                    if (servertypeOfList.next()) {
                        templateconfig.setSelectedServerType(servertypeOfList.getString(1));
                    }
                }
            }
            // The id is taken from the argument rather than the row, so it is set even when the
            // template row was not found.
            templateconfig.setTemplateId(Integer.parseInt(templateid));
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(templatequeryset);
            AMConnectionPool.closeStatement(servertypeOfList);
        }

        // Each definition's TEMPLATEPROCESSID is used as the map key. That keeps the key format
        // the same one associateProcess and the edit methods use, which is the stored definition
        // id.
        String templateprocessdefnquery = "select TEMPLATEPROCESSID,PROCESSNAME,PROCESSCMD from AM_PROCESS_TEMPLATE apt ,"
                + "AM_TEMPLATE_PROCESS_DEFINITION atpd where apt.TEMPLATEID=atpd.TEMPLATEID "
                + "and apt.TEMPLATEID=";
        ResultSet templateprocessdefnset = null;
        try {
            templateprocessdefnset = AMConnectionPool.executeQueryStmt(templateprocessdefnquery + Integer.parseInt(templateid));
            Map templateprocessmap = new HashMap();
            while (templateprocessdefnset.next()) {
                String[] processnamearg = new String[2];
                String templateprocessid = templateprocessdefnset.getString(1);
                processnamearg[0] = templateprocessdefnset.getString(2);
                processnamearg[1] = templateprocessdefnset.getString(3);
                // The value is [process name, command], the same two-element layout
                // associateProcess reads.
                templateprocessmap.put(templateprocessid, processnamearg);
            }
            templateconfig.setPSDefinition(templateprocessmap);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(templateprocessdefnset);
        }

        // Template type 1 maps to the attribute resource type "Service". Every other type maps to
        // "Process".
        String templateTypeStr = "Process";
        if (templateconfig.getTemplateType() == 1) {
            templateTypeStr = "Service";
        }
        Map allattributedetail = fetchThresholdInformation(templateid, templateTypeStr);
        templateconfig.setAttributeThresholdMap(allattributedetail);
        // Called for its effect on the configuration. Its return value is not used here.
        templateconfig.getMonitorAssociation();
        logger.log(Level.INFO, "ATTRIBUTEDETAILINFO " + templateconfig.getAttributeThresholdMap());
        return templateconfig;
    }

    /**
     * Looks up the template's type and delegates to the two-argument version with "Process" for
     * type 0 and "Service" otherwise. Returns null for a non-numeric id or an unknown template.
     */
    public static  Map fetchThresholdInformation(String templateid) {
        int tid;
        try {
            tid = Integer.parseInt(templateid);
        } catch (NumberFormatException exc) {
            // Parsing first means a non-numeric id never reaches the concatenated query.
            return null;
        }
        String templatetypeQry = "select TEMPLATETYPE from AM_PROCESS_TEMPLATE where TEMPLATEID=" + tid;
        List templatetyperesult = DBUtil.getRows(templatetypeQry);
        if (templatetyperesult != null && templatetyperesult.size() > 0) {
            List<String> templatetypelist = (List<String>)templatetyperesult.get(0);
            if (templatetypelist != null) {
                // Only type 0 gives "Process". Every other stored type, not only 1, gives
                // "Service".
                String templatetypestr = (Integer.parseInt(templatetypelist.get(0)) == 0) ? "Process" : "Service";
                return fetchThresholdInformation(templateid, templatetypestr);
            }
        }
        return null;
    }

    /**
     * Builds an ordered map from attribute id to that attribute's details, covering every
     * attribute of the given resource type together with this template's threshold and actions.
     * Because of the outer joins, an attribute appears on one row for each action (or once if it
     * has no actions). The first row creates the detail map and later rows only append action ids.
     * Normal attributes come first in DISPLAYNAME order, followed by health (type 2) and then
     * availability (type 1) attributes.
     */
    public static Map fetchThresholdInformation(String templateid, String templateTypeStr) {
        String attributethresholdquery =
            "select aa.ATTRIBUTEID ATTRIBUTEID, aa.DISPLAYNAME, aa.TYPE ATTRIBUTESTYPE, THRESHOLDID, NAME, ACTIONID,SEVERITY from AM_ATTRIBUTES aa LEFT OUTER JOIN " +
            "AM_TEMPLATE_THRESHOLD_ASSOCIATION ata on aa.ATTRIBUTEID=ata.ATTRIBUTEID and ata.templateid=?" +
            " LEFT OUTER JOIN AM_THRESHOLDCONFIG on ata.THRESHOLDID=ID LEFT OUTER JOIN AM_TEMPLATE_ACTION_ASSOCIATION ataa on aa.ATTRIBUTEID = ataa.ATTRIBUTEID and ataa.templateid=?" +
            " where aa.RESOURCETYPE=? order by aa.DISPLAYNAME";
        logger.log(Level.INFO, "THRESHOLD QUERY  " + attributethresholdquery);
        PreparedStatement attributethresholdstmt = null;
        ResultSet attributethresholdset = null;

        // The three maps are kept apart so that types 1 and 2 can be appended after the ordered
        // normal attributes. HashMaps do not keep the query order, so health and availability
        // entries are not ordered among themselves.
        HashMap singleattributedetail = new HashMap();
        Map allattributedetail = new LinkedHashMap();
        Map healthmap = new HashMap();
        Map availabilitymap = new HashMap();

        try {
            int tid = Integer.parseInt(templateid);
            attributethresholdstmt = AMConnectionPool.getConnection().prepareStatement(attributethresholdquery);
            attributethresholdstmt.setInt(1, tid);
            attributethresholdstmt.setInt(2, tid);
            attributethresholdstmt.setString(3, templateTypeStr);
            attributethresholdset = attributethresholdstmt.executeQuery();
            while (attributethresholdset.next()) {
                String attributeid = attributethresholdset.getString(1);
                String attributename = attributethresholdset.getString(2);
                int attributetype = attributethresholdset.getInt(3);
                String thresholdid = attributethresholdset.getString(4);
                String thresholdname = attributethresholdset.getString(5);
                String action = attributethresholdset.getString(6);
                int severity=attributethresholdset.getInt(7);
                // An attribute is new if none of the three maps holds it yet. For example, rows
                // (A, action 3, severity 1) and (A, action 8, severity 4) create A with
                // criticalactions [3] on the first row and then add warningactions [8] on the
                // second.
                if (!(allattributedetail.containsKey(attributeid) || healthmap.containsKey(attributeid) ||
                    availabilitymap.containsKey(attributeid))) //new attribute
                {
                    singleattributedetail = new HashMap();
                    singleattributedetail.put("attributeid", attributeid);
                    singleattributedetail.put("displayname", attributename);
                    // thresholdactionexist is set to "true" when a threshold or any action exists,
                    // and is absent otherwise.
                    singleattributedetail.put("thresholdid", thresholdid);
                    if(thresholdid!=null)
                    singleattributedetail.put("thresholdactionexist", "true");
                    singleattributedetail.put("thresholdname", thresholdname);
                    singleattributedetail.put("criticalactions",new ArrayList());
                    singleattributedetail.put("warningactions", new ArrayList());
                    singleattributedetail.put("clearactions", new ArrayList());
                    // The empty lists above are replaced with a one-element list only when this
                    // row carries both an action and a severity of 1, 4 or 5. Other severities
                    // leave the lists empty.
                    if (attributethresholdset.getString("ACTIONID") != null&&attributethresholdset.getString("SEVERITY") != null) {
                        ArrayList<String> actions=new ArrayList<String>();
                        actions.add(attributethresholdset.getString("ACTIONID"));
                        if (attributethresholdset.getString("SEVERITY").equals("1")) {
                            singleattributedetail.put("thresholdactionexist", "true");
                            singleattributedetail.put("criticalactions",actions);
                        } else if (attributethresholdset.getString("SEVERITY").equals("4")) {
                            singleattributedetail.put("thresholdactionexist", "true");
                            singleattributedetail.put("warningactions",actions);
                        } else if (attributethresholdset.getString("SEVERITY").equals("5")) {
                            singleattributedetail.put("thresholdactionexist", "true");
                            singleattributedetail.put("clearactions",actions);
                        }
                    }
                    // The attributetype value is stored as a string, for example "2" for a health
                    // attribute.
                    if (attributetype == 1) {
                        availabilitymap.put(attributeid, singleattributedetail);
                        singleattributedetail.put("attributetype", attributetype + "");
                    } else if (attributetype == 2) {
                        healthmap.put(attributeid, singleattributedetail);
                        singleattributedetail.put("attributetype", attributetype + "");
                    } else {
                        allattributedetail.put(attributeid, singleattributedetail);
                        singleattributedetail.put("attributetype", attributetype + "");
                    }
                } else { //new action added
                    // Later rows for the same attribute contribute only their action. The
                    // threshold fields from the first row are kept.
                    if (attributethresholdset.getString("SEVERITY") != null && attributethresholdset.getString("ACTIONID") != null) {
                        HashMap h=new HashMap();
                        // The type is re-read from the row to find which of the three maps holds
                        // the attribute. It matches attributetype read above, since both come from
                        // the same column.
                        int attributeType=attributethresholdset.getInt("ATTRIBUTESTYPE");
                        if (attributeType==1) {
                            h=(HashMap)availabilitymap.get(attributethresholdset.getString("ATTRIBUTEID"));
                        }
                        else if (attributeType==2) {
                            h=(HashMap)healthmap.get(attributethresholdset.getString("ATTRIBUTEID"));
                        }
                        else {
                            h=(HashMap)allattributedetail.get(attributethresholdset.getString("ATTRIBUTEID"));
                        }
                        // The action id is added to the list already in the map. The put
                        // afterwards stores the same list object again.
                        if (attributethresholdset.getString("SEVERITY").equals("1")) {
                            ArrayList actions=(ArrayList)h.get("criticalactions");
                            actions.add(attributethresholdset.getString("ACTIONID"));
                            h.put("thresholdactionexist", "true");
                            h.put("criticalactions",actions);
                        } else if (attributethresholdset.getString("SEVERITY").equals("4")) {
                            ArrayList actions=(ArrayList)h.get("warningactions");
                            actions.add(attributethresholdset.getString("ACTIONID"));
                            h.put("thresholdactionexist", "true");
                            h.put("warningactions",actions);
                        } else if (attributethresholdset.getString("SEVERITY").equals("5")) {
                            ArrayList actions=(ArrayList)h.get("clearactions");
                            actions.add(attributethresholdset.getString("ACTIONID"));
                            h.put("thresholdactionexist", "true");
                            h.put("clearactions",actions);
                        }
                        
                        if (attributeType==1) {
                            availabilitymap.put(attributethresholdset.getString("ATTRIBUTEID"),h);
                        }
                        else if (attributeType==2) {
                            healthmap.put(attributethresholdset.getString("ATTRIBUTEID"), h);
                        }
                        else {
                            allattributedetail.put(attributethresholdset.getString("ATTRIBUTEID"), h);
                        }
                    }
                }

            }
            // Appending health and then availability attributes after the normal ones sets the
            // final iteration order of the LinkedHashMap.
            allattributedetail.putAll(healthmap);
            allattributedetail.putAll(availabilitymap);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (attributethresholdstmt != null) {
                    attributethresholdstmt.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        return allattributedetail;
    }

    /**
     * Removes templates with everything they created. For each id, the definitions, the template
     * row, and the process monitors' info, instances, CPU and memory data, events, alerts,
     * parent-child links, RCA links and managed objects are deleted in one batch, and the
     * threshold and chooser rows are removed. Each of those deletes finds its rows through
     * AM_TEMPLATE_MONITOR_ASSOCIATION, so that table is cleared only at the very end, after RCA
     * has been re-run on every affected server.
     */
    public void deleteTemplate(String[] templateidarr) {
        String deleteTemplate = "delete from AM_PROCESS_TEMPLATE where TEMPLATEID=";
        String deleteProcess = "delete from AM_TEMPLATE_PROCESS_DEFINITION where TEMPLATEID=";
        String delProcessInfo =
            "delete ahi from AM_HOST_PROCESS_INFO ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=ahi.RESOURCEID  and TEMPLATEID=";
        String delProcessInstance =

            "delete ahi from AM_HOST_PROCESS_INSTANCE ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=ahi.RESOURCEID and TEMPLATEID=";
        String delProcessData =

            "delete ahi from AM_HOST_PROCESS_CPUMEM ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=ahi.RESOURCEID and TEMPLATEID=";
        String delProcessEvent =

            "delete ahi from Event ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=SOURCE and TEMPLATEID=";
        String delProcessAlert =

            "delete ahi from Alert ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=SOURCE and TEMPLATEID=";
        String delProcessParentChild =

            "delete ahi from AM_PARENTCHILDMAPPER ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=CHILDID and TEMPLATEID=";
        String delProcessRCA =

            "delete ahi from AM_RCAMAPPER ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=CHILDRESOURCEID and TEMPLATEID=";

        String delProcessMO =

            "delete ahi from AM_ManagedObject ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=RESOURCEID and TEMPLATEID=";
        Statement stmt = null;
        ResultSet uniqueServeridset = null;
        try {
            // A local statement holds the batch, separate from the instance field.
            stmt = AMConnectionPool.getConnection().createStatement();
            StringBuilder commaseparatedTids = new StringBuilder("");
            for (String templateidstr : templateidarr) {
                int templateid = Integer.parseInt(templateidstr);
                commaseparatedTids.append(templateid).append(",");
                // Runs at once, before the batch below, which queues the same delete again.
                AMConnectionPool.executeUpdateStmt(delProcessInfo + templateid);
                stmt.addBatch(deleteProcess + templateid);
                stmt.addBatch(deleteTemplate + templateid);
                stmt.addBatch(delProcessInfo + templateid);
                stmt.addBatch(delProcessInstance + templateid);
                stmt.addBatch(delProcessData + templateid);
                stmt.addBatch(delProcessEvent + templateid);
                stmt.addBatch(delProcessAlert + templateid);
                stmt.addBatch(delProcessParentChild + templateid);
                stmt.addBatch(delProcessRCA + templateid);
                stmt.addBatch(delProcessMO + templateid);
                // Runs right away on its own statement, before the batched deletes for any id are
                // executed.
                deleteThresholdChooserConfiguration(templateid);
            }
            // One batch carries ten deletes for each template id.
            stmt.executeBatch();
            stmt.clearBatch();

            commaseparatedTids = commaseparatedTids.deleteCharAt(commaseparatedTids.length() - 1);
            String serverquery =
                "select DISTINCT (MONITORID) from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEID in (" +
                commaseparatedTids + ")";
            // The affected servers are still found through AM_TEMPLATE_MONITOR_ASSOCIATION,
            // because its rows have not been deleted yet.
            ArrayList<ArrayList> serverlist = DBUtil.getRows(serverquery);
            for (ArrayList serverrow : serverlist) {
                String serverid = (String)serverrow.get(0);
                // Re-runs root cause analysis on each affected server with its health id and the
                // current time, now that the template's process monitors are gone.
                new AMRCAnalyser().applyRCA(Integer.parseInt(serverid), Constants.getHealthIDforResourceID(serverid),
                                            System.currentTimeMillis());
            }
            // Deleted last because every earlier step located its rows through this table.
            AMConnectionPool.executeUpdateStmt("delete from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEID in (" +
                                               commaseparatedTids + ")");
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // uniqueServeridset is never assigned here, so only the statement is actually cleaned
            // up.
            AMConnectionPool.closeStatement(uniqueServeridset);
            try {
                if (stmt != null) {
                    stmt.clearBatch();
                    stmt.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    //removes the threshold, action and monitor chooser associations of a template
    public void deleteThresholdChooserConfiguration(int templateid) {
        // Deletes the server-type, group, action and threshold association rows for one template
        // in one batch on a new statement. editTemplate calls it before rewriting those rows, and
        // deleteTemplate calls it once for each template.
        Statement stmt = null;
        try {
            stmt = AMConnectionPool.getConnection().createStatement();
            String deleteTemplateThreshold = "delete from AM_TEMPLATE_THRESHOLD_ASSOCIATION where TEMPLATEID=";
            String deleteTemplateAction = "delete from AM_TEMPLATE_ACTION_ASSOCIATION where TEMPLATEID=";
            String deleteTemplateMG = "delete from AM_TEMPLATE_MG_ASSOCIATION where TEMPLATEID=";
            String deleteTemplateMType = "delete from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where TEMPLATEID=";
            // The four deletes touch different tables, so their order inside the batch does not
            // matter.
            stmt.addBatch(deleteTemplateMType + templateid);
            stmt.addBatch(deleteTemplateMG + templateid);
            stmt.addBatch(deleteTemplateAction + templateid);
            stmt.addBatch(deleteTemplateThreshold + templateid);
            stmt.executeBatch();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Applies an edited configuration in a fixed order. Changed definitions are renamed. Dropped
     * processes and dropped servers are removed while the old monitor associations are still in
     * place. Thresholds and chooser rows are cleared and rewritten. New definitions are spread
     * over the current servers, and the current thresholds are re-applied to kept processes.
     * Finally the template row itself is updated.
     */
    public void editTemplate() {
        String editTemplatedefn =
            "update AM_PROCESS_TEMPLATE set  TEMPLATENAME=?,MONITORCHOOSER=?,DESCRIPTION=? where TEMPLATEID=?";
        PreparedStatement defnstmt = null;
        try {
            // Uses getPSDefnModAfterEdit, the definitions whose name or command changed, which
            // keep their TEMPLATEPROCESSID.
            updateProcessDefinition();
            deleteRemovedProcess();
            deleteRemovedServers();
            // Clearing before associateThreshold and associateMonitorChooser run keeps the old
            // threshold, action and chooser rows from being kept alongside the new ones.
            deleteThresholdChooserConfiguration(templateconfig.getTemplateId());
            // This must run after deleteRemovedServers. Otherwise the new definitions' association
            // rows would make newly chosen servers look as if they were already present, and kept
            // processes would not be added to them.
            associateProcess(templateconfig.getPSAddedAfterEdit());
            associateThreshold();
            // Kept processes get the edited thresholds. New ones already got them inside
            // associateProcess.
            associateThresholdToProcessMO(templateconfig.getPSRetainedAfterEdit());
            associateMonitorChooser();
            // The template type is not in this update, so an edit does not change it.
            defnstmt = AMConnectionPool.getConnection().prepareStatement(editTemplatedefn);
            defnstmt.setString(1, templateconfig.getTemplateName());
            defnstmt.setInt(2, templateconfig.getMonitorChooser());
            defnstmt.setString(3, templateconfig.getTemplateDescription());
            defnstmt.setInt(4, templateconfig.getTemplateId());
            defnstmt.execute();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (defnstmt != null) {
                    defnstmt.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }


    /**
     * Writes the new name and command of each edited definition in one batch, then has
     * AMProcessMOUtil rename the matching process monitors. The ids are passed as a
     * comma-separated list.
     */
    private void updateProcessDefinition() {
        Map<String, String[]> processdefnModAfterEdit = templateconfig.getPSDefnModAfterEdit();
        // Nothing is done for a null or empty map.
        if (processdefnModAfterEdit != null && processdefnModAfterEdit.size() > 0) {
            String updatePSDefn =
                "update AM_TEMPLATE_PROCESS_DEFINITION set PROCESSNAME=?,PROCESSCMD=? where TEMPLATEPROCESSID=?";
            PreparedStatement updatePSDefnStmt = null;
            try {
                StringBuilder modifiedprocessids = new StringBuilder();
                updatePSDefnStmt = AMConnectionPool.getConnection().prepareStatement(updatePSDefn);
                Iterator modifiedprocessItr = processdefnModAfterEdit.keySet().iterator();
                while (modifiedprocessItr.hasNext()) {
                    String templateprocessid = (String)modifiedprocessItr.next();
                    // Parsing checks that each key is numeric before it goes into the id list. A
                    // bad key throws, and the catch block skips the whole batch.
                    modifiedprocessids.append(Integer.parseInt(templateprocessid)).append(",");
                    String[] processdefn = (String[])processdefnModAfterEdit.get(templateprocessid);
                    String processname = processdefn[0];
                    String processarg = processdefn[1];
                    updatePSDefnStmt.setString(1, processname);
                    updatePSDefnStmt.setString(2, processarg);
                    updatePSDefnStmt.setString(3, templateprocessid);
                    updatePSDefnStmt.addBatch();
                    logger.log(Level.INFO,
                               " TEMPLATE PROCESS MODIFIED " + processname + " CMD " + processarg + " TID " +
                               templateprocessid);
                }
                // The log line just below still has the trailing comma, because it is removed only
                // afterwards.
                if (modifiedprocessids.length() > 0) {
                    updatePSDefnStmt.executeBatch();
                    logger.log(Level.INFO, " TEMPLATE PROCESS MODIFIED PIDS " + modifiedprocessids);
                    // For example, "4,9," becomes "4,9" before it is passed to
                    // updateProcessMOName.
                    modifiedprocessids.deleteCharAt(modifiedprocessids.length() - 1);
                    // The whole modified map goes along, so the monitors can be renamed from the
                    // new [name, command] pairs.
                    AMProcessMOUtil.updateProcessMOName(templateconfig.getTemplateType(), modifiedprocessids.toString(),
                                                        processdefnModAfterEdit);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                try {
                    if (updatePSDefnStmt != null) {
                        updatePSDefnStmt.clearBatch();
                        updatePSDefnStmt.close();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }


    /**
     * Finds the stored definitions of this template that are missing from getPSRetainedAfterEdit.
     * It then deletes the process monitors created from them, their monitor association rows and
     * the definitions themselves. This must run before any new definitions are inserted, or those
     * new ids would also be missing from the retained list and get deleted.
     */
    private void deleteRemovedProcess() {
        int templateid = templateconfig.getTemplateId();
        String allprocessquery = "select TEMPLATEPROCESSID from AM_TEMPLATE_PROCESS_DEFINITION where TEMPLATEID=" + templateid;

        ResultSet allprocessset = null;
        StringBuilder templateprocesstoDel = new StringBuilder();
        try {
            List<String> deletedlist = new ArrayList<String>();
            allprocessset = AMConnectionPool.executeQueryStmt(allprocessquery);
            while (allprocessset.next()) {
                String templateprocessid = allprocessset.getString(1);
                // The check is on the stored id string, so the retained list must hold ids in the
                // same string form as the database returns.
                if (!(templateconfig.getPSRetainedAfterEdit().contains(templateprocessid))) {
                    deletedlist.add(templateprocessid);
                    templateprocesstoDel = templateprocesstoDel.append(templateprocessid).append(",");
                }

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(allprocessset);
        }

        logger.log(Level.INFO, " DELETED PROCESS " + templateprocesstoDel);
        // When every definition was kept, no query or delete runs.
        if (templateprocesstoDel.length() > 0) {
            templateprocesstoDel = templateprocesstoDel.deleteCharAt(templateprocesstoDel.length() - 1);
            String delProcessDefn =
                "select ama.TEMPLATEPROCESSID,ama.PROCESSID,ama.MONITORID from AM_TEMPLATE_PROCESS_DEFINITION apd ,AM_TEMPLATE_MONITOR_ASSOCIATION ama where apd.TEMPLATEPROCESSID=ama.TEMPLATEPROCESSID and ama.TEMPLATEID=" +
                templateid + " and ama.TEMPLATEPROCESSID in (" + templateprocesstoDel + ")";
            // Gets one row for each process monitor of the dropped definitions, as [template
            // process id, process id, monitor id].
            ArrayList<ArrayList> delProcInfo = DBUtil.getRows(delProcessDefn);
            logger.log(Level.INFO, " DELETE PROCESS INFO " + delProcInfo);
            HashSet<String> uniqueServers = new HashSet<String>();
            HashSet<String> processSetdeleted = new HashSet<String>();
            ArrayList<String> batchquerylist = new ArrayList<String>();
            for (ArrayList delrow : delProcInfo) {
                String templateprocid = (String)delrow.get(0);
                String processid = (String)delrow.get(1);
                String serverid = (String)delrow.get(2);
                uniqueServers.add(serverid);
                processSetdeleted.add(processid);
                // The association rows are deleted by process id, one statement per monitor.
                batchquerylist.add("delete from AM_TEMPLATE_MONITOR_ASSOCIATION  where PROCESSID=" + processid);
            }
            // The definitions are deleted after their association rows, inside the same batch
            // list.
            batchquerylist.add("delete from AM_TEMPLATE_PROCESS_DEFINITION  where TEMPLATEPROCESSID in (" +
                               templateprocesstoDel + ")");
            // The process monitors and their servers are passed on first. The rows deleted by the
            // batch afterwards still link them to the template while this call runs.
            AMProcessMOUtil.deleteProcessMO(processSetdeleted, uniqueServers);
            AMBatchStmtExecutor.executeBatch(batchquerylist);
        }
    }

    /**
     * Compares the servers now chosen with the servers in the stored monitor associations.
     * Association rows for servers no longer chosen are deleted along with their process monitors.
     * Servers chosen for the first time get every kept definition through associateProcess with
     * applyToNewServers. For example, chosen [10,11] against rows (10,p1),(12,p2) removes server
     * 12 and p2, and adds the kept processes to 11.
     */
    private void deleteRemovedServers() {
        int templateid = templateconfig.getTemplateId();
        // Computed from the edited chooser, so it reflects the new selection.
        List<String> serverlist = getServerListFromChooser();
        logger.log(Level.INFO, "SERVERLIST AFTER EDIT " + serverlist);
        String serverlistBeforeEditQry =
            "select MONITORID,PROCESSID from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEID=" + templateid;
        logger.log(Level.INFO, "SERVERLIST BEFORE EDIT QIERY " + serverlistBeforeEditQry);
        List<ArrayList> serverlistBeforeEdit = DBUtil.getRows(serverlistBeforeEditQry);
        Set<String> uniqueServerremoved = new HashSet<String>();
        Set<String> processSet = new HashSet<String>();
        List batchquerylist = new ArrayList();
        // Starts as every chosen server. Each one found among the old rows is removed, leaving
        // only new servers.
        List<String> newlyaddedserverlist = new ArrayList<String>(serverlist);
        logger.log(Level.INFO, "SERVERLIST BEFORE EDIT " + serverlistBeforeEdit);
        for (ArrayList<String> serverrow : serverlistBeforeEdit) {
            String serverid = serverrow.get(0);
            String processid = serverrow.get(1);
            logger.log(Level.INFO, "SERVERID " + serverid);
            // contains compares by equals, so chosen ids and stored MONITORID strings must have
            // the same string form.
            if (!(serverlist.contains(serverid))) {
                uniqueServerremoved.add(serverid);
                processSet.add(processid);
                batchquerylist.add("delete from AM_TEMPLATE_MONITOR_ASSOCIATION where MONITORID=" + serverid +
                                   " and TEMPLATEID=" + templateid);
            } else {
                // A server with several process rows is removed on the first match. Later matches
                // find nothing more to remove.
                newlyaddedserverlist.remove(serverid); //to extract unique server list newly added
            }
        }
        AMBatchStmtExecutor.executeBatch(batchquerylist);
        // Must be stored before associateProcess(…, true) runs, because that call reads its server
        // list from getAddedServerAfterEdit.
        templateconfig.setAddedServerAfterEdit(newlyaddedserverlist);
        logger.log(Level.INFO, "UNIQUE SERVER REMOVED " + uniqueServerremoved);
        logger.log(Level.INFO, "SERVER ADDED AFTER EDIT " + newlyaddedserverlist);
        // Process monitors are deleted only when a server actually went away.
        if (uniqueServerremoved.size() > 0) {
            AMProcessMOUtil.deleteProcessMO(processSet, uniqueServerremoved);
        }
        // New servers need the kept processes. New definitions already reach them through
        // associateProcess in editTemplate.
        if (newlyaddedserverlist.size() > 0) //add process Instance to new server introduced in case of SERVER LIST CHOOSER
        {
            ResultSet processinfoResult = null;
            try {
                List<String> templateprocessids = templateconfig.getPSRetainedAfterEdit();
                StringBuilder commasepTemplateProcessids = new StringBuilder();
                // Each id is parsed before it goes into the IN list, as in
                // associateThresholdToProcessMO.
                for (String templateprocessid : templateprocessids) {
                    commasepTemplateProcessids.append(Integer.parseInt(templateprocessid)).append(",");
                }
                if (commasepTemplateProcessids.length() > 0) {
                    commasepTemplateProcessids.deleteCharAt(commasepTemplateProcessids.length() - 1);
                }
                String retainedprocInfoQry =
                    "select TEMPLATEPROCESSID,PROCESSNAME,PROCESSCMD from AM_TEMPLATE_PROCESS_DEFINITION where TEMPLATEPROCESSID in (" +
                    commasepTemplateProcessids + ")";
                processinfoResult = AMConnectionPool.executeQueryStmt(retainedprocInfoQry);
                Map<String, String[]> processidmap = new HashMap();
                while (processinfoResult.next()) {
                    String[] processcmdarg = new String[2];
                    String processid = processinfoResult.getString(1);
                    processcmdarg[0] = processinfoResult.getString(2);
                    processcmdarg[1] = processinfoResult.getString(3);
                    processidmap.put(processid, processcmdarg);
                }
                // The map is keyed by the stored TEMPLATEPROCESSID, so the new association rows
                // reuse the kept definitions' ids instead of creating new ones.
                associateProcess(processidmap, true);
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(processinfoResult);
            }
        }
    }

    /**
     * Called when a resource is added, so that templates already covering it pick it up. First,
     * templates using chooser 0 whose stored server type equals the resource type's SUBGROUP (or,
     * for WMI mode, also its RESOURCETYPE) are matched. Then templates linked to a group that has
     * the resource as a child are matched. For each match a process monitor is created.
     */
    public static void associateNewServerToTemplate(String resourcetype, int resourceid, String modeOfMonitor) {
        if (resourcetype != null) {
            String processServerTypeAssnQry =
                "select  apt.TEMPLATETYPE, atpd.TEMPLATEID,PROCESSNAME,PROCESSCMD,atpd.TEMPLATEPROCESSID from AM_TEMPLATE_PROCESS_DEFINITION atpd, " +
                "AM_PROCESS_TEMPLATE apt, AM_ManagedResourceType amrt, AM_TEMPLATE_SERVERTYPE_ASSOCIATION  ats where " +
                "atpd.templateid=apt.templateid and apt.templateid=ats.templateid and ( amrt.SUBGROUP=ats.SERVERTYPE ) " +
                " and amrt.RESOURCETYPE=?" + "  and apt.MONITORCHOOSER=" + 0;

            // The mode is compared without regard to case. Only WMI mode also matches templates
            // stored against the exact resource type.
            if (modeOfMonitor != null && modeOfMonitor.equalsIgnoreCase("WMI")) {
                processServerTypeAssnQry =
                        "select  apt.TEMPLATETYPE, atpd.TEMPLATEID,PROCESSNAME,PROCESSCMD,atpd.TEMPLATEPROCESSID from AM_TEMPLATE_PROCESS_DEFINITION atpd, " +
                        "AM_PROCESS_TEMPLATE apt, AM_ManagedResourceType amrt, AM_TEMPLATE_SERVERTYPE_ASSOCIATION  ats where " +
                        "atpd.templateid=apt.templateid and apt.templateid=ats.templateid and ( amrt.SUBGROUP=ats.SERVERTYPE OR amrt.RESOURCETYPE=ats.SERVERTYPE ) " +
                        " and amrt.RESOURCETYPE=?" +
                        "  and apt.MONITORCHOOSER=" +
                        0;
            }
            checkOutputAndAddToTemplate(processServerTypeAssnQry, resourceid, Arrays.asList(resourcetype));
        }

        // The resource id is an int, so only a number can be concatenated into this query. This
        // match does not filter on MONITORCHOOSER.
        String processMGAssnQry =
            "select apt.TEMPLATETYPE,apt.TEMPLATEID,PROCESSNAME,PROCESSCMD,atpc.TEMPLATEPROCESSID from AM_PROCESS_TEMPLATE apt, AM_TEMPLATE_MG_ASSOCIATION atma, AM_PARENTCHILDMAPPER apc , AM_TEMPLATE_PROCESS_DEFINITION atpc where atpc.templateid=atma.templateid and apc.PARENTID=atma.MONITORID and atma.templateid=apt.templateid and apc.CHILDID=" +
            resourceid;
        checkOutputAndAddToTemplate(processMGAssnQry, resourceid);
    }

    /**
     * The empty parameter list makes the three-argument version run the query through
     * DBUtil.getRows.
     */
    private static void checkOutputAndAddToTemplate(String query, int resourceid) {
        checkOutputAndAddToTemplate(query, resourceid, new ArrayList());
    }

    /**
     * Runs a query whose rows are [template type, template id, process name, command, template
     * process id]. For each row it creates a process monitor on the resource and queues an
     * association row. It then fetches each template's threshold map once and applies it to all
     * monitors created for that template.
     */
    private static void checkOutputAndAddToTemplate(String query, int resourceid, List params) {
        try {
            String templatemonitorassnqry = "insert into AM_TEMPLATE_MONITOR_ASSOCIATION values(?,?,?,?)";
            // getPSId is called here because this static path has no instance, so init may never
            // have run.
            int templatemonitorassnid = AMPreparedStatementHandler.getInstance().getPSId(templatemonitorassnqry);
            PreparedStatement processmonitorassnStmt =
                AMPreparedStatementHandler.getInstance().getPreparedStatement(templatemonitorassnid);
            logger.log(Level.INFO, "NEW SERVER ADDITION QUERY " + query + " RESOURCEID " + resourceid);
            // With parameters the local getRows binds them. Without them, DBUtil.getRows runs the
            // query text as it is.
            ArrayList<ArrayList> processInfo = params.isEmpty() ? DBUtil.getRows(query) : getRows(query, params);
            // Groups the new process ids by template id. For example, three matching definitions
            // from two templates lead to only two threshold lookups.
            HashMap<String, List<Integer>> templateprocessidmap = new HashMap();
            for (ArrayList<String> processinforow : processInfo) {
                String templatetype = processinforow.get(0);
                String templateid = processinforow.get(1);
                String processname = processinforow.get(2);
                String processarg = processinforow.get(3);
                String processdefnid = processinforow.get(4);

                int processid =
                    AMProcessMOUtil.createProcessMO(resourceid, processname, processarg, Integer.parseInt(templatetype));
                processmonitorassnStmt.setInt(1, Integer.parseInt(templateid));
                processmonitorassnStmt.setInt(2, Integer.parseInt(processdefnid));
                processmonitorassnStmt.setInt(3, resourceid);
                processmonitorassnStmt.setInt(4, processid);
                processmonitorassnStmt.addBatch();
                // Only the template id decides the group, so definitions from one template all end
                // up in the same list.
                if (templateprocessidmap.containsKey(templateid)) {
                    List processmolist = templateprocessidmap.get(templateid);
                    processmolist.add(processid);
                } else {
                    List<Integer> processmolist = new ArrayList();
                    processmolist.add(processid);
                    templateprocessidmap.put(templateid, processmolist);
                }
            }
            // All association rows are written before thresholds are applied, then the batch is
            // cleared for the next caller of the shared statement.
            processmonitorassnStmt.executeBatch();
            processmonitorassnStmt.clearBatch();
            // This loop runs once per distinct template. A null threshold map, for an id that did
            // not resolve, is still passed through.
            Iterator templateprocessidItr = templateprocessidmap.keySet().iterator();
            while (templateprocessidItr.hasNext()) {
                String templateid = (String)templateprocessidItr.next();
                List<Integer> processmolist = templateprocessidmap.get(templateid);
                // The one-argument version finds the template type itself, because these rows come
                // from different templates.
                Map attributethresholdmap = fetchThresholdInformation(templateid);
                logger.log(Level.INFO,
                           "ATTRIBUTETHRESHOLDMAP " + attributethresholdmap + " TEMPLATEID " + templateid +
                           " PRCSMOLIST " + processmolist);
                for (Integer integer : processmolist) {
                    int processmoid = integer;
                    // null is passed where the instance paths pass the two mapper statements, so
                    // no batch is handed over here.
                    AMProcessMOUtil.associateThresholdToProcessMO(processmoid, attributethresholdmap, null);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Builds a comma-separated list of ? marks to go inside IN (...). For example, 3 gives
     * "?,?,?", and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    /**
     * Prepares and runs a query with its values bound in order and returns every row as a list of
     * column strings. The statement is always closed, which by JDBC also closes its result set.
     * Exceptions go to the caller.
     */
    private static ArrayList<ArrayList> getRows(String query, List params) throws Exception {
        ArrayList<ArrayList> rows = new ArrayList<ArrayList>();
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        try {
            for (int i = 0; i < params.size(); i++) {
                // JDBC parameters start at index 1, so list element i binds to position i + 1.
                // setObject lets the driver bind Strings and Integers alike.
                ps.setObject(i + 1, params.get(i));
            }
            // The column count is read once from the metadata, so each row list has the same
            // length and every value is read with getString.
            ResultSet rs = ps.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                ArrayList<String> row = new ArrayList<String>();
                for (int c = 1; c <= columns; c++) {
                    row.add(rs.getString(c));
                }
                rows.add(row);
            }
        } finally {
            // The statement is closed in finally, so it is released even when binding or reading
            // throws.
            ps.close();
        }
        return rows;
    }

}
