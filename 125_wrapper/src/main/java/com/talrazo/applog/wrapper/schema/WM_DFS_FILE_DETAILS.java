/*
 * Holds the table name WM_DFS_FILE_DETAILS and nine column-name strings, each equal to its
 * constant's name; none has a positional index, and the class cannot be instantiated.
 */
package com.talrazo.applog.wrapper.schema;

public class WM_DFS_FILE_DETAILS {
	public static final String TABLE = "WM_DFS_FILE_DETAILS";
	public static final String DFS_ID = "DFS_ID";
	public static final String BLOCKID = "BLOCKID";
	public static final String FILENAME = "FILENAME";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final String FILE_TYPE = "FILE_TYPE";
	public static final String CHECKSUM = "CHECKSUM";


	private WM_DFS_FILE_DETAILS() {
	}
}
