/*
 * Hands out and releases JDBC connections for the property service through one lazily created
 * shared instance. getConnection opens a connection from the URL given to setTestDBURL, or from
 * the data source utility when no URL is set. The close helpers release the result set, then the
 * statement, then the connection. Any SQL or connection failure is rethrown as
 * MetricaSystemException. A static lock serializes getInstance, getConnection and closeConnection.
 */
package com.renlalio.metrica.cs.propertyservice.persistence;

import com.renlalio.metrica.cs.util.MetricaSystemException;
import com.watchmark.prospect.datasources.WmDataSourceUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBConnectionWrapper
{
	private static Object _lock = new Object();
	private static String testDBURL = null; // when set, connections bypass the data source
	private static DBConnectionWrapper _singletonInstance = null;

	private DBConnectionWrapper()
	{}

	/**
	 * Affects only connections opened after the call; passing null switches back to the data
	 * source.
	 */
	public static void setTestDBURL(String dbURL)
	{
		testDBURL = dbURL;
	}

	public Connection getConnection()
	{
		synchronized( _lock )
		{
			try
			{
				if ( testDBURL != null )
					return DriverManager.getConnection(testDBURL);
				return WmDataSourceUtil.getConnection();
			}
			catch ( Exception e )
			{
		        // Any failure from either source, checked or unchecked, is wrapped here with its
		        // cause kept.
		        String exceptionMessage = "The Property service cannot get a JDBC2 connection";
				throw new MetricaSystemException(exceptionMessage, e);
			}
		}
	}


	/**
	 * A null connection raises a NullPointerException, which is not wrapped, because only
	 * SQLException is caught.
	 */
	public void closeConnection( Connection connection )
	{
		synchronized( _lock )
		{
			try
			{
				connection.close();
			}
			catch ( SQLException e )
			{
		        String exceptionMessage = "The Property service cannot close a JDBC2 connection";
				throw new MetricaSystemException(exceptionMessage, e);
			}
		}
	}

	public static DBConnectionWrapper getInstance()
	{
		synchronized( _lock )
		{
			// The check and the creation both happen under the lock, so concurrent first calls
			// create exactly one instance.
			if ( _singletonInstance == null )
				_singletonInstance = new DBConnectionWrapper();
		}
		return _singletonInstance;
	}

	/**
	 * The finally blocks make each later close run even if an earlier one throws; if several
	 * throw, the last exception propagates.
	 */
	protected void closeDBResources(ResultSet results, Statement statement, Connection connection)
	{
		try
		{
			closeResultSet( results );
		}
		finally
		{
			closeDBResources( statement, connection );
		}
	}
	
	protected void closeDBResources(Statement statement, Connection connection)
	{
		try
		{
			closeStatement(statement);
		}
		finally
		{
			closeConnection(connection);
		}
	}

	protected void closeResultSet( ResultSet results )
	{
		try
		{
			// A null result set is skipped.
			if ( results != null )
				results.close();
		}
		catch ( SQLException e )
		{
	        String exceptionMessage = "The Property service cannot close a result set";
			throw new MetricaSystemException(exceptionMessage, e);
		}
		finally
		{
			results = null;
		}
	}

	protected void closeStatement( Statement statement )
	{
		try
		{
			if ( statement != null )
				statement.close();
		}
		catch ( SQLException e )
		{
	        String exceptionMessage = "The Property service cannot close a statement";
			throw new MetricaSystemException(exceptionMessage, e);
		}
		finally
		{
			statement = null;
		}
	}


}
