/*
 * Contract for turning one kind of measurement into a database row. It supplies a parameterised
 * SQL statement, a binder for that statement's parameters, and the measurement class it handles.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc.delegates;

import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IMeasurementDelegate<T extends AbstractMeasurement>{

	public String getSQLStatement();
	
	public void addMeasurementToPreparedStatement(T measurement, PreparedStatement st) throws SQLException;
	
	public Class<T> getMeasurementType();
	
}
