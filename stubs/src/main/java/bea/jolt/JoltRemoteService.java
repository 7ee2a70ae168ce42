/*
 * 替身：BEA Jolt 远程服务。定义取自 Jolt 仓库文件，调用转给本进程内的 Tuxedo 域替身。
 */
package bea.jolt;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import stubs.tuxedo.TuxedoDomain;

public class JoltRemoteService {

    private JoltDefinition def;

    private JoltSession session;

    private Map inputs = new Hashtable();

    private JoltMessage outputs;

    /**
     * @throws JoltException 仓库中没有该服务（TPENOENT）
     */
    public JoltRemoteService(String name, JoltSession session) throws Exception {
        this.session = session;
        def = JoltDefinition.find(name);
        if (def == null) {
            throw new JoltException("仓库中没有服务:" + name, TuxedoDomain.TPENOENT);
        }
    }

    public JoltDefinition getDefinition() {
        return def;
    }

    private void setItem(String name, int index, Object value) {
        def.getParam(name);
        List list = (List) inputs.get(name);
        if (list == null) {
            list = new Vector();
            inputs.put(name, list);
        }
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    public void setStringItem(String name, int index, String value) {
        setItem(name, index, value);
    }

    public void setIntItem(String name, int index, int value) {
        setItem(name, index, Integer.valueOf(value));
    }

    public void setShortItem(String name, int index, short value) {
        setItem(name, index, Short.valueOf(value));
    }

    public void setFloatItem(String name, int index, float value) {
        setItem(name, index, Float.valueOf(value));
    }

    public void setDoubleItem(String name, int index, double value) {
        setItem(name, index, Double.valueOf(value));
    }

    /**
     * @param trans 事务，替身中不用
     */
    public void call(Object trans) {
        if (!session.isAlive()) {
            throw new JoltException("会话已结束:" + session, 12);
        }
        Map reply = TuxedoDomain.call(def.getName(), inputs);
        if (reply == null) {
            throw new JoltException("TPENOENT - 没有服务:" + def.getName(), TuxedoDomain.TPENOENT);
        }
        outputs = new JoltMessage(def, reply);
    }

    public JoltMessage getOutputs() {
        return outputs;
    }
}
