/*
 * Loads an XML configuration file into a two-level index, from item name to parameter name to
 * ConfigParamType, with both keys upper-cased, and serves string, int and boolean lookups from it.
 * getInstance creates the single instance. Its constructor resolves the file path, parses it
 * through ConfigDoc and ConfigType, and starts a daemon thread when the default.canScan system
 * property is true. That thread re-parses the file whenever its modification time changes. Each
 * parse builds a fresh map and then swaps it into the volatile itemMap, so readers get the old
 * index or the new one, never a half-built map.
 */
package com.ralsarex.syscomp.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigManager {
    // 系统配置文件环境变量名称
    public final static String CONFIG_PROPERTY = "CONFIG_FILE";
    // 缺省配置文件
    public final static String DEFAULT_CFGFILE = "../etc/DBPassConfig.cfg";
    // 定时扫描配置标记系统属性
    public final static String SCAN_PROPERTY = "default.canScan";
    // 设置配置文件扫描间隔 60秒
    public static final int SCAN_INTERVAL = 60000;
    /**
     * Read once in the static block; the scan thread is started only if this was true when the
     * instance is built.
     */
    private static boolean scanFlag = false;
    /**
     * Modification time seen at the last check, shared by the static block and the scan thread;
     * File.lastModified gives 0 for a missing file.
     */
    private static long lastModifiedTime = 0;
    private static ConfigManager single = null;
    /**
     * parseCfgFile replaces the whole reference instead of changing the map; stays null until a
     * parse succeeds.
     */
    private volatile Map itemMap = null;
    private ConfigType root = null;
    /**
     * Must stay above the static block: static initializers run in text order, and getConfigFile,
     * called from that block, logs through this field.
     */
    private static Logger logger = Logger.getLogger(ConfigManager.class);

    static {
        // 参数初始化
        scanFlag = getScanFlag();
        // Taken before the first parse, so the scan thread reloads only for edits made after the
        // class is loaded.
        lastModifiedTime = getLastModifiedTime();
    }

    /**
     * Builds the instance lazily under the class lock, so concurrent first calls parse the file
     * and start the scanner only once.
     */
    public static synchronized ConfigManager getInstance() {
        if (single == null)
            single = new ConfigManager();
        return single;
    }

    private ConfigManager() {
        // 解析XML配置文件
        final String cfgFile = getConfigFile();
        // Runs on the calling thread before any scanner starts; if it fails, itemMap stays null
        // and every lookup returns null, or 0 and false for the typed getters.
        parseCfgFile(cfgFile);

        // 开启一个线程定时扫描xml,如果有编辑就重新读取
        if (scanFlag) {
            Runnable runnable = new Runnable() {
                // Runs until the JVM exits; pause swallows interrupts, so interrupting the thread
                // does not stop it.
                public void run() {
                    // 定时扫描xml,如果有编辑就重新读取
                    while (true) {
                        // 设置60秒扫描一次
                        pause(SCAN_INTERVAL);
                        // 判断该配置文件是否被修改过
                        if (isFileModified()) {
                            // lastModifiedTime was already advanced, so a failed re-parse keeps
                            // the previous map and the same edit is not retried.
                            parseCfgFile(cfgFile);
                            logger.info("重载配置文件 ["
                                    + new File(cfgFile).getAbsolutePath() + "]");
                        }
                    }
                }
            };
            // 开启扫描线程
            Thread config_scaner = new Thread(runnable);
            // Daemon, so this endless loop does not keep the JVM alive once the other threads end.
            config_scaner.setDaemon(true);
            config_scaner.start();
        }
    }

    public ConfigType getConfigType() {
        return this.root;
    }

    public Map getHmConfigItem() {
        return itemMap;
    }

    /**
     * Returns null when nothing is loaded or when the upper-cased name is absent; a null name
     * skips upper-casing and is looked up as is.
     */
    public Map getHmConfigParam(String item_name) {
        if (item_name != null) {
            item_name = item_name.toUpperCase();
        }
        Map hmConfigParam;
        if (itemMap != null) {
            if (itemMap.containsKey(item_name))
                hmConfigParam = (Map) itemMap.get(item_name);
            else {
                logger.warn("getHmConfigParam 未找到ITEM节点：" + item_name);
                return null;
            }
        } else {
            return null;
        }
        return hmConfigParam;
    }

    /**
     * param_name must be non-null because it is upper-cased before any check; for example
     * ("omtask", "tasklist") finds the keys OMTASK and TASKLIST.
     */
    public ConfigParamType getConfigParamType(String item_name, String param_name) {
        ConfigParamType cpt;
        String param_name2 = param_name.toUpperCase();
        Map hmConfigParam = getHmConfigParam(item_name);
        if (hmConfigParam != null) {
            if (hmConfigParam.containsKey(param_name2))
                cpt = (ConfigParamType) hmConfigParam.get(param_name2);
            else {
                logger.warn("getConfigParamType 未找到ITEM节点：" + item_name + "+ PARAM节点： " + param_name2);
                return null;
            }
        } else {
            return null;
        }
        return cpt;
    }

    /**
     * 根据配置项名称和参数名称获取参数值<br>  
     * @param item_name 配置项名称
     * @param param_name 参数名称
     */
    public synchronized String getParamValue(String item_name, String param_name) {
        return getParamValue(getConfigParamType(item_name, param_name));
    }
    
    /**
     * 根据配置项名称和参数名称获取整型参数值，未找到时返回0<br>  
     * @param item_name 配置项名称
     * @param param_name 参数名称
     */
    public synchronized int getParamInt(String item_name, String param_name) {
        // Integer.parseInt throws NumberFormatException for non-numeric text, and an empty value
        // throws, so only a missing item or parameter yields 0.
        String valueStr = getParamValue(getConfigParamType(item_name, param_name));
        int value = 0;
        if (valueStr != null) {
            value = Integer.parseInt(valueStr);
        }
        return value;
    }
    
    public synchronized boolean getParamBool(String item_name, String param_name) {
        String valueStr = getParamValue(getConfigParamType(item_name, param_name));
        boolean flag = false;
        if (valueStr != null) {
            // Case-insensitive: "True" gives true, while "yes" or "1" give false.
            flag = valueStr.toUpperCase().equals("TRUE");
        }
        return flag;
    }

    /**
     * 获取xml配置文件，如果配置了环境变量则优先获取
     * @return 配置文件名称
     */
    private static String getConfigFile() {
        // CONFIG_FILE wins only if it is set, non-empty and names an existing path; otherwise the
        // relative default is used, resolved against the working directory.
        String configFileTmp = System.getenv(CONFIG_PROPERTY);
        String configFile = "";
        if (configFileTmp == null || configFileTmp.length() <= 0) {
            configFile = DEFAULT_CFGFILE;
        } else {
            File f = new File(configFileTmp);
            if (f.exists()) {
                configFile = configFileTmp;
            } else {
                configFile = DEFAULT_CFGFILE;
                logger.warn("config file not found [" + f.getAbsolutePath()
                        + "]");
            }
        }
        logger.info("ConfigManager config file name is : "
                + (new File(configFile).getAbsolutePath()));
        return configFile;
    }

    /**
     * 解析配置文件，按配置项名称和参数名称（大写）建立索引
     * @param cfgFile 配置文件名称
     */
    private void parseCfgFile(String cfgFile) {
        try {
            ConfigDoc doc = new ConfigDoc();
            // get root
            root = new ConfigType(doc.load(cfgFile));
            // Filled locally and published only after every item is indexed, so a failure midway
            // leaves the previous index in place.
            Map itemMap = new HashMap();

            // get all itemType
            int countItem = root.getConfigItemCount();
            for (int i = 0; i < countItem; i++) {
                Map hmConfigParam;
                ConfigItemType cit = root.getConfigItemAt(i);
                // Keys are upper-cased to match the lookups; names repeated in any case keep only
                // the last one read, since put overwrites.
                String cit_name = cit.getConfigName().asString().toUpperCase();
                hmConfigParam = new HashMap();
                // get all paramType
                int cpt_count = cit.getConfigParamCount();
                for (int j = 0; j < cpt_count; j++) {
                    ConfigParamType cpt = cit.getConfigParamAt(j);
                    hmConfigParam.put(cpt.getParamName().asString().toUpperCase(), cpt);
                }
                itemMap.put(cit_name, hmConfigParam);
            }
            this.itemMap = itemMap;
        } catch (Exception e) {
            // Every exception is logged and swallowed, so construction and the scan loop carry on.
            logger.warn("parseCfgFile 分析配置文件： " + cfgFile + " 失败 " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when cpt is null; a parameter that exists with a null or empty value
     * throws IllegalArgumentException instead.
     */
    private String getParamValue(ConfigParamType cpt) {
        String paramValue = null;
        if (cpt != null) {
            paramValue = cpt.getParamValue().asString();
            if (paramValue == null || paramValue.equals("")) {
                throw new IllegalArgumentException("没有找到参数配置值.");
            }
        }
        return paramValue;
    }
    
    /**
     * 获取是否定时扫描配置文件
     * @return 系统属性default.canScan为true时返回true,否则false
     */
    private static boolean getScanFlag() {
        // Any case of "true", such as -Ddefault.canScan=True, enables scanning; an absent or any
        // other value disables it.
        return System.getProperty(SCAN_PROPERTY, "false").toUpperCase().equals("TRUE");
    }

    /**
     * 检查配置文件上次修改时间是否发生变化,变化时记录新的修改时间
     * @return 配置文件是否被修改过
     */
    private static boolean isFileModified() {
        // Any difference counts as a change, including an older timestamp or a vanished file,
        // which reads as 0.
        long updateTime = getLastModifiedTime();
        if (lastModifiedTime == updateTime) {
            return false;
        } else {
            lastModifiedTime = updateTime;
            return true;
        }
    }

    /**
     * 检查配置文件上次修改时间
     * @return 最后一次修改时间
     * @see #isFileModified()
     */
    private static long getLastModifiedTime() {
        // Re-resolves the path on each call, which also logs the chosen file every time.
        String cfgFile = getConfigFile();
        File file = new File(cfgFile);
        return file.lastModified();
    }

    private void pause(int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException ie) {
            // do nothing;
        }
    }

}
