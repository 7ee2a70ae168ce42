/*
 * Looks up a database user's stored password record and adds the result of DES.Decryptor. The
 * constructor opens a direct connection to the "dbinfo" configuration through ConnectManager,
 * unless setConnection later replaces it. selDBLoginInfo then passes that connection to DBPassDao.
 */
package com.ralsarex.syscomp.passmgr;

import com.ralsarex.syscomp.db.ConnectManager;

import java.io.File;
import java.sql.Connection;

import org.apache.log4j.Logger;

public class DBPassLogic {
	private Logger logger = Logger.getLogger(this.getClass().getName());

	private Connection conn = null;
	
	public DBPassLogic() {
		getConnection();
	}

	/**
	 * 通过参数传递数据库连接，以便进行统一的事务管理。
	 * @param conn
	 */
	public void setConnection(Connection conn){
		this.conn = conn;
	}
	
	
	/**
	 * @return Returns the conn.
	 */
	public Connection getConnection() {
		// The connection is fetched lazily once; a null result from ConnectManager is stored and
		// retried on the next call.
		if(this.conn == null){
			conn = ConnectManager.getInstance().getConnection("dbinfo",ConnectManager.CONNECT_DIRECT);
		}
		return conn;
	}

	/**
	 * 测试用
	 * @param args
	 */
	public static void main(String args[]) {
		DBPassLogic logic = new DBPassLogic();
        DBPass tDb = logic.selDBLoginInfo("sdcen1", "uop_test");
        System.out.println(tDb.getCode());
        System.out.println(tDb.getPasswd());
        System.out.println(tDb.getDecPasswd());
	}
	

	/**
	 * 根据DBCODE和用户名获取相关密码信息,并进行解密处理，将解密后的结果存入DecPasswd字段中
	 * 
	 * @param code
	 * @param username
	 * @return
	 */
	public DBPass selDBLoginInfo(String code, String username) {
		DES des = new DES();
		String jKeyFilePath = System.getenv("DES_JKEY");
		File file = null;
		//获取des key路径
		if (jKeyFilePath != null && jKeyFilePath.length() > 0) {
			file = new File(jKeyFilePath);
			if (!file.exists()) {
				jKeyFilePath = "../etc/DES.key";
				logger.warn("config file not found ["+file.getAbsolutePath()+ "]"); 
			}
		} else {
			jKeyFilePath = "../etc/DES.key";
		}
		DBPass dbPass = new DBPass();
		dbPass.setCode(code);
		dbPass.setUserName(username);
		
		DBPassDao dao = new DBPassDao();
		dao.setConnect(conn);

		try {
			// If no row matches, query returns null, the next line throws, the warning is logged
			// and null is returned.
			dbPass = (DBPass) dao.query(
							DBPassDaoDef.selDBPassInfo,
							dbPass);
			dbPass.setDecPasswd(des.Decryptor(dbPass.getPasswd(),jKeyFilePath));
		} catch (Exception e) {
			logger.warn("获取数据库密码信息报错" + e);
		}
		return dbPass;
	}

}
