package com.eldatix.ez.testapp.perf.persistence.jdbc;

import com.eldatix.ez.testapp.perf.persistence.sql.SqlDDLStatements;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates the required tables to store performance result data.
 */
public class TableCreator {

	private final SingleTableCreator singleTableCreator;
	
	/**
	 * Default constructor.
	 */
	public TableCreator() {
		// Uses the default creator; the package-private constructor lets another creator be
		// supplied.
		this(new SingleTableCreator());
	}
	
	/**
	 * @param singleTableCreator creator which will allow for single table creation.
	 */
	TableCreator(final SingleTableCreator singleTableCreator) {
		this.singleTableCreator = singleTableCreator;
	}
	
	/**
	 * Creates the required tables to store performance measurement data if they do not already exist.
	 * 
	 * @param conn the db connection of the DB where the tables will be created if necessary.
	 * @throws SQLException if a table does not exist and cannot be created
	 */
	public void createTablesIfNecessary(Connection conn) throws SQLException {
		// Created in this order. Each call throws on failure, so later tables are not attempted
		// once one fails.
		singleTableCreator.createTableIfNecessary(conn, "TEST_EXECUTION_SESSION", SqlDDLStatements.CREATE_TEST_EXECUTION_SESSION_TABLE);
		singleTableCreator.createTableIfNecessary(conn, "CPU_LOAD", SqlDDLStatements.CREATE_CPU_LOAD_TABLE);
		singleTableCreator.createTableIfNecessary(conn, "MEMORY_ALLOCATION", SqlDDLStatements.CREATE_MEMORY_ALLOCATION_TABLE);
		singleTableCreator.createTableIfNecessary(conn, "USER_ACTION_DURATION", SqlDDLStatements.CREATE_USER_ACTION_DURATION_TABLE);
	}
	
}
