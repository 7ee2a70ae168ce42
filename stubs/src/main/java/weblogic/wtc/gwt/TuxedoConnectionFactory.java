/*
 * 替身：WTC 连接工厂，WebLogic JNDI 替身以 tuxedo.services.TuxedoConnection 给出。
 */
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.TPException;

public class TuxedoConnectionFactory {

    public TuxedoConnection getTuxedoConnection() throws TPException {
        return new TuxedoConnection();
    }
}
