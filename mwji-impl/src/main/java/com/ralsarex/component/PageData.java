/*
 * Keeps at most one pooled JDBC connection per database name: the first getConnection for a name
 * fetches it, and later calls reuse it. Rollback keeps the connections, while cleanup closes them
 * and empties the cache.
 */
package com.ralsarex.component;

import com.ralsarex.syscomp.db.ConnectManager;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 一次页面请求的数据上下文：持有所用数据库的连接，负责回滚与关闭
 */
public class PageData {

  private static final Logger log = Logger.getLogger(PageData.class);

  private Map connections = new HashMap();

  public Connection getConnection(String database) {
    Connection conn = (Connection) connections.get(database);
    if (conn == null) {
      conn = ConnectManager.getInstance().getConnection(database, ConnectManager.CONNECT_POOL);
      connections.put(database, conn);
    }
    return conn;
  }

  public void rollbackConnections() {
    for (Iterator it = connections.values().iterator(); it.hasNext();) {
      try {
        ((Connection) it.next()).rollback();
      } catch (Exception e) {
        // A failure is only logged and the loop continues, so one broken connection does not stop
        // the others.
        log.warn("回滚连接出错", e);
      }
    }
  }

  public void cleanupConnections() {
    for (Iterator it = connections.values().iterator(); it.hasNext();) {
      try {
        ((Connection) it.next()).close();
      } catch (Exception e) {
        log.warn("关闭连接出错", e);
      }
    }
    // Clearing after closing makes the next getConnection fetch a new connection from
    // ConnectManager.
    connections.clear();
  }
}
