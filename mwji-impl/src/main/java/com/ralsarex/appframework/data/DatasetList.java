/*
 * Raw ArrayList that writes its elements comma-separated inside brackets.
 */
package com.ralsarex.appframework.data;

import java.util.ArrayList;

/**
 * IDataset 的 ArrayList 实现，序列化为 [value,value]
 */
public class DatasetList extends ArrayList implements IDataset {

  public String toWadeString() {
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < size(); i++) {
      Object value = get(i);
      sb.append(i == 0 ? "" : ",");
      // Only IData elements get braces and their own toWadeString; any other element goes through
      // append(Object), so null prints as null.
      sb.append(value instanceof IData ? "{" + ((IData) value).toWadeString() + "}" : value);
    }
    return sb.append("]").toString();
  }
}
