/*
 * Drives every route type end to end. prepare writes the Jolt repository and adds a CTXTEST
 * context for eparchy 0999. Its routes go to an absent service, another host and a dead HTTP port,
 * with one analog result, and prepare also starts the BOSS HTTP and WS server. Shared helpers
 * route through ContextNaming and build inputs from name-value pairs, with eparchy 0731 by
 * default. The tests cover the Jolt, H2 and WTC pool limits and reuse, the busy-call limit, field
 * handling per transport, analog results and failure messages.
 */
package com.ralsarex.syscomp.mwji.impl;

import static org.junit.Assert.*;

import bea.jolt.JoltException;
import bea.jolt.JoltSession;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.syscomp.SampleDb;
import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.MarshallingFactory;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.boss.BossServer;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.jatmi.TPException;

/**
 * 各类型路由的调用：Jolt、WTC、JNI 连到 Tuxedo 替身的 TOUPPER，HTTP、WS 连到 BOSS 服务端替身
 */
public class ConnectionsTest {

  /**
   * Jolt address in the //host:port form that ContextNamingTest expects getSvrAddr to return for
   * JOLT_TOUPPER.
   */
  private static final String JOLT_ADDR = "//127.0.0.1:18091";

  @BeforeClass
  public static void prepare() throws Exception {
    SampleDb.load();
    // JoltRepUtil is in the unnamed package, which a named package cannot import, so it is called
    // by reflection.
    Class.forName("JoltRepUtil").getMethod("main", String[].class).invoke(null,
        (Object) new String[] { "src/main/resources/boss.flds.h", "MWSVC", "SVC1", "SVC2" });
    Class.forName("oracle.jdbc.driver.OracleDriver");
    Statement st = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:sdcen1", "uop_test", "uop_pass")
        .createStatement();
    // 地州 0999 的路由指向域中没有的服务
    st.execute("INSERT INTO TD_M_CONTEXT (CONTEXT_ID, EPARCHY_CODE, ORIGIN_CODE) VALUES ('CTXTEST', '0999', 'CRM')");
    // testJoltSkipsUndefinedInputAndEndsSessionOnUnknownService calls this route; WTC_NOSVC below
    // serves testWtcUnknownService.
    st.execute("INSERT INTO td_m_naming VALUES ('CTXTEST', 'JOLT_SVC1', 'SVC1', '1', '127.0.0.1', '18091')");
    st.execute("INSERT INTO td_m_naming VALUES ('CTXTEST', 'WTC_NOSVC', 'NOSVC', '0', '127.0.0.1', '18092')");
    st.execute("INSERT INTO td_m_naming VALUES ('CTXTEST', 'JOLT_OTHER', 'TOUPPER', '1', '127.0.0.2', '18091')");
    // 没有服务端的 HTTP 地址，及其模拟调用结果
    st.execute("INSERT INTO td_m_naming VALUES ('CTXTEST', 'HTTP_DOWN', 'TOUPPER', 'H', '127.0.0.1', '18099')");
    // Analog row keyed by logical name and staff id ANALOG01; the HTTP test expects its third
    // column back verbatim.
    st.execute("INSERT INTO TF_F_ANALOGSVC VALUES ('HTTP_DOWN', 'ANALOG01', 'stored result')");
    // Closing the statement's connection ends this JDBC session.
    st.getConnection().close();
    // Ports 18089 and 18090 match the HTTP and WS addresses that ContextNamingTest expects.
    BossServer.start(18089, 18090);
  }

  static StringWriter capture(Class c) {
    // The appender is never removed, so the captured text keeps growing with every later log call
    // for that class.
    StringWriter log = new StringWriter();
    Logger.getLogger(c).addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
    return log;
  }

  static AbstractConnection connect(String logicalName, String eparchyCode) throws Exception {
    // The cast to AbstractConnection lets tests reach the physical connection and the analog flag.
    return (AbstractConnection) ContextNaming.getConnectionFactory(logicalName, eparchyCode)
        .getConnection(logicalName, eparchyCode);
  }

  static Marshalling call(Connection conn, String logicalName, String eparchyCode, Object[] nameValues) throws Exception {
    Marshalling in = MarshallingFactory.newInstance(new DataMap());
    in.set("TRADE_EPARCHY_CODE", eparchyCode);
    // nameValues alternates name and value; an odd length throws ArrayIndexOutOfBoundsException on
    // the last name.
    for (int i = 0; i < nameValues.length; i += 2) {
      in.set((String) nameValues[i], nameValues[i + 1]);
    }
    Marshalling out = MarshallingFactory.newInstance(new DataMap());
    // TRADE_EPARCHY_CODE is set before the pairs, so a pair with that name overrides it.
    conn.invoke(logicalName, in, out);
    return out;
  }

  static Marshalling call(String logicalName, Object[] nameValues) throws Exception {
    return call(connect(logicalName, "0731"), logicalName, "0731", nameValues);
  }

