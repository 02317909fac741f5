/*
 * Maps a memory allocation measurement onto one INSERT row of the memory allocation table. It uses
 * the same pairing as the CPU load delegate: the statement text first, then values bound by
 * position. The two size columns take the unique and proportional set sizes as integers.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc.delegates;

import com.eldatix.ez.testapp.perf.measurements.MemoryAllocationMeasurement;
import com.eldatix.ez.testapp.perf.persistence.sql.SQLTableNames;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

class MemoryAllocationMeasurementDelegate implements IMeasurementDelegate<MemoryAllocationMeasurement>{

	/**
	 * The column order here fixes the parameter positions used below: uss is parameter 4 and pss
	 * is parameter 5.
	 */
	private static final String SQL_STATEMENT = 

			String.format(
				"INSERT INTO %s (session_id, pid, process_name, uss, pss, test_class_name, method_name, measured_when) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				SQLTableNames.MEMORY_ALLOCATION_TABLE);
	
	@Override
	public String getSQLStatement() {
		return SQL_STATEMENT;
	}

	@Override
	public void addMeasurementToPreparedStatement(
			MemoryAllocationMeasurement measurement, PreparedStatement st)
			throws SQLException {

		// The order of adding values HAS TO be the same as the column order in SQL_STATEMENT
    	int ndx = 1;
    	st.setLong(ndx++, measurement.getSessionId());
    	st.setInt(ndx++, measurement.getPid());
    	st.setString(ndx++, measurement.getProcessName());
    	// The unique set size binds to uss and the proportional set size to pss. Both are ints, so
    	// swapping these two lines would store each value in the other's column without raising
    	// any error.
    	st.setInt(ndx++, measurement.getUniqueSetSize());
    	st.setInt(ndx++, measurement.getProportionalSetSize());
    	st.setString(ndx++, measurement.getClassName());
    	st.setString(ndx++, measurement.getMethodName());
    	// The time is converted through Date to epoch milliseconds to build the Timestamp, as in
    	// the CPU load delegate.
    	st.setTimestamp(ndx++, new Timestamp(measurement.getWhen().getTime().getTime()));
    	
	}

	@Override
	public Class<MemoryAllocationMeasurement> getMeasurementType() {
		return MemoryAllocationMeasurement.class;
	}

}
