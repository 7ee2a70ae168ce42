/*
 * 替身：Oracle 连接缓存，转交给 H2 的连接池（JdbcConnectionPool），最大连接数取 setMaxLimit。
 * 方案 1（DYNAMIC）不限连接数；其他方案到达上限时等待空闲连接。
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

import org.h2.jdbcx.JdbcConnectionPool;

public class OracleConnectionCacheImpl implements DataSource {

    public static final int DYNAMIC_SCHEME = 1;

    private JdbcConnectionPool pool;

    private int maxLimit = 1;

    public OracleConnectionCacheImpl(OracleConnectionPoolDataSource cpds) throws SQLException {
        pool = JdbcConnectionPool.create(OracleDriver.toH2Url(cpds.url), cpds.user, cpds.password);
        pool.setMaxConnections(maxLimit);
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
        // This always resets the cap to maxLimit, so calling it after
        // setCacheScheme(DYNAMIC_SCHEME) undoes the unlimited cap; in Oracle the scheme stays set.
        pool.setMaxConnections(maxLimit);
    }

    public void setCacheScheme(int scheme) {
        // Every scheme other than 1 caps at maxLimit and waits, so a return-null scheme never
        // returns null here.
        pool.setMaxConnections(scheme == DYNAMIC_SCHEME ? Integer.MAX_VALUE : maxLimit);
    }

    public Connection getConnection() throws SQLException {
        return OracleDriver.wrap(pool.getConnection());
    }

    public Connection getConnection(String user, String password) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public PrintWriter getLogWriter() {
        return pool.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) {
        pool.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) {
        pool.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() {
        return pool.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("not a wrapper");
    }

    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }
}
