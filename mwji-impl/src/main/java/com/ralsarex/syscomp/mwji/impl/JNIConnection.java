/*
 * Calls a service through the native BossInvoker bridge with a query-string style request, then
 * parses its ampersand-separated reply into the output marshalling. invoke chooses a region code
 * (route, then trade, else a fixed default), resolves the service name, and builds "name?k=v&k=v"
 * from every input name and each of its occurrences. In analog mode a stored reply for the service
 * and staff id, parsed as a DataMap, is used instead. Otherwise the native call goes to the server
 * address the factory stored as the physical connection. A static block reads encoding, timeout
 * and context settings from mwji.properties once, when the class loads.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class JNIConnection extends AbstractConnection
{
    protected static Common common = Common.getInstance();

    JNIConnection(ConnectionFactory connFactory)
    {
        super(connFactory);
    }

    @Override
    public void invoke(String svcname, Marshalling iparam, Marshalling oparam) throws Exception
    {
        // Fallback region code used when neither ROUTE_EPARCHY_CODE nor TRADE_EPARCHY_CODE is
        // present.
        String eparchyCode = "ZZZZ";

        if (log.isDebugEnabled())
        {
        	IData inparam = new DataMap();
        	// Expects iparam.get() to return a Map; the copy into a DataMap exists only for this
        	// debug print.
        	inparam.putAll((Map)iparam.get());
            log.debug("输入参数：" + inparam.toWadeString());
        }
        if (iparam.get("ROUTE_EPARCHY_CODE") != null)
        {
            eparchyCode = (String) iparam.get("ROUTE_EPARCHY_CODE");
        }
        else if (iparam.get("TRADE_EPARCHY_CODE") != null)
        {
            eparchyCode = (String) iparam.get("TRADE_EPARCHY_CODE");
        }
        // Here the physical connection is the server address string that JNIConnectionFactory
        // resolved, not a socket.
        String svrAddr = (String) getPhysicalConn();
        String svrName = ContextNaming.getServiceName(svcname, eparchyCode);
        // With service name S, input A=1 and input B holding two occurrences x and y, the loop
        // below builds "S?A=1&B=x&B=y"; values are appended as they are, with no URL encoding.
        StringBuffer vParam = new StringBuffer(svrName + "?");
        String[] names = iparam.getNames();

        for (int i = 0; i < names.length; i++)
        {
            int size = iparam.getSize(names[i]);
            // Size 0 is treated as one plain value read with get(name); a positive size means
            // indexed occurrences read with get(name, j). A null value is appended as the text
            // "null" by StringBuffer.append.
            if (size == 0)
            {
                Object value = iparam.get(names[i]);
                vParam.append(names[i]);
                vParam.append("=");
                if (value instanceof IData)
                {
                    vParam.append(((IData) value).toWadeString());
                }
                else if (value instanceof IDataset)
                {
                    vParam.append(((IDataset) value).toWadeString());
                }
                else
                {
                    vParam.append(value);
                }
            }
            else
            {
                for (int j = 0; j < size; j++)
                {
                    Object value = iparam.get(names[i], j);
                    vParam.append(names[i]);
                    vParam.append("=");
                    if (value instanceof IData)
                    {
                        vParam.append(((IData) value).toWadeString());
                    }
                    else if (value instanceof IDataset)
                    {
                        vParam.append(((IDataset) value).toWadeString());
                    }
                    else
                    {
                        vParam.append(value);
                    }
                    if (j < (size - 1))
                    {
                        vParam.append("&");
                    }
                }
            }
            // Separators go only between occurrences and between names, so the request never ends
            // with an ampersand.
            if (i < (names.length - 1))
            {
                vParam.append("&");
            }
        }
        String out = null;
        // 模拟调用,模拟调用时不走
        if (getEnableAnalog())
        {
            String trade_staff_id = (String) iparam.get("TRADE_STAFF_ID");
            out = ContextNaming.getAnalogSvcrst(svcname, trade_staff_id);
            if (out != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("jni analog invoke " + svcname);
                }
                IData outdata = new DataMap(out);
                String[] outnames = outdata.getNames();
                for (int i = 0; i < outnames.length; i++)
                {
                    // The index passed is oparam.getSize(name), one past the current last
                    // occurrence, so analog values are appended rather than overwriting existing
                    // ones.
                    oparam.set(outnames[i], oparam.getSize(outnames[i]), outdata.get(outnames[i]));
                }
            }
        }
        // Runs the native call when analog mode is off or no stored reply was found.
        if (out == null)
        {
            out = BossInvoker.JNIcInvFunc(vParam.toString(), svrAddr);
            // Each pair is split at its first '=', so "MSG=a=b" gives name MSG and value "a=b". A
            // pair with no '=' makes indexOf return -1, and substring then throws.
            StringTokenizer st = new StringTokenizer(out, "&");
            while (st.hasMoreTokens())
            {
                String paramGrp = st.nextToken();
                String paramName = paramGrp.substring(0, paramGrp.indexOf("="));
                String paramValue = paramGrp.substring(paramGrp.indexOf("=") + 1);
                // Appending at getSize(name) turns a repeated name such as "R=1&R=2" into
                // occurrences 0 and 1 of R.
                oparam.set(paramName, oparam.getSize(paramName), paramValue);
            }
        }
        // Debug only: List values in the output map are wrapped in a DatasetList so that
        // toWadeString prints them as datasets.
        if (log.isDebugEnabled())
        {
            IData outparam = new DataMap();
            Map outdata = (Map) oparam.get();
            Iterator it = outdata.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                Object outvalue = entry.getValue();
                if (outvalue instanceof List)
                {
                    IDataset dataset = new DatasetList();
                    dataset.addAll((List) outvalue);
                    outvalue = dataset;
                }
                outparam.put(entry.getKey(), outvalue);
            }
            log.debug("输出参数：" + outparam.toWadeString());
        }
    }

    @Override
    public void close() throws Exception
    {
        // Hands the connection back to its factory; JNIConnectionFactory.closeConnection does
        // nothing with it.
        log.info("连接已关闭!");
        getConnFactory().closeConnection(this);
    }

    /*
     * 创建一个类对象的LOG4J实例
     */
    private final Logger log = Logger.getLogger(this.getClass());
    /**
     * These settings are shared by every instance and filled once by the static block below.
     */
    private static String encode;
    private static String srcencode;
    private static String targetencode;
    private static String timeout;
    private static String contextid;
    private static boolean encodeflag = false;

    /**
     * Runs on class load. Any exception while reading is logged rather than thrown, leaving the
     * remaining fields null and encodeflag false. encodeflag becomes true only when encode is
     * exactly "true".
     */
    static
    {
        Logger log = Logger.getLogger("READ_PROPERTIES");
        try
        {
            // 读取连接配置
            ProfileReader profileReader = new ProfileReader("mwji.properties");
            profileReader.loadProfile();
            ProfileItem item = profileReader.findItem("encode");
            encode = profileReader.getValue(item, 0);

            item = profileReader.findItem("srcencode");
            srcencode = profileReader.getValue(item, 0);

            item = profileReader.findItem("targetencode");
            targetencode = profileReader.getValue(item, 0);

            if (encode != null && encode.equals("true"))
            {
                encodeflag = true;
            }

            item = profileReader.findItem("timeout");
            timeout = profileReader.getValue(item, 0);

            item = profileReader.findItem("contextid");
            contextid = profileReader.getValue(item, 0);
            log.info("连接配置------");
            log.info("编码开关:" + encode);
            log.info("源编码:" + srcencode);
            log.info("目标编码:" + targetencode);

        }
        catch(Exception e)
        {
            log.error("读连接配置时出现错误.", e);
        }
    }
}
