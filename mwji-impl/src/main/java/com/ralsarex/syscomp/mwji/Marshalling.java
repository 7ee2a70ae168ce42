/*
 * Parameter container addressed by name, by name plus index for repeated values, or as a whole
 * through get(); every method may throw.
 */
package com.ralsarex.syscomp.mwji;

/**
 * 服务调用的输入输出参数
 */
public interface Marshalling {

  public Object get() throws Exception;

  public Object get(String name) throws Exception;

  public Object get(String name, int index) throws Exception;

  public void set(String name, Object value) throws Exception;

  public void set(String name, int index, Object value) throws Exception;

  public int getSize(String name) throws Exception;

  public String[] getNames() throws Exception;
}
