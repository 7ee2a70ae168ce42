/*
 * Tests ConnectManager's ways of getting a connection against the sample database, which
 * SampleDb.load prepares once before the class. It covers a JNDI lookup that fails first and then
 * succeeds, a pooled connection that is reused until closed, a direct connection by name, and a
 * local JNDI lookup through OraConn without a provider URL.
 */
package com.ralsarex.syscomp.db;

import static org.junit.Assert.*;

import com.ralsarex.syscomp.SampleDb;

import java.sql.Connection;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectManagerTest {

	@BeforeClass
	public static void loadDb() throws Exception {
		SampleDb.load();
	}

	@Test
	public void testMainQueriesSysdateThroughJndi() throws Exception {
		// 首次查找失败（读不到 jndi.properties）时不缓存空数据源，之后仍可取得连接
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// getResources returns nothing for any name, so resource files looked up that way,
		// jndi.properties among them, are not seen; all other calls go to the old loader.
		Thread.currentThread().setContextClassLoader(new ClassLoader(old) {
			public Enumeration<URL> getResources(String name) {
				return Collections.emptyEnumeration();
			}
		});
		try {
			assertNull(ConnectManager.getInstance().getConnection("dbds", ConnectManager.CONNECT_JNDI));
		} finally {
			// Restored in finally so that the main run below and later tests see the normal
			// loader.
			Thread.currentThread().setContextClassLoader(old);
		}
		String out = SampleDb.out(new SampleDb.Main() {
			public void run() {
				ConnectManager.main(new String[0]);
			}
		});
		// (?s) lets .* cross line breaks; the output must contain a time:HH:MM:SS line and end
		// with main after and a newline.
		assertTrue(out, out.matches("(?s).*time:\\d\\d:\\d\\d:\\d\\d\n.*main after\n"));
	}

	@Test
	public void testLocalJndiLookupWithoutProviderUrl() {
		// With no provider URL or credentials, the lookup relies on the JNDI environment of this
		// process.
		assertNotNull(new OraConn().getJndiDataSource("weblogic", null, "DBPassDS", null, null));
	}

	@Test
	public void testPoolAndDirectConnections() throws Exception {
		ConnectManager cm = ConnectManager.getInstance();
		Connection pooled = cm.getConnection("sdcen1", ConnectManager.CONNECT_POOL);
		// A second pooled request before close returns the very same Connection object.
		assertSame(pooled, cm.getConnection("sdcen1", ConnectManager.CONNECT_POOL));
		ResultSet rs = pooled.createStatement().executeQuery("select count(*) from td_s_dblogin");
		rs.next();
		// The sample schema is expected to hold exactly one td_s_dblogin row.
		assertEquals(1, rs.getInt(1));
		pooled.close();
		Connection again = cm.getConnection("sdcen1", ConnectManager.CONNECT_POOL);
		// After close, the next request gets a different object, so a closed connection is not
		// handed out again.
		assertNotSame(pooled, again);
		again.close();

		Connection direct = cm.getConnection("dbinfo", ConnectManager.CONNECT_DIRECT);
		assertTrue(direct.prepareStatement("select 1 from dual").executeQuery().next());
		direct.close();
		// An unknown name gives null rather than an exception.
		assertNull(cm.getConnection("nosuchdb", ConnectManager.CONNECT_DIRECT));
	}
}
