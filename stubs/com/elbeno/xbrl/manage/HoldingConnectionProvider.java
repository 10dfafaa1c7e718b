/* Stand-in for the processing library's connection pool of the report database. */
package com.elbeno.xbrl.manage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.engine.jdbc.connections.internal.DriverManagerConnectionProviderImpl;

/**
 * Hibernate's own pool, with scrollable results that stay readable after their transaction: the
 * statement and result set of a scrollable query are closed when the session gives the
 * connection back, not when the transaction ends (the applications read a scrolled result after
 * committing). Used with the connection held for the session's life.
 */
public class HoldingConnectionProvider extends DriverManagerConnectionProviderImpl {

	private static final long serialVersionUID = 1L;

	/** A connection handed out, with its scrollable statements. */
	private static class Handler implements InvocationHandler {
		final Connection connection;
		final List<Statement> held = new ArrayList<Statement>();

		Handler(Connection connection) {
			this.connection = connection;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
			Object r = call(connection, m, a);
			if ("prepareStatement".equals(m.getName()) && a != null && a.length >= 3 && a[1] instanceof Integer
					&& (Integer) a[1] != ResultSet.TYPE_FORWARD_ONLY) {
				held.add((Statement) r);
				return hold((PreparedStatement) r);
			}
			return r;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection c = super.getConnection();
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, new Handler(c));
	}

	@Override
	public void closeConnection(Connection conn) throws SQLException {
		if (Proxy.isProxyClass(conn.getClass()) && Proxy.getInvocationHandler(conn) instanceof Handler) {
			Handler h = (Handler) Proxy.getInvocationHandler(conn);
			for (Statement s : h.held)
				s.close();
			h.held.clear();
			conn = h.connection;
		}
		super.closeConnection(conn);
	}

	/** The statement (and its result sets) without close; the connection closes them. */
	private static PreparedStatement hold(final PreparedStatement ps) {
		return (PreparedStatement) Proxy.newProxyInstance(HoldingConnectionProvider.class.getClassLoader(), new Class<?>[] { PreparedStatement.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
						if ("close".equals(m.getName()))
							return null;
						Object r = call(ps, m, a);
						if (r instanceof ResultSet)
							return keep((ResultSet) r, (PreparedStatement) proxy);
						return r;
					}
				});
	}

	private static ResultSet keep(final ResultSet rs, final PreparedStatement statement) {
		return (ResultSet) Proxy.newProxyInstance(HoldingConnectionProvider.class.getClassLoader(), new Class<?>[] { ResultSet.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				if ("close".equals(m.getName()))
					return null;
				if ("getStatement".equals(m.getName()))
					return statement;
				return call(rs, m, a);
			}
		});
	}

	private static Object call(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
