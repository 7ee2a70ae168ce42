/*
 * 替身：WebLogic JNDI。在本进程内给出命名上下文：
 * 配置的数据源名（环境属性 weblogic.jdbc.名称.url / .user / .password，见 jndi.properties）
 * 给出 Oracle 替身上的连接池数据源；tuxedo.services.TuxedoConnection 给出 WTC 的连接工厂；
 * 其他名称抛出 NameNotFoundException。
 */
package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import weblogic.wtc.gwt.TuxedoConnectionFactory;

public class WLInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(final Hashtable env) throws NamingException {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getName().equals("lookup")) {
                            return lookup(env, args[0].toString());
                        }
                        if (method.getName().equals("getEnvironment")) {
                            return env.clone();
                        }
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        // Any Context method other than lookup, getEnvironment and close throws
                        // here, whereas a WebLogic context also supports binding and listing.
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }

    static Object lookup(Hashtable env, String name) throws Exception {
        if (name.equals("tuxedo.services.TuxedoConnection")) {
            return new TuxedoConnectionFactory();
        }
        String url = (String) env.get("weblogic.jdbc." + name + ".url");
        if (url == null) {
            throw new NameNotFoundException(name);
        }
        OracleConnectionPoolDataSource pool = new OracleConnectionPoolDataSource();
        pool.setURL(url);
        pool.setUser((String) env.get("weblogic.jdbc." + name + ".user"));
        pool.setPassword((String) env.get("weblogic.jdbc." + name + ".password"));
        // Each lookup builds a new H2 pool with its own cap of 20 rather than handing back one
        // shared server data source.
        OracleConnectionCacheImpl ds = new OracleConnectionCacheImpl(pool);
        ds.setMaxLimit(20);
        return ds;
    }
}
