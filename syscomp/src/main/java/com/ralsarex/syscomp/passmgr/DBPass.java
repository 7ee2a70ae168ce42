package com.ralsarex.syscomp.passmgr;

/**
 * Holds one database login record read by DBPassDao.query: code, host, service name, user name and
 * the DBPASS value.
 */
public class DBPass {

	private String Code;

	private String Host;

	private String ServerName;

	private String UserName;

	private String Passwd;

	/**
	 * DBPassDao.query does not set this field, so it stays null until setDecPasswd is called.
	 */
	private String DecPasswd;

	/**
	 * @return Returns the code.
	 */
	public String getCode() {
		return Code;
	}

	/**
	 * @param code
	 *            The code to set.
	 */
	public void setCode(String code) {
		Code = code;
	}

	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return Host;
	}

	/**
	 * @param host
	 *            The host to set.
	 */
	public void setHost(String host) {
		Host = host;
	}

	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return ServerName;
	}

	/**
	 * @param serverName
	 *            The serverName to set.
	 */
	public void setServerName(String serverName) {
		ServerName = serverName;
	}

	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return UserName;
	}

	/**
	 * @param userName
	 *            The userName to set.
	 */
	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * @return Returns the passwd.
	 */
	public String getPasswd() {
		return Passwd;
	}

	/**
	 * @param passwd
	 *            The passwd to set.
	 */
	public void setPasswd(String passwd) {
		Passwd = passwd;
	}

	/**
	 * @return Returns the decPasswd.
	 */
	public String getDecPasswd() {
		return DecPasswd;
	}

	/**
	 * @param decPasswd  The decPasswd to set.
	 */
	public void setDecPasswd(String decPasswd) {
		DecPasswd = decPasswd;
	}
	
	


}
