package com.eldatix.ez.testapp.perf.persistence.jdbc;

import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.IMeasurementDelegate;

import java.sql.SQLException;
import java.util.List;

/**
 * Storing and retrieving of performance measurement data.
 */
public interface IPersistenceManager {

	/**
	 * Stores the provided performance measurements into the underlying database.
	 * 
	 * @param performanceMeasurements list of the performance measurements;
	 * @param measurementDelegate the helper that provides the SQL statement used to insert the performance measurement and which updates the prepared statement with the specific measurement data.
	 * @exception SQLException if error occurs.
	 */
	<T extends AbstractMeasurement, E extends IMeasurementDelegate<T>> void store(List<T> performanceMeasurements, E measurementDelegate) throws SQLException;
	
	/**
	 * Retrieves measured data from the db.
	 * 
	 * @param queryHelper helper that provides the query and converts its results.
	 * @return the retrieved measurements
	 * @throws SQLException if error occurs.
	 */
	<T extends AbstractMeasurement> List<T> retrieveData(IQueryHelper<T> queryHelper) throws SQLException;

}
