package com.eldatix.ez.testapp.perf.persistence.jdbc;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * Creation of a {@link PoolingDataSource pooling data source}.
 */
public class DataSourceFactory {

	/**
	 * Creates a new {@link PoolingDataSource pooling data source} out of the passed {@link ConnectionFactory connection factory}.
	 * 
	 * @param connectionFactory factory which will create the database connections
	 * @return brand new pooling data source.
	 */
	public DataSource createDataSource(ConnectionFactory connectionFactory) {
		// The second argument is the JMX name; null registers none. The pool is built from this
		// factory because it makes and validates the pooled connections.
		PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, null);
		ObjectPool<PoolableConnection> connectionPool = new GenericObjectPool<PoolableConnection>(poolableConnectionFactory);
		// Factory and pool refer to each other, so the pool must be set here before any connection
		// is borrowed; closing a borrowed connection returns it to this pool.
		poolableConnectionFactory.setPool(connectionPool);		
		return new PoolingDataSource(connectionPool);
	}
	
}
