/*
 * Base SQLiteOpenHelper for both tables in apksdrop.db. Each subclass passes its table name and
 * CREATE statement, and the shared insert, update, selectAll and delete act on that table.
 * Whichever subclass first opens the file creates both tables. Methods open a database handle per
 * call and close it after the operation.
 */
package com.garlaren.apksdrop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlaren.apksdrop.Splash;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public  abstract class SQLConnect extends SQLiteOpenHelper {

	private String table;
	private String create_table;

	private static final String NOMBRE_BASEDATOS = "apksdrop.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate both tables, which discards every
	 * stored row.
	 */
	private static final int VERSION_BASEDATOS = 2;

	public SQLConnect(Context context, String tabla, String crear_tabla){
		super(context, NOMBRE_BASEDATOS, null, VERSION_BASEDATOS);
		this.table = tabla;
		this.create_table = crear_tabla;
	}

	@Override
	public void onCreate(SQLiteDatabase db) { createTables(db); }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS descarga");
			db.execSQL("DROP TABLE IF EXISTS lastvisited");
			createTables(db);
		}
	}

	private void createTables(SQLiteDatabase db) {
		// auto_vacuum only takes effect when set before any table exists in the file; FULL shrinks
		// the file as rows are deleted.
		db.execSQL("PRAGMA auto_vacuum = FULL");
		db.execSQL(DBDownloads.create_table);
		db.execSQL(DBLastViewer.create_table);
	}

	public long insert(ContentValues valores){
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Creates the table if it is missing; fails silently when it already exists
			try { db.execSQL(create_table); } catch (Exception ex){ }
			try {
				// SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row.
				// This method's 0 result means the handle was null or an exception was caught.
				long insert = db.insert(table, null, valores);
				db.close();
				return insert;
			}
			catch (Exception ex) { Splash.errorReporting(ex); }
		}
		return 0;
	}

	/**
	 * A zero row count throws instead of returning 0, so DBDownloads.save can use the exception to
	 * fall back to insert.
	 */
	public int update(int id, ContentValues valores) throws Exception{
		SQLiteDatabase db= getWritableDatabase();
		int response = db.update(table, valores, "id="+id, null);
		if(response > 0){
			db.close();
		}else{
			throw new Exception("No se han encontrado registros a updatar");
		}
		return response;
	}

	/**
	 * Each map uses the cursor's column names as keys and holds string values. On an empty table
	 * or a query error, the list is empty or partial.
	 */
	public ArrayList<HashMap<String, String>> selectAll(String[] valores_recuperar){		
		SQLiteDatabase db = getReadableDatabase();		
		ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();
		try {
			Cursor c = db.query(table, valores_recuperar , null, null, null,null, null, null);			
			String[] nColumns = c.getColumnNames();
			if(c.getCount() > 0) {				
				c.moveToFirst();				
				do {					
					HashMap<String, String> registro = new HashMap<String, String>();					
					for (int i = 0; i < nColumns.length; i++) { registro.put(nColumns[i], c.getString(i));}				
					lista.add(registro);
				} while(c.moveToNext());
			}
			db.close();
			c.close();
		} catch (Exception ex){ Splash.errorReporting(ex); }
		return lista;
	}
	
	public void delete(int id){
		try {
			SQLiteDatabase db= getWritableDatabase();
			// The id is concatenated into the where clause; an id with no row deletes nothing and
			// raises no error.
			db.delete(table, "id="+id, null);			
			db.close();
		} catch (Exception ex) {
			Splash.errorReporting(ex);
		}
	}

	public void deleteDB(){		
		// Removes the database file at a fixed path, then reopens it through getWritableDatabase
		// and runs onCreate on that handle to recreate the tables. Failures are ignored.
		String ruta="/data/data/com.garlaren.apksdrop/databases/";
		File archivoDB=new File(ruta+NOMBRE_BASEDATOS);
		if(archivoDB.exists()){
			try{ 
				archivoDB.delete();
				onCreate(getWritableDatabase());
			} catch(Exception ex){  }			
		}		
	}

}
