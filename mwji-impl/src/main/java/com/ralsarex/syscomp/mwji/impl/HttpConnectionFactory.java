/*
 * Builds HTTP connections: each getConnection call returns a new HttpConnection with its own
 * DefaultHttpClient and the current analog flag, without using the logical name or region, while
 * loadContext reads the naming table those connections use to resolve addresses.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;

import java.util.Properties;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnectionFactory extends AbstractConnectionFactory
{
    public HttpConnectionFactory(Properties prop)
    {
        super(prop);
    }

    @Override
    public void loadContext()
    {
        ContextNaming.readNameingTableContext();
    }

    @Override
    public Connection getConnection(String logicalName, String eparchyCode)
    {
        HttpConnection httpConn = new HttpConnection(this);

        httpConn.setPhysicalConn(new DefaultHttpClient());
        httpConn.setEnableAnalog(ContextNaming.getEnableAnalog());// 是否启用模拟上报标识

        return httpConn;
    }

    /**
     * Connections are not tracked here, so there is nothing to close.
     */
    @Override
    public void closeAllConnections()
    {

    }

    @Override
    public void closeConnection(Connection conn)
    {

    }
}
