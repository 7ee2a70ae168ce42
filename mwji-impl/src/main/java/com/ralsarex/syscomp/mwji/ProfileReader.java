/*
 * Loads one classpath properties file into memory. loadProfile must run before findItem, which
 * wraps the trimmed value of a key in a one-element ProfileItem for getValue to read.
 */
package com.ralsarex.syscomp.mwji;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取类路径上的 key=value 配置文件（UTF-8）
 */
public class ProfileReader {

  private String profileName;

  private Properties profile = new Properties();

  public ProfileReader(String profileName) {
    this.profileName = profileName;
  }

  public void loadProfile() throws Exception {
    InputStream in = ProfileReader.class.getClassLoader().getResourceAsStream(profileName);
    if (in == null) {
      throw new FileNotFoundException("类路径上没有配置文件:" + profileName);
    }
    try {
      // Calling loadProfile again adds to the keys already loaded and overwrites any duplicates.
      profile.load(new InputStreamReader(in, "UTF-8"));
    } finally {
      in.close();
    }
  }

  /**
   * @param name 配置项名称
   * @return 配置项，配置文件中没有该项时抛出异常
   */
  public ProfileItem findItem(String name) throws Exception {
    String value = profile.getProperty(name);
    if (value == null) {
      throw new Exception(profileName + " 没有配置项:" + name);
    }
    // Only a missing key throws; a blank value comes back as an empty string, and getValue accepts
    // only index 0.
    return new ProfileItem(new String[] { value.trim() });
  }

  public String getValue(ProfileItem item, int index) {
    return item.getValues()[index];
  }
}
