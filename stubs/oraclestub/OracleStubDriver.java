/*
 * Stand-in for an Oracle server, for tests and the example only: no Oracle server can be had here.
 * A JDBC driver for URLs "jdbc:oraclestub:<name>" that opens the embedded H2 database <name> in
 * Oracle mode and hands back its connections with the SQL of prepareStatement, prepareCall and
 * of every Statement rewritten by ConnectByRewriter for the hierarchical query syntax H2 lacks.
 */
package oraclestub;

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
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStubDriver implements Driver {

    private static final String PREFIX = "jdbc:oraclestub:";

    static {
        try {
            DriverManager.registerDriver(new OracleStubDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Opens a named in-memory H2 database instead of reaching a server. DB_CLOSE_DELAY=-1
        // keeps its data until the JVM exits, so every connection with the same name shares the
        // same tables.
        String h2Url = "jdbc:h2:mem:" + url.substring(PREFIX.length()) + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        final Connection target = new org.h2.Driver().connect(h2Url, info);
        return (Connection) proxy(Connection.class, target, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                String name = m.getName();
                if (name.startsWith("prepare") && args[0] instanceof String) {
                    args[0] = ConnectByRewriter.rewrite(target, (String) args[0]);
                }
                Object result = call(m, target, args);
                return result instanceof Statement && "createStatement".equals(name)
                        ? statement(target, (Statement) result) : result;
            }
        });
    }

    /** Statement whose execute and addBatch forms get their SQL rewritten. */
    private static Statement statement(final Connection connection, final Statement target) {
        return (Statement) proxy(Statement.class, target, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    args[0] = ConnectByRewriter.rewrite(connection, (String) args[0]);
                }
                return call(m, target, args);
            }
        });
    }

    private static Object proxy(Class<?> type, Object target, InvocationHandler handler) {
        return Proxy.newProxyInstance(OracleStubDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object call(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
