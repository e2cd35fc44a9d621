/*
 * Collects PostgreSQL server metrics for one monitored resource per call and returns them as
 * newline-separated key=value text, followed by a table of database sizes whose columns are split
 * by a tab and a pipe. callMain sets ispolling and then calls CheckAuthentication, which opens a
 * JDBC connection and passes it back through the connection field instead of closing it. One
 * Statement then runs a series of catalog and statistics queries, each in its own try block, so a
 * failing query drops only its own keys. Cumulative counters from each poll are kept in the static
 * lastCollectionData map under the resource id, and calculateperMin turns the change since the
 * previous poll into per-minute rates. pingResult is used only to choose an error message when the
 * connection fails.
 */
package com.adventnet.appmanager.server.framework.Postgres;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Properties;

import org.postgresql.util.PSQLException;

public class PostgresDataCollector implements CustomDCInf {
    /**
     * Shared across all instances and keyed by resource id; holds the counters, pageSize and
     * maxCollectionTime of the last poll, or null after a failed poll so that the next one is
     * handled as a first poll.
     */
    public static HashMap lastCollectionData = new HashMap();
    /**
     * Set by CheckAuthentication only when ispolling is true; callMain reads it right after that
     * call and closes it in its finally block.
     */
    public Connection connection = null;
    /**
     * Decides whether CheckAuthentication keeps the new connection in the connection field (true)
     * or closes it at once (false); callMain must set it before calling CheckAuthentication.
     */
    public boolean ispolling = false;

    public PostgresDataCollector() {
    }

