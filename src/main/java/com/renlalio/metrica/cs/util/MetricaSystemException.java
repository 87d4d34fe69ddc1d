/*
 * Unchecked exception that carries a message and its underlying cause.
 */
package com.renlalio.metrica.cs.util;

public class MetricaSystemException extends RuntimeException
{
	public MetricaSystemException(String message, Exception cause)
	{
		super(message, cause);
	}
}
