/*
 * Connects callers to a single H2 server address through a shared socket pool and holds the
 * protocol layout that H2Connection reads. A static initializer loads h2.properties once per class
 * load: the address, the header field list, the map from service name to code and each service's
 * input and output field lists, then the pool size and the pool itself. getConnection wraps a
 * pooled socket in an H2Connection, and closeConnection hands its socket back to the pool without
 * closing it.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.MarshallingFactory;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>Description: H2 连接工厂</p>
 */

public class H2ConnectionFactory extends AbstractConnectionFactory {

  private final Logger log = Logger.getLogger(getClass());

  // H2 连接池
  private static H2ConnPool sessionPool = null;
  private static String h2addr;

  public static Hashtable h2ServiceCodes = new Hashtable(); // SERVICE NAME->CODE
  /**
   * Keys are "i" or "o" followed by a service name; each value is a Vector of "name:width" strings
   * in wire order.
   */
  public static Hashtable h2ParamStruct = new Hashtable(); // i/o + SERVICE NAME -> paramStruct
  private static int maxconn  = 10;
  public static Vector h2Heads = new Vector(); // 包头字段结构

  public void closeAllConnections() {
  }

  /**
   * Marks the socket idle so a later get can reuse it; errors are printed and logged, not thrown.
   */
  public void closeConnection(Connection conn) {
    try {
      sessionPool.releaseConn( ( (H2Connection) conn).getPhysicalConn());
    }
    catch (Exception e) {
      e.printStackTrace();
      log.error(e);
    }
  }

  /**
   * If static loading failed before the pool was built, sessionPool is null, and the resulting
   * exception is wrapped the same way as a failed connection.
   */
  public Connection getConnection() {
    Socket h2socket = null;
    H2Connection conn = new H2Connection(this);
    try {
      h2socket = sessionPool.get(h2addr);
      conn.setPhysicalConn(h2socket);
    }catch(Exception e){
      throw new RuntimeException("无法连接到H2 Server", e);
     }
    conn.setPhysicalConn(h2socket);
    return conn;
  }

  public void loadContext() {
  }

  public H2ConnectionFactory(Properties prop) {
    super(prop);
  }

  static {
    try {
      // Real Shutdown
      final Runtime rt = Runtime.getRuntime();
      // The hook closes every pooled socket when the JVM exits.
      Thread th = new Thread() {
        public void run() {
          System.out.println("shutting down...");
          System.out.println("close all h2 connections");
          sessionPool.releaseAllConn();
        }
      };
      rt.addShutdownHook(th);

      Logger log = Logger.getLogger("READ_PROPERTIES");
      ProfileReader profileReader = new ProfileReader("h2.properties");
      profileReader.loadProfile();

      ProfileItem item = profileReader.findItem("h2addr");
      h2addr = profileReader.getValue(item, 0);
      log.info("use h2addr:" + h2addr);

      item = profileReader.findItem("h2head");
      String headstr = profileReader.getValue(item, 0);
      // h2head is a semicolon-separated list of "name:width" entries, kept in order because
      // writeH2 and readH2 both walk it by position.
      StringTokenizer headst = new StringTokenizer(headstr, ";");
      while (headst.hasMoreTokens()) {
        String head = headst.nextToken();
        h2Heads.add(head);
      }
      log.debug(h2Heads);

      item = profileReader.findItem("h2codes");
      String codesstr = profileReader.getValue(item, 0);
      StringTokenizer codest = new StringTokenizer(codesstr, ";");
      while (codest.hasMoreTokens()) {
        String _code = codest.nextToken();
        // Each h2codes entry is "service:code"; an entry without ':' throws
        // ArrayIndexOutOfBoundsException, which the outer handler catches, so the remaining
        // settings and the pool are not loaded.
        String[] codepair = _code.split(":");
        h2ServiceCodes.put(codepair[0], codepair[1]);

        // 获取元数据
        try {
          // _code 格式 "服务名:CODE"

          Vector iParamStruct = new Vector(); // 服务I字段结构
          h2ParamStruct.put("i" + codepair[0], iParamStruct);
          item = profileReader.findItem("i" + codepair[0]);
          String iparamstr = profileReader.getValue(item, 0);
          StringTokenizer ist = new StringTokenizer(iparamstr, ";");
          while (ist.hasMoreTokens()) {
            String is = ist.nextToken();
            iParamStruct.add(is);
          }

          Vector oParamStruct = new Vector(); // 服务O字段结构
          h2ParamStruct.put("o" + codepair[0], oParamStruct);
          item = profileReader.findItem("o" + codepair[0]);
          String oparamstr = profileReader.getValue(item, 0);
          StringTokenizer ost = new StringTokenizer(oparamstr, ";");
          while (ost.hasMoreTokens()) {
            String os = ost.nextToken();
            oParamStruct.add(os);
          }
        }
        catch (Exception e) {
          log.error("服务协议" + codepair[0] + "定义不完整，参数定义有误", e);
          // If either field list is missing, both are dropped, so invoke sends and reads only
          // header fields while the service code stays registered.
          h2ParamStruct.remove("o" + codepair[0]);
          h2ParamStruct.remove("i" + codepair[0]);
        }
      }
      log.debug(h2ServiceCodes);
      log.debug(h2ParamStruct);

      try {
        item = profileReader.findItem("maxconn");
        // maxconn is optional; a missing or non-numeric value keeps the default of 10.
        maxconn = Integer.parseInt(profileReader.getValue(item, 0));
        log.info("WTC池最大连接:"+maxconn);
      } catch (Exception e) {
          log.warn("没有配置WTC最大连接，使用缺省值"+maxconn);
      }
      sessionPool = new H2ConnPool(maxconn);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @param logicalName String
   * @param eparchyCode String
   * @return Connection
   */
  public Connection getConnection(String logicalName, String eparchyCode) {
    // Both arguments are ignored; every caller gets a socket for the one configured address.
    return getConnection();
  }
  /**
   * Sends one sample request; "length" is left empty because invoke overwrites it with the real
   * packet length.
   */
  public static void main(String[] args) throws Exception{
    H2ConnectionFactory factory = new H2ConnectionFactory(new Properties());
    H2Connection conn = (H2Connection)factory.getConnection();
    MapMarshallingImpl iparam = (MapMarshallingImpl)MarshallingFactory.newInstance(new Hashtable());
    MapMarshallingImpl oparam = (MapMarshallingImpl)MarshallingFactory.newInstance(new Hashtable());
    iparam.set("version","11");
    iparam.set("length","");
    iparam.set("serials","11111111111111111111");
    iparam.set("flag","1");
    iparam.set("servicecode","100211");
    iparam.set("busi_code","10000000000");
    iparam.set("busi_type","1");
    iparam.set("depart","d00001");
    iparam.set("staff","TESTSTAFF");
    iparam.set("packindex","1");
    iparam.set("lastack","");
    iparam.set("error","");
    conn.invoke("getUserInfoCDMA",iparam,oparam);
  }
}
