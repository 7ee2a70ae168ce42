/*
 * Keeps Tuxedo connections grouped per JNDI context in a static table shared by every pool
 * instance, each connection paired with a Properties object holding an "active" flag. get hands
 * out an idle, live connection for its context and drops dead ones while scanning. When no
 * connection is idle and the limit allows, it creates a new one through the JNDI connection
 * factory. releaseConn sets a connection's flag back to "false" so a later get can reuse it.
 * releaseAllConn and clear end connections with tpterm and remove them, leaving each per-context
 * table in place but empty.
 */
package com.ralsarex.syscomp.mwji.impl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;

class WTCConnPool
{
    
	//最大允许的并发连接数
	int maxconn = 100;

	/**
	 * Maps a context key to an inner Hashtable of TuxedoConnection to Properties; being static,
	 * every WTCConnPool instance reads and writes the same tables, so replacing a pool object
	 * keeps its connections.
	 */
	private static Hashtable conns = new Hashtable();
	
	Logger log = Logger.getLogger(this.getClass());

	public WTCConnPool()
	{
	}
	/**
	 * 
	 *@param max 最大连接数
	 */
	public WTCConnPool(int max){
		// Sets only the per-instance limit that get checks; the connection tables stay shared.
		maxconn = max;
	}
	/**
	 * 关闭池中所有连接
	 */
	public synchronized void releaseAllConn() throws RuntimeException
	{
		Iterator iterconns = conns.values().iterator();
		while (iterconns.hasNext()){
			Hashtable conn = (Hashtable) iterconns.next();
			if (conn == null)
				continue;
			Iterator iter = conn.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				TuxedoConnection wtcconn = (TuxedoConnection)entry.getKey();
				if (wtcconn != null){
					System.out.println("close wtcconn:" + wtcconn);
					// tpterm runs before iter.remove, so an exception from tpterm stops the loop
					// with that entry still in its table.
					wtcconn.tpterm();
					iter.remove();
					wtcconn = null;
				}
			}
		}
	}

	/**
	 * 将连接置为空闲
	 * 
	 *@param obj 连接
	 * @throws RuntimeException
	 */
	public void releaseConn(Object obj) throws RuntimeException {
		// Not synchronized on the pool: the scan walks every context table and only the flag write
		// holds that table's lock. obj must be the very TuxedoConnection used as a key, otherwise
		// nothing changes.
		Iterator iterconns = conns.values().iterator();
		while (iterconns.hasNext()) {
			Hashtable conn = (Hashtable) iterconns.next();
			if (conn == null)
				continue;
			Properties prop = (Properties) conn.get(obj);
			if (prop != null) {
				synchronized (conn) {
					prop.setProperty("active", "false");
				}
				if(log.isInfoEnabled())
				{
					log.info("释放连接回池:" + conn);
				}
			}
		}
	}
	/**
	 * 移除并关闭池中所有连接
	 * 
	 * @throws RuntimeException
	 */
	public synchronized void clear() throws RuntimeException
	{
		Iterator iterconns = conns.values().iterator();
		while (iterconns.hasNext()){
			Hashtable conn = (Hashtable) iterconns.next();
			Iterator iterconn = conn.keySet().iterator();
			while (iterconn.hasNext()){
				TuxedoConnection wtcconn = (TuxedoConnection)iterconn.next();
				synchronized(conn){
					iterconn.remove();
				}
				// Entries are removed even when already terminated; tpterm is only called on
				// connections still open.
				if (wtcconn != null && !wtcconn.isTerminated())
					wtcconn.tpterm();
					wtcconn = null;
			}
		}
	}
	/**
	 * 获得Tuxedo连接
	 * 
	 *@param key InitialContext
	 * @return TuxedoConnection
	 * @throws Exception
	 */
	public synchronized TuxedoConnection get(Object key) throws Exception {
		// key serves as the map key and, on creation, is cast to InitialContext for the lookup, so
		// callers must pass the InitialContext itself.
		Hashtable conn = (Hashtable) conns.get(key);
		if(log.isDebugEnabled())
		{
			log.debug("池信息:" + conns);
		}
		// First request for a context: its table is built holding one connection already flagged
		// active, which is returned without checking maxconn.
		if (conn == null) {
			if(log.isInfoEnabled())
			{
				log.info("新建池[" + key + "]");
			}
			conn = new Hashtable();
			InitialContext ctx = (InitialContext)key;
			TuxedoConnectionFactory tcf = (TuxedoConnectionFactory)
			PortableRemoteObject.narrow
			 (ctx.lookup("tuxedo.services.TuxedoConnection"),
			  TuxedoConnectionFactory.class);
			TuxedoConnection wtcconn = tcf.getTuxedoConnection();
			if(log.isInfoEnabled())
			{
				log.info("新建连接:" + wtcconn);
			}
			Properties prop = new Properties();
			prop.setProperty("active", "true");
			synchronized(conns)
			{
				conn.put(wtcconn, prop);
				conns.put(key, conn);
			}
			return wtcconn;
		}
		if(log.isInfoEnabled())
		{
			log.info("当前池[" + key + "]总连接数:" + conn.size());
		}
		Iterator iter = conn.entrySet().iterator();
		int size = conn.entrySet().size();
		int i = 0;
		// The scan holds the context table's lock so releaseConn cannot change a flag between the
		// test and the claim.
		synchronized (conn) {
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				TuxedoConnection wtcconn = (TuxedoConnection)entry.getKey();
				Properties prop = (Properties) entry.getValue();
				String active = prop.getProperty("active");
				// The first idle, unterminated entry in Hashtable order wins; it is flagged active
				// before return so other callers skip it.
				if (active.equals("false") && wtcconn != null && !wtcconn.isTerminated()) {
					prop.setProperty("active", "true");
					conn.put(wtcconn, prop);
					if(log.isInfoEnabled())
					{
						log.info("池["+key+"]找到空闲连接:" + wtcconn);
					}
					return wtcconn;
				}
				// Dead entries are dropped through the iterator so the scan can go on, and tpterm
				// is still called on non-null ones.
				if (wtcconn == null || wtcconn.isTerminated()) {
					iter.remove();
					if(log.isInfoEnabled())
					{
						log.info("池["+key+"]清理连接:" + wtcconn);
					}
					if (wtcconn != null) {
						wtcconn.tpterm();
						wtcconn = null;
					}
				}
				i++;
			}
			

			//新建
			if (i == size && i < maxconn || i > conn.entrySet().size()) {
				if(log.isInfoEnabled())
				{
					log.info("池["+key+"]全忙，新建连接");
				}
				InitialContext ctx = (InitialContext)key;
				TuxedoConnectionFactory tcf = (TuxedoConnectionFactory)
				PortableRemoteObject.narrow
				 (ctx.lookup("tuxedo.services.TuxedoConnection"),
				  TuxedoConnectionFactory.class);
				TuxedoConnection wtcconn = tcf.getTuxedoConnection();
				Properties prop1 = new Properties();
				prop1.setProperty("active", "true");
				conn.put(wtcconn, prop1);
				return wtcconn;
			} else {
				throw new RuntimeException("达到最大允许并发连接数,请稍后再试!");
			}
		}
	}
}
