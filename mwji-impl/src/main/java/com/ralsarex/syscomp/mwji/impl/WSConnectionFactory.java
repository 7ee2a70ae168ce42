/*
 * Builds a WSConnection whose physical connection is an XFire client proxy for the Invoker
 * interface. The endpoint URL is assembled from the address and service name that ContextNaming
 * resolves for a logical name and eparchy code. A new proxy is created on each getConnection call
 * and nothing is pooled, so both close methods have nothing to do.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.wtrans.invoke.Invoker;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

/**
 * WS调用的连接工厂.
 */
public class WSConnectionFactory extends AbstractConnectionFactory
{

    protected final Logger log = Logger.getLogger(getClass());

    public WSConnectionFactory(Properties prop)
    {
        super(prop);
    }

    public void loadContext()
    {
        // Loads the same naming table that the Jolt factory uses; the ContextNaming lookups in
        // getConnection depend on it.
        ContextNaming.readNameingTableContext();
    }

    public Connection getConnection(String logicalName, String eparchyCode) throws Exception
    {
        WSConnection wsConn = new WSConnection(this);

        String svrAddr = ContextNaming.getWSSvrAddr(logicalName, eparchyCode);
        String svcName = ContextNaming.getWSServiceName(logicalName, eparchyCode);
        // The parts are joined without a separator, so any path slash must come from the resolved
        // service name.
        String serviceURL = "http://" + svrAddr + svcName;

        Service serviceModel = new ObjectServiceFactory().create(Invoker.class, null, serviceURL,
                null);
        XFireProxyFactory serviceFactory = new XFireProxyFactory();
        Invoker service = (Invoker) serviceFactory.create(serviceModel, serviceURL);
        Client client = Client.getInstance(service);
        if (log.isDebugEnabled())
        {
            log.debug(">>>WS服务：" + serviceURL);
        }
        // Applied to the client behind this proxy before the connection is handed out.
        client.setProperty("http.timeout", "0");

        wsConn.setPhysicalConn(service);

        return wsConn;
    }

    public void closeAllConnections()
    {

    }

    public void closeConnection(Connection conn)
    {

    }

}
