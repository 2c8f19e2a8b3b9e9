/*
 * Lists the four lifecycle states a ConnectionPool reports through getStatus.
 */
package com.ixnodor.transform.util.sql.connection;

public enum ConnectionPoolStatus
{
	READY,
	RUNNING,
	CLOSING,
	CLOSED;

}
