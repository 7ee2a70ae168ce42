/*
 * 替身：BEA Jolt 会话。连到本进程内的 Tuxedo 域替身（stubs.tuxedo.TuxedoDomain），
 * 地址 APPADDRESS 只作标识；endSession 之后会话不再可用。
 */
package bea.jolt;

/**
 * Keeps only the APPADDRESS attribute: the user, role and password arguments are ignored and no
 * connection is made, unlike Jolt, where constructing a session connects and signs on.
 */
public class JoltSession {

    private Object address;

    private boolean alive = true;

    public JoltSession(JoltSessionAttributes attr, String userName, String userRole, String userPassword,
            String appPassword) {
        address = attr.get("APPADDRESS");
    }

    public boolean isAlive() {
        return alive;
    }

    public void endSession() {
        alive = false;
    }

    public String toString() {
        return "JoltSession[" + address + (alive ? "" : ",ended") + "]@" + Integer.toHexString(hashCode());
    }
}
