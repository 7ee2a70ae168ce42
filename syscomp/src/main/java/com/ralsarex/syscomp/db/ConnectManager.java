/*
 * Hands out database connections by configured database name. Each thread caches one connection
 * per name, and one DataSource per name is shared across all threads. getConnection first reuses
 * the calling thread's cached connection if it is still open. Otherwise it reads url, user,
 * password and related parameters from ConfigManager and gets a new connection through OraConn,
 * either directly, from a JNDI DataSource or from a pooled DataSource. Callers reach it only
 * through the getInstance singleton.
 */
package com.ralsarex.syscomp.db;

import com.ralsarex.syscomp.config.ConfigManager;
import com.ralsarex.syscomp.passmgr.DES;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * <p>
 * 类说明：数据库连接管理类
 * </p>
 */
public class ConnectManager {

	/**
	 * 采用直连方式获取数据库连接
	 */
	public static final int CONNECT_DIRECT = 0;

	/**
	 * 采用JNDI方式获取数据库连接
	 */
	public static final int CONNECT_JNDI = 1;

	/**
	 * 采用连接池方式获取数据库连接
	 */
	public static final int CONNECT_POOL = 2;

	protected int CONN_TYPE = ConnectManager.CONNECT_POOL;

	/**
	 * Shared by all threads: JNDI and pool DataSources keyed by database name, filled with
	 * putIfAbsent so the first one stored wins.
	 */
	private static final Map dataSourceMap = new ConcurrentHashMap();

	private static Logger logger = Logger.getLogger(OraConn.class);

	private OraConn oraConn = null;

	private static ConnectManager instance = new ConnectManager();

	/**
	 * Per-thread cache from database name to the last connection handed out, so repeated calls in
	 * one thread reuse a connection.
	 */
	private static ThreadLocal<Map> connMap = new ThreadLocal<Map>() {
		protected Map initialValue() {
			return new HashMap<String, Connection>();
		}
	};

	private ConnectManager() {
		oraConn = new OraConn();
	}

	/**
	 * 获取<code>ConnectManager</code>对象
	 * @return ConnectManager
	 */
	public static ConnectManager getInstance() {
		return instance;
	}

	public Connection getConnection(String database, int type) {

		Connection conn = null;
		Map mapConn = connMap.get();
		Connection connection = null;
		DES des = new DES();
		File file = null;

		// Key file path: DES_JKEY if it names an existing file, otherwise ../etc/DES.key relative
		// to the working directory; a DES_JKEY that is set but missing is also logged.
		String jKeyFilePath = System.getenv("DES_JKEY");
		// 判断路径是否存在
		if (jKeyFilePath != null && jKeyFilePath.length() > 0) {
			file = new File(jKeyFilePath);
			if (!file.exists()) {
				jKeyFilePath = "../etc/DES.key";
				logger.warn("config file not found [" + file.getAbsolutePath()
						+ "]");
			}
		} else {
			jKeyFilePath = "../etc/DES.key";
		}

		try {
			// A cached connection is returned only while open; after closeConn, isClosed is true,
			// so a fresh one is made and cached again below.
			connection = (Connection) mapConn.get(database);
			if (connection != null && !connection.isClosed()) {
				return connection;
			}
		} catch (Exception e) {
			logger.error("获取数据库连接出错:", e);
		}

		CONN_TYPE = type;
		try {
			// Type 0 is direct, 1 is JNDI, and any other value, e.g. 2 or 5, falls to the pool
			// branch.
			if (type == CONNECT_DIRECT) {

				String url = ConfigManager.getInstance().getParamValue(
						database, "url");
				String user = ConfigManager.getInstance().getParamValue(
						database, "user");
				// Only the direct branch runs the configured password through DES.Decryptor; the
				// JNDI and pool branches pass it as read.
				String password = des.Decryptor(ConfigManager.getInstance()
						.getParamValue(database, "password"), jKeyFilePath);
				conn = oraConn.getConnection(url, user, password);
				mapConn.put(database, conn);
				return conn;

			} else if (type == CONNECT_JNDI) {
				if (dataSourceMap.containsKey(database)) {
					DataSource ds = (DataSource) dataSourceMap.get(database);
					conn = ds.getConnection();
				} else {
					// For JNDI the "type" parameter names the initial context factory and "url"
					// the provider URL.
					String initialContextFactory = ConfigManager.getInstance()
							.getParamValue(database, "type");
					String providerUrl = ConfigManager.getInstance()
							.getParamValue(database, "url");
					String dsName = ConfigManager.getInstance().getParamValue(
							database, "ds");
					String userName = ConfigManager.getInstance()
							.getParamValue(database, "user");
					String userPasswd = ConfigManager.getInstance()
							.getParamValue(database, "password");

					DataSource ds = oraConn.getJndiDataSource(
							initialContextFactory, providerUrl, dsName,
							userName, userPasswd);
					if (ds != null)
						dataSourceMap.putIfAbsent(database, ds);
					// If the lookup failed and no other thread stored a DataSource, get returns
					// null, this call throws, and the catch below logs it and returns null.
					conn = ((DataSource) dataSourceMap.get(database)).getConnection();
				}
				mapConn.put(database, conn);
				return conn;
			} else {
				if (dataSourceMap.containsKey(database)) {
					DataSource ds = (DataSource) dataSourceMap.get(database);
					conn = ds.getConnection();
				} else {
					String url = ConfigManager.getInstance().getParamValue(
							database, "url");
					String user = ConfigManager.getInstance().getParamValue(
							database, "user");
					String password = ConfigManager.getInstance()
							.getParamValue(database, "password");

					DataSource ds = oraConn.getPoolDataSource(url, user,
							password);
					if (ds != null)
						dataSourceMap.putIfAbsent(database, ds);
					conn = ((DataSource) dataSourceMap.get(database)).getConnection();
				}
				mapConn.put(database, conn);
				return conn;
			}
		} catch (Exception e) {
			logger.error("获取数据库连接出错：", e);
		}
		return null;
	}

	/**
	 * Closes without removing the connection from the thread cache; the next getConnection for
	 * that name sees it closed and replaces it.
	 */
	public void closeConn(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			logger.warn("数据库连接关闭异常");
		}
	}

	/**
	 * Manual check: fetches "dbds" over JNDI, reads the database time and prints the elapsed
	 * milliseconds.
	 */
	public void test() {

		Connection conn = null;
		try {
			long begin = System.currentTimeMillis();
			System.out.println("begintime:" + begin);
			conn = ConnectManager.getInstance().getConnection("dbds",
					CONNECT_JNDI);
			ResultSet rs = conn
					.createStatement()
					.executeQuery("select sysdate from dual");
			rs.next();
			System.out.println("time:" + rs.getTime(1));

			long end = System.currentTimeMillis();
			System.out.println("endtime:" + end);
			System.out.println("end-begin:" + (end - begin));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {
		System.out.println("main before");
		ConnectManager.getInstance().test();
		System.out.println("main after");

	}
}
