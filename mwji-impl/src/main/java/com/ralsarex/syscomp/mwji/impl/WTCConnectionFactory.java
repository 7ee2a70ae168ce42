/*
 * Creates WTCConnection objects backed by a new Tuxedo connection looked up through JNDI, and on
 * close passes their physical connection to a shared WTCConnPool so it can be marked idle. A
 * static block creates the JNDI context, registers a shutdown hook that ends the pool's
 * connections, and sizes the pool from the maxconn setting in mwji.properties.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.TPException;

public class WTCConnectionFactory extends AbstractConnectionFactory
{
	private static InitialContext ctx;
	/**
	 * Replaced in the static block once maxconn is read; both instances share WTCConnPool's static
	 * tables.
	 */
	private static WTCConnPool sessionPool = new WTCConnPool();
	//默认最大允许并发连接数
	private static int maxconn = 100;
	//增加log
	private final Logger log = Logger.getLogger(getClass());
	static {
		try {
			ctx = new InitialContext();
			
			//关闭时释放所有WTC连接
			Runtime.getRuntime().addShutdownHook(new Thread(){
				public void run(){
				 System.out.println("shutting down...");
				 System.out.println("close all wtc connections");
			     // sessionPool is read at JVM shutdown, so the hook uses whichever pool the static
			     // block left in place.
			     WTCConnectionFactory.sessionPool.releaseAllConn();
				}
			});
	        Logger log = Logger.getLogger("READ_PROPERTIES");
		    ProfileReader profileReader=new ProfileReader("mwji.properties");
			//读取配置文件
	        profileReader.loadProfile();
			//读取属性配置项
	        ProfileItem item = profileReader.findItem("maxcalls");
	        try {
				item = profileReader.findItem("maxconn");
				// A missing or non-numeric maxconn keeps the default of 100 and only logs a
				// warning.
				maxconn = Integer.parseInt(profileReader.getValue(item, 0));
				if(log.isInfoEnabled())
				{
					log.info("WTC池最大连接:" + maxconn );
				}
	        }catch (Exception e) {
	        	log.warn("没有配置WTC最大连接，使用缺省值100");
			}
			sessionPool = new WTCConnPool(maxconn);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	public WTCConnectionFactory(Properties prop) {
		super(prop);
	}


	public void loadContext() {
		ContextNaming.readNameingTableContext();

	}
	public Connection getConnection() {
		return getConnection("", "");
	}

	public Connection getConnection(String logicalName, String eparchyCode) {
		TuxedoConnection wtcconn = null;
		WTCConnection conn = new WTCConnection(this);
		try {
			// Each call looks up the factory and opens a new Tuxedo connection; the pool is not
			// consulted here.
			TuxedoConnectionFactory tcf = (TuxedoConnectionFactory)
			PortableRemoteObject.narrow
			 (ctx.lookup("tuxedo.services.TuxedoConnection"),
			  TuxedoConnectionFactory.class);
			wtcconn = tcf.getTuxedoConnection();
			conn.setPhysicalConn(wtcconn);
		} catch (TPException tpe) {
			// Tuxedo errors while connecting are reported as a middleware connection failure;
			// anything else is wrapped as a system error.
			throw new RuntimeException("调用服务" + logicalName + "时无法连接到中间件", tpe);
		} catch (Exception e) {
			throw new RuntimeException("系统异常", e);
		}
		conn.setPhysicalConn(wtcconn);

		return conn;
	}

	public void closeAllConnections() {
		
	}

	public void closeConnection(Connection conn) {
		try {
				// Errors from the pool are printed and logged but never thrown, so invoke's
				// finally block cannot fail here.
				sessionPool.releaseConn(((WTCConnection) conn).getPhysicalConn());		
		} catch (Exception e) {
			e.printStackTrace();
			this.log.error(e);
		}
		
	}
}
