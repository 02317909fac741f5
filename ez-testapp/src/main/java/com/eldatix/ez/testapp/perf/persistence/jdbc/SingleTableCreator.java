/*
 * Makes sure a named table exists by listing table names from the connection's metadata, running
 * the DDL only when the name is absent, and listing again to confirm. A missing name after
 * creation raises an SQLException.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Performs creation of a single table in the database.
 */
public class SingleTableCreator {
	
	void createTableIfNecessary(Connection conn, final String tableName, final String tableCreationDDLStatement) throws SQLException {
		Collection<String> existingTables = getExistingTables(conn);
		// The check is an exact, case-sensitive string match against the TABLE_NAME values from
		// the metadata.
		if (existingTables.contains(tableName)) {
			return;
		}
		createTable(conn, tableCreationDDLStatement);
		// The names are read again because the DDL may succeed yet create a table under a
		// different name; in that case the method throws.
		existingTables = getExistingTables(conn);
		if (existingTables.contains(tableName)) {
			return;
		}
		throw new SQLException(getTableCreationErrorMesssage(tableName));
	}
	
	private String getTableCreationErrorMesssage(final String tableName) {
		return String.format("The table named [%s] does not exist and cannot be created.", tableName);
	}

	private void createTable(Connection conn, final String tableCreationSQLStatement) throws SQLException {
		PreparedStatement st = null;
		try {
			st = conn.prepareStatement(tableCreationSQLStatement);
			st.execute();
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}
	
	private Collection<String> getExistingTables(Connection conn) throws SQLException {
		Set<String> existingTables = new HashSet<String>(2);
		ResultSet rset = null;
		try {
			// Null catalog, schema and name pattern apply no filter, and the type filter "TABLE"
			// leaves out views.
			rset = conn.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
			while (rset.next()) {
				existingTables.add(rset.getString("TABLE_NAME"));
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
		}
		return existingTables;
	}

}
