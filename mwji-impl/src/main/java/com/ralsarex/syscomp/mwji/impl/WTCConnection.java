/*
 * Runs one Tuxedo service call over a physical WTC connection. The Marshalling input is copied
 * field by field into an FML32 buffer, and the logical service name is resolved through
 * ContextNaming for the caller's eparchy code. tpcall then sends the buffer, and every field of
 * the reply is written back to the output Marshalling as a string. A static block reads optional
 * character-set settings once per class load; when enabled, string fields are re-decoded on the
 * way out and back with the two encodings swapped. invoke registers the service with ContextNaming
 * before the call, and in a finally block hands the connection back to its factory and unregisters
 * the service.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.BossFlds;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.jatmi.FmlKey;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TypedFML32;

public class WTCConnection extends AbstractConnection {

	private static String encode;
	private static String srcencode;
	private static String targetencode;
	/**
	 * Set only when the encode setting is exactly "true"; otherwise no conversion happens.
	 */
	private static boolean encodeflag;
	static
	{
		Logger log = Logger.getLogger("READ_PROPERTIES");
		try
		{
		    ProfileReader profileReader=new ProfileReader("mwji.properties");
			//读取配置文件
	        profileReader.loadProfile();
			//读取属性配置项
	        ProfileItem item = profileReader.findItem("encode");
			// Because encodeflag is only set after all three reads, an exception in any read is
			// logged below and leaves conversion off.
			encode = profileReader.getValue(item, 0);
	        item = profileReader.findItem("srcencode");
			srcencode = profileReader.getValue(item, 0);
	        item = profileReader.findItem("targetencode");
			targetencode = profileReader.getValue(item, 0);

			if(encode != null && encode.equals("true"))
			{
				encodeflag = true;
			}
			if(log.isDebugEnabled())
			{
				log.info("编码开关:" + encode);
				log.info("源编码:" + srcencode);
				log.info("目标编码:" + targetencode);
			}
		}
		catch(Exception e)
		{
			log.error("读连接配置时出现错误.", e);
		}
	}
	protected WTCConnection(ConnectionFactory connFactory) {
		super(connFactory);

	}

	public void invoke(String svcname, Marshalling iparam, Marshalling oparam)
			throws Exception {	
		long startTime = System.currentTimeMillis();
		TuxedoConnection wtcconn = (TuxedoConnection) physicalConn;
		// ROUTE_EPARCHY_CODE takes precedence over TRADE_EPARCHY_CODE; with neither present, the
		// fixed default is used for both name lookup and registration.
		String eparchyCode="XXXX";
		if(iparam.get("ROUTE_EPARCHY_CODE")!=null)
		{
			eparchyCode = (String)iparam.get("ROUTE_EPARCHY_CODE");
		}else if(iparam.get("TRADE_EPARCHY_CODE")!=null){
			eparchyCode = (String)iparam.get("TRADE_EPARCHY_CODE");
		}
		// Registration happens before the try, so when it is refused the finally block does not
		// run. The connection is returned here instead, and removeUsingSvc is not called for a
		// pair that was never added.
		if(!ContextNaming.addUsingSvc(svcname, eparchyCode)) {
			getConnFactory().closeConnection(this);
			throw new RuntimeException("您正执行业务的后台服务" + svcname
					+ "繁忙，请稍后再试！");
		}
		try {
			BossFlds flds = BossFlds.getInstance();
			
			//根据服务名称及分区号查询后台服务名称
			String svrName = ContextNaming.getServiceName(svcname, eparchyCode);
			
			TypedFML32 inData = new TypedFML32(flds);
			if(this.log.isDebugEnabled())
			{
				this.log.info("使用连接:" + wtcconn);
				this.log.info("调用服务:" + svrName);
				this.log.info("输入参数: " + iparam.get());
			}
			String[] names = iparam.getNames();
			for (int i = 0; i < names.length; i++)
			{
				// A size of 0 is treated as one value written to occurrence 0; any other size
				// writes occurrences 0 to size-1 from iparam.get(name, j).
				int size = iparam.getSize(names[i]);
				if(size == 0)
				{
					// Names without a field id (-1) are skipped rather than failing the call.
					int iFldid = flds.name_to_Fldid(names[i]);
					if(iFldid == -1)
					{
						if(this.log.isInfoEnabled())
						{
							this.log.info("未知的参数:" + names[i]);
						}
						continue;
					}
					int iFldtype = inData.Fldtype(iFldid);
					Object obj = iparam.get(names[i]);
					Object value = null;
					// The buffer's field type code picks the conversion: 0 to Short, 1 to Integer,
					// 3 to Float, 4 to Double, 5 to String; any other code leaves value null for
					// Fchg.
					switch(iFldtype)
					{
						case 0:
							value = Short.valueOf(obj.toString());
							break;
						
						case 1:
							try {
								// Only integer fields fall back: "12a" becomes 0 with a warning,
								// whereas bad short, float or double text throws
								// NumberFormatException out of invoke.
								value = Integer.valueOf(obj.toString());
							} catch (Exception e) {
								value = new Integer("0");
								this.log.warn("ERROR format " + obj);
							} 
							break;

						case 4:
							value = Double.valueOf(obj.toString());
							break;

						case 3:
							value = Float.valueOf(obj.toString());
							break;

						case 5:
							value = obj;
							if (encodeflag && value != null) {
								// Re-decodes the text: its bytes in srcencode are read back as
								// targetencode; the reply loop below applies the reverse pair.
								value = new String(value.toString().getBytes(
										srcencode), targetencode);
							} else {
								value = obj + "";
							}
							break;
					}
					try
					{
						// Fchg failures are rethrown with name, value and type code so the
						// offending field can be found.
						inData.Fchg(flds.name_to_Fldid(names[i]), 0, value);
					}catch(Exception e)
					{
						throw new Exception("未知的参数类型。" + names[i] +":" + value + ":" + iFldtype);
					}
				
				}else
				{
					for(int j = 0; j < size; j++)
					{
						int iFldid = flds.name_to_Fldid(names[i]);
						if(iFldid == -1)
						{
							// Unlike the single-value branch, unknown names here are logged at
							// warn, once per occurrence.
							this.log.warn("未知的参数:" + names[i]);
							continue;
						}
						int iFldtype = inData.Fldtype(iFldid);
						Object obj = iparam.get(names[i], j);
						Object value = null;
						switch(iFldtype)
						{
							case 0:
								value = Short.valueOf(obj.toString());
								break;
							
							case 1:
								try {
									value = Integer.valueOf(obj.toString());
								} catch (Exception e) {
									value = new Integer("0");
									this.log.warn("ERROR format " + obj);
								} 
								break;

							case 4:
								value = Double.valueOf(obj.toString());
								break;

							case 3:
								value = Float.valueOf(obj.toString());
								break;

							case 5:
								value = obj;
								if (encodeflag && value != null) {
									value = new String(value.toString().getBytes(
											srcencode), targetencode);
								} else {
									// IData and IDataset values are serialised with toWadeString
									// only when conversion is off; with conversion on they go
									// through toString.
									if (obj instanceof IData) {
										value  = ((IData)obj).toWadeString();
									} else if(obj instanceof IDataset) {
										value = ((IDataset)obj).toWadeString();
									} else {
										value = obj + "";
									}
								}
								break;
						}
						try
						{
							inData.Fchg(flds.name_to_Fldid(names[i]), j, value);
						}catch(Exception e)
						{
							throw new Exception("未知的参数类型。" + names[i] +":" + value + ":" + iFldtype);
						}
					}
				}
			}
			Reply rtn = wtcconn.tpcall(svrName, inData, 1);
			TypedFML32 outData = (TypedFML32) rtn.getReplyBuffer();
			Iterator iteFmlField = outData.Fiterator();
			while (iteFmlField.hasNext()) {
				Map.Entry entry = (Map.Entry) iteFmlField.next();
				FmlKey fmlkey = (FmlKey) entry.getKey();
				int iFldid = fmlkey.get_fldid();
				String strFldname = flds.Fldid_to_name(iFldid);
				int iFldocc = fmlkey.get_occurance();
				Object objFldValue = null;
				// A failing read or conversion is logged and stored as an empty string, so one bad
				// field does not abort the whole reply.
				try {
				    objFldValue = outData.Fget(fmlkey);
					// The type is looked up in inData's field table by id, so reply fields decode
					// with the same definitions as the request.
					int iFldtype = inData.Fldtype(iFldid);
					if (iFldtype == 5 && encodeflag && objFldValue != null) {
						objFldValue = new String(objFldValue.toString().getBytes(
								targetencode), srcencode);
					}
			
				} catch (Exception fe) {
					//取值异常时返回空值
					this.log.warn(strFldname+"：取值出现异常");
					objFldValue = null;					
				}
				
				//参数名称、参数序号、参数值
				oparam.set(strFldname, iFldocc, objFldValue == null ? "" : objFldValue + "");
			}
			if(this.log.isInfoEnabled())
			{
				this.log.info("输出参数: " + oparam.get());
			}
		} catch (TPException tpe) {
			// Error number 13 is reported as a call timeout and 6 as failing to reach the
			// middleware; any other TPException gets a generic call error, each keeping the
			// original as cause.
			if (tpe.gettperrno() == 13) {
				throw new RuntimeException("后台服务" + svcname + "调用超时", tpe);
			}
			if (tpe.gettperrno() == 6) {
				throw new RuntimeException("准备调用后台服务" + svcname
						+ "时无法连接到中间件", tpe);
			}
			throw new RuntimeException("后台服务" + svcname + "调用出现异常", tpe);
		}catch (Exception e) {
			// Other exceptions, such as number format and Fchg errors, are printed and rethrown
			// unchanged.
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on success and on every failure after registration, releasing the connection
			// before the usage entry is cleared.
			getConnFactory().closeConnection(this);
			//清除连接占用
			ContextNaming.removeUsingSvc(svcname, eparchyCode);
		}
		// Timing is logged only after a successful call, since failures leave through the throws
		// above.
		if(this.log.isDebugEnabled())
		{
			long endTime = System.currentTimeMillis();
			this.log.debug("WTC invoke finish, LOGICAL_NAME=" + svcname + ", EPARCHY_CODE=" + eparchyCode + ", use time: " + ((endTime-startTime)/1000.0) + "s");
		}
	}

	/**
	 * Ends the physical connection's Tuxedo session if one was set; invoke hands the connection
	 * back through closeConnection instead of calling this.
	 */
	public void close() throws Exception {

		TuxedoConnection wtcconn = (TuxedoConnection) physicalConn;
		if (wtcconn != null)
			wtcconn.tpterm();
	}
	//增加log
	private final Logger log = Logger.getLogger(getClass());
}
