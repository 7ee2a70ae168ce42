package com.ralsarex.appframework.data;

import java.util.Map;

/**
 * 名称-值数据
 */
public interface IData extends Map {

  /**
   * @return 序列化串，new DataMap(String) 可读回
   */
  public String toWadeString();

  /**
   * Returns every key. Keys are expected to be Strings.
   */
  public String[] getNames();
}
