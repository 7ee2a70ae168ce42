/*
 * Implements the direct and pooled connection methods of Connable with the Oracle JDBC driver; the
 * JNDI lookup comes from AbstractConn.
 */
package com.ralsarex.syscomp.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import org.apache.log4j.Logger;

/**
 * <p>
 * 类说明：Connable接口实现类
 * </p>
 */
public class OraConn extends AbstractConn {

	private static Logger logger = Logger.getLogger(OraConn.class);

	@Override
	public DataSource getPoolDataSource(String url, String user, String passwd) {

		DataSource ds = null;
		try {
			OracleConnectionPoolDataSource pool = new OracleConnectionPoolDataSource();
			pool.setURL(url);
			pool.setUser(user);
			pool.setPassword(passwd);

			// Wraps the pool source in a connection cache capped at 20 connections with cache
			// scheme 2; a SQLException returns null.
			OracleConnectionCacheImpl pcds = new OracleConnectionCacheImpl(pool);
			pcds.setMaxLimit(20);
			pcds.setCacheScheme(2);
			ds = pcds;
		} catch (SQLException e) {
			ds = null;
			logger.error("获取连接失败：" + e);
		}

		return ds;
	}

	@Override
	public Connection getConnection(String url, String user, String passwd) {
		Connection conn = null;
		try {
			// Loads the Oracle driver class before DriverManager is called; any failure, including
			// a missing driver, is logged and null returned.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			conn = DriverManager.getConnection(url, user, passwd);
		} catch (Exception e) {
			logger.error("获取连接失败", e);
			conn = null;
		}
		return conn;
	}

}
