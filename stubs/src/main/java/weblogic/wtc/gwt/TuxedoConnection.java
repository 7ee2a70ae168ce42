/*
 * 替身：WTC 到 Tuxedo 的连接，调用转给本进程内的 Tuxedo 域替身（stubs.tuxedo.TuxedoDomain）。
 * 与 Tuxedo 服务常见的做法一样，服务在收到的缓冲区上改写后把它作为应答返回。
 */
package weblogic.wtc.gwt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import stubs.tuxedo.TuxedoDomain;
import weblogic.wtc.jatmi.FmlKey;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TypedFML32;

public class TuxedoConnection {

    /** 协议错误：连接已终止 */
    public static final int TPEPROTO = 9;

    private boolean terminated = false;

    /**
     * The flags argument is ignored, so options such as TPNOTRAN or TPNOTIME change nothing here.
     */
    public Reply tpcall(String service, TypedFML32 data, int flags) throws TPException {
        if (terminated) {
            throw new TPException(TPEPROTO, "连接已终止");
        }
        Map request = new HashMap();
        for (Iterator it = data.Fiterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            request.put(entry.getKey(), entry.getValue());
        }
        Map reply = TuxedoDomain.call(service, request);
        if (reply == null) {
            throw new TPException(TuxedoDomain.TPENOENT, "TPENOENT - 没有服务:" + service);
        }
        for (Iterator it = reply.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            FmlKey key = (FmlKey) entry.getKey();
            data.Fchg(key.get_fldid(), key.get_occurance(), entry.getValue());
        }
        return new Reply(data);
    }

    public void tpterm() {
        terminated = true;
    }

    public boolean isTerminated() {
        return terminated;
    }
}
