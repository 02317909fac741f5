/*
 * Maps a user action measurement onto one INSERT row of the user action duration table, binding
 * seven values by position. Unlike the other two delegates, it binds no measured_when timestamp;
 * the action's start and end are stored as long values instead.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc.delegates;

import com.eldatix.ez.testapp.perf.measurements.UserActionMeasurement;
import com.eldatix.ez.testapp.perf.persistence.sql.SQLTableNames;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UserActionDurationMeasurementDelegate implements IMeasurementDelegate<UserActionMeasurement>{

	/**
	 * There are seven placeholders, one per listed column. start and end sit at positions 4 and 5.
	 */
	private static final String SQL_STATEMENT = 

			String.format(
				"INSERT INTO %s (session_id, action_description, action_type, start, end, test_class_name, method_name) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?)",
				SQLTableNames.USER_ACTION_DURATION_TABLE);
	
	@Override
	public String getSQLStatement() {
		return SQL_STATEMENT;
	}

	@Override
	public void addMeasurementToPreparedStatement(UserActionMeasurement measurement, PreparedStatement st) throws SQLException {
		
		// The order of adding values HAS TO be the same as the column order in SQL_STATEMENT
    	int ndx = 1;
    	st.setLong(ndx++, measurement.getSessionId());
    	st.setString(ndx++, measurement.getUserActionDescription());
    	st.setString(ndx++, measurement.getUserActionType());
    	// start and end are bound as plain longs, not timestamps, and go into the INTEGER start
    	// and end columns of the table definition.
    	st.setLong(ndx++, measurement.getStart());
    	st.setLong(ndx++, measurement.getEnd());
    	st.setString(ndx++, measurement.getClassName());
    	st.setString(ndx++, measurement.getMethodName());
	}

	@Override
	public Class<UserActionMeasurement> getMeasurementType() {
		return UserActionMeasurement.class;
	}
}
