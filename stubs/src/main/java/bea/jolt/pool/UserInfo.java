/*
 * 替身：Jolt 会话池的登录信息；本进程内的 Tuxedo 域替身不做认证，故不带内容。
 */
package bea.jolt.pool;

/**
 * Empty here; the Jolt class carries user name, role and passwords.
 */
public class UserInfo {
}
