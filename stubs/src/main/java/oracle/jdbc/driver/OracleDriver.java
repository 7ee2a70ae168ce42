/*
 * 替身：Oracle JDBC 驱动（ojdbc14 在此无法获得）。
 * 接受 jdbc:oracle:thin:@host:port:SID，转交给 H2（Oracle 兼容模式）数据库，
 * 库文件位于系统属性 oracle.stub.dir 指定的目录（缺省为当前目录下 oradb）下的 SID 文件。
 * 与 Oracle 驱动一样，SQL 中的 :name 占位符按出现位置绑定。
 */
package oracle.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * 由 Oracle 连接串得到对应的 H2 连接串
     */
    public static String toH2Url(String url) throws SQLException {
        String[] parts = url.substring(PREFIX.length()).split(":");
        // Only the host:port:SID form gets through; the Oracle thin driver also takes
        // host:port/service and TNS descriptors, which fail here with ORA-12154. Host and port are
        // dropped, and the SID alone names the H2 file.
        if (parts.length != 3) {
            throw new SQLException("ORA-12154: TNS:could not resolve the connect identifier specified: " + url);
        }
        File dir = new File(System.getProperty("oracle.stub.dir", "oradb"));
        return "jdbc:h2:" + new File(dir, parts[2]).getAbsolutePath() + ";MODE=Oracle;AUTO_SERVER=TRUE";
    }

    /**
     * 包装 H2 连接：prepareXxx 的 SQL 中 :name 占位符改为 ?
     */
    public static Connection wrap(final Connection conn) {
        return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
                new Class[] { Connection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().startsWith("prepare") && args[0] instanceof String) {
                            args[0] = bindByPosition((String) args[0]);
                        }
                        try {
                            return method.invoke(conn, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    static String bindByPosition(String sql) {
        StringBuffer sb = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
                while (i + 1 < sql.length() && Character.isJavaIdentifierPart(sql.charAt(i + 1))) {
                    i++;
                }
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return wrap(DriverManager.getConnection(toH2Url(url), info));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        // Fixed version numbers, whereas the Oracle driver reports those of its own release.
        return 10;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
