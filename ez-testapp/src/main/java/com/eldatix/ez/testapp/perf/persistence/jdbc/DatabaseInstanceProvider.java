package com.eldatix.ez.testapp.perf.persistence.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper which setups required database instance for storing performance data.
 */
public class DatabaseInstanceProvider {

	private static Logger logger = Logger.getLogger(DatabaseInstanceProvider.class.getName());
	
	private final JDBCConnectionProvider connectionManager;
	
	private final TestExecutionSessionManager sessionManager;
	
	/**
	 * Set only after the tables exist; stays false when connecting or table creation fails.
	 */
	private boolean isInitializedDatabase;
	
	/**
	 * Constructor.
	 * 
	 * @param connectionManager the provider of the connection with the database. 
	 */
	public DatabaseInstanceProvider(JDBCConnectionProvider connectionManager) {
		this.connectionManager = connectionManager;
		this.sessionManager = createTestExecutionSessionManager();
	}
	
	/**
	 * @return the {@link #sessionManager}
	 */
	public TestExecutionSessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * @return the connectionManager
	 */
	public JDBCConnectionProvider getConnectionManager() {
		return connectionManager;
	}

	/**
	 * @return whether the database has been initialized
	 */
	public boolean isInitializedDatabase() {
		return isInitializedDatabase;
	}
	
	/**
	 * Initializes the underlying database instance. Makes sure all required tables are created.
	 * 
	 * @param sessionId unique session ID
	 * @param projectPath path of the project
	 * @param sessionStartedAt time when the session has started
	 * @param tableCreator helper to create tables in the connected database
	 * @return is new session created or existing one is reused
	 */
	public boolean initializeDatabaseInstance(final long sessionId, final String projectPath, final Calendar sessionStartedAt, final TableCreator tableCreator) throws Exception {
		boolean newSessionCreated = true;
		Connection conn = null;
		try {
			conn = getConnection();
			tableCreator.createTablesIfNecessary(conn);
			try {
				// Any SQLException from starting the session gives false, but initialization still
				// counts as done. Duplicate ids are already absorbed inside startSession.
				sessionManager.startSession(conn, sessionId, projectPath, getTimestamp(sessionStartedAt));
			} catch (SQLException e) {
				newSessionCreated = false;
			}
			isInitializedDatabase = true;
		} catch (SQLException e) {
			handleError("Could not connect to performance database..", e);
			// Reports the current flag, which is false unless an earlier call succeeded.
			// Exceptions other than SQLException propagate instead.
			return isInitializedDatabase;
		} finally {
			// closeConnection ignores null, so this also runs cleanly when getConnection threw.
			connectionManager.closeConnection(conn);
		}
		return newSessionCreated;
	}

	private Timestamp getTimestamp(final Calendar sessionStartedAt) {
		// Converted through epoch milliseconds; a null calendar gives a null timestamp, stored as
		// SQL NULL.
		return sessionStartedAt == null ? null : new Timestamp(sessionStartedAt.getTime().getTime());
	}

	/**
	 * Called from the constructor, so an override runs before any subclass field is initialized.
	 */
	protected TestExecutionSessionManager createTestExecutionSessionManager() {
		return new TestExecutionSessionManager();
	}

	private Connection getConnection() throws SQLException {
		return connectionManager.getConnection();
	}
	
	private <T extends Exception> void handleError(final String msg, final T e) {
		logger.log(Level.SEVERE, msg, e);
	}

}
