package com.adventnet.appmanager.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.BatchUpdateException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The statements of a failed batch that AMBatchStmtExecutor runs again on MSSQL, from the update
 * counts the driver reports. No connection is made.
 */
class AMBatchStmtExecutorTest {

    @Test
    void statementsAppliedWithoutACountAreNotRunAgain() {
        List<String> queries = List.of("insert 1", "insert 2", "insert 3", "insert 4");
        int[] counts = {Statement.SUCCESS_NO_INFO, Statement.EXECUTE_FAILED, Statement.SUCCESS_NO_INFO, Statement.EXECUTE_FAILED};
        // the first failed statement is dropped; only the other failed one is run again
        assertEquals(List.of("insert 4"), AMBatchStmtExecutor.filterFailedQueries(queries, new BatchUpdateException(counts)));
    }
}
