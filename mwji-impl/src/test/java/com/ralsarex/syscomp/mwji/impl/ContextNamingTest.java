/*
 * Checks ContextNaming against the sample database: the address and service-name lookups per
 * transport, the factory class chosen for each logical name, and errors for an unrouted eparchy or
 * service. It also covers the per-service call limit and stored analog results.
 */
package com.ralsarex.syscomp.mwji.impl;

import static org.junit.Assert.*;

import com.ralsarex.syscomp.SampleDb;

import org.junit.BeforeClass;
import org.junit.Test;

public class ContextNamingTest {

  @BeforeClass
  public static void loadDb() throws Exception {
    SampleDb.load();
  }

  @Test
  public void testRoutesFromNamingTable() throws Exception {
    // Jolt addresses carry a // prefix, while HTTP and WS addresses are bare host:port.
    assertEquals("//127.0.0.1:18091", ContextNaming.getSvrAddr("JOLT_TOUPPER", "0731"));
    assertEquals("TOUPPER", ContextNaming.getServiceName("JOLT_TOUPPER", "0731"));
    assertEquals("127.0.0.1:18089", ContextNaming.getHttpSvrAddr("HTTP_TOUPPER", "0731"));
    assertEquals("TOUPPER", ContextNaming.getHttpServiceName("HTTP_TOUPPER", "0731"));
    assertEquals("127.0.0.1:18090", ContextNaming.getWSSvrAddr("WS_TOUPPER", "0731"));
    // The WS service name is /Invoker, with a leading slash, unlike the other service names.
    assertEquals("/Invoker", ContextNaming.getWSServiceName("WS_TOUPPER", "0731"));

    // Each logical name's route picks a different factory class; getUserInfoCDMA is the H2 socket
    // route.
    assertTrue(ContextNaming.getConnectionFactory("getUserInfoCDMA", "0731") instanceof H2ConnectionFactory);
    assertTrue(ContextNaming.getConnectionFactory("HTTP_TOUPPER", "0731") instanceof HttpConnectionFactory);
    assertTrue(ContextNaming.getConnectionFactory("WS_TOUPPER", "0731") instanceof WSConnectionFactory);
    assertTrue(ContextNaming.getConnectionFactory("JOLT_TOUPPER", "0731") instanceof JoltConnectionFactory);
    assertTrue(ContextNaming.getConnectionFactory("WTC_TOUPPER", "0731") instanceof WTCConnectionFactory);
    assertTrue(ContextNaming.getConnectionFactory("JNI_TOUPPER", "0731") instanceof JNIConnectionFactory);
  }

  @Test
  public void testUnroutedEparchyAndService() {
    try {
      // 9999 has no routing configured, while NO_SUCH_SVC below fails in a routed eparchy, 0731.
      ContextNaming.getSvrAddr("JOLT_TOUPPER", "9999");
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("该地州没有配置路由信息"));
    }
    try {
      ContextNaming.getConnectionFactory("NO_SUCH_SVC", "0731");
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("找不到名字服务:NO_SUCH_SVC"));
    }
  }

  @Test
  public void testMaxCalls() {
    for (int i = 0; i < 10; i++) {
      // Ten adds succeed and the eleventh returns false, so the limit for LIMITED_SVC in 0731 is
      // ten.
      assertTrue(ContextNaming.addUsingSvc("LIMITED_SVC", "0731"));
    }
    assertFalse(ContextNaming.addUsingSvc("LIMITED_SVC", "0731"));
    // Removing one use frees exactly one slot, and the test ends with all ten slots taken.
    ContextNaming.removeUsingSvc("LIMITED_SVC", "0731");
    assertTrue(ContextNaming.addUsingSvc("LIMITED_SVC", "0731"));
    assertFalse(ContextNaming.addUsingSvc("LIMITED_SVC", "0731"));
  }

  @Test
  public void testAnalogResult() throws Exception {
    // The stored result comes back as the raw text of the analog row; an unknown staff id gives
    // null.
    assertEquals("X_RESULTCODE=0,X_RESULTINFO=analog http", ContextNaming.getAnalogSvcrst("HTTP_TOUPPER", "ANALOG01"));
    assertNull(ContextNaming.getAnalogSvcrst("HTTP_TOUPPER", "NOBODY"));
  }
}
