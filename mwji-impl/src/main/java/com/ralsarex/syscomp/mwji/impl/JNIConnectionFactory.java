/*
 * Creates JNI connections that carry only a server address. getConnection looks that address up in
 * ContextNaming for the logical name and region and pairs it with the current analog flag, and the
 * no-argument form passes empty strings for both. loadContext reads the naming table, and because
 * nothing is pooled, both close methods are empty.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;

import java.util.Properties;

import org.apache.log4j.Logger;

public class JNIConnectionFactory extends AbstractConnectionFactory
{
    private static final Logger log = Logger.getLogger(JNIConnectionFactory.class);

    /**
     * Registers a JVM shutdown hook once, on class load, that only writes two debug lines; any
     * failure to register is printed and ignored.
     */
    static
    {
        try
        {
            Runtime.getRuntime().addShutdownHook(new Thread(){
                public void run()
                {
                    JNIConnectionFactory.log.debug("shutting down...");
                    JNIConnectionFactory.log.debug("close all jni connections");
                }
            });
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    public JNIConnectionFactory(Properties prop)
    {
        super(prop);
    }

    @Override
    public void loadContext()
    {
        ContextNaming.readNameingTableContext();
    }

    @Override
    public Connection getConnection()
    {
        return getConnection("", "");
    }

    @Override
    public Connection getConnection(String logicalName, String eparchyCode)
    {
        JNIConnection conn = new JNIConnection(this);
        String svrAddr = ContextNaming.getSvrAddr(logicalName, eparchyCode);

        conn.setPhysicalConn(svrAddr);
        conn.setEnableAnalog(ContextNaming.getEnableAnalog());// 是否启用模拟上报标识

        return conn;
    }

    @Override
    public void closeAllConnections()
    {
    }

    @Override
    public void closeConnection(Connection conn)
    {
    }
}
