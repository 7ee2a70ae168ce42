/*
 * List counterpart of IData, with the same toWadeString text method.
 */
package com.ralsarex.appframework.data;

import java.util.List;

/**
 * 数据列表
 */
public interface IDataset extends List {

  public String toWadeString();
}
