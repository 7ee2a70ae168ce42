/*
 * Holds the SQL that joins the login and database info tables to find one user's host, service
 * name and stored password.
 */
package com.ralsarex.syscomp.passmgr;

public class DBPassDaoDef  {

	public static final String tableName = "";

	public static final String selDBPassInfo = "SELECT a.Databasecode DBCODE, b.hostip DBHOST\t, b.servicename DBSERVICENAME, a.username DBUSER, a.passwordj DBPASS"
			+ "   FROM td_s_dblogin a, td_s_dbinfo b" + "  WHERE a.Databasecode=b.databasecode AND a.Databasecode=:dbcode AND a.username=:dbuser ";

}
