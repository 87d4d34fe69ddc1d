// Stand-in for the deployed data source utility: it opens a connection to the JDBC URL in the
// system property wm.datasource.url.
package com.watchmark.prospect.datasources;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class WmDataSourceUtil
{
	public static Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(System.getProperty("wm.datasource.url"));
	}
}
