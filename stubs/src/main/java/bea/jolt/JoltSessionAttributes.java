/*
 * 替身：BEA Jolt 会话属性（APPADDRESS、超时等）。
 */
package bea.jolt;

import java.util.Hashtable;

public class JoltSessionAttributes {

    private Hashtable attrs = new Hashtable();

    public void setString(String name, String value) {
        attrs.put(name, value);
    }

    public void setInt(String name, int value) {
        attrs.put(name, Integer.valueOf(value));
    }

    Object get(String name) {
        return attrs.get(name);
    }
}
