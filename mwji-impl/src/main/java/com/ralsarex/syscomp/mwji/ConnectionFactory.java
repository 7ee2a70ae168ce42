/*
 * Hands out Connection objects, either without routing data or by logical service name and eparchy
 * code, and releases them one at a time or all together.
 */
package com.ralsarex.syscomp.mwji;

/**
 * 连接工厂：按服务逻辑名和地州编码取得连接
 */
public interface ConnectionFactory {

  public Connection getConnection();

  public Connection getConnection(String logicalName, String eparchyCode) throws Exception;

  public void closeConnection(Connection conn);

  public void closeAllConnections();

  /**
   * 加载路由上下文
   */
  public void loadContext();
}
