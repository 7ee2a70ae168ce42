/*
 * Base factory that holds the Properties given at construction; the routed getConnection,
 * closeAllConnections and loadContext are left to subclasses.
 */
package com.ralsarex.syscomp.mwji;

import java.util.Properties;

/**
 * 连接工厂的基类
 */
public abstract class AbstractConnectionFactory implements ConnectionFactory {

  protected Properties prop;

  public AbstractConnectionFactory(Properties prop) {
    this.prop = prop;
  }

  /**
   * 缺省不支持无路由参数取连接
   */
  public Connection getConnection() {
    // The message names the concrete subclass.
    throw new UnsupportedOperationException(getClass().getName() + " 需要服务逻辑名和地州编码");
  }

  /**
   * 缺省无需释放：物理连接由会话池共享管理
   */
  public void closeConnection(Connection conn) {
  }
}
