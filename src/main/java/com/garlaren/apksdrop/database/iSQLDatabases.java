/*
 * Declares empty table and create_table constants; implementing classes hide them with their own
 * fields.
 */
package com.garlaren.apksdrop.database;

public interface iSQLDatabases {

	static final String table = "";
	static final String create_table = "";
	
}
