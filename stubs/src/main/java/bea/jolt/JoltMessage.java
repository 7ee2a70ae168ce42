/*
 * 替身：Jolt 服务的输出消息，字段名 -> 各次出现的值。
 */
package bea.jolt;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JoltMessage {

    private JoltDefinition def;

    private Map values;

    JoltMessage(JoltDefinition def, Map values) {
        this.def = def;
        this.values = values;
    }

    public JoltDefinition getDefinition() {
        return def;
    }

    public Enumeration getNames() {
        return new Vector(values.keySet()).elements();
    }

    public int getOccurrenceCount(String name) {
        List list = (List) values.get(name);
        return list == null ? 0 : list.size();
    }

    private Object get(String name, int index) {
        List list = (List) values.get(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public String getStringItemDef(String name, int index, String def) {
        Object value = get(name, index);
        return value == null ? def : value.toString();
    }

    public int getIntItemDef(String name, int index, int def) {
        Object value = get(name, index);
        return value == null ? def : ((Number) value).intValue();
    }

    public short getShortItemDef(String name, int index, short def) {
        Object value = get(name, index);
        return value == null ? def : ((Number) value).shortValue();
    }

    public float getFloatItemDef(String name, int index, float def) {
        Object value = get(name, index);
        return value == null ? def : ((Number) value).floatValue();
    }

    public double getDoubleItemDef(String name, int index, double def) {
        Object value = get(name, index);
        return value == null ? def : ((Number) value).doubleValue();
    }
}
