/*
 * Checks the shared DBConnectionWrapper in three ways: which JDBC URL its connections reach, how a
 * failed connection is reported, and how its close helpers behave. Connections go to the system
 * property wm.datasource.url unless a static test URL overrides it. The close tests pass in real
 * H2 resources, or proxies that fail when closed.
 */
package com.renlalio.metrica.cs.propertyservice.persistence;

import static org.junit.Assert.*;

import com.renlalio.metrica.cs.util.MetricaSystemException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

public class DBConnectionWrapperTest
{
	/**
	 * Every test uses this one shared instance, so a static test URL set by one test would reach
	 * the next test without the reset below.
	 */
	private DBConnectionWrapper wrapper = DBConnectionWrapper.getInstance();

	@After
	public void resetTestDBURL()
	{
		DBConnectionWrapper.setTestDBURL(null);
	}

	/**
	 * Opens a connection, reads the URL its driver reports, then closes it so no connection stays
	 * open between checks.
	 */
	private String connectedURL() throws SQLException
	{
		Connection connection = wrapper.getConnection();
		String url = connection.getMetaData().getURL();
		connection.close();
		return url;
	}

	@Test
	public void sharedInstanceConnectsToDataSourceOrTestURL() throws Exception
	{
		assertSame(wrapper, DBConnectionWrapper.getInstance());
		System.setProperty("wm.datasource.url", "jdbc:h2:mem:source");
		assertEquals("jdbc:h2:mem:source", connectedURL());
		DBConnectionWrapper.setTestDBURL("jdbc:h2:mem:test");
		assertEquals("jdbc:h2:mem:test", connectedURL());
		// A null test URL switches back to the system property, as the next assert confirms.
		DBConnectionWrapper.setTestDBURL(null);
		assertEquals("jdbc:h2:mem:source", connectedURL());
	}

	@Test
	public void failedConnectionIsWrapped()
	{
		// A URL meant to match no JDBC driver, so getting a connection throws.
		DBConnectionWrapper.setTestDBURL("jdbc:none:x");
		try
		{
			wrapper.getConnection();
			fail();
		}
		catch ( MetricaSystemException e )
		{
			assertEquals("The Property service cannot get a JDBC2 connection", e.getMessage());
			assertTrue(e.getCause() instanceof SQLException);
		}
	}

	@Test
	public void closeHelpersCloseEverythingAndSkipNulls() throws Exception
	{
		DBConnectionWrapper.setTestDBURL("jdbc:h2:mem:close");
		Connection connection = wrapper.getConnection();
		Statement statement = connection.createStatement();
		ResultSet results = statement.executeQuery("select 1");
		// Null arguments are skipped: here the statement is null, yet the result set and
		// connection are still closed.
		wrapper.closeDBResources(results, null, connection);
		assertTrue(results.isClosed() && connection.isClosed());
		connection = wrapper.getConnection();
		statement = connection.createStatement();
		wrapper.closeDBResources(null, statement, connection);
		assertTrue(statement.isClosed() && connection.isClosed());
		connection = wrapper.getConnection();
		statement = connection.createStatement();
		// The two-argument form closes just a statement and its connection.
		wrapper.closeDBResources(statement, connection);
		assertTrue(statement.isClosed() && connection.isClosed());
	}

	/**
	 * Builds a proxy of the given JDBC interface whose every method, close included, throws
	 * SQLException.
	 */
	private static <T> T failingToClose(Class<T> type)
	{
		return type.cast(Proxy.newProxyInstance(DBConnectionWrapperTest.class.getClassLoader(), new Class<?>[] { type },
			(proxy, method, args) -> { throw new SQLException("close failed"); }));
	}

	@Test
	public void failedCloseStillClosesTheRest() throws Exception
	{
		DBConnectionWrapper.setTestDBURL("jdbc:h2:mem:close");
		Connection connection = wrapper.getConnection();
		Statement statement = connection.createStatement();
		// Closing the failing result set raises this message, yet the statement and connection
		// still end up closed.
		assertEquals("The Property service cannot close a result set", assertThrows(MetricaSystemException.class,
			() -> wrapper.closeDBResources(failingToClose(ResultSet.class), statement, connection)).getMessage());
		assertTrue(statement.isClosed() && connection.isClosed());
		Connection other = wrapper.getConnection();
		assertThrows(MetricaSystemException.class, () -> wrapper.closeDBResources(failingToClose(Statement.class), other));
		assertTrue(other.isClosed());
	}
}
