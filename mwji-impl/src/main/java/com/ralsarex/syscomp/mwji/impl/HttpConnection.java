/*
 * Sends one service call as an HTTP POST and stores the reply text in the output marshalling.
 * invoke picks a region code from the routing or trade parameter and resolves the target path and
 * host:port through ContextNaming. In analog mode it first asks ContextNaming for a stored reply
 * keyed by service and staff id. Only when no stored reply is found does it serialise the whole
 * input, post it GBK-encoded through the HttpClient held as the physical connection, and join the
 * response lines into one string.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.log4j.Logger;

public class HttpConnection extends AbstractConnection
{
    protected Logger log = Logger.getLogger(this.getClass());
    protected Common common = Common.getInstance();

    protected HttpConnection(ConnectionFactory connFactory)
    {
        super(connFactory);
    }

    @Override
    public void invoke(String svcname, Marshalling iparam, Marshalling oparam) throws Exception
    {
        long startTime = System.currentTimeMillis();
        // 路由为空就取业务受理地州
        String eparchyCode = (String) iparam.get("ROUTE_EPARCHY_CODE");
        // Both lookups may yield null, and a null region code is passed to ContextNaming
        // unchanged.
        if (eparchyCode == null)
        {
            eparchyCode = (String) iparam.get("TRADE_EPARCHY_CODE");
        }
        String svrName = ContextNaming.getHttpServiceName(svcname, eparchyCode);
        String svrAddr = ContextNaming.getHttpSvrAddr(svcname, eparchyCode);
        iparam.set("X_TRANS_TYPE", "HTTP");
        String webPageContent = null;
        // 支持模拟调用
        if (getEnableAnalog())
        {
            String trade_staff_id = (String) iparam.get("TRADE_STAFF_ID");
            webPageContent = ContextNaming.getAnalogSvcrst(svcname, trade_staff_id);
        }
        // Null here means analog mode is off or no stored reply exists for this service and staff
        // id, so the real HTTP request is made.
        if (webPageContent == null)
        {
            // 编码格式设置
            HttpClient client = (HttpClient) physicalConn;
            // physicalConn is the DefaultHttpClient that HttpConnectionFactory sets on each new
            // connection.
            client.getParams().setParameter("Content-Encoding", "GBK");
            // 创建HttpResponse对象
            HttpResponse response = null;
            HttpPost uriRequest = null;
            BufferedReader in = null;
            // svrAddr must look like host:port: the text before the first colon is the host and
            // the rest is parsed as the port, so "svc:8080" gives host svc and port 8080, and
            // svrName becomes the path. Without a colon, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, which none of the catches below handle.
            try
            {
                // 创建uri地址
                uriRequest = new HttpPost(URIUtils.createURI("http", svrAddr.substring(0, svrAddr
                        .indexOf(":")), Integer.parseInt(svrAddr.substring(svrAddr.indexOf(":") + 1)),
                        svrName, "", null));
                uriRequest.setHeader("Content-type", "text/xml; charset=GBK");
                uriRequest.setHeader("User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
                // Asks the server to close the socket after this single exchange.
                uriRequest.setHeader("Connection", "close");
                // 封装报文中的数据
                Object inParam = iparam.get();// IData或IDataset
                String datastr = null;
                // IData and IDataset are sent in their toWadeString form; any other object falls
                // back to toString.
                if (inParam instanceof IData)
                {
                    datastr = ((IData) inParam).toWadeString();
                }
                else if (inParam instanceof IDataset)
                {
                    datastr = ((IDataset) inParam).toWadeString();
                }
                else
                {
                    datastr = inParam.toString();
                }
                if (log.isDebugEnabled())
                {
                    log.debug(">>>HTTP服务：" + uriRequest.getURI().toString());
                    log.debug(">>>HTTP输入参数：" + datastr);
                }
                // 设置编码
                InputStreamEntity reqEntity = new InputStreamEntity(new ByteArrayInputStream(datastr.getBytes("GBK")),
                        -1);
                // The entity was built with length -1 (unknown), so the body is sent chunked as
                // GBK bytes.
                reqEntity.setContentType("binary/octet-stream");
                reqEntity.setChunked(true);
                // 封装请求数据
                uriRequest.setEntity(reqEntity);
                response = client.execute(uriRequest);
            }
            catch(URISyntaxException e)
            {
                common.error(e);
            }
            catch(IOException e)
            {
                common.error("IOException,Try again!", e);
            }
            // 取出响应中的实体，并将其转换为字符串
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                try
                {
                    in = new BufferedReader(new InputStreamReader(entity.getContent(), "GBK"));
                    StringBuffer buffer = new StringBuffer();
                    String line = null;
                    // readLine drops line breaks, so a reply of two lines "a" and "b" comes back
                    // as "ab".
                    while ((line = in.readLine()) != null)
                    {
                        buffer.append(line);
                    }
                    webPageContent = buffer.toString();
                }
                catch(IOException e)
                {
                    common.error(e);
                }
            }
        }
        // X_RESULTOBJ is set only when text came back from analog mode or HTTP; otherwise oparam
        // is left as it was.
        if (webPageContent != null)
        {
            oparam.set("X_RESULTOBJ", webPageContent);
        }
        if (log.isDebugEnabled())
        {
            // Elapsed milliseconds are shown as seconds, e.g. 1530 ms prints as 1.53s.
            log.debug("Http invoke finish, LOGICAL_NAME=" + svcname + ", EPARCHY_CODE=" + eparchyCode
                    + ", use time: " + ((System.currentTimeMillis() - startTime) / 1000.0) + "s");
        }
    }

    @Override
    public void close() throws Exception
    {

    }
}
