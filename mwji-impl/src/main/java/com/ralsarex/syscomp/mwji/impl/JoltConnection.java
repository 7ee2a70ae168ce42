/*
 * Calls a remote service through a Jolt session. invoke resolves the region code and service name,
 * copies each input field into the service's typed parameters, makes the call, and copies every
 * output occurrence back into oparam as a string. A ContextNaming usage count limits concurrent
 * use of a service: addUsingSvc must succeed before the call, and removeUsingSvc plus the
 * factory's closeConnection run in the finally block. String values can be converted between
 * srcencode and targetencode in both directions, switched by encodeflag, with settings read once
 * from mwji.properties in the static block.
 */
package com.ralsarex.syscomp.mwji.impl;

import bea.jolt.JoltDefinition;
import bea.jolt.JoltException;
import bea.jolt.JoltMessage;
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.util.Enumeration;

import org.apache.log4j.Logger;

public class JoltConnection extends AbstractConnection
{
    /**
     * Resolved name of the service being called; overwritten on each invoke.
     */
    private String svrName; // 服务名
    // 是否需要编码转换
    private static String encode;
    private static String srcencode;
    private static String targetencode;
    private static String timeout;
    private static String contextid;
    /**
     * True only when the encode setting equals "true" exactly; it stays false if reading the
     * settings fails.
     */
    private static boolean encodeflag = false;

    /**
     * Package-private, so only code in this package can create a connection.
     */
    JoltConnection(ConnectionFactory connFactory)
    {
        super(connFactory);
    }

