/*
 * Runs the password lookup query over a connection handed in by the caller and wraps the first
 * matching row in a DBPass. The connection comes from setConnect and is never opened here; the
 * transaction helpers act on that same connection. The statement and result set live in instance
 * fields and are closed and nulled after each query, so one instance serves one query at a time.
 */
package com.ralsarex.syscomp.passmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DBPassDao {
	protected Logger logger = Logger.getLogger(this.getClass().getName());
	
	public PreparedStatement pstmt = null;

	public ResultSet rs = null;

	public Connection conn = null;

	public int resultNum = 0;

	public String dataSourceName = null;

	public DBPassDao(){
	}
	
	/**
	 * @param dataSourceName
	 */
	public void setDataSource(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSource() {
		return this.dataSourceName;
	}

	public void setConnect(Connection connect) {
		this.conn = connect;
	}

	public Connection getConnect() {
		return this.conn;
	}

	/**
	 * autoCommit, commit, rollback and closeConnect catch every exception and only log a warning,
	 * so callers get no failure signal.
	 */
	public void autoCommit(boolean bln) {
		try {
			conn.setAutoCommit(bln);
		} catch (Exception e) {
			logger.warn("autoCommit Failed!", e);
		}
	}

	public void beginTran() {
	}

	public void commit() {
		try {
			conn.commit();
		} catch (Exception e) {
			logger.warn("commit Failed!", e);
		}
	}

	public void rollback() {
		try {
			conn.rollback();
		} catch (Exception e) {
			logger.warn("rollback Failed!", e);
		}
	}

	public void closeConnect() {
		try {
			conn.close();
		} catch (Exception e) {
			logger.warn("closeConnect Failed!", e);
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Only the selDBPassInfo text, matched ignoring case, is run; any other SQL, or no matching
	 * row, returns null. The code and then the user name are bound to the two placeholders in that
	 * order, and the five aliased columns are copied; DecPasswd stays unset.
	 */
	public Object query(String strSQL, Object objCriteria) {
		DBPass tDBPass = null;
		DBPass dbParam = (DBPass) objCriteria;

		try {
			if (strSQL
					.equalsIgnoreCase(DBPassDaoDef.selDBPassInfo)) {
				logger.debug("strSQL：" + strSQL);
				pstmt = conn.prepareStatement(strSQL);
				pstmt.setString(1, dbParam.getCode());
				pstmt.setString(2, dbParam.getUserName());
				rs = pstmt.executeQuery();
				if (rs.next()) {
					tDBPass = new DBPass();
					tDBPass.setCode(rs.getString("DBCODE"));
					tDBPass.setHost(rs.getString("DBHOST"));
					tDBPass.setServerName(rs.getString("DBSERVICENAME"));
					tDBPass.setUserName(rs.getString("DBUSER"));
					tDBPass.setPasswd(rs.getString("DBPASS"));
				}
			}
		} catch (Exception e) {
			// Errors, including a null connection or criteria, are logged and null is returned.
			logger.warn("query Failed![SQL:" + strSQL + "]", e);
		} finally {
			// Closing in finally releases the statement even after a failure; nulling the fields
			// keeps a later call from closing them twice.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
		return (tDBPass);
	}

	public Object query(String strSQL, Map mapCriteria) {
		return ("");
	}

	public Object query(String strSQL, PreparedStatement pstmtCriteria) {
		return ("");
	}

	public List queryList(String strSQL, Object objCriteria) {
		return null;
	}

	public List queryList(String strSQL, Map objCriteria) {
		return null;
	}

	public List queryList(String strSQL, PreparedStatement pstmtCriteria) {
		return null;
	}

	public int insert(String strSQL, Object objCriteria) {
		return 0;
	}

	public int insert(String strSQL, Map objCriteria) {
		return 0;
	}

	public int insert(String strSQL, PreparedStatement pstmtCriteria) {
		return 0;
	}

	public int delete(String strSQL, Object objCriteria) {
		return 0;
	}

	public int delete(String strSQL, Map objCriteria) {
		return 0;
	}

	public int delete(String strSQL, PreparedStatement pstmtCriteria) {
		return 0;
	}

	public int update(String strSQL, Object objCriteria) {
		return 0;
	}

	public int update(String strSQL, Map objCriteria) {
		return 0;
	}

	public int update(String strSQL, PreparedStatement pstmtCriteria) {
		return 0;
	}

	
}
