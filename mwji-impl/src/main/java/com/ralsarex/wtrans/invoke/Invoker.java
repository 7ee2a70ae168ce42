package com.ralsarex.wtrans.invoke;

/**
 * 后台服务的 Web 服务接口
 */
public interface Invoker {

  /**
   * @param data 请求数据串
   * @return 应答数据串
   */
  public String invoke(String data);
}