  @Test
  public void testJoltSessionPool() {
    // With a limit of 2, the third get throws while both sessions are out.
    SessionPool pool = new SessionPool(2);
    JoltSession session = pool.get(JOLT_ADDR);
    assertNotSame(session, pool.get(JOLT_ADDR));
    try {
      pool.get(JOLT_ADDR);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().startsWith("达到最大允许并发连接数"));
    }
    pool.releaseConn(session);
    // A released session is handed back by the next get rather than a new one being opened.
    assertSame(session, pool.get(JOLT_ADDR));
    pool.releaseConn(session);
    session.endSession();
    // After endSession on the pooled session, get must hand out a new live session instead of the
    // dead one.
    JoltSession fresh = pool.get(JOLT_ADDR);
    assertNotSame(session, fresh);
    assertTrue(fresh.isAlive());
  }

  @Test
  public void testH2AndWtcPoolsHandOutEachConnectionOnce() throws Exception {
    ServerSocket server = new ServerSocket(0);
    // The H2 pool is keyed by host:port text; nothing accepts on the ServerSocket, and its backlog
    // lets the connects succeed.
    String key = "127.0.0.1:" + server.getLocalPort();
    H2ConnPool h2 = new H2ConnPool(2);
    Socket socket = h2.get(key);
    assertNotSame(socket, h2.get(key));
    assertFalse(socket.isClosed());
    try {
      h2.get(key);
      fail();
    } catch (RuntimeException e) {
    }
    h2.releaseConn(socket);
    assertSame(socket, h2.get(key));
    // Releasing must return the socket to the pool still open.
    assertFalse(socket.isClosed());
    server.close();

    WTCConnPool wtc = new WTCConnPool(2);
    InitialContext ctx = new InitialContext();
    // WTC connections come from a JNDI InitialContext, with the same limit of two.
    TuxedoConnection first = wtc.get(ctx);
    assertNotSame(first, wtc.get(ctx));
    try {
      wtc.get(ctx);
      fail();
    } catch (RuntimeException e) {
    }
  }

  @Test
  public void testBusyServiceReleasesSessionAndKeepsCount() throws Exception {
    Map calls = new HashMap();
    // Presetting the in-use counts to 10 under CTX0731 makes both services report busy.
    calls.put("JOLT_TOUPPER", "10");
    calls.put("WTC_TOUPPER", "10");
    ContextNaming.callingSvcTable.put("CTX0731", calls);
    AbstractConnection jolt = connect("JOLT_TOUPPER", "0731");
    try {
      call(jolt, "JOLT_TOUPPER", "0731", new Object[0]);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().endsWith("繁忙，请稍后再试！"));
    }
    try {
      call("WTC_TOUPPER", new Object[0]);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().endsWith("繁忙，请稍后再试！"));
    }
    // A rejected call must leave the count unchanged.
    assertEquals("10", calls.get("WTC_TOUPPER"));
    // Removing the entry restores normal counting for the other tests.
    ContextNaming.callingSvcTable.remove("CTX0731");
    // Getting the same physical session again shows that the busy Jolt call released its session
    // back to the pool.
    assertSame(jolt.getPhysicalConn(), connect("JOLT_TOUPPER", "0731").getPhysicalConn());
  }

  @Test
  public void testJoltSkipsUndefinedInputAndEndsSessionOnUnknownService() throws Exception {
    StringWriter log = capture(JoltConnection.class);
    // NOT_DEFINED is logged and skipped, while STRING is still sent and comes back upper-cased.
    Marshalling out = call("JOLT_TOUPPER", new Object[] { "STRING", "hello", "NOT_DEFINED", "x" });
    assertEquals(Arrays.asList("HELLO"), out.get("STRING"));
    assertNull(out.get("NOT_DEFINED"));
    assertTrue(log.toString().contains("NOT_DEFINED在JOLT没有定义"));

    AbstractConnection conn = connect("JOLT_SVC1", "0999");
    try {
      // SVC1 is not offered in the 0999 domain, so the call must throw JoltException with errno 6
      // and end the session, as isAlive confirms.
      call(conn, "JOLT_SVC1", "0999", new Object[0]);
      fail();
    } catch (JoltException e) {
      assertEquals(6, e.getErrno());
    }
    assertFalse(((JoltSession) conn.getPhysicalConn()).isAlive());
  }

  @Test
  public void testBoss1JoltPool() throws Exception {
    Boss1JoltConnectionFactory factory = new Boss1JoltConnectionFactory(new Properties());
    // Boss1JoltConnectionFactory supports the no-argument getConnection, which the base factory
    // rejects.
    Connection conn = factory.getConnection();
    Marshalling out = call(conn, "JOLT_TOUPPER", "0731", new Object[] { "STRING", "boss" });
    assertEquals(Arrays.asList("BOSS"), out.get("STRING"));
    // 路由到另一地址时取该地址的会话
    Object other = ((AbstractConnection) factory.getConnection("JOLT_OTHER", "0999")).getPhysicalConn();
    assertTrue(other.toString(), other.toString().startsWith("JoltSession[//127.0.0.2:18091"));
  }

  @Test
  public void testWtcToUpperByFieldName() throws Exception {
    StringWriter log = capture(WTCConnection.class);
    // The inputs mix a scalar, a numeric string, a two-element Vector and an unknown field. Each
    // output comes back as a list, and the Vector's elements are upper-cased one by one.
    Marshalling out = call("WTC_TOUPPER", new Object[] { "X_TAG", "hello", "X_RECORDNUM", "3", "SERIAL_NUMBER",
        new java.util.Vector(Arrays.asList("a1", "b2")), "UNKNOWN_FLD", "1" });
    assertEquals(Arrays.asList("HELLO"), out.get("X_TAG"));
    assertEquals(Arrays.asList("3"), out.get("X_RECORDNUM"));
    assertEquals(Arrays.asList("A1", "B2"), out.get("SERIAL_NUMBER"));
    assertNull(out.get("UNKNOWN_FLD"));
    assertTrue(log.toString().contains("未知的参数:UNKNOWN_FLD"));
  }

  @Test
  public void testWtcUnknownService() throws Exception {
    try {
      call(connect("WTC_NOSVC", "0999"), "WTC_NOSVC", "0999", new Object[0]);
      fail();
    } catch (RuntimeException e) {
      // The failure is wrapped in a RuntimeException with a fixed message, and the TPException
      // with tperrno 6 is kept as its cause.
      assertEquals("准备调用后台服务WTC_NOSVC时无法连接到中间件", e.getMessage());
      assertEquals(6, ((TPException) e.getCause()).gettperrno());
    }
  }

  @Test
  public void testJniToUpperAndAnalog() throws Exception {
    Marshalling out = call("JNI_TOUPPER", new Object[] { "STRING", "hello" });
    assertEquals(Arrays.asList("HELLO"), out.get("STRING"));
    // The JNI reply also echoes TRADE_EPARCHY_CODE, which call adds to every input.
    assertEquals(Arrays.asList("0731"), out.get("TRADE_EPARCHY_CODE"));

    AbstractConnection conn = connect("JNI_TOUPPER", "0731");
    conn.setEnableAnalog(true);
    // With analog mode on and staff ANALOG01, the stored result replaces the live call: STRING and
    // X_RESULTCODE come from it, and TRADE_STAFF_ID is not echoed.
    out = call(conn, "JNI_TOUPPER", "0731", new Object[] { "STRING", "hello", "TRADE_STAFF_ID", "ANALOG01" });
    assertEquals(Arrays.asList("analog jni"), out.get("STRING"));
    assertEquals(Arrays.asList("0"), out.get("X_RESULTCODE"));
    assertNull(out.get("TRADE_STAFF_ID"));
    conn.close();
  }

  @Test
  public void testHttpPostsInputAndAnalogAndServerDown() throws Exception {
    Marshalling out = call("HTTP_TOUPPER", new Object[] { "STRING", "hello" });
    // HTTP returns the server's reply as one serialized string in X_RESULTOBJ, parsed here with
    // DataMap's String constructor.
    DataMap answer = new DataMap((String) out.get("X_RESULTOBJ"));
    assertEquals("HELLO", answer.get("STRING"));
    assertEquals("HTTP", answer.get("X_TRANS_TYPE"));
    // The server received the eparchy code that call put into the input.
    assertEquals("0731", answer.get("TRADE_EPARCHY_CODE"));

    AbstractConnection conn = connect("HTTP_DOWN", "0999");
    conn.setEnableAnalog(true);
    out = call(conn, "HTTP_DOWN", "0999", new Object[] { "TRADE_STAFF_ID", "ANALOG01" });
    // Analog mode answers even though no server listens on 18099.
    assertEquals("stored result", out.get("X_RESULTOBJ"));
    try {
      // Without analog mode, the call to the dead port must fail with exactly this message.
      call(connect("HTTP_DOWN", "0999"), "HTTP_DOWN", "0999", new Object[0]);
      fail();
    } catch (RuntimeException e) {
      assertEquals("IOException,Try again!", e.getMessage());
    }
  }

  @Test
  public void testWebServiceInvoke() throws Exception {
    Marshalling out = call("WS_TOUPPER", new Object[] { "STRING", "hello" });
    DataMap answer = new DataMap((String) out.get("X_RESULTOBJ"));
    assertEquals("HELLO", answer.get("STRING"));
    // X_TRANS_TYPE is WS here and HTTP in the previous test.
    assertEquals("WS", answer.get("X_TRANS_TYPE"));
  }
}
