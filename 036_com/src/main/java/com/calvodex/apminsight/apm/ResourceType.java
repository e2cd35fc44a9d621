/*
 * Lists the monitored resource kinds, each with an internal name, a display name and an
 * abbreviation, plus per-kind answers about children, base attributes and data tables. APPLICATION
 * and INSTANCE report children and base attributes, TRACE exposes no attributes, and the other
 * kinds use the defaults.
 */
package com.calvodex.apminsight.apm;

import java.util.Arrays;

public enum ResourceType {

	APPLICATION("APM-Insight-Application", "Applications", "app") {

		@Override
		public boolean hasChildren() {
			return true;
		}

		@Override
		public boolean hasBaseAttributes() {
			return true;
		}
	},
	INSTANCE("APM-Insight-Instance", "Instances", "ins") {

		@Override
		public boolean hasChildren() {
			return true;
		}

		@Override
		public boolean hasBaseAttributes() {
			return true;
		}
	},
	TRANSACTION("APM-Insight-Transaction", "Transactions", "Txn"),
	DBOPERATION("APM-Insight-DBOperation", "DBOperations", "DB"),
	TRACE("APM-Insight-TransactionTrace", "Traces", "tr") {

		@Override
		public Attribute[] getAttributes() {
			return new Attribute[] {};
		}
	};

	private final String name;
	private final String displayName;
	private final String abbr;
	/**
	 * The constructor sets this to the same two data table types for every constant, so
	 * hasDataTableType is true for exactly those two.
	 */
	private DataTableType[] dTypes;

	ResourceType(String name, String displayName, String abbr) {
		this.name = name;
		this.displayName = displayName;
		this.abbr = abbr;
		this.dTypes = new DataTableType[] { DataTableType.WT_APDEX_DATA, DataTableType.DBO_TIME_DATA};
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getAbbr() {
		return abbr;
	}

	public boolean hasChildren() {
		return false;
	}

	public boolean hasBaseAttributes() {
		return false;
	}
	
	public Attribute[] getAttributes() {
		// A new array is built on each call, so a caller's changes do not leak into other callers.
		return new Attribute[] { Attribute.RESPONSE_TIME, Attribute.APDEX };
	}

	public DataTableType[] getDataTableTypes() {
		// Returns the field itself, not a copy, so writing into it changes what hasDataTableType
		// reports for this constant.
		return this.dTypes;
	}
	
	public boolean hasDataTableType(DataTableType dType) {
		// Matches by equals across the array; a null argument returns false because the array
		// holds no null.
		return Arrays.asList(dTypes).contains(dType);
	}
}
