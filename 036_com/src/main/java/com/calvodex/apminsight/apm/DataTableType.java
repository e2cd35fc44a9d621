/*
 * Each constant describes one family of time-series tables: a short name used to build table
 * names, named queries for schema and insert, the id column, and two parallel arrays giving each
 * value column's Java type and the function used to aggregate it. Table names follow "apm_" + abbr
 * + "_" + the DataType abbreviation, and the per-application lookup name adds "_" + applicationId.
 */
package com.calvodex.apminsight.apm;

import com.calvodex.apminsight.framework.datamgmt.DataType;

public enum DataTableType {
    /**
     * Eight value columns. The float in position 4 is averaged, positions 1 and 2 take MIN and
     * MAX, and the rest are summed.
     */
    INS_APDEX_DATA("ins_apdex", "ins.apdex.table.schema",  "add.insapdex.data","resourceid") {
        @Override
        public Class[] getTypeArray() {
            return new Class[] {int.class, int.class, int.class, long.class, float.class, int.class, int.class, int.class};
        }

        @Override
        public MathFunction[] getMathFunction() {
            return new MathFunction[] {MathFunction.SUM, MathFunction.MIN, MathFunction.MAX, MathFunction.SUM, MathFunction.AVG, MathFunction.SUM, MathFunction.SUM, MathFunction.SUM};
        }
    },
    /**
     * Four value columns: a sum, a min, a max and a long sum. The type and function arrays must
     * keep the same length and order.
     */
    INS_DB_TIME_DATA("ins_db", "dbtime.table.schema",  "add.dbtime.data", "resourceid") {
        @Override
        public Class[] getTypeArray() {
            return new Class[] {int.class, int.class, int.class, long.class};
        }

        @Override
        public MathFunction[] getMathFunction() {
            return new MathFunction[] {MathFunction.SUM, MathFunction.MIN, MathFunction.MAX, MathFunction.SUM};
        }
    },
    WT_APDEX_DATA("wt", "wtapdex.table.schema",  "add.wtapdex.data", "transactionid") {
        @Override
        public Class[] getTypeArray() {
            return new Class[] {int.class, int.class, int.class, long.class, float.class, int.class, int.class, int.class};
        }

        @Override
        public MathFunction[] getMathFunction() {
            return new MathFunction[] {MathFunction.SUM, MathFunction.MIN, MathFunction.MAX, MathFunction.SUM, MathFunction.AVG, MathFunction.SUM, MathFunction.SUM, MathFunction.SUM};
        }
    },
    DBO_TIME_DATA("dbo", "dbotime.table.schema",  "add.dbotime.data", "operationid") {
        @Override
        public Class[] getTypeArray() {
            return new Class[] {int.class, int.class, int.class, long.class};
        }

        @Override
        public MathFunction[] getMathFunction() {
            return new MathFunction[] {MathFunction.SUM, MathFunction.MIN, MathFunction.MAX, MathFunction.SUM};
        }
    };

    private final String abbr;
    private final String schemaQueryName;
    private final String insertQueryName;
    private final String idColumnName;

    public static final String ARCHIVEDATA = "minmaxavgdata";
    public static final String DATA = "data";
    public static final String PREFIX = "apm";
    public static final String DELIMITER = "_";

    DataTableType(String abbr, String schemaQueryName, String insertQueryName, String idColumnName) {
        this.abbr = abbr;
        this.schemaQueryName = schemaQueryName;
        this.insertQueryName = insertQueryName;
        this.idColumnName = idColumnName;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getTableSchemaQueryName() {
        return schemaQueryName;
    }

    /**
     * For WT_APDEX_DATA and application 12 this gives "apm_wt_" plus the DataType abbreviation
     * plus "_12".
     */
    public String getLookupInfo(DataType dataType, long applicationId) {
        return getTableName(dataType) + DELIMITER + applicationId;
    }

    public String getTableName(DataType dataType) {
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX).append(DELIMITER);
		sb.append(getAbbr()).append(DELIMITER);
        sb.append(dataType.getAbbr());
        return sb.toString();
    }

    public String getIndexSchemaQueryName(){
        return "data.index.schema";
    }

    public String getInsertQueryName(){
        return insertQueryName;
    }

    public String getIdColumnName(){
        return idColumnName;
    }

    /**
     * Empty defaults; each constant overrides this method and getMathFunction.
     */
    public Class[] getTypeArray() {
        Class[] types = new Class[] {};
        return types;
    }

    public MathFunction[] getMathFunction() {
        return new MathFunction[] {};
    }

    /**
     * The result depends only on the argument, not on this constant. "INS_DB_TIME_DATA" gives
     * "RESOURCEID" and "WT_APDEX_DATA" gives "INSIGHTID".
     */
    public String getIdColumnNameForType(String dtTypeName){
        if(dtTypeName.startsWith("INS_")){
            return "RESOURCEID";
        }
        return "INSIGHTID";
    }

    /**
     * Returns two index column lists. INS_DB_TIME_DATA gives "RESOURCEID, OPERATIONID,
     * COLLECTIONTIME" and "OPERATIONID, COLLECTIONTIME". Every other type pairs its id column with
     * PARENTID; DBO_TIME_DATA, for example, gives "OPERATIONID, PARENTID, COLLECTIONTIME".
     */
    public String[] getIndices() {
        if(this.equals(INS_DB_TIME_DATA)) {
            return new String[]{getIdColumnName().toUpperCase() + ", OPERATIONID, COLLECTIONTIME", "OPERATIONID, COLLECTIONTIME"};
        }else{
            return new String[]{getIdColumnName().toUpperCase() + ", PARENTID, COLLECTIONTIME", "PARENTID, COLLECTIONTIME"};
        }
    }

}
