/*
 * 替身：Jolt 会话池管理器，按名称保存会话池。
 */
package bea.jolt.pool;

import java.util.Hashtable;

public class SessionPoolManager {

    public static SessionPoolManager poolmgr = null;

    private Hashtable pools = new Hashtable();

    public SessionPool getSessionPool(String name) {
        return (SessionPool) pools.get(name);
    }

    /**
     * @param addrs 主地址
     * @param saddrs 备用地址
     * @param minSessions 池中保持的会话数
     * @param maxSessions 最大会话数
     */
    public synchronized void createSessionPool(String[] addrs, String[] saddrs, int minSessions, int maxSessions,
            UserInfo userInfo, String name) {
        pools.put(name, new SessionPool(addrs[0], minSessions));
    }
}
