/*
 * Keeps open Jolt sessions grouped by server address, so they can be lent out and reused. conns
 * maps each address to a Hashtable from JoltSession to a Properties whose active flag is "true"
 * while the session is lent and "false" once it is returned. get reuses an idle live session,
 * discards dead ones, and opens a new session until maxconn is reached. releaseConn only flips the
 * flag back, while releaseAllConn and clear end the sessions. get is synchronized on the pool; the
 * other methods lock only the inner table they change.
 */
package com.ralsarex.syscomp.mwji.impl;

import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

class SessionPool
{
    /**
     * Per-address session limit; 100 unless the int constructor is used.
     */
    int maxconn = 100;

    int timeout = 0;

    private Hashtable conns = new Hashtable();

    Logger log = Logger.getLogger(getClass());

    public SessionPool()
    {

    }

    public SessionPool(int max)
    {
        this.maxconn = max;
    }

    public void releaseAllConn() throws RuntimeException
    {
        // Ends every session at every address and removes it from its table, leaving the empty
        // tables in conns.
        Enumeration connse = conns.elements();
        while (connse.hasMoreElements())
        {
            Hashtable conn = (Hashtable) connse.nextElement();
            if (conn != null)
            {
                Enumeration conne = conn.keys();
                while (conne.hasMoreElements())
                {
                    JoltSession session = (JoltSession) conne.nextElement();
                    if (session != null)
                    {
                        System.out.println("close session:" + session);
                        session.endSession();
                        synchronized (conn)
                        {
                            conn.remove(session);
                        }
                        session = null;
                    }
                }
            }
        }
    }

    public void releaseConn(Object obj) throws RuntimeException
    {
        // Looks through every address table for the session, because the caller does not pass the
        // address. A session found in no table is ignored.
        Enumeration connse = conns.elements();
        while (connse.hasMoreElements())
        {
            Hashtable conn = (Hashtable) connse.nextElement();
            if (conn != null)
            {
                Properties prop = (Properties) conn.get(obj); // 找到连接
                if (prop != null)
                {
                    synchronized (conn)
                    {
                        prop.setProperty("active", "false");
                    }
                    log.info("释放连接回池:" + conn);
                }
            }
        }
    }

    public void clear() throws RuntimeException
    {
        // Removes each session before ending it, and ends only sessions that are still alive.
        Iterator iterconns = conns.values().iterator();
        while (iterconns.hasNext())
        {
            Hashtable conn = (Hashtable) iterconns.next();

            for (Enumeration e = conn.keys(); e.hasMoreElements();)
            {
                JoltSession session = (JoltSession) e.nextElement();
                synchronized (conn)
                {
                    conn.remove(session);
                }
                if (session != null && session.isAlive())
                {
                    session.endSession();
                }
                session = null;
            }
        }
    }

    /***********************************************************************
     * 名称：Get <BR>
     * 功能说明：获得服务连接 参数： <BR>
     * 返回：JoltSession <BR>
     * 
     * @throws RuntimeException
     * 
     ***********************************************************************/
    public synchronized JoltSession get(String key) throws RuntimeException
    {
        Hashtable conn = (Hashtable) conns.get(key);
        log.debug("池信息:" + conns);
        if (conn == null)
        {
            log.info("新建池[" + key + "]");
        }
        else
        {
            log.info("当前池[" + key + "]总连接数:" + conn.size());
        }

        if (conn == null) // 如果对应的connections不存在，则新建一个
        {
            // The first request for an address opens a session right away, without checking
            // maxconn.
            conn = new Hashtable();

            JoltSessionAttributes attr = new JoltSessionAttributes();

            // The same attributes are repeated in the block below; the two must be changed
            // together.
            attr.setString("APPADDRESS", key);
            attr.setInt("IDLETIMEOUT", 3000);
            attr.setInt("SENDTIMEOUT", 360);
            attr.setInt("RECVTIMEOUT", 360);

            JoltSession session = new JoltSession(attr, null, null, null, null);
            Properties prop = new Properties();
            prop.setProperty("active", "true");

            synchronized (conns)
            {
                conn.put(session, prop);
                conns.put(key, conn);
            }

            return session;
        }
        else
        {
            int size = conn.size();
            int i = 0;

            Enumeration e = conn.keys();

            // i counts the entries scanned. An idle live session is flagged active and returned,
            // and a busy live one is skipped. Every other entry, busy or idle, is treated as dead:
            // it is removed and its session ended.
            while (e.hasMoreElements())
            {
                i++;
                JoltSession session = (JoltSession) e.nextElement();
                Properties prop = (Properties) conn.get(session);
                String active = prop.getProperty("active");
                if (active.equals("false")) // 取得一个闲连接，必须在此处保存
                {
                    if (session != null && session.isAlive())
                    {
                        synchronized (conn)
                        {
                            prop.setProperty("active", "true"); // 当前连接已取走退出
                            conn.put(session, prop);
                        }
                        log.info("池[" + key + "]找到空闲连接:" + session);
                        return session; // 找到一个空闲连接
                    }

                }
                else
                {
                    if (session != null && session.isAlive())
                    {
                        continue;
                    }
                }

                // 清理死连接或null连接
                synchronized (conn)
                {
                    conn.remove(session); // 删除失效的连接
                }
                log.info("池[" + key + "]清理连接:" + session);
                if (session != null)
                {
                    session.endSession();
                    session = null;
                }

            }
            log.info("i:" + i + " maxconn:" + maxconn + " conn.size:" + conn.size());

            // After a full scan i equals size. A session is opened if the table was under maxconn,
            // or if a dead entry was removed, which makes i greater than conn.size(). For example,
            // with maxconn 100 and 100 busy sessions, one of them dead, the dead one is dropped
            // and a replacement is opened; with all 100 busy and alive, the exception below is
            // thrown.
            if (i == size && i < maxconn || (i > conn.size())) // 连接池未找到空闲连接并未到达最大连接数，重新建一个连接
            {
                log.info("池[" + key + "]全忙，新建连接");

                JoltSessionAttributes attr = new JoltSessionAttributes();

                attr.setString("APPADDRESS", key);
                attr.setInt("IDLETIMEOUT", 3000);
                attr.setInt("SENDTIMEOUT", 360);
                attr.setInt("RECVTIMEOUT", 360);

                JoltSession session = new JoltSession(attr, null, null, null, null);
                Properties prop = new Properties();
                prop.setProperty("active", "true");

                synchronized (conn)
                {
                    conn.put(session, prop);
                }

                return session;
            }
            else
            {
                throw new RuntimeException("达到最大允许并发连接数,请稍后再试!");
            }
        }
    }

}
