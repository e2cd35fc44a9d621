/*
 * Holds a transaction's id, name and owning application id, built either from separate values or
 * from a three-element row.
 */
package com.calvodex.apminsight.apm;

public class TransactionInfo {
	long transactionId = -1;
	long applicationId = -1;
	String transactionName = null;

	TransactionInfo(long transactionId, String name, long applicationId) {
		this.transactionId = transactionId;
		this.transactionName = name;
		this.applicationId = applicationId;
	}

	public TransactionInfo(Object[] nameInfo) {
		// Expects row[0] and row[2] as Long and row[1] as String; a shorter array, a null Long or
		// another type throws before any field is set.
		this(((Long) nameInfo[0]).longValue(), (String) nameInfo[1], ((Long) nameInfo[2]).longValue());
	}

	public long getTransactionId() {
		return transactionId;
	}

	public String getTransactionName() {
		return transactionName;
	}

	public long getApplicationId() {
		return applicationId;
	}

}
