package com.ralsarex.syscomp.mwji.impl;

/**
 * JNI 后台调用：本地库 libbossinvoker 的 Java 入口
 */
public class BossInvoker {

  static {
    // This throws UnsatisfiedLinkError at class initialisation if bossinvoker cannot be found on
    // java.library.path.
    System.loadLibrary("bossinvoker");
  }

  /**
   * @param param 请求，格式 服务名?NAME=value&NAME=value
   * @param svrAddr 服务地址
   * @return 应答，格式 NAME=value&NAME=value
   */
  public static native String JNIcInvFunc(String param, String svrAddr);
}
