/*
 * Raw HashMap whose text form is produced and parsed by MapMarshallingImpl. The String constructor
 * merges the parsed map into a new empty map.
 */
package com.ralsarex.appframework.data;

import com.ralsarex.syscomp.mwji.impl.MapMarshallingImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * IData 的 HashMap 实现，序列化格式同 MapMarshallingImpl：NAME=value,NAME={...},NAME=[...]
 */
public class DataMap extends HashMap implements IData {

  public DataMap() {
  }

  public DataMap(String data) {
    putAll((Map) new MapMarshallingImpl().deserialize(data));
  }

  public String toWadeString() {
    return new MapMarshallingImpl().serialize(this);
  }

  public String[] getNames() {
    // toArray with a String[] throws ArrayStoreException if any key is not a String.
    return (String[]) keySet().toArray(new String[size()]);
  }
}
