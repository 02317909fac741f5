/*
 * Maps a CPU load measurement onto one INSERT row of the CPU load table. getSQLStatement supplies
 * the parameterised statement, and addMeasurementToPreparedStatement binds eight values to it by
 * position, so the PreparedStatement passed in is expected to be prepared from that same SQL.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc.delegates;

import com.eldatix.ez.testapp.perf.measurements.CPULoadMeasurement;
import com.eldatix.ez.testapp.perf.persistence.sql.SQLTableNames;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

class CPULoadMeasurementsDelegate implements IMeasurementDelegate<CPULoadMeasurement> {

	/**
	 * The table name is filled in once, when the class loads. The eight placeholders follow the
	 * column list order.
	 */
	protected static final String SQL_STATEMENT = 

		String.format(
			"INSERT INTO %s (session_id, pid, process_name, cpu_load, number_of_threads, test_class_name, method_name, measured_when) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
			SQLTableNames.CPU_LOAD_TABLE);
	
	@Override
	public String getSQLStatement() {
		return SQL_STATEMENT;
	}

	@Override
	public void addMeasurementToPreparedStatement(CPULoadMeasurement measurement, PreparedStatement st) throws SQLException {
		
		// The order of adding values HAS TO be the same as the column order in SQL_STATEMENT
    	int ndx = 1;
    	// JDBC parameter indexes start at 1 and ndx advances after each set, so session_id binds
    	// to index 1 and measured_when to index 8.
    	st.setLong(ndx++, measurement.getSessionId());
    	st.setInt(ndx++, measurement.getPid());
    	st.setString(ndx++, measurement.getProcessName());
    	st.setFloat(ndx++, measurement.getCPULoad());
    	st.setInt(ndx++, measurement.getNumberOfThreads());
    	st.setString(ndx++, measurement.getClassName());
    	st.setString(ndx++, measurement.getMethodName());
    	// The measurement's time is turned into a Date and then into epoch milliseconds, from
    	// which the java.sql.Timestamp is built.
    	st.setTimestamp(ndx++, new Timestamp(measurement.getWhen().getTime().getTime()));
	}

	/**
	 * Returns the handled type as a Class object, so a caller can match a delegate to measurements
	 * at run time.
	 */
	@Override
	public Class<CPULoadMeasurement> getMeasurementType() {
		return CPULoadMeasurement.class;
	}
}
