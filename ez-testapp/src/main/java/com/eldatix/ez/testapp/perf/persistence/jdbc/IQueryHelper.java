package com.eldatix.ez.testapp.perf.persistence.jdbc;

import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Provide the details to query the required data from the performance database.
 */
public interface IQueryHelper<T extends AbstractMeasurement> {
	
	/**
	 * Prepares the PreparedStatement for the query that we want to execute.
	 * 
	 * @return the prepared statement for the query
	 * @throws SQLException
	 */
	PreparedStatement createPreparedStatement() throws SQLException;
	
	/**
	 * Converts the results that the query will provide, to one of our internal performance measurement representation.
	 * 
	 * @param rset result set positioned at the row to convert
	 * @return the converted measurement
	 * @throws SQLException
	 */
	T convertResultSet2Measurement(ResultSet rset) throws SQLException;

	/**
	 * Adds Long parameter values required for execution of the query.
	 * 
	 * @param val Long parameter value which will be added for execution of the query.
	 */
	public void addQueryParameter(Long val);

	/**
	 * Adds String parameter values required for execution of the query.
	 * 
	 * @param val String parameter value which will be added for execution of the query.
	 */
	public void addQueryParameter(String val);
	
	/**
	 * Adds Calendar parameter values required for execution of the query.
	 * 
	 * @param val Calendar parameter value which will be added for execution of the query.
	 */
	public void addQueryParameter(Calendar val);
	
	/**
	 * Sets the connection which will be used to run the query.
	 * 
	 * @param con connection used to run the query
	 */
	public void setConnection(Connection con);
	
}
