package com.eldatix.ez.testapp.perf.persistence.jdbc;

import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.paths.OSPathProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;

/**
 * Provides access to the performance data base.
 */
public class JDBCConnectionProvider {

	private static final Logger logger = Logger.getLogger(JDBCConnectionProvider.class.getName());
	
	private DataSource dataSource;
	
	static {
		try {
			// Registers the SQLite driver so DriverManager can resolve jdbc:sqlite: URLs. Failure
			// is only logged, so the class still loads and later getConnection calls fail instead.
			Class.forName("org.sqlite.JDBC");			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to load JDBC driver. Will not be able to store and retrieve performance measurement data. See logged exception for further details", e);
		}
	}
	
	/**
	 * Return an open connection to the performance database. It is of responsibility of the client to close the connection else serious amount of system resources may leak.
	 * 
	 * @return connection to the performance database.
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		DataSource connectionPoolingDataSource = getConnectionPoolingDataSource();
		return connectionPoolingDataSource.getConnection();
	}
	
	private DataSource getConnectionPoolingDataSource() throws SQLException {
		// Built on first use and reused afterwards; the database path is fixed at that point.
		if (dataSource == null) {
			dataSource = createDataSourceFactory().createDataSource(createConnectionFactory(getConnectionURI()));
		}
		return dataSource;
	}
	
	DataSourceFactory createDataSourceFactory() {
		return new DataSourceFactory();
	}

	ConnectionFactory createConnectionFactory(String connUri) {
		// No connection properties are passed; the URI alone selects the database file.
		return new DriverManagerConnectionFactory(connUri, null);
	}

	private String getConnectionURI() throws SQLException {
		return "jdbc:sqlite:" + getDBFilepath();
	}
	
	private String getDBFilepath() throws SQLException {
		// The user home followed by .eldatix, sqlite-db and perf.db. SQLite creates the file but
		// not its folder, so the folder is created first.
		Path dbFilepath = osPathProvider().getPath(jvmHelper().getUserHome(), ".eldatix", "sqlite-db", "perf.db");
		try {
			osPathProvider().getDirectories(dbFilepath.getParent());
		} catch (IOException e) {
			throw new SQLException("Cannot create the folder of the performance database " + dbFilepath, e);
		}
		return dbFilepath.toString();
	}
	
	OSPathProvider osPathProvider() {
		return new OSPathProvider();
	}
	
	JVMHelper jvmHelper() {
		return new JVMHelper();
	}
	
	/**
	 * Null is ignored and close failures are logged, never thrown, so this can be called from
	 * finally blocks.
	 */
	public void closeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Could not close database connection. This may lead to leaking system resources. Refer to the logged exception for further details.", e);
			}
		}
	}
	
}
