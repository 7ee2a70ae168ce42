/*
 * Supplies the JNDI DataSource lookup shared by Connable implementations, leaving direct and
 * pooled connections to subclasses such as OraConn.
 */
package com.ralsarex.syscomp.db;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class AbstractConn implements Connable {

	private static Logger logger = Logger.getLogger(OraConn.class);

	/* (non-Javadoc)
	 * @see com.ralsarex.syscomp.db.Connable#getJndiDataSource(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public DataSource getJndiDataSource(String initialContextFactory,
			String providerUrl,
			String dataSourceName,
			String jndiUser,
			String jndiPass) {

		Context ctx = null;
		DataSource ds = null;
		Hashtable env = null;

		// set the environment variables
		env = new Hashtable();

		// A null or "weblogic" factory argument is replaced with the WebLogic initial context
		// factory class; any other value is used as given.
		if (initialContextFactory == null || initialContextFactory.equals("weblogic")) {
			initialContextFactory = "weblogic.jndi.WLInitialContextFactory";
		}
		
		env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		
		// Without a provider URL only the factory is set, and the user and password are not passed
		// to the context.
		if (providerUrl != null) {
			env.put(Context.PROVIDER_URL, providerUrl);
			env.put(Context.SECURITY_PRINCIPAL, jndiUser);
			env.put(Context.SECURITY_CREDENTIALS, jndiPass);
		}

		// lookup the data source object
		try {
			// The context is needed only for the lookup, so it is closed in finally and close
			// errors are ignored; a NamingException is logged and null returned.
			ctx = new InitialContext(env);
			ds = (DataSource) ctx.lookup(dataSourceName);
		} catch (NamingException e) {
			logger.error("名称绑定失败", e);
			ds = null;
		} finally {
			try {
				if (ctx != null)
					ctx.close();
			} catch (NamingException e) {
				// do nothing;
			}
		}

		return ds;
	}
}
