package com.renlalio.metrica.cs.propertyservice.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

// Example caller: runs each argument as a query and prints the first column of every row.
public class QueryExample
{
	public static void main(String[] args) throws Exception
	{
		DBConnectionWrapper wrapper = DBConnectionWrapper.getInstance();
		for ( String query : args )
		{
			Connection connection = wrapper.getConnection();
			Statement statement = connection.createStatement();
			ResultSet results = statement.executeQuery(query);
			while ( results.next() )
				System.out.println(results.getString(1));
			wrapper.closeDBResources(results, statement, connection);
		}
	}
}
