/*
 * Creates the sdcen1 pool on first use and serves connections from it.
 */
package com.ralsarex.syscomp.mwji;

import com.ralsarex.syscomp.config.ConfigManager;
import com.ralsarex.syscomp.db.OraConn;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 中心库 sdcen1 的数据库访问：连接取自按配置项 sdcen1 建立的连接池，
 * 每次取得各自的连接（调用者可嵌套使用并各自关闭）
 */
public class DBAcess {

  public static final String DATABASE = "sdcen1";

  private static DataSource ds = null;

  public static synchronized Connection getConn() throws SQLException {
    // If pool creation throws, ds stays null, so the next call retries.
    if (ds == null) {
      ConfigManager cm = ConfigManager.getInstance();
      ds = new OraConn().getPoolDataSource(cm.getParamValue(DATABASE, "url"), cm.getParamValue(DATABASE, "user"),
          cm.getParamValue(DATABASE, "password"));
    }
    // This runs under the class lock, so concurrent callers also take turns obtaining connections.
    return ds.getConnection();
  }
}
