/*
 * Stores the given array itself; getValues returns that same array, uncopied.
 */
package com.ralsarex.syscomp.mwji;

/**
 * 配置文件中的一个配置项的取值
 */
public class ProfileItem {

  private String[] values;

  public ProfileItem(String[] values) {
    this.values = values;
  }

  public String[] getValues() {
    return values;
  }
}
