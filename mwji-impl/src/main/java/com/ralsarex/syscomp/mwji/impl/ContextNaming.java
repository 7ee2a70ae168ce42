/*
 * Maps a logical service name and an eparchy code to a server address, service name, service type
 * and connection factory. Routing comes either from fixed defaults in mwji.properties or from
 * database tables. TD_M_CONTEXT maps eparchy codes to a context id, and TD_M_NAMING maps each
 * context id's logical names to server info. The tables are cached in static maps and reread when
 * a lookup misses. addUsingSvc and removeUsingSvc keep a capped count of concurrent calls per
 * context and logical name, and callers pair them around a call. getAnalogSvcrst reads canned
 * results from TF_F_ANALOGSVC.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.component.AppEntity;
import com.ralsarex.component.PageData;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.DBAcess;
import com.ralsarex.syscomp.mwji.ProfileItem;
import com.ralsarex.syscomp.mwji.ProfileReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContextNaming {

	private static final Logger log = Logger.getLogger(ContextNaming.class);

    /**
     * When true, each getter returns its matching default if that default is non-null, and only
     * falls back to the tables otherwise.
     */
    private static boolean usedefaultsvc = false;

    private static boolean enableanalog = false;

    private static String origincode;

    private static String defaultsvc;

    private static String defaultaddr;

    private static String defaultsvc_http;

    private static String defaultaddr_http;
    
    private static String defaultsvc_ws;

    private static String defaultaddr_ws;
    
    /**
     * Kept as a string and parsed on every addUsingSvc; a null value turns call counting off
     * entirely.
     */
    private static String maxcalls = "10";

    /**
     * Eparchy code to context id; rows are only ever added or overwritten, except when a context
     * fails to load.
     */
    public static HashMap eparchyContextTable = new HashMap();

    /**
     * Context id to a map of logical name to a map holding SVRNAME, SVRTYPE and, when present,
     * SVRADDR.
     */
    public static HashMap contextNamingTable = new HashMap();

    /**
     * Context id to a map of logical name to the current call count, stored as a decimal string
     * such as "3".
     */
    public static HashMap callingSvcTable = new HashMap();

    static {
        // Any Throwable stops the remaining settings from being read, so fields not yet reached
        // keep their initial values, such as usedefaultsvc false and maxcalls "10".
        try {
            ProfileReader profileReader = new ProfileReader("mwji.properties");
            profileReader.loadProfile();
            //获取源机类型
            ProfileItem item = profileReader.findItem("origincode");
            origincode = profileReader.getValue(item, 0);
            if(log.isDebugEnabled()){
            	log.debug("use origincode:"+origincode);
            }
            

            
            //取默认的service name
            item = profileReader.findItem("usedefaultsvc");

            // Only the exact string "true" turns defaults on; "TRUE" or any other value leaves
            // them off.
            usedefaultsvc = (profileReader.getValue(item, 0) != null && "true"
                    .equals(profileReader.getValue(item, 0)));
            
            item = profileReader.findItem("defaultsvc");

            defaultsvc = profileReader.getValue(item, 0);

            item = profileReader.findItem("defaultaddr");

            defaultaddr = profileReader.getValue(item, 0);
            
            
            item = profileReader.findItem("defaultsvc_http");

            defaultsvc_http = profileReader.getValue(item, 0);

            item = profileReader.findItem("defaultaddr_http");

            defaultaddr_http = profileReader.getValue(item, 0);
            
            
            item = profileReader.findItem("defaultsvc_ws");

            defaultsvc_ws = profileReader.getValue(item, 0);

            item = profileReader.findItem("defaultaddr_ws");

            defaultaddr_ws = profileReader.getValue(item, 0);
            // Nested try, so a failure reading maxcalls keeps "10" and startup carries on; a read
            // that yields null instead sets maxcalls to null and disables counting.
            try{

            	item = profileReader.findItem("maxcalls");
            	maxcalls = profileReader.getValue(item, 0);
            	if(log.isInfoEnabled()){
            		log.info("最大并发服务访问:"+maxcalls);
            	}
            }catch(Exception ex){
            	log.warn("没有配置最大连接，使用缺省值10");
            }

            if(log.isDebugEnabled()){
            	log.debug("use defaultsvc:"+usedefaultsvc);
            }
            

            // Tables are loaded up front only for table routing; in default mode, getSrvInfo still
            // loads them on the first lookup that misses.
            if (!usedefaultsvc) {
                readNameingTableContext();
                if(log.isDebugEnabled()){
                	log.debug("readNameingTableContext");
                }
            }
            
            item = profileReader.findItem("analogsvc");

            String analogsvc = profileReader.getValue(item, 0);
            
            if (analogsvc != null && analogsvc.equals("true")) {
            	enableanalog = true;
            	if(log.isDebugEnabled()){
            		log.debug("enable analogsvc:"+enableanalog);
            	}
            }

        } catch (Throwable ex) {
            log.error(ex);
        }
    }

    /**
     * Merges into the static maps without clearing them, so repeated calls add or overwrite
     * entries. The query uses the origincode read at class load.
     */
    public static void readNameingTableContext() {

        Connection conn = null;
        if(log.isDebugEnabled()){
        	log.debug("初始化连接上下文...");
        }

        try {

            conn = DBAcess.getConn();
            Statement st = conn.createStatement();            

            if(log.isDebugEnabled()){
            	log.debug("开始读取路由关系 TD_M_CONTEXT");
            }

            String Qry_Context = "SELECT CONTEXT_ID,EPARCHY_CODE,CITY_CODE,"
                    + "ORIGIN_CODE,REDEPLOY_TIME,REDEPLOY_STAFF_ID,"
                    + "REDEPLOY_DEPART_ID,REMARK" + " FROM TD_M_CONTEXT where ORIGIN_CODE='" + origincode + "'";
            
            if(log.isDebugEnabled()){
            	log.debug("sql:"+Qry_Context);
            }
            
            ResultSet rs = st.executeQuery(Qry_Context);
            
           
            
            while (rs.next()) {
                String cid = rs.getString("CONTEXT_ID");
                eparchyContextTable.put(rs.getString("EPARCHY_CODE"), cid);
                // Each context id's naming table is read only once, so later edits to TD_M_NAMING
                // for an already cached id are not picked up by this reload.
                if (!contextNamingTable.containsKey(cid)) {
                    HashMap nt = getContextNamingTable(cid);
                    if (nt != null) contextNamingTable.put(cid, nt);
                    // 读取失败时不建立地州映射，下次查询该地州时重读
                    else eparchyContextTable.remove(rs.getString("EPARCHY_CODE"));
                }
            }
            

        }catch(Exception e){
            // Entries added before the error stay in the maps.
            log.error("读取名字服务路由表TD_M_CONTEXT错误!", e);
            return;
        }finally {
            try {
                // If getConn threw, conn is still null and close fails; that exception is only
                // logged.
                conn.close();
            } catch (Exception e) {
                log.error("关闭数据库出现错误," + e.getMessage());
            }
        }
    }

    /**
     * Returns null on any error so the caller can skip the context and retry it later; otherwise
     * returns a possibly empty map keyed by LOGICAL_NAME.
     */
    private static HashMap getContextNamingTable(String cid) {
        
        Connection conn = null;
        if(log.isInfoEnabled()){
        	log.info("初始化连接上下文...");
        }        
        HashMap nt = new HashMap();

        try {
            conn = DBAcess.getConn();
            Statement st = conn.createStatement();
            
            if(log.isInfoEnabled()){
            	log.info("读取名字服务 contextid=" + cid + "");
            }
            
            ResultSet rs = st
                    .executeQuery("select * from td_m_naming where CONTEXT_ID='"
                            + cid + "'");
            while (rs.next()) {

                String mip = rs.getString("MACHINE_IP");
                String mport = rs.getString("MACHINE_PORT");
                String svrType = rs.getString("SERVICE_TYPE_CODE");
                String svrName = rs.getString("SERVICE_NAME");
                String logicalName = rs.getString("LOGICAL_NAME");
                HashMap svrInfo = new HashMap();
                svrInfo.put("SVRNAME", svrName);
                svrInfo.put("SVRTYPE", svrType);
                // SVRADDR is stored only when both IP and port are non-empty; without it the
                // address getters return null for that name.
                if (mip != null && !"".equals(mip) && mport != null
                        && !"".equals(mport)) {
                    // MACHINE_IP may list several hosts. With "hostA,hostB", port "7001" and type
                    // "1", the address is "//hostA:7001,//hostB:7001". Types "H" and "W" drop the
                    // "//" prefix, giving "hostA:7001,hostB:7001".
                    String mips[] = mip.split(",");
                    String svrAddr = "";
                    for (int i = 0; i < mips.length; i++) {
                        if (i != 0) {
                            svrAddr += ",";
                        }
                        svrAddr += (((svrType != null) && ("H".equals(svrType) || "W"
                                .equals(svrType))) ? "" : "//")
                                + mips[i] + ":" + mport;
                    }
                    svrInfo.put("SVRADDR", svrAddr);
                }
                // A repeated logical name within one context keeps the row read last.
                nt.put(logicalName, svrInfo);
            }

        } catch (Exception e) {

            log.error("读取名字服务表错误!",e);
            return null;
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                log.error("关闭数据库出现错误," + e.getMessage());
            }
        }
        return nt;
    }

    /**
     * A missing or empty context id triggers one full table reload and a second lookup. Each
     * remaining gap (no context, no naming map, no logical name) throws a RuntimeException naming
     * the missing piece.
     */
    public static HashMap getSrvInfo(String logicalName, String eparchyCode) {

        String cid = (String) eparchyContextTable.get(eparchyCode);
        if(log.isDebugEnabled()){
             log.debug("eparchyContextTable:"+eparchyContextTable);
        }
        if(log.isDebugEnabled()){
            log.debug(eparchyCode+"对应context_id:"+cid);
        }
        if (cid == null || cid.equals("")) {
            readNameingTableContext();
            cid = (String) eparchyContextTable.get(eparchyCode);
            if (cid == null) {
                throw new RuntimeException("该地州没有配置路由信息TD_M_CONTEXT eparchy_code="
                        + eparchyCode);
            }
        }

        HashMap Nt = (HashMap) contextNamingTable.get(cid);
        if (Nt == null) {
            throw new RuntimeException("该ConextID" + cid
                    + "没有对应的名字服务信息 eparchy_code=" + eparchyCode);
        }

        HashMap svrInfo = (HashMap) Nt.get(logicalName);
        if (svrInfo == null) {
            throw new RuntimeException("找不到名字服务:" + logicalName + " Context_id="+ cid + 
            		" eparchyCode=" + eparchyCode);
        }
        return svrInfo;
    }
    
    /**
     * Returns true when the caller may proceed. A null maxcalls or an eparchy with no cached
     * context id allows the call without counting it. The method locks the class, and the
     * per-context map is also locked because removeUsingSvc only takes that inner lock.
     */
    public static synchronized boolean addUsingSvc(String logicalName,String eparchyCode ){
    	if(log.isDebugEnabled()){
         log.debug("maxcalls:"+maxcalls);
    	   }
        if(maxcalls==null){
        	return true;
        }
        try{
        	if(log.isDebugEnabled()){
             log.debug("maxcalls:"+maxcalls);
        	}
            String cid = (String) eparchyContextTable.get(eparchyCode);            
            if(log.isDebugEnabled()){
             log.debug("addUsingSvc:"+ cid + " "+ logicalName+" "+eparchyCode);
        	  }
             
            if (cid == null || cid.equals("")) {
                return true;
            }
            
            Map namingsvc = (Map)callingSvcTable.get(cid);
            // The first call for a context creates its count map and records 1 for the name,
            // bypassing the limit check.
            if(namingsvc ==null ){
            	namingsvc = new HashMap();
            	callingSvcTable.put(cid,namingsvc);
            	if(log.isDebugEnabled()){
                 log.debug("first add");
            	  }
            	callingSvcTable.put(cid,namingsvc);
            	namingsvc.put(logicalName,"1");
            	if(log.isDebugEnabled()){
                 log.debug(eparchyCode+"-"+logicalName+":1");
            	  }
            	return true;
            }
            synchronized(namingsvc) {
            	String count =(String) namingsvc.get(logicalName);
            	if(log.isDebugEnabled()){
                 log.debug(eparchyCode+"-"+logicalName+" calls count is :"+count);
            	}
            	
            	// A name seen for the first time in an existing context starts at 1 even if
            	// maxcalls is "0".
            	if(count==null)
            	{
            		namingsvc.put(logicalName,"1");
            		
            		if(log.isDebugEnabled()){
                     log.debug(eparchyCode+"-"+logicalName+":1");
            		}
            		return true;
            	}
            	// With maxcalls "10", a stored "9" becomes 10 and is allowed, while a stored "10"
            	// would become 11, so the count is left unchanged and false is returned.
            	int cnt = Integer.parseInt(count)+1;
            	int mcals= Integer.parseInt(maxcalls);
            	if(cnt<=mcals){
            	namingsvc.put(logicalName,""+cnt);
            	if(log.isDebugEnabled()){
                 log.debug(eparchyCode+"-"+logicalName+":"+cnt);
            	  }
            	return true;
            	}
            	else{
            		if(log.isDebugEnabled()){
                    log.debug(logicalName+" exceed maxcalls count:"+count);
            		}
            	}
            	
            	return false;
            }
        }catch(Exception ex){
        	log.error(ex);
        	// Any failure, such as a non-numeric maxcalls, denies the call.
        	return false;
        }       
     	
     
    }
    
    /**
     * Reverses one successful addUsingSvc; unknown contexts and names are ignored. A stored "0"
     * would go to -1, so it is left at 0 and the count never goes negative. Calling this after
     * addUsingSvc returned false would release a slot that was never taken.
     */
    public static void removeUsingSvc(String logicalName,String eparchyCode ){
        if(maxcalls==null){
        	return;
        }
        try{
            String cid = (String) eparchyContextTable.get(eparchyCode);              
             
            if (cid == null || cid.equals("")) {
                return;
            }
            
            Map namingsvc = (Map)callingSvcTable.get(cid);
            if(namingsvc ==null ){
            	return;
            }
            synchronized (namingsvc) {
            String count =(String) namingsvc.get(logicalName);
           if(count==null)
            	return;
            int cnt = Integer.parseInt(count)-1;
            if(cnt<0)
            {
             return;
            }
            
            namingsvc.put(logicalName,""+cnt);
            }
        	return;
        }catch(Exception ex){
        	log.error(ex);
        	return;
        }       
     	
     
    }

    /**
     * The default applies only when usedefaultsvc is set and defaultaddr is non-null; otherwise
     * the table lookup may throw as described in getSrvInfo.
     */
    public static String getSvrAddr(String logicalName, String eparchyCode) {
        if (usedefaultsvc && defaultaddr != null) {
            return defaultaddr;
        }
        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);
        return (String) svrInfo.get("SVRADDR");
    }

    public static String getServiceName(String logicalName, String eparchyCode) {
        if (usedefaultsvc && defaultsvc != null) {
            return defaultsvc;
        }
        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);
        return (String) svrInfo.get("SVRNAME");
    }
    
    /**
     * Reads the same SVRADDR entry as getSvrAddr; only the default differs.
     */
    public static String getHttpSvrAddr(String logicalName, String eparchyCode) {
        if (usedefaultsvc && defaultaddr_http != null) {
            return defaultaddr_http;
        }
        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);
        return (String) svrInfo.get("SVRADDR");
    }

    /**
     * Reads the same SVRNAME entry as getServiceName; only the default differs.
     */
    public static String getHttpServiceName(String logicalName, String eparchyCode) {
        if (usedefaultsvc && defaultsvc_http != null) {
            return defaultsvc_http;
        }
        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);
        return (String) svrInfo.get("SVRNAME");
    }
    
 /**
  * Reads the same SVRADDR entry as getSvrAddr; only the default differs.
  */
 public static String getWSSvrAddr(String logicalName, String eparchyCode) {
        if (usedefaultsvc && defaultaddr_ws != null) {
            return defaultaddr_ws;
        }
        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);
        return (String) svrInfo.get("SVRADDR");
    }

    /**
     * Reads the same SVRNAME entry as getServiceName; only the default differs.
     */
    public static String getWSServiceName(String logicalName, String eparchyCode) {
        if (usedefaultsvc && defaultsvc_ws != null) {
            return defaultsvc_ws;
        }
        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);
        return (String) svrInfo.get("SVRNAME");
    }

    /**
     * Builds a new factory with null properties on every call. Any type code other than 'S', 'W',
     * 'H', '0', '2' or '1' falls back to the same factory as '0'.
     */
    public static ConnectionFactory getConnectionFactory(char svrType) {
        
        ConnectionFactory connFactory = null;

        switch (svrType) {

        	case 'S' :
        		connFactory = new H2ConnectionFactory(null);
        		break;
        		
        	case 'W' :
        		connFactory = new WSConnectionFactory(null);
        		break;
        		
            case 'H' :
                connFactory = new HttpConnectionFactory(null);
                break;
            case '0' :
                connFactory = new WTCConnectionFactory(null);
                break;
            case '2' :
                connFactory = new JNIConnectionFactory(null);
                break;
            case '1' :
                connFactory = new JoltConnectionFactory(null);
                break;
                
            default :
                connFactory = new WTCConnectionFactory(null);
        }
        return connFactory;
    }

    /**
     * Always consults the tables, even in default mode, and uses only the first character of
     * SVRTYPE; a null or empty type throws.
     */
    public static ConnectionFactory getConnectionFactory(String logicalName,
            String eparchyCode) {

        HashMap svrInfo = getSrvInfo(logicalName, eparchyCode);

        char svrType = ((String) svrInfo.get("SVRTYPE")).charAt(0);

        return getConnectionFactory(svrType);
    }
    
    /**
     * Set only in the static block, so the value is fixed once the class has loaded.
     */
    public static boolean getEnableAnalog() {
        return enableanalog;
    }
    
    /**
     * Looks up one row by service name and staff id and returns its SERVICE_RESULT. Returns null
     * when there is no row, or when any exception occurs after rolling back. Connections are
     * cleaned up in every case.
     */
    public static String getAnalogSvcrst(String svcname,String staff_id) throws Exception {
        PageData pd = new PageData();
        try {
        	AppEntity entity = new AppEntity(pd,"sdcen1");
        	IData data = entity.queryByPK("TF_F_ANALOGSVC", new String[]{"SERVICE_NAME","STAFF_ID"},
				new String[]{svcname, staff_id});
        	if(data==null)
        		return null;
            return (String)data.get("SERVICE_RESULT");

        }	catch (Exception e) {     
        	pd.rollbackConnections();
            return null;		
        } finally {
            pd.cleanupConnections();
        }        
    }
}
