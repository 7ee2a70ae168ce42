/*
 * Loads an FML32 field table once from the classpath header into two Hashtables, so the FldTbl
 * lookups work by name and by id. The singleton is created lazily under the class lock, and
 * construction reads the whole file before any lookup can run.
 */
package com.ralsarex.syscomp.mwji;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weblogic.wtc.jatmi.FldTbl;

/**
 * FML32 字段表，读自类路径上的字段头文件 boss.flds.h
 * 行格式同 mkfldhdr32 的输出: #define NAME ((FLDID32)ID) 后接 number/type 注释
 */
public class BossFlds implements FldTbl {

  public static final String FLDS_FILE = "boss.flds.h";

  /**
   * Matching uses find(), so text around the define is ignored; for example, #define X_TAG
   * ((FLDID32)100) maps X_TAG to 100.
   */
  private static final Pattern DEFINE = Pattern.compile("#define\\s+(\\w+)\\s+\\(\\(FLDID32\\)(\\d+)\\)");

  private static BossFlds instance = null;

  private Hashtable nameToId = new Hashtable();

  private Hashtable idToName = new Hashtable();

  /**
   * If construction throws, instance stays null and the next call reads the file again.
   */
  public static synchronized BossFlds getInstance() throws Exception {
    if (instance == null) {
      instance = new BossFlds();
    }
    return instance;
  }

  private BossFlds() throws Exception {
    InputStream in = BossFlds.class.getClassLoader().getResourceAsStream(FLDS_FILE);
    if (in == null) {
      throw new FileNotFoundException("类路径上没有字段文件:" + FLDS_FILE);
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    String line;
    while ((line = reader.readLine()) != null) {
      Matcher m = DEFINE.matcher(line);
      if (m.find()) {
        // Digits beyond int range make Integer.valueOf throw NumberFormatException, and
        // construction fails.
        Integer id = Integer.valueOf(m.group(2));
        // A repeated name or id keeps the value from the later line.
        nameToId.put(m.group(1), id);
        idToName.put(id, m.group(1));
      }
    }
    reader.close();
  }

  /**
   * @return 字段号，未知字段返回 -1
   */
  public int name_to_Fldid(String name) {
    Integer id = (Integer) nameToId.get(name);
    return id == null ? -1 : id.intValue();
  }

  public String Fldid_to_name(int fldid) {
    // An unknown id gives null.
    return (String) idToName.get(Integer.valueOf(fldid));
  }
}
