/*
 * Stores lists of measurements as one JDBC batch and reads query results back as measurement
 * objects. Each call takes its own connection from the JDBCConnectionProvider and returns it in a
 * finally block, even when an SQLException escapes. When storing, the delegate supplies the insert
 * SQL and binds each measurement's values. When reading, the IQueryHelper gets the connection,
 * prepares its own statement and converts each row.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc;

import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.IMeasurementDelegate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Manages the storing and retrieving of the performance measurements data.
 */
public class PersistenceManager implements IPersistenceManager {
	
	private static final Logger logger = Logger.getLogger(PersistenceManager.class.getName());
	
	private final JDBCConnectionProvider connectionProvider;
	
	/**
	 * Defaults to true; setLogEnabled(false) silences only the fine-level messages in store, while
	 * the finest-level timing message is still written.
	 */
	private boolean logEnabled = true;
	
	/**
	 * @param connectionProvider provider of the jdbc connection
	 */
	public PersistenceManager(final JDBCConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}
	
	/**
	 * Provide the service that will execute the task to insert performance data in the DB.
	 * 
	 * @return batch statement executor.
	 */
	protected ExecutorService createBatchStatementExecutor() {
		return Executors.newSingleThreadExecutor();
	}
	
	protected void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}
	
	@Override
	public <T extends AbstractMeasurement, E extends IMeasurementDelegate<T>> void store(List<T> performanceMeasurements, E measurementDelegate) throws SQLException { 
		if (logEnabled) {
			logger.fine(String.format("About to store performance measurements in db. They are of type: %s", measurementDelegate.getMeasurementType().getName()));
		}
		// Taken before the connection is obtained, so the logged duration covers getting the
		// connection, preparing, binding and executing.
		long start = System.currentTimeMillis();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = connectionProvider.getConnection();
			// A single statement is prepared from the delegate's SQL and reused for every
			// measurement; an empty list queues nothing for the batch.
			pstmt = conn.prepareStatement(measurementDelegate.getSQLStatement());
			populatePreparedStatement(pstmt, performanceMeasurements, measurementDelegate);
			if (logEnabled) {
				logger.fine(String.format("Performance measurements of type [%s] successfully stored in database.", measurementDelegate.getMeasurementType().getName()));
			}
			pstmt.executeBatch();
		} finally {
			logger.finest(String.format("Insert of measurement type [%s] in database took [%d] ms.", measurementDelegate.getMeasurementType().getName(), (System.currentTimeMillis() - start)));
			// The nested try/finally returns the connection even if closing the statement throws;
			// conn is still null when getConnection failed, and closeConnection returns early on
			// null.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} finally {
				connectionProvider.closeConnection(conn);
			}
		}
	}
	
	private <T extends AbstractMeasurement, E extends IMeasurementDelegate<T>> void populatePreparedStatement(final PreparedStatement st, final List<T> performanceMeasurements, final E measurementDelegate) throws SQLException { 
		// For each measurement the delegate sets the statement parameters and addBatch queues that
		// set, so a list of three measurements gives three queued inserts in list order.
		for(T performanceMeasurement : performanceMeasurements) {
			measurementDelegate.addMeasurementToPreparedStatement(performanceMeasurement, st);
			st.addBatch();
		}
	}	
	
	@Override
	public <T extends AbstractMeasurement> List<T> retrieveData(IQueryHelper<T> queryHelper) throws SQLException { 
		long start = System.currentTimeMillis();
		// Stays empty and is still returned when the query yields no rows.
		List<T> data = new LinkedList<T>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {			
			logger.fine(String.format("About to execute query: [%s]...", queryHelper.toString()));
			conn = connectionProvider.getConnection();
			// Must come before createPreparedStatement, since the helper prepares its statement on
			// the connection it was given.
			queryHelper.setConnection(conn);
			pstmt = queryHelper.createPreparedStatement();
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// The helper reads the row the result set is currently positioned on, so rows are
				// added in the order the query returns them.
				data.add(queryHelper.convertResultSet2Measurement(rset));				
			}
			logger.fine(String.format("Query: [%s]...", queryHelper.toString()));
		} finally {
			logger.finest(String.format("Query: [%s] executed in [%d] ms", queryHelper.toString(), (System.currentTimeMillis() - start)));
			// The result set is closed before its statement, and the connection is returned last
			// even if either close throws.
			try {
				if (rset != null) {
					rset.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} finally {
				connectionProvider.closeConnection(conn);
			}
		}
		return data;
	}

}
