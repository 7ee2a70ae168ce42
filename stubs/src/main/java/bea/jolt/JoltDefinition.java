/*
 * 替身：Jolt 服务定义，读自 JoltRepUtil 写出的仓库文件（系统属性 jolt.repository，缺省为当前目录的 jrepository）。
 */
package bea.jolt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

public class JoltDefinition {

    private String name;

    private Hashtable params = new Hashtable();

    private JoltDefinition(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * @throws NoSuchFieldError 服务定义中没有该参数
     */
    public JoltParam getParam(String name) {
        JoltParam param = (JoltParam) params.get(name);
        if (param == null) {
            throw new NoSuchFieldError(name);
        }
        return param;
    }

    /**
     * 在仓库中查找服务定义，仓库中没有时返回 null
     */
    static JoltDefinition find(String service) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("jolt.repository", "jrepository")));
        try {
            StringBuffer record = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith("\\")) {
                    record.append(line, 0, line.length() - 1);
                    continue;
                }
                record.append(line);
                if (record.toString().startsWith("add SVC/" + service + ":")) {
                    return parse(service, record.toString());
                }
                record.setLength(0);
            }
            return null;
        } finally {
            reader.close();
        }
    }

    private static JoltDefinition parse(String service, String record) {
        JoltDefinition def = new JoltDefinition(service);
        String[] parts = record.split("bp:");
        for (int i = 1; i < parts.length; i++) {
            String pn = null;
            String pt = null;
            String[] items = parts[i].split(":");
            for (int j = 0; j < items.length; j++) {
                if (items[j].startsWith("pn=")) {
                    pn = items[j].substring(3);
                } else if (items[j].startsWith("pt=")) {
                    pt = items[j].substring(3);
                }
            }
            def.params.put(pn, new JoltParam(pt));
        }
        return def;
    }
}
