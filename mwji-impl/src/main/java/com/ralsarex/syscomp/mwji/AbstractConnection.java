/*
 * Common state for Connection implementations: the factory passed at construction, a physical
 * connection object set afterwards, and an analog flag that starts false.
 */
package com.ralsarex.syscomp.mwji;

/**
 * 连接的基类：保存物理连接、所属工厂与模拟调用标识
 */
public abstract class AbstractConnection implements Connection {

  protected Object physicalConn;

  private ConnectionFactory connFactory;

  private boolean enableAnalog = false;

  protected AbstractConnection(ConnectionFactory connFactory) {
    this.connFactory = connFactory;
  }

  public Object getPhysicalConn() {
    return physicalConn;
  }

  public void setPhysicalConn(Object physicalConn) {
    this.physicalConn = physicalConn;
  }

  public ConnectionFactory getConnFactory() {
    return connFactory;
  }

  public boolean getEnableAnalog() {
    return enableAnalog;
  }

  /**
   * ConnectionsTest turns this on to get stored analog results back instead of a live call.
   */
  public void setEnableAnalog(boolean enableAnalog) {
    this.enableAnalog = enableAnalog;
  }
}
