/*
 * Stores download records in the descarga table of the shared database and maps each row to an
 * Updates object when reading. save tries update first and falls back to insert, so one id stays
 * one row. selectAll and select both build Updates from the same column projection. truncate
 * empties the table by deleting each id that selectAll returns.
 */
package com.garlaren.apksdrop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.Updates;

import java.util.ArrayList;
import java.util.List;

public class DBDownloads extends SQLConnect implements iSQLDatabases{

	/**
	 * SQLConnect uses this name for every insert, update and delete this class issues; it hides
	 * the empty constant in iSQLDatabases.
	 */
	static final String table = "descarga";
	static final String create_table =
																"CREATE TABLE descarga ("+
																					"id int PRIMARY KEY, "+
																					"packageName TEXT, "+
																					"name TEXT, "+
																					"version TEXT, "+
																					"iconUrl TEXT, "+
																					"size TEXT, "+
																					"url TEXT"+
								")";

	public DBDownloads(Context context){		 
			super(context, table, create_table);
	}

	/**
	 * The version column is always written as "0". The result comes from SQLConnect.insert: the
	 * row id, -1 if SQLite rejects the row (for example a duplicate id), or 0 when an exception is
	 * caught.
	 */
	public long insert(int id,String packageName,String name,String iconUrl,String size,String url){
		ContentValues valores=new ContentValues();
		valores.put("id", id);
		valores.put("packageName",packageName);
		valores.put("name", name);
		valores.put("version", "0");
		valores.put("iconUrl", iconUrl);
		valores.put("size", size);
		valores.put("url", url);
		return super.insert(valores);
	}

	/**
	 * Throws when no row has this id, because SQLConnect.update raises an exception on a zero row
	 * count; save relies on that to switch to insert.
	 */
	public int update(int id,String packageName,String name,String iconUrl,String size,String url) throws Exception{
		ContentValues valores = new ContentValues();
		valores.put("id", id);
		valores.put("name", name);
		valores.put("version", "0");
		valores.put("iconUrl", iconUrl);
		valores.put("size", size);
		valores.put("url", url);
		return super.update(id, valores);
	}

	/**
	 * Returns the updated row count (1 for an existing id) or the new row id. It raises its own
	 * exception only when both the update path and the insert path throw.
	 */
	public long save(int id,String packageName,String name,String iconUrl,String size,String url) throws Exception{
		try { return update(id, packageName, name, iconUrl, size, url); } catch (Exception ex) { 
			try { return insert(id, packageName, name, iconUrl, size, url); } catch (Exception IdEx){
				throw new Exception("No se ha podido agregar el registro a la base de datos");
			}
		}
	}


	public List<Updates> selectAll(){		
		SQLiteDatabase db  = getReadableDatabase();		
		List<Updates> lista = new ArrayList<Updates>();
		// The projection order fixes the cursor indexes read below: 0 packageName, 1 name, 2
		// version, 3 iconUrl, 4 size, 5 url, 6 id.
		String[] valores_recuperar={"packageName","name", "version", "iconUrl","size","url","id"};
		try {
			Cursor c = db.query(table, valores_recuperar , null, null, null, null,  null, null);
			// An empty table skips the loop and returns an empty list. A query error is reported,
			// and the rows collected up to that point are returned.
			if(c.getCount() > 0) {				
				c.moveToFirst();				
				do {
					 Updates app = new Updates(c.getString(1), c.getString(2), c.getString(3));
					 app.setPackageName(c.getString(0));
					 app.setUrl(c.getString(5));
					 app.setSize(c.getString(4));
					 app.setId(c.getInt(6));
				     lista.add(app);
				  
				} while(c.moveToNext());
			}
			db.close();
			c.close();
		} catch (Exception ex){ Splash.errorReporting(ex); }
		return lista;
	}
	
	public Updates select(int id){		
		SQLiteDatabase db  = getReadableDatabase();
		String[] valores_recuperar={"packageName","name", "version", "iconUrl","size","url","id"};
		Updates app=null;
		try {
			Cursor c = db.query(table, valores_recuperar , "id="+id, null, null, null, null, null);
			if (c != null) { c.moveToFirst(); }
			// If no row has this id, moveToFirst leaves the cursor without a row, getString
			// throws, and the catch returns null.
			app = new Updates(c.getString(1), c.getString(2), c.getString(3));
			app.setPackageName(c.getString(0));
			app.setSize(c.getString(4));
			app.setUrl(c.getString(5));
			app.setId(c.getInt(6));
			db.close();
			c.close();
		} catch (Exception ex){ Splash.errorReporting(ex); app = null; }
		return app;
	}
	
	public void truncate(){				
		try {
			List<Updates> list = selectAll();
			// Deletes row by row through SQLConnect.delete; any exception here is swallowed.
			for (int i = 0; i < list.size(); i++) { delete(list.get(i).getId()); }
		} catch (Exception e) { }
	}

}
