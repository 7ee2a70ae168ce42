/*
 * 替身：Tuxedo 域（本进程内）。只提供 JoltRepUtil 写入每个仓库的示例服务 TOUPPER：
 * 把给定的字符串数据转为大写后返回；其他服务名与 Tuxedo 一样以 TPENOENT(6) 失败。
 * Jolt 与 WTC 的替身都经由这里调用服务。
 */
package stubs.tuxedo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TuxedoDomain {

    /** 服务不存在 */
    public static final int TPENOENT = 6;

    /**
     * 调用服务
     * @param service 服务名
     * @param data 字段-值（值可为多次出现的列表）
     * @return 应答的字段-值；域中没有该服务时返回 null
     */
    public static Map call(String service, Map data) {
        if (!"TOUPPER".equals(service)) {
            return null;
        }
        Map reply = new LinkedHashMap();
        for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            reply.put(entry.getKey(), toUpper(entry.getValue()));
        }
        return reply;
    }

    private static Object toUpper(Object value) {
        if (value instanceof String) {
            return ((String) value).toUpperCase();
        }
        if (value instanceof List) {
            List list = new Vector();
            for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                list.add(toUpper(it.next()));
            }
            return list;
        }
        return value;
    }
}
