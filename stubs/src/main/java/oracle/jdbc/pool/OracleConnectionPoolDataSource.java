/*
 * 替身：Oracle 连接池数据源，只保存连接参数，连接由 OracleConnectionCacheImpl 取得。
 */
package oracle.jdbc.pool;

import java.sql.SQLException;

/**
 * Keeps settings only; Oracle's class also hands out pooled connections.
 */
public class OracleConnectionPoolDataSource {

    String url;

    String user;

    String password;

    public OracleConnectionPoolDataSource() throws SQLException {
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
