/*
 * Each call wraps the given value in a new MapMarshallingImpl through its set(Object), so callers
 * depend only on Marshalling.
 */
package com.ralsarex.syscomp.mwji;

import com.ralsarex.syscomp.mwji.impl.MapMarshallingImpl;

/**
 * 参数对象工厂
 */
public class MarshallingFactory {

  /**
   * @param value Map 形式的参数值
   * @return 包装该值的参数对象
   */
  public static Marshalling newInstance(Object value) throws Exception {
    MapMarshallingImpl marshalling = new MapMarshallingImpl();
    marshalling.set(value);
    return marshalling;
  }
}
