/*
 * Holds the table names shared by the INSERT statements in the delegates and by the CREATE TABLE
 * statements, so that both refer to the same tables.
 */
package com.eldatix.ez.testapp.perf.persistence.sql;

public final class SQLTableNames {

	public static final String TEST_EXECUTION_SESSION_TABLE = "TEST_EXECUTION_SESSION";
	public static final String CPU_LOAD_TABLE = "CPU_LOAD";
	public static final String MEMORY_ALLOCATION_TABLE = "MEMORY_ALLOCATION";
	public static final String USER_ACTION_DURATION_TABLE = "USER_ACTION_DURATION";
	
	private SQLTableNames() {
		// To prevent instantiation
	}		
}
