package com.ralsarex.syscomp.mwji;

/**
 * 到后台服务的连接
 */
public interface Connection {

  /**
   * 调用服务
   * @param svcname 服务逻辑名
   * @param iparam 输入参数
   * @param oparam 输出参数
   */
  public void invoke(String svcname, Marshalling iparam, Marshalling oparam) throws Exception;

  /**
   * Releases this connection.
   */
  public void close() throws Exception;
}
