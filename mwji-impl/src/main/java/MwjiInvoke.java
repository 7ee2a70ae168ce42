/*
 * Command-line caller for one back-end service. The first argument is the logical service name and
 * the second is the eparchy code; both pick the route through ContextNaming, and the eparchy code
 * is also sent as TRADE_EPARCHY_CODE. Every later NAME=value argument becomes an input parameter,
 * and the whole output container is printed after the call.
 */
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.MarshallingFactory;
import com.ralsarex.syscomp.mwji.impl.ContextNaming;

/**
 * 示例：按服务逻辑名和地州编码路由，调用后台服务并打印输出参数
 */
public class MwjiInvoke {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: java MwjiInvoke LOGICAL_NAME EPARCHY_CODE [NAME=value ...]");
            System.exit(1);
        }
        Marshalling iparam = MarshallingFactory.newInstance(new DataMap());
        Marshalling oparam = MarshallingFactory.newInstance(new DataMap());
        iparam.set("TRADE_EPARCHY_CODE", args[1]);
        for (int i = 2; i < args.length; i++) {
            int idx = args[i].indexOf('=');
            // The split is at the first '=', so A=b=c gives name A and value b=c.
            iparam.set(args[i].substring(0, idx), args[i].substring(idx + 1));
        }

        ConnectionFactory factory = ContextNaming.getConnectionFactory(args[0], args[1]);
        Connection conn = factory.getConnection(args[0], args[1]);
        conn.invoke(args[0], iparam, oparam);
        System.out.println("输出参数：" + oparam.get());
        System.exit(0);
    }
}
