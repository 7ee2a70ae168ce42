package com.ralsarex.syscomp.db;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * Three ways to get database access: a direct connection, a pooled DataSource, or a JNDI
 * DataSource.
 */
public interface Connable {

	/**
	 * 使用直连方式获取数据库连接
	 * @param url
	 * @param user
	 * @param passwd
	 * @return
	 */
	public Connection getConnection(String url, String user, String passwd);

	/**
	 * 使数据库线程池方式获取连接
	 * @param url
	 * @param user
	 * @param passwd
	 * @return
	 */
	public DataSource getPoolDataSource(String url, String user, String passwd);

	/**
	 * JNDI方式获取数据库连接
	 * @param initFactory
	 * @param providerUrl
	 * @param dsName
	 * @param userName
	 * @param userPasswd
	 * @return
	 */
	public DataSource getJndiDataSource(String initFactory,
			String providerUrl, String dsName, String userName,
			String userPasswd);
}
