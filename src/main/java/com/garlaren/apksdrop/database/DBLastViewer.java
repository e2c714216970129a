/*
 * Keeps a capped list of viewed entries in the lastvisited table and reads rows back as
 * ContentValues. save deletes any row with the same id, then calls the String-id insert. That
 * insert trims the table to nine rows before adding the new one, so after each save the table
 * holds at most ten rows.
 */
package com.garlaren.apksdrop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garlaren.apksdrop.Splash;

import java.util.ArrayList;
import java.util.List;

public class DBLastViewer extends SQLConnect implements iSQLDatabases{

	static final String table = "lastvisited";
	static final String create_table =
																"CREATE TABLE lastvisited ("+
																					"id int PRIMARY KEY, "+
																					"title TEXT, "+
																					"cat TEXT, "+
																					"price TEXT, "+
																					"rating TEXT, "+
																					"imgIcon TEXT"+
								")";

	public DBLastViewer(Context context){		 
			super(context, table, create_table);
	}

	/**
	 * The price column is always written as "0". This int overload adds a row without any
	 * trimming.
	 */
	public long insert(int id, String title, String cat,String rating,String imgIcon){
		ContentValues valores=new ContentValues();
		valores.put("id", id);
		valores.put("title",title);
		valores.put("cat", cat);
		valores.put("price", "0");
		valores.put("rating", rating);
		valores.put("imgIcon", imgIcon);
		return super.insert(valores);
	}
	
	public long insert(String id, String title, String cat,String rating,String imgIcon){
		// Rows are read before truncate runs, so the copies survive the delete.
		List<ContentValues> registros = selectAll();	
		Log.d("apksdrop","Tamaño: "+registros.size());
		// Keep only the 9 most recent entries before adding the new one
		if(registros.size() > 9){
			truncate();
			// Worked example: with 12 rows, x runs from 3 to 11 and reinserts the last nine rows
			// of the list, then the new row makes ten. List order is whatever the unordered query
			// returns.
			for (int x = registros.size()-9; x < registros.size(); x++) {
				ContentValues registro = registros.get(x);
				insert(
						registro.getAsInteger("id"), 
						registro.getAsString("title"), 
						registro.getAsString("cat"),
						registro.getAsString("rating"),
						registro.getAsString("imgIcon")
				);
			}
		}
		
		// Integer.parseInt throws NumberFormatException for a non-numeric id, and nothing here
		// catches it.
		return insert(Integer.parseInt(id), title, cat,rating, imgIcon);		
	}

	public long save(String id, String title, String cat,String rating,String imgIcon){
		int ids = Integer.parseInt(id);
		// Removing any row with this id first stops the primary key from clashing with the insert
		// that follows.
		try { delete(ids); } catch(Exception ex) { }
		return insert(id, title, cat,rating, imgIcon);
	}

	public List<ContentValues> selectAll() {
		SQLiteDatabase db = getReadableDatabase();		
		List<ContentValues> lista = new ArrayList<ContentValues>();
		// The ContentValues keys are these five column names, which the trimming loop and truncate
		// read back. Price is not fetched.
		String[] valores_recuperar = { "id", "title", "cat", "rating", "imgIcon" };

		try {
			Cursor c = db.query(table, valores_recuperar, null, null, null, null, null, null);
			if(c.getCount() > 0) {				
				c.moveToFirst();				
				do {				
					ContentValues map = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, map);
				    lista.add(map);
				} while(c.moveToNext());
			}
			db.close();
			c.close();
		} catch(Exception ex) { Splash.errorReporting(ex); }

		return lista;
	}
	
	public void truncate() { 
		try {
			List<ContentValues> list = selectAll();
			// The id comes out of the map as a stored value, which is converted through toString
			// and parseInt.
			for (int i = 0; i < list.size(); i++) { delete(Integer.parseInt(list.get(i).get("id").toString())); }
		} catch (Exception e) { }
	}

}
