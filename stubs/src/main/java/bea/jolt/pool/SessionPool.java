/*
 * 替身：Jolt 会话池。保持 minSessions 个活的会话，轮流交给调用者共用；已结束的会话被替换。
 */
package bea.jolt.pool;

import java.util.Iterator;
import java.util.Vector;

import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

public class SessionPool {

    private String address;

    private int minSessions;

    private Vector sessions = new Vector();

    private int next = 0;

    SessionPool(String address, int minSessions) {
        this.address = address;
        this.minSessions = Math.max(minSessions, 1);
    }

    public synchronized JoltSession getSession() {
        for (Iterator it = sessions.iterator(); it.hasNext();) {
            if (!((JoltSession) it.next()).isAlive()) {
                it.remove();
            }
        }
        while (sessions.size() < minSessions) {
            JoltSessionAttributes attr = new JoltSessionAttributes();
            attr.setString("APPADDRESS", address);
            sessions.add(new JoltSession(attr, null, null, null, null));
        }
        return (JoltSession) sessions.get(next++ % sessions.size());
    }
}