    /**
     * Returns the metric text for the resource named by the resourceid property; props must also
     * carry HostName, Port, DBname, UserName and Password for CheckAuthentication. On a connection
     * or statement failure only the script_* and custom_dc_error_* lines are returned, and the
     * stored history for the resource is cleared.
     */
    public String callMain(Properties props) {
        String resourceid = props.getProperty("resourceid");

        AMLog.debug("Inside Postgres Datacollector for Postgres ResourceID :" + resourceid);

        // Formats sizes with at most two decimals and no trailing zeros, so 20.5 becomes "20.5"
        // and 20.0 becomes "20".
        DecimalFormat twoDecPer = new DecimalFormat("#.##");
        // Collects this poll's counters; it replaces the stored entry at the end, so only keys put
        // here are available to the next poll.
        HashMap previous_value = new HashMap();
        HashMap oldData = new HashMap();
        StringBuffer postgresData = new StringBuffer();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        String availability = "0";
        Properties postProp = new Properties();
        long connectiontime = -1;
        // Taken before connecting and stored as maxCollectionTime, so the next poll's diffTime is
        // the gap between the two start times.
        long collectionTime = System.currentTimeMillis();
        long maxCollectionTime = -1;
        // Page size in kilobytes; stays 8 unless it is measured on a first poll or read back from
        // the previous poll.
        int pageSize = 8;
        String tableOID = "";

        // Stays -1 on a first poll; calculateperMin raises anything under 60000 ms to 60000, so -1
        // never reaches its division.
        long diffTime = -1;

        //SERVER DETAILS
        double commits = 0;
        double rollback = 0;
        double blkHits = 0;
        double blkReads = 0;
        double rowsInserted = 0;
        double rowsUpdated = 0;
        double rowsDeleted = 0;
        double seqscans = 0;
        double tindexscans = 0;
        double seqscansRowsRead = 0;
        double indscanRowReads = 0;
        double indexScan = 0;
        double indexRead = 0;
        double indexFetches = 0;

        double hitratio = 0;


        try {
            ispolling = true;        //Keeps the connection open in CheckAuthentication so it can be used for polling here.
            // CheckAuthentication returns the same props object with ConnectionTime, availability,
            // error and authentication filled in; if it throws, postProp keeps the empty
            // Properties created above.
            postProp = CheckAuthentication(props);
            // Null when no connection was made, which sends control into the error branch below.
            con = connection;
        } catch (Exception e) {
            AMLog.debug("Not able to make connection to the Postgres Server as connection is null for Postgres ResourceID :" + resourceid);
            e.printStackTrace();
        }

        try {

            // Null both for a resource seen for the first time and after a failed poll that stored
            // null; the rest of the method treats both cases as a first poll.
            oldData = (HashMap) lastCollectionData.get(resourceid);
        } catch (NullPointerException e) {
            AMLog.debug("Last collected data is null for Postgres ResourceID :" + resourceid);
        } catch (Exception e) {
            AMLog.debug("Exception while getting Last collected data for Postgres ResourceID :" + resourceid);
        }
        // availability and error here come from CheckAuthentication, which fills both in whenever
        // it returns without a connection; the defaults are "0" and a fixed message.
        if (con == null) {
            AMLog.debug("Postgres: No Connection made for resourceid " + resourceid);
            postgresData.append("script_availability=" + postProp.getProperty("availability") + "\n");
            postgresData.append("script_message=" + postProp.getProperty("error") + "\n");
            postgresData.append("script_code=error" + "\n");
            postgresData.append("custom_dc_error_message=" + postProp.getProperty("error") + "\n");
            postgresData.append("custom_dc_error_code=error" + "\n");
            previous_value = null;
            // Storing null instead of removing the key makes the next poll a first poll: the page
            // size is measured again and no per-minute rates are sent.
            lastCollectionData.put(resourceid, previous_value);
            AMLog.debug("Postgres:DataCollection returned when connection is null for Id::" + resourceid);
            AMLog.debug("Returned value :::" + postgresData.toString());
            return postgresData.toString();
        }

        try {
            try {

                // A single Statement serves every query below; running a new query on a Statement
                // closes its previous ResultSet, so each result is read before the next query
                // runs.
                stmt = con.createStatement();
            } catch (Exception e) {
                availability = "0";
                postgresData.append("script_availability=" + availability + "\n");
                postgresData.append("script_message=" + FormatUtil.getString("am.webclient.postgres.errmsg.createStatement") + "\n");
                postgresData.append("script_code=error" + "\n");
                postgresData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.postgres.errmsg.createStatement") + "\n");
                postgresData.append("custom_dc_error_code=error" + "\n");
                previous_value = null;
                lastCollectionData.put(resourceid, previous_value);
                AMLog.debug("Postgres:DataCollection returned when caught in Exception for ID::" + resourceid);
                AMLog.debug("Returned value :::" + postgresData.toString());
                e.printStackTrace();
                return postgresData.toString();
            }


            //Appending the values to the buffer returned by this method
            postgresData.append("script_availability=" + availability + "\n");

            // ConnectionTime is the milliseconds dbCon.connect took in CheckAuthentication;
            // without it script_responsetime is sent as -1.
            if (postProp != null && postProp.getProperty("ConnectionTime") != null) {
                connectiontime = Long.parseLong(postProp.getProperty("ConnectionTime").toString());
            } else {
                AMLog.debug("Postgres connectiontime null for Postgres ResourceID " + resourceid);
            }

            postgresData.append("script_responsetime=" + connectiontime + "\n");

            try {
                // Example: a previous poll at 1000000 ms and this one at 1120000 ms give diffTime
                // 120000, which is two minutes.
                if (oldData != null && oldData.get("maxCollectionTime") != null) {
                    maxCollectionTime = Long.parseLong(oldData.get("maxCollectionTime").toString());
                    diffTime = collectionTime - maxCollectionTime;
                } else {
                    AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Postgres ResourceID " + resourceid);

                }
            } catch (Exception e) {
                AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Postgres ResourceID " + resourceid);
            }

            //To get the PageSize by measuring the size of a one-row table
            if (oldData == null) {
                // On a first poll a one-row table named appmanager is created in the monitored
                // database. If creation fails, for example because the table exists from an
                // earlier poll, the insert is skipped too, but the size query still runs.
                String createQuery = "create table appmanager(psize integer not null)";
                String insertQuery = "insert into appmanager values(1)";
                try {
                    stmt.executeUpdate(createQuery);
                    stmt.executeUpdate(insertQuery);
                } catch (Exception e) {
                    AMLog.debug("Table already exists for Postgres ResourceID :" + resourceid);
                }

                // pg_total_relation_size returns bytes, counting any index and TOAST storage of
                // the table.
                query = "select pg_total_relation_size('appmanager')";

                String pageinBytes = "";
                try {
                    rs = stmt.executeQuery(query);
                    if (rs.next()) {
                        pageinBytes = rs.getString(1);
                        AMLog.debug("Page Size got from postgres monitor:" + resourceid + "=" + pageinBytes);
                    }
                    rs.close();
                } catch (Exception e) {
                    AMLog.debug("Problem in getting the page size for Postgres ResourceID :" + resourceid);
                }
                if (tableOID != null) {
                    try {
                        // Converts bytes to kilobytes by integer division, so 8192 gives 8; if the
                        // size query failed, pageinBytes is empty, parsing throws and pageSize
                        // stays 8.
                        pageSize = Integer.parseInt(pageinBytes) / 1024;
                    } catch (Exception e) {
                        AMLog.debug("Could'nt parse page size:" + pageSize + " for Postgres ResourceID :" + resourceid);
                    }
                }

            } else {
                try {
                    // Reuses the measured size, so the appmanager table is touched only on first
                    // polls; a missing pageSize key throws on toString and leaves the default 8.
                    pageSize = Integer.parseInt(oldData.get("pageSize").toString());
                } catch (Exception e) {
                    AMLog.debug("Could'nt parse page size:" + pageSize + "for Postgres ResourceID :" + resourceid);
                }
            }

            AMLog.debug("Page Size :" + pageSize + " for Postgres ResourceID :" + resourceid);
            // Stored on every poll so that the value carries forward.
            previous_value.put("pageSize", pageSize);

           
            //To get backend connections, commits, rollbacks and cache hit ratio
            try {
                // The sums cover every database in pg_stat_database, so these counters are
                // server-wide and cumulative; per-minute rates come from comparing them with the
                // previous poll.
                query = "select sum(numbackends) as backends,sum(xact_commit) as commits,sum(xact_rollback) as rollbacks,sum(blks_hit) as bufHits,sum(blks_read) as bufReads from pg_stat_database";
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    commits = rs.getDouble("commits");
                    rollback = rs.getDouble("rollbacks");
                    blkHits = rs.getDouble("bufHits");
                    blkReads = rs.getDouble("bufReads");

                    // numbackends is the number of server processes currently connected to each
                    // database, summed here over all databases.
                    postgresData.append("availConnections=" + rs.getInt("backends") + "\n");
                    postgresData.append("commits=" + commits + "\n");
                    postgresData.append("rollback=" + rollback + "\n");
                    try {
                        // Example: 900 hits and 100 reads give 90.0; with no hits and no reads the
                        // ratio is NaN, the >= 0 test fails and no hitratio line is sent.
                        hitratio = (blkHits / (blkHits + blkReads)) * 100;
                        if (hitratio >= 0) {
                            postgresData.append("hitratio=" + hitratio + "\n");
                        }
                    } catch (Exception e) {
                        AMLog.debug("Problem in calculating cache hit ratio for Postgres ResourceID :" + resourceid);
                    }

                    //Putting PerMin Values
                    if (oldData != null) {
                        // A key missing from the previous poll is passed as "null", for which
                        // calculateperMin returns -1, so the new counters are still stored.
                        double commitsPerMin = calculateperMin(commits, String.valueOf(oldData.get("commits")), diffTime);
                        double rollbacksPerMin = calculateperMin(rollback, String.valueOf(oldData.get("rollback")), diffTime);
                        double blkHitPerMin = calculateperMin(blkHits, String.valueOf(oldData.get("blkHit")), diffTime);
                        double blkReadsPerMin = calculateperMin(blkReads, String.valueOf(oldData.get("blkReads")), diffTime);
                        // A result of -1 from calculateperMin means no rate could be worked out,
                        // as after a counter reset, so the key is left out rather than sent as -1.
                        if (commitsPerMin != -1) {
                            postgresData.append("commitsPerMin=" + commitsPerMin + "\n");
                        }
                        if (rollbacksPerMin != -1) {
                            postgresData.append("rollbacksPerMin=" + rollbacksPerMin + "\n");
                        }
                        if (blkHitPerMin != -1) {
                            postgresData.append("blkHitPerMin=" + blkHitPerMin + "\n");
                        }
                        if (blkReadsPerMin != -1) {
                            postgresData.append("blkReadsPerMin=" + blkReadsPerMin + "\n");
                        }
                    } else {
                        AMLog.debug("No Previous data available as it is the first Datacollection for Postgres ResourceID " + resourceid);
                    }
                    // Saved even when the rates were skipped, so the next poll compares against
                    // these values.
                    previous_value.put("commits", commits);
                    previous_value.put("rollback", rollback);
                    previous_value.put("blkHit", blkHits);
                    previous_value.put("blkReads", blkReads);
                    // rs is closed here only when a row came back; otherwise the next executeQuery
                    // on stmt closes it.
                    rs.close();
                }
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting Transaction details from pg_stat_database table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get User Count
            try {
                // Counts the roles that can log in, as listed in the pg_user view.
                query = "select count(*) as users from pg_user";
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    postgresData.append("userCount=" + rs.getInt("users") + "\n");
                    rs.close();
                }
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting data from pg_user table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get lock details
            try {
                // granted is a boolean column, and the driver's getString gives "t" or "f", so
                // there are at most two groups. Example: 5 granted and 2 waiting locks send
                // locksHeld=5 and totLocks=7.
                query = "select granted as isHeld,count(locktype) as lockCount from pg_locks group by granted";
                rs = stmt.executeQuery(query);
                int totalLocks = 0;
                while (rs.next()) {
                    if (rs.getString("isHeld").equals("t")) {
                        postgresData.append("locksHeld=" + rs.getInt("lockCount") + "\n");
                    }
                    // Every lock group, granted or not, is added to totalLocks.
                    totalLocks += rs.getInt("lockCount");
                }
                // Sent even when no rows came back, as totLocks=0; locksHeld is then absent.
                postgresData.append("totLocks=" + totalLocks + "\n");
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting data from pg_locks table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get Index Space
            try {
                // relpages counts the pages of every index in the connected database, system
                // catalog indexes included.
                query = "select sum(c.relpages) as indexSpace from pg_class c, pg_index i where c.oid = i.indexrelid";

                rs = stmt.executeQuery(query);

                if (rs.next()) {
                    // Pages times page size in KB gives KB, and dividing by 1024 gives MB: 2560
                    // pages at 8 KB make 20480 KB, sent as IndexSpace=20.
                    postgresData.append("IndexSpace=" + twoDecPer.format((rs.getLong("indexSpace") * pageSize) / 1024.0) + "\n");
                    rs.close();
                }

            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting disk/index usage data from pg_class table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get total number of rows,indexReads etc information of a Database
            try {
                // pg_stat_all_tables covers only the connected database, unlike the server-wide
                // sums from pg_stat_database above.
                query = "select sum(pg_total_relation_size(relid))as diskSpace,sum(n_tup_ins) as rowsInserted,sum(n_tup_upd) as rowsUpdated,sum(n_tup_del) as rowsDeleted,sum(seq_scan) as seqscans,sum(idx_scan) as tindexscans,sum(seq_tup_read) as seqscansRowsRead,sum(idx_tup_fetch) as indscanRowReads from pg_stat_all_tables";

                rs = stmt.executeQuery(query);

                if (rs.next()) {

                    rowsInserted = rs.getDouble("rowsInserted");
                    rowsUpdated = rs.getDouble("rowsUpdated");
                    rowsDeleted = rs.getDouble("rowsDeleted");
                    seqscans = rs.getDouble("seqscans");
                    tindexscans = rs.getDouble("tindexscans");
                    seqscansRowsRead = rs.getDouble("seqscansRowsRead");
                    indscanRowReads = rs.getDouble("indscanRowReads");

                    try {
                        AMLog.debug("diskSpace got from query :" + rs.getLong("diskSpace"));
                        // Converts bytes to MB: 5242880 bytes are sent as diskSpace=5. A failure
                        // here skips only diskSpace; the counters below are still handled.
                        postgresData.append("diskSpace=" + twoDecPer.format(rs.getLong("diskSpace") / (1024 * 1024.0)) + "\n");
                    } catch (Exception e) {
                        AMLog.debug("Some Problem in collecting disk usage data from pg_stat_all_tables table for Postgres ResourceID :" + resourceid);
                        e.printStackTrace();
                    }

                    if (oldData != null) {
                        // Keys absent from the previous poll reach calculateperMin as "null" and
                        // yield -1, so only that key is omitted.
                        double rowsInsertedPerMin = calculateperMin(rowsInserted, String.valueOf(oldData.get("rowsInserted")), diffTime);
                        double rowsUpdatedPerMin = calculateperMin(rowsUpdated, String.valueOf(oldData.get("rowsUpdated")), diffTime);
                        double rowsDeletedPerMin = calculateperMin(rowsDeleted, String.valueOf(oldData.get("rowsDeleted")), diffTime);
                        double seqscansPerMin = calculateperMin(seqscans, String.valueOf(oldData.get("seqscans")), diffTime);
                        double tindexscansPerMin = calculateperMin(tindexscans, String.valueOf(oldData.get("tindexscans")), diffTime);
                        double seqscansRowsReadPerMin = calculateperMin(seqscansRowsRead, String.valueOf(oldData.get("seqscansRowsRead")), diffTime);
                        double indscanRowReadsPerMin = calculateperMin(indscanRowReads, String.valueOf(oldData.get("indscanRowReads")), diffTime);

                        if (rowsInsertedPerMin != -1) {
                            postgresData.append("rowsInsertedPerMin=" + rowsInsertedPerMin + "\n");
                        }
                        if (rowsUpdatedPerMin != -1) {
                            postgresData.append("rowsUpdatedPerMin=" + rowsUpdatedPerMin + "\n");
                        }
                        if (rowsDeletedPerMin != -1) {
                            postgresData.append("rowsDeletedPerMin=" + rowsDeletedPerMin + "\n");
                        }
                        if (seqscansPerMin != -1) {
                            postgresData.append("seqscansPerMin=" + seqscansPerMin + "\n");
                        }
                        if (tindexscansPerMin != -1) {
                            postgresData.append("tindexscansPerMin=" + tindexscansPerMin + "\n");
                        }
                        if (seqscansRowsReadPerMin != -1) {
                            postgresData.append("seqscansRowsReadPerMin=" + seqscansRowsReadPerMin + "\n");
                        }
                        if (indscanRowReadsPerMin != -1) {
                            postgresData.append("indscanRowReadsPerMin=" + indscanRowReadsPerMin + "\n");
                        }
                    }

                    // Each key must match the one read from oldData above, or its rate is never
                    // sent.
                    previous_value.put("rowsInserted", rowsInserted);
                    previous_value.put("rowsUpdated", rowsUpdated);
                    previous_value.put("rowsDeleted", rowsDeleted);
                    previous_value.put("seqscans", seqscans);
                    previous_value.put("tindexscans", tindexscans);
                    previous_value.put("seqscansRowsRead", seqscansRowsRead);
                    previous_value.put("indscanRowReads", indscanRowReads);
                    rs.close();
                }

            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting data from pg_stat_all_tables table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get Index Related Details
            try {
                // idx_scan is summed here over the index view, so the result can differ from the
                // tindexscans sum taken over tables.
                query = "select sum(idx_scan) as indexScan,sum(idx_tup_read) as indexRead,sum(idx_tup_fetch) as indexFetches from pg_stat_all_indexes";

                rs = stmt.executeQuery(query);

                if (rs.next()) {
                    indexScan = rs.getDouble("indexScan");
                    indexRead = rs.getDouble("indexRead");
                    indexFetches = rs.getDouble("indexFetches");

                    if (oldData != null) {
                        double indexScanPerMin = calculateperMin(indexScan, String.valueOf(oldData.get("indexScan")), diffTime);
                        double indexReadPerMin = calculateperMin(indexRead, String.valueOf(oldData.get("indexRead")), diffTime);
                        double indexFetchesPerMin = calculateperMin(indexFetches, String.valueOf(oldData.get("indexFetches")), diffTime);
                        if (indexScanPerMin != -1) {
                            postgresData.append("indexScanPerMin=" + indexScanPerMin + "\n");
                        }
                        if (indexReadPerMin != -1) {
                            postgresData.append("indexReadPerMin=" + indexReadPerMin + "\n");
                        }

                        if (indexFetchesPerMin != -1) {
                            postgresData.append("indexFetchesPerMin=" + indexFetchesPerMin + "\n");
                        }
                    }

                    previous_value.put("indexScan", indexScan);
                    previous_value.put("indexRead", indexRead);
                    previous_value.put("indexFetches", indexFetches);
                    rs.close();
                }

            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting index details from pg_stat_all_indexes table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get Total Tables of a Database
            try {
                // pg_tables lists system catalog tables as well as user tables.
                query = "select count(*) as totTables from pg_tables";
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    postgresData.append("dbTables=" + rs.getInt("totTables") + "\n");
                    rs.close();
                }
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting total tables count from pg_tables table");
                e.printStackTrace();
            }

            //To get Total number of Triggers available in a Database
            try {
                // pg_trigger also holds internal triggers, such as those that enforce foreign
                // keys.
                query = "select count(*) as totTriggers from pg_trigger";
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    postgresData.append("dbTriggers=" + rs.getInt("totTriggers") + "\n");
                    rs.close();
                }
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting total triggers from pg_trigger table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get total procedure in a Database
            try {
                // distinct counts overloaded functions that share a name only once.
                query = "select count(distinct(proname)) as totProc from pg_proc";
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    postgresData.append("dbProcedures=" + rs.getInt("totProc") + "\n");
                    rs.close();
                }
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting total Procedures from  pg_proc table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //To get Largest Table Name and Bytes of largest Table
            try {
                // Returns only the largest table by total size; with no rows, neither dbLtableSize
                // nor dbLtable is sent.
                query = "select relname as tableName,pg_total_relation_size(relid)as tableSize from pg_stat_all_tables order by pg_total_relation_size(relid) desc limit 1";
                rs = stmt.executeQuery(query);
                StringBuffer tableName = new StringBuffer();

                if (rs.next()) {
                    AMLog.debug("Size of largest table got from query :" + rs.getLong("tableSize"));
                    postgresData.append("dbLtableSize=" + twoDecPer.format(rs.getLong("tableSize") / (1024 * 1024.0)) + "\n");
                    postgresData.append("dbLtable=" + rs.getString("tableName") + "\n");
                }
                rs.close();
            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting size of largest table from pg_stat_all_tables table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            //Database Details
            postgresData.append("<--table Database Details starts-->" + "\n");
            // Header row of the table; its columns are split by a tab and a pipe, matching the
            // rows appended below.
            postgresData.append("Database Name");
            postgresData.append("\t");
            postgresData.append("|");
            postgresData.append("DB Size" + "\n");

            try {

                // Lists every database on the server, not only the connected one; sizes are sent
                // in MB.
                query = "select pg_database.datname as DBName,pg_database_size(pg_database.datname)AS size from pg_database";
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    // A failure on one row skips only that database and moves on to the next.
                    try {
                        String dbname = rs.getString("DBName");
                        // DecimalFormat.format returns a String, so the null test below turns on
                        // dbname alone.
                        String dbsize = twoDecPer.format(rs.getLong("size") / (1024 * 1024.0));

                        if (dbname != null && dbsize != null) {
                            postgresData.append(dbname);
                            postgresData.append("\t");
                            postgresData.append("|");
                            postgresData.append(dbsize);
                            postgresData.append("\n");
                        }
                    } catch (Exception e) {
                        AMLog.debug("Could'nt get the size of the DB in database details for Resourceid:" + resourceid);
                        e.printStackTrace();
                    }
                }

                rs.close();

            } catch (Exception e) {
                AMLog.debug("Some Problem in collecting Database details from pg_database table for Postgres ResourceID :" + resourceid);
                e.printStackTrace();
            }

            // The end marker is appended even when the query failed, so the table can hold only
            // its header row.
            postgresData.append("<--table Database Details ends-->" + "\n");


        } catch (Exception e) {
            // Any exception escaping the blocks above lands here; the text built so far is still
            // returned, and the counters gathered so far are still stored.
            AMLog.debug("Problem in collecting data for Postgres ResourceID :" + resourceid);

        } finally {
            try {
                // Closes the statement and result set before the connection; con and connection
                // refer to the same object here.
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
                con.close();
                connection.close();
            } catch (Exception e) {
                AMLog.debug("Problem in closing the resultset for Postgres ResourceID :" + resourceid);
            }
        }
        // Stored after the finally block, so it is saved even when some queries failed; this time
        // is the base of the next poll's diffTime.
        previous_value.put("maxCollectionTime", collectionTime);
        lastCollectionData.put(resourceid, previous_value);

        return postgresData.toString();
    }

    /**
     * Check Authentication to make connection
     *
     * @param dcProps hold the properties which is used to make the connection
     */
    public Properties CheckAuthentication(Properties dcProps) {
        // Opens a JDBC connection from the host, port, database and credentials in dcProps, times
        // it, and writes ConnectionTime, availability, error and authentication back into dcProps,
        // which is also the return value.
        DBSocketConnection dbCon = new DBSocketConnection();
        String hostStr = dcProps.getProperty("HostName");
        // Wraps a host that contains a colon in brackets, as JDBC URLs need for IPv6 addresses:
        // "::1" becomes "[::1]".
        String host = hostStr.indexOf(":") != -1 ? "[" + hostStr + "]" : hostStr;
        String url;
        long connectiontime = -1;
        Connection con = null;
        String result = "passed";
        Properties dbConProp = new Properties();
        String driverName = "org.postgresql.Driver";
        url = "jdbc:postgresql://" + host + ":" + dcProps.getProperty("Port") + "/" + dcProps.getProperty("DBname");
        dbConProp.setProperty("driverName", driverName);
        dbConProp.setProperty("url", url);
        dbConProp.setProperty("userName",dcProps.getProperty("UserName"));
        dbConProp.setProperty("passWord",dcProps.getProperty("Password"));
        try {
            // Only validates the port; a non-numeric port marks the result failed, but the
            // connection attempt below still runs and can overwrite the error.
            Integer.parseInt(dcProps.getProperty("Port"));
        } catch (NumberFormatException exc) {
            AMLog.debug("Postgres : Port number is a string :" + dcProps.getProperty("Port"));
            exc.printStackTrace();
            dcProps.setProperty("availability", "1");
            result = "failed";
            dcProps.setProperty("error", FormatUtil.getString("am.webclient.postgres.errmsg.validPort", new String[]{dcProps.getProperty("Port")}));
        }

        try {
            long starttime = System.currentTimeMillis();
            // ConnectionTime is set only when connect returns; any exception skips it.
            con = dbCon.connect(dbConProp);
            long endtime = System.currentTimeMillis();
            connectiontime = endtime - starttime;
            dcProps.setProperty("ConnectionTime", Long.toString(connectiontime));
        } catch (PSQLException pe) {
            String error = pe.getMessage();
            Throwable cause = pe.getCause();
            String sqlState = pe.getSQLState();
            AMLog.debug("Postgres: PSQL Error while creating Connection::" + error);
            AMLog.debug("Postgres: cause while creating Connection::" + cause);
            AMLog.debug("Postgres: sqlState while creating Connection::" + sqlState);
            pe.printStackTrace();
            // The SQLState picks the message. 08001 (unable to connect) is split into an
            // unknown-host message and ping-based messages, 08004 (connection rejected) also uses
            // ping, 3D000 and 28000 map to fixed messages with availability 0, and 99999 checks
            // for a port-range error. Any other state leaves error unset, so the finally block
            // supplies the default.
            if (sqlState.equals("08001")) {
                if (cause.toString().contains("java.net.UnknownHostException")) {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.invalidHost");
                } else {
                    String setFlag = pingResult(dcProps.getProperty("HostName"));
                    if ("true".equals(setFlag)) {
                        error = FormatUtil.getString("am.webclient.error.postgres.machine.down");
                    } else {
                        error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
                    }
                }
                dcProps.setProperty("error", error);
                dcProps.setProperty("availability", "1");
            } else if (sqlState.equals("08004")) {
                String setFlag = pingResult(dcProps.getProperty("HostName"));
                if ("true".equals(setFlag)) {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.notRunning", new String[]{dcProps.getProperty("HostName"), dcProps.getProperty("Port")});
                } else {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
                }
                dcProps.setProperty("error", error);
                dcProps.setProperty("availability", "1");
            } else if (sqlState.equals("3D000")) {
                // Error text that mentions pg_hba.conf under this state gets the access-denied
                // message; otherwise the database is reported as missing.
                if (error.indexOf("pg_hba.conf") != -1) {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.Accessdenied");
                    dcProps.setProperty("error", error);
                } else {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.noDatabase");
                    dcProps.setProperty("error", error);
                }
                dcProps.setProperty("availability", "0");
            } else if (sqlState.equals("28000")) {
                error = FormatUtil.getString("am.webclient.postgres.errmsg.HBAAuthentication");
                dcProps.setProperty("error", error);
                dcProps.setProperty("availability", "0");
            } else if (sqlState.equals("99999")) {
                // String.valueOf turns a null cause into "null" instead of throwing.
                if (String.valueOf(cause).contains("java.lang.IllegalArgumentException: port out of range:")) {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.portoutofRange");
                } else {
                    error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
                }
                dcProps.setProperty("error", error);
                dcProps.setProperty("availability", "1");
            }
        } catch (SQLException se) {
            String error = se.getMessage();
            AMLog.debug("Postgres: SQL Error while creating Connection::" + error);
            se.printStackTrace();
            // Other SQLExceptions leave error unset here; availability and error then get their
            // defaults in the finally block.
            if (error.indexOf("No suitable driver") != -1) {
                error = FormatUtil.getString("am.webclient.postgres.errmsg.validPort");
                dcProps.setProperty("error", error);
            }
        } catch (Exception e) {
            AMLog.debug("Problem in getting the connection time for postgres monitor (ResId) :" + dcProps.getProperty("resourceid"));
            e.printStackTrace();
        } finally {
            // Runs after every path, so the outcome rests only on whether a connection exists; a
            // live connection overrides a failed port check with "passed".
            if (con != null) {
                result = "passed";
                AMLog.debug("Connection made to Postgres Server");
                if (ispolling) {
                    // The connection passes to the caller through this field; callMain closes it
                    // after polling.
                    connection = con;
                } else {
                    try {
                        con.close();
                        AMLog.debug("Postgres Server connection closed successfully while adding");
                    } catch (Exception e) {
                        AMLog.debug("Unexpected EOF of Postgres Server connection");
                        e.printStackTrace();
                    }
                }
            } else {
                AMLog.debug("Failed to make connection to the Postgres Server");
                // Keeps any availability already set by the catch blocks, and fills in error only
                // when it is missing or blank.
                if (dcProps.getProperty("availability") == null) {
                    dcProps.setProperty("availability", "0");
                }
                if (dcProps.getProperty("error") == null || dcProps.getProperty("error").trim().equals("")) {
                    dcProps.setProperty("error", "Failed to make connection to the Postgres Server");
                }
                result = "failed";
            }

        }
        // The value is always "passed" or "failed", set in the finally block or by the port check.
        dcProps.put("authentication", result);
        return dcProps;
    }

    /**
     * Returns the result property of the ping, or null when it is absent; CheckAuthentication
     * compares it with "true" to choose between two error messages.
     */
    protected String pingResult(String hostname) {
        String setFlag = null;

        new AppManagerPing();
        Properties pingresult = new Properties();

        int pingRetry = PingTestConstants.PING_RETRIES;
        // Retries the ping up to the count in PingTestConstants.PING_RETRIES.
        pingresult = AppManagerPing.ping(hostname, pingRetry);
        setFlag = pingresult.getProperty("result");
        return setFlag;
    }

    /**
     *Calculating the value for one minute interval.
     */
    public double calculateperMin(double current, String previous, long diffTime) {

        // Returns the change per minute between the previous and current counter, or -1 when
        // previous cannot be parsed or is negative, or when current is below it (a counter
        // reset). Example: 1000 to 1300 over 120000 ms gives
        // 150.0.
        double rate = 0, old = 0, currentValue = 0;
        double diffindouble = 0;

        try {
            // Gaps under a minute count as a full minute, which also turns the -1 of a first poll
            // into 60000. So 1000 to 1300 over 30000 ms gives 300.0, not 600.0.
            if (diffTime < 60000) {
                diffTime = 60000;
            }
            diffindouble = Double.parseDouble(diffTime + "");

            try {
                // Text that is not a number, such as "null", throws here and returns -1.
                old = Double.parseDouble(previous);

            } catch (Exception e) {
                return -1;
            }
            if ((previous == null || previous.equalsIgnoreCase("null")) || (old < 0)) {
                return -1;
            }

            // Equal values return 0.0, so an idle counter is still sent as a rate.
            if (current == old) {
                return rate; // Returning Zero when current and old value is same
            } else {
                if (!(current < old)) {
                    // Converts milliseconds to minutes: 120000 / 60000.00 = 2, so the change is
                    // divided by 2.
                    rate = (current - old) / ((double) ((diffindouble) / (1000.00 * 60.00)));
                } else {
                    // current value is lower than the previous one, e.g. after the counters were reset
                    return -1;
                }
            }
        } catch (Exception ex) {
            // On an unexpected exception, the rate computed so far is returned, normally 0.
            AMLog.debug("Could'nt calculate per min data for Postgres ResourceID ");
            ex.printStackTrace();
        }
        return rate;
    }
}
