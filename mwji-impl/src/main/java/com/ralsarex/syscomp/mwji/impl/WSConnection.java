/*
 * Sends one web-service call through an Invoker proxy that WSConnectionFactory stores as the
 * physical connection. invoke adds the transport marker to the input, turns the whole input into a
 * string, passes it to the Invoker, and stores the reply in the output under X_RESULTOBJ. close
 * does nothing, since no session is held.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.wtrans.invoke.Invoker;

import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * WS调用连接.
 * 
 */
public class WSConnection extends AbstractConnection
{
    protected Logger log = Logger.getLogger(getClass());

    protected Common common = Common.getInstance();

    protected WSConnection(ConnectionFactory connFactory)
    {
        super(connFactory);
    }

    public void invoke(String svcname, Marshalling iparam, Marshalling oparam) throws Exception
    {
        long startTime = System.currentTimeMillis();
        Invoker service = (Invoker) physicalConn;

        // The eparchy code is used only in the debug message at the end. ROUTE_EPARCHY_CODE takes
        // precedence over TRADE_EPARCHY_CODE.
        String eparchyCode = (String) iparam.get("ROUTE_EPARCHY_CODE");
        if (eparchyCode == null)
        {
            eparchyCode = (String) iparam.get("TRADE_EPARCHY_CODE");
        }

        try
        {

            // 公共参数或必须的信息
            iparam.set("X_TRANS_TYPE", "WS");

            // IData and IDataset go through toWadeString; any other object uses toString, so a
            // null input throws here.
            Object inParam = iparam.get();
            String datastr = null;
            if (inParam instanceof IData)
            {
                datastr = ((IData) inParam).toWadeString();
            }
            else if (inParam instanceof IDataset)
            {
                datastr = ((IDataset) inParam).toWadeString();
            }
            else
            {
                datastr = inParam.toString();
            }

            if (log.isDebugEnabled())
            {
                log.debug(">>>WS输入参数：" + datastr);
            }
            oparam.set("X_RESULTOBJ", service.invoke(datastr));
        }
        catch (URISyntaxException e)
        {
            // Only URISyntaxException is passed to common.error. Other exceptions propagate to the
            // caller, and the timing log is skipped.
            common.error(e);
        }

        if (log.isDebugEnabled())
        {
            log.debug("WS invoke finish, LOGICAL_NAME=" + svcname + ", EPARCHY_CODE=" + eparchyCode
                    + ", use time: " + ((System.currentTimeMillis() - startTime) / 1000.00) + "s");
        }
    }

    public void close() throws Exception
    {

    }

}
