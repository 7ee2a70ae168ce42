/*
 * Hands out Jolt connections from one process-wide session pool per server address. The static
 * block loads svr_name and svr_addr from mwji.properties. getConnection() with no arguments uses
 * the default address, while the two-argument form resolves the address through ContextNaming.
 * Both end in the private getConnection, which creates the shared pool manager and the pool for an
 * address on first use and reuses them afterwards.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnectionFactory;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.util.Properties;

public class Boss1JoltConnectionFactory extends AbstractConnectionFactory {


    /**
     * Static, so each new factory overwrites the value seen by every instance.
     */
    private static String svr_logicname;

    private static String svr_addr = "//203.0.113.80";

    private static String svr_name = "MWSVCCRM1";

    static {
        // A failure partway keeps any value already assigned and leaves the rest at their initial
        // values; the empty catch lets class loading continue.
        try{
            ProfileReader profileReader = new ProfileReader("mwji.properties");
            profileReader.loadProfile();
            //取默认的service name
            ProfileItem item = profileReader.findItem("svr_name");

            svr_name = profileReader.getValue(item, 0);

            item = profileReader.findItem("svr_addr");

            svr_addr = profileReader.getValue(item, 0);
        }catch(Exception ex){

        }
    }

    public Boss1JoltConnectionFactory(Properties prop) {
        super(prop);
        // Calls getProperty on prop directly, so a null Properties argument throws here.
        svr_logicname = prop.getProperty("logicname");
    }

    public void loadContext() {
        return;
    }

    public Connection getConnection() {
        return getConnection(svr_addr);
    }

    public Connection getConnection(String logicalName, String eparchyCode) {
        String svrAddr = ContextNaming.getSvrAddr(logicalName, eparchyCode);
        return getConnection(svrAddr);
    }

    /* (non-Javadoc)
     * @see com.ralsarex.syscomp.mwji.ConnectionFactory#closeAllConnections()
     */
    public void closeAllConnections() {
        return;
    }

    private Connection getConnection(String svrAddr) {
        // The same address fills both the primary and secondary address lists, each with a
        // trailing null slot.
        String addr[] = { svrAddr, null };
        String saddr[] = { svrAddr, null };
        Object manager = bea.jolt.pool.SessionPoolManager.poolmgr;
        if (manager == null) {
            bea.jolt.pool.SessionPoolManager.poolmgr = new bea.jolt.pool.SessionPoolManager();
            manager = bea.jolt.pool.SessionPoolManager.poolmgr;
        }
        bea.jolt.pool.SessionPool sessionPool = bea.jolt.pool.SessionPoolManager.poolmgr
                .getSessionPool(svrAddr);
        // The pool is named by svrAddr, so each distinct address gets one pool, created once and
        // then reused.
        if (sessionPool == null) {
            bea.jolt.pool.UserInfo userInfo = new bea.jolt.pool.UserInfo();
            // The 1 and 3 arguments set the pool's minimum and maximum session counts.
            bea.jolt.pool.SessionPoolManager.poolmgr.createSessionPool(addr,
                    saddr, 1, 3, userInfo, svrAddr);
            sessionPool = bea.jolt.pool.SessionPoolManager.poolmgr
                    .getSessionPool(svrAddr);
        }
        // The wrapper is given this factory and the session taken from the pool.
        JoltConnection conn = new JoltConnection(this);
        conn.setPhysicalConn(sessionPool.getSession());
        return conn;
    }

}
