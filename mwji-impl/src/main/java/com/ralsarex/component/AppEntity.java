/*
 * Reads one table row by its key columns through a JDBC connection that PageData caches per
 * database name. The row comes back as a DataMap from upper-cased column labels to string values.
 */
package com.ralsarex.component;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * 表数据访问，连接取自 PageData
 */
public class AppEntity {

  private PageData pd;

  private String database;

  public AppEntity(PageData pd, String database) {
    this.pd = pd;
    this.database = database;
  }

  /**
   * 按主键查询一行
   * @return 列名(大写)-值，没有该行时返回 null
   */
  public IData queryByPK(String table, String[] keyNames, String[] keyValues) throws Exception {
    // For keyNames {A, B} this builds SELECT * FROM T WHERE A = ? AND B = ?; keyValues binds the
    // placeholders in order, so its length must match keyNames.
    StringBuffer sql = new StringBuffer("SELECT * FROM " + table + " WHERE ");
    for (int i = 0; i < keyNames.length; i++) {
      sql.append(i == 0 ? "" : " AND ").append(keyNames[i]).append(" = ?");
    }
    // The connection is left open here because PageData owns it and closes it in
    // cleanupConnections.
    PreparedStatement pstmt = pd.getConnection(database).prepareStatement(sql.toString());
    try {
      for (int i = 0; i < keyValues.length; i++) {
        pstmt.setString(i + 1, keyValues[i]);
      }
      ResultSet rs = pstmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      IData data = new DataMap();
      ResultSetMetaData meta = rs.getMetaData();
      for (int i = 1; i <= meta.getColumnCount(); i++) {
        data.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
      }
      return data;
    } finally {
      // Under JDBC, closing the statement also closes its result set.
      pstmt.close();
    }
  }
}
