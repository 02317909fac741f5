package com.eldatix.ez.testapp.perf.persistence.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages data for test execution session.
 */
public class TestExecutionSessionManager {
	
	private static final Logger logger = Logger.getLogger(TestExecutionSessionManager.class.getName());
	
	/**
	 * Table name is fixed at class load. The four placeholders are bound in column order: id,
	 * project_path, started_at, finished_at.
	 */
	protected static final String CREATE_SESSION_SQL_STATEMENT = String.format("INSERT INTO %s (id, project_path, started_at, finished_at) VALUES (?, ?, ?, ?)", "TEST_EXECUTION_SESSION");
	
	protected static final String FINISH_SESSION_SQL_STATEMENT = String.format("UPDATE %s SET finished_at = ? WHERE id = ?", "TEST_EXECUTION_SESSION");
	
	/**
	 * Stores info about test execution session in the database sessions table.
	 * An already existing session with the same id is re-used.
	 * 
	 * @param conn connection to the performance database
	 * @param sessionId unique session ID
	 * @param projectPath path of the project
	 * @param startedAt time when the session has started
	 * @throws Exception if the session cannot be stored
	 */
	public void startSession(Connection conn, final long sessionId, final String projectPath, final Timestamp startedAt) throws Exception {
		PreparedStatement st = null;
		try {
			st = conn.prepareStatement(CREATE_SESSION_SQL_STATEMENT);
			// JDBC indexes start at 1; the ndx++ order must match the placeholder order.
			int ndx = 1;
			st.setLong(ndx++, sessionId);
			st.setString(ndx++, projectPath);
			st.setTimestamp(ndx++, startedAt); 
			st.setTimestamp(ndx++, null);  // We do not know when the session has finished as it's just starting
			st.executeUpdate();
		} catch(SQLIntegrityConstraintViolationException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("Test execution session with id [%s] already exists and will be re-used.", sessionId));
			}
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}
	
	/**
	 * Updates info about currently started session in the database sessions table.
	 * 
	 * @param conn connection to the performance database
	 * @param sessionId unique session ID
	 * @param finishedAt time when the session has finished
	 * @throws SQLException if the session cannot be updated
	 */
	public void finishSession(Connection conn, final long sessionId, final Timestamp finishedAt) throws SQLException {
		PreparedStatement st = null;
		try {
			st = conn.prepareStatement(FINISH_SESSION_SQL_STATEMENT);
			int ndx = 1;
			// The timestamp comes first because SET precedes WHERE. An unknown id updates no rows
			// and raises nothing.
			st.setTimestamp(ndx++, finishedAt); 
			st.setLong(ndx++, sessionId);
			st.executeUpdate();
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}

}
