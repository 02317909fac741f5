/*
 * Builds the CREATE TABLE statements for the session table and the three measurement tables,
 * filling in the names from SQLTableNames when the class loads. Each measurement table has its own
 * integer id primary key and a session_id column, which is declared as a foreign key to the
 * session table's id.
 */
package com.eldatix.ez.testapp.perf.persistence.sql;

public final class SqlDDLStatements {

	public static final String CREATE_TEST_EXECUTION_SESSION_TABLE = 
			String.format(
				"CREATE TABLE %s (" +
                "id INTEGER PRIMARY KEY, " +
                "project_path VARCHAR, " +
                "started_at TIMESTAMP, " +
                "finished_at TIMESTAMP)",
			SQLTableNames.TEST_EXECUTION_SESSION_TABLE);
	
	/**
	 * The column names here must match the CPU load delegate's INSERT exactly. id is not in that
	 * INSERT's column list, so the delegate never binds it.
	 */
	public static final String CREATE_CPU_LOAD_TABLE = 
		String.format(
				"CREATE TABLE %s (id INTEGER PRIMARY KEY, " +
				"session_id INTEGER, " +
				"pid INTEGER, " +
				"process_name VARCHAR, " +
				"cpu_load FLOAT, " +
				"number_of_threads INTEGER, " +
				"test_class_name VARCHAR, " +
				"method_name VARCHAR, " +
				"measured_when TIMESTAMP, " +
				"FOREIGN KEY(session_id) REFERENCES %s(id))",
			SQLTableNames.CPU_LOAD_TABLE, SQLTableNames.TEST_EXECUTION_SESSION_TABLE);
	
		/**
		 * The second %s is the session table name, which the foreign key clause references.
		 */
		public static final String CREATE_MEMORY_ALLOCATION_TABLE = 
			String.format(
				"CREATE TABLE %s (id INTEGER PRIMARY KEY, " +
				"session_id INTEGER, " +
				"pid INTEGER, " +
				"process_name VARCHAR, " +
				"uss INTEGER, " +
				"pss INTEGER, " +
				"test_class_name VARCHAR, " +
				"method_name VARCHAR, " +
				"measured_when TIMESTAMP, " +
				"FOREIGN KEY(session_id) REFERENCES %s(id))",
			SQLTableNames.MEMORY_ALLOCATION_TABLE, SQLTableNames.TEST_EXECUTION_SESSION_TABLE);	
		
		/**
		 * This table has no measured_when column. start and end are INTEGER columns that receive
		 * the delegate's long values.
		 */
		public static final String CREATE_USER_ACTION_DURATION_TABLE = 
			String.format(
				"CREATE TABLE %s (id INTEGER PRIMARY KEY, " +
				"session_id INTEGER, " +
				"action_description VARCHAR, " +
				"action_type VARCHAR, " +
				"start INTEGER, " +
				"end INTEGER, " +
				"test_class_name VARCHAR, " +
				"method_name VARCHAR, " +
				"FOREIGN KEY(session_id) REFERENCES %s(id))",
			SQLTableNames.USER_ACTION_DURATION_TABLE, SQLTableNames.TEST_EXECUTION_SESSION_TABLE);
	
		private SqlDDLStatements() {
			// To prevent instantiation
		}
		
}
