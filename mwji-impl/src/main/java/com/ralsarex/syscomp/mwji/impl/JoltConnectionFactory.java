/*
 * Hands out Jolt sessions from one static SessionPool that every factory instance shares, and
 * wraps each session in a JoltConnection. getConnection resolves a server address through
 * ContextNaming and takes a session for that address from the pool. closeConnection flags the
 * session idle for reuse, and release ends and drops all pooled sessions. The pool size is read
 * once, at class load, from the maxconn entry of mwji.properties.
 */
package com.ralsarex.syscomp.mwji.impl;

import bea.jolt.JoltSession;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Jolt调用的连接工厂.
 */
public class JoltConnectionFactory extends AbstractConnectionFactory
{
    public static final String SVR_ADDR = "SVR_ADDR";

    public static final String IDLETIMEOUT = "IDLETIMEOUT";

    /**
     * 从连接池中获取连接
     */
    public Connection getConnection()
    {
        // Delegates to the two-argument form, so the address is whatever ContextNaming resolves
        // for those arguments.
        return getConnection("", "");
    }

    public Connection getConnection(String logicalName, String eparchyCode)
    {
        JoltConnection conn = new JoltConnection(this);
        String svrAddr = ContextNaming.getSvrAddr(logicalName, eparchyCode);

        JoltSession session = null;
        try
        {
            // Throws a RuntimeException when this address already holds maxconn busy sessions; the
            // exception is logged and rethrown.
            session = sessionPool.get(svrAddr);
            conn.setPhysicalConn(session);
            return conn;
        }
        catch (RuntimeException e)
        {
            log.error(e);
            throw e;
        }
    }

    public void closeConnection(Connection conn)
    {
        try
        {
            // Accepts only a JoltConnection. The session stays open and is marked idle, and
            // failures are printed and logged, not thrown.
            sessionPool.releaseConn(((JoltConnection) conn).getPhysicalConn());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error(e);
        }
    }

    public void closeAllConnections()
    {

    }

    public void release()
    {
        sessionPool.clear();
    }

    private static int maxconn = 100;

    /**
     * The hook reads the static sessionPool field when the JVM exits, so it ends the sessions of
     * the pool built by the later static block.
     */
    static
    {
        // 捕捉JVM关闭消息
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                System.out.println("shutting down...");
                System.out.println("close all jolt connections");

                sessionPool.releaseAllConn();

            }
        });
    }
    /**
     * Built first with the default of 100. The next static block replaces it, and the default
     * stays if mwji.properties cannot be read or parsed.
     */
    private static SessionPool sessionPool = new SessionPool(maxconn);

    static
    {
        // A local logger is used because the instance log field cannot be reached from a static
        // block.
        Logger log = Logger.getLogger("READ_PROPERTIES");
        try
        {
            ProfileReader profileReader = new ProfileReader("mwji.properties");
            profileReader.loadProfile(); // 加载配置文件
            ProfileItem item = profileReader.findItem("maxconn");
            maxconn = Integer.parseInt(profileReader.getValue(item, 0));

            log.info("JOLT池最大连接:" + maxconn);
            sessionPool = new SessionPool(maxconn);
        }
        catch (Exception e)
        {
            log.error("读取JOLT池最大连接出错，使用缺省值" + maxconn, e);
        }
    }

    public JoltConnectionFactory(Properties prop)
    {
        super(prop);
    }

    public void loadContext()
    {
        ContextNaming.readNameingTableContext();
    }

    private final Logger log = Logger.getLogger(getClass());
}