    @Override
    public void invoke(String svcname, Marshalling iparam, Marshalling oparam) throws Exception
    {
        // The physical connection must be a JoltSession, or this cast throws ClassCastException.
        JoltSession session = (JoltSession) physicalConn;
        // Default region code used when neither routing key is present.
        String eparchyCode = "XXXX";
        if (iparam.get("ROUTE_EPARCHY_CODE") != null)
        {
            eparchyCode = (String) iparam.get("ROUTE_EPARCHY_CODE");
        }
        else if (iparam.get("TRADE_EPARCHY_CODE") != null)
        {
            eparchyCode = (String) iparam.get("TRADE_EPARCHY_CODE");
        }
        // If addUsingSvc returns false, the connection is handed back and the call fails with a
        // busy message. The throw happens before the try, so removeUsingSvc in the finally block
        // does not run for this call.
        if (!ContextNaming.addUsingSvc(svcname, eparchyCode))
        {
            getConnFactory().closeConnection(this);
            throw new RuntimeException("您正执行业务的后台服务" + svcname + "繁忙，请稍后再试！");
        }
        this.svrName = ContextNaming.getServiceName(svcname, eparchyCode);

        try
        {
            log.info("连接Tuxedo服务于:" + session);

            // The remote service object is built per call from the resolved name and the session.
            JoltRemoteService jrs = new JoltRemoteService(this.svrName, session);
            String[] names = iparam.getNames();
            log.info("调用服务:" + this.svrName);
            log.info("编码标记: " + encodeflag);
            log.info("输入参数: " + iparam.get());
            // The service definition supplies each parameter's type, and that type picks the
            // setter below.
            JoltDefinition def = jrs.getDefinition();
            for (int i = 0; i < names.length; i++)
            {
                // Size 0 means one plain value set at occurrence 0; otherwise input occurrence j
                // is set at Jolt occurrence j.
                int size = iparam.getSize(names[i]);
                if (size == 0)
                {
                    try
                    {
                        Object value = iparam.get(names[i]);
                        int type = (def.getParam(names[i])).getType();
                        // The type codes follow the inline comments. A null value, or a type
                        // matching none of the five codes, leaves that parameter unset without any
                        // log.
                        if (value != null && type == 5) // 字符串.ATT_STRING = 5;
                        {
                            if (encodeflag)
                            {
                                // The string's bytes in srcencode are decoded again as
                                // targetencode, e.g. with GBK to ISO-8859-1 each GBK byte becomes
                                // one char before it is sent.
                                value = new String(value.toString().getBytes(srcencode), targetencode);
                            }
                            jrs.setStringItem(names[i], 0, value.toString());

                        }
                        if (value != null && type == 1) // 整型.ATT_LONG = 1;
                        {
                            // Numbers are parsed from the value's string form, so "12" and Integer
                            // 12 both work. Only int-range values parse, e.g. "3000000000" throws
                            // NumberFormatException, which is logged and skips this field.
                            jrs.setIntItem(names[i], 0, Integer.parseInt("" + value));

                        }
                        if (value != null && type == 0) // 短整型.ATT_SHORT = 0;
                        {
                            jrs.setShortItem(names[i], 0, Short.parseShort("" + value));
                        }
                        if (value != null && type == 3) // 单精度float.ATT_FLOAT = 3;
                        {
                            jrs.setFloatItem(names[i], 0, Float.parseFloat("" + value));
                        }
                        if (value != null && type == 4) // 双精度double.ATT_DOUBLE = 4;
                        {
                            jrs.setDoubleItem(names[i], 0, Double.parseDouble("" + value));
                        }
                    }
                    catch(NoSuchFieldError e)
                    {
                        // An undefined field surfaces as NoSuchFieldError; it is only logged and
                        // the other fields are still set.
                        log.warn(names[i] + "在JOLT没有定义");
                    }
                    catch(NumberFormatException e)
                    {
                        log.warn(names[i] + "格式化数字错误", e);
                    }
                }
                else
                {
                    for (int j = 0; j < size; j++)
                    {
                        try
                        {
                            Object value = iparam.get(names[i], j);
                            int type = (def.getParam(names[i])).getType();
                            if (value != null && type == 5) // 字符串.ATT_STRING = 5;
                            {
                                if (encodeflag)
                                {
                                    value = new String(value.toString().getBytes(srcencode), targetencode);
                                }
                                jrs.setStringItem(names[i], j, value.toString());

                            }
                            if (value != null && type == 1) // 整型.ATT_LONG = 1;
                            {
                                jrs.setIntItem(names[i], j, Integer.parseInt("" + value));

                            }
                            if (value != null && type == 0) // 短整型.ATT_SHORT = 0;
                            {
                                jrs.setShortItem(names[i], j, Short.parseShort("" + value));
                            }
                            if (value != null && type == 3) // 单精度float.ATT_FLOAT = 3;
                            {
                                jrs.setFloatItem(names[i], j, Float.parseFloat("" + value));
                            }
                            if (value != null && type == 4) // 双精度double.ATT_DOUBLE = 4;
                            {
                                jrs.setDoubleItem(names[i], j, Double.parseDouble("" + value));
                            }
                        }
                        catch(NoSuchFieldError e)
                        {
                            log.warn(names[i] + "在JOLT没有定义");
                        }
                        catch(NumberFormatException e)
                        {
                            log.warn(names[i] + "格式化数字错误", e);
                        }
                    }
                }
            }
            // 调用服务
            jrs.call(null);
            // Outputs are read only after the call returns, and each field name may hold several
            // occurrences.
            JoltMessage output = jrs.getOutputs();// 得到返回的结果信息
            Enumeration enumer = output.getNames(); // 得到输出参数所有的字段名
            while (enumer.hasMoreElements())
            {
                String name = (String) enumer.nextElement(); // 得到字段名
                int size = output.getOccurrenceCount(name);// 得到字段对应值的个数
                for (int j = 0; j < size; j++)
                {
                    try
                    {
                        // Every output is stored as a string. A type not listed keeps the empty
                        // string, and the last argument of each getter is the default handed to
                        // Jolt for that item.
                        int type = (output.getDefinition().getParam(name)).getType();
                        String value = "";
                        if (type == 1) // 整型
                        {
                            value = "" + output.getIntItemDef(name, j, 0);
                        }
                        else if (type == 5) // 字符串
                        {
                            value = output.getStringItemDef(name, j, "");
                            if (encodeflag)
                            {
                                // Reverse of the input conversion: bytes in targetencode are read
                                // back as srcencode.
                                value = new String(value.getBytes(targetencode), srcencode);
                            }
                        }
                        else if (type == 0) // 短整型
                        {
                            value = "" + output.getShortItemDef(name, j, (short) 0);
                        }
                        else if (type == 4) // 双精度double
                        {
                            value = "" + output.getDoubleItemDef(name, j, 0.0);
                        }
                        else if (type == 3) // 单精度float
                        {
                            value = "" + output.getFloatItemDef(name, j, 0);
                        }
                        // Output occurrence j lands at index j, so oparam keeps Jolt's order; a
                        // failure on one item is logged and the loop moves on.
                        oparam.set(name, j, value);
                    }
                    catch(Exception e)
                    {

                        log.error(e.getMessage(), e);
                    }
                }
            }

            log.info("输出参数: " + oparam.get());
        }
        catch(JoltException e)
        {
            // On a Jolt error the session is ended before the exception is rethrown, and a failure
            // while ending it is only logged.
            log.error("Jolt异常:" + e.getMessage() + " errno:" + e.getErrno());
            e.printStackTrace();

            if (session != null)
            {
                try
                {
                    session.endSession();
                }
                catch(Exception ex)
                {
                    log.warn(ex);
                }
            }
            throw e;
        }
        catch(Exception e)
        {
            // Any other exception is logged and rethrown unchanged, and the session is not ended
            // here.
            log.error("出现异常，返回错误!" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Runs after success or any exception in the try: hands the connection back to the
            // factory and removes the usage registered by addUsingSvc.
            log.info("关闭连接!");
            getConnFactory().closeConnection(this);
            ContextNaming.removeUsingSvc(svcname, eparchyCode);
            log.info("服务调用结束!");
        }
    }

    @Override
    public void close() throws Exception
    {
        // Ends the underlying Jolt session; invoke calls the factory's closeConnection instead of
        // this method.
        log.info("连接已关闭!");
        ((JoltSession) physicalConn).endSession();
    }

    /*
     * 创建一个类对象的LOG4J实例
     */
    private final Logger log = Logger.getLogger(this.getClass());

    /**
     * Same settings read as in JNIConnection. If an exception occurs before encode is read,
     * encodeflag stays false and strings pass through unconverted.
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
