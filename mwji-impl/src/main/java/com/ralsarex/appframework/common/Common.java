/*
 * Logs an error through log4j, then rethrows it wrapped in a RuntimeException, so neither error
 * method returns normally.
 */
package com.ralsarex.appframework.common;

import org.apache.log4j.Logger;

/**
 * 公共处理：错误记录日志后以运行时异常抛出，调用处不再继续
 */
public class Common {

  private static final Logger log = Logger.getLogger(Common.class);

  private static Common instance = new Common();

  public static Common getInstance() {
    return instance;
  }

  public void error(Throwable e) {
    // The message is e.getMessage(), which may be null.
    error(e.getMessage(), e);
  }

  public void error(String message, Throwable e) {
    log.error(message, e);
    throw new RuntimeException(message, e);
  }
}
