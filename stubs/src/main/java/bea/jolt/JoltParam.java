/*
 * 替身：Jolt 服务定义中的一个参数（仓库中 bp:pn=...:pt=...）。
 * 类型号：0 short，1 long/integer，2 char，3 float，4 double，5 string，6 carray。
 */
package bea.jolt;

import java.util.Arrays;
import java.util.List;

public class JoltParam {

    private static final List TYPES = Arrays.asList(new String[] { "short", "integer", "char", "float", "double",
            "string", "carray" });

    private int type;

    JoltParam(String pt) {
        type = "long".equals(pt) ? 1 : TYPES.indexOf(pt);
    }

    public int getType() {
        return type;
    }
}
