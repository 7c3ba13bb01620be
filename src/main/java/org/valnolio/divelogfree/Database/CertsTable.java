/*
 * Defines the Certificates table and its migration. onCreate issues the create statement. When
 * onUpgrade is handed version 16, it renames the table to temp_Certificates, recreates it with the
 * current schema, copies across the columns both schemas share and drops the temporary table.
 * GetColumns and join build the column list for that copy, and a step that throws SQLiteException
 * is logged and the next step still runs.
 */
package org.valnolio.divelogfree.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CertsTable 
{
	public static final String tblCertificates = "Certificates";
	public static final String certId = "_id";
	public static final String certOrganisation = "Organisation";
	public static final String certMemberNo = "MemberNo";
	public static final String certLevel = "Level";
	public static final String certQualDate = "QualDate";
	public static final String certCertNo = "CertNo";
	public static final String certPicFront = "PicFront";
	public static final String certPicBack = "PicBack";
	public static final String certInsName = "InsName";
	public static final String certInsId = "InsId";
	public static final String certCost = "CertCost";

	private static final String DATABASE_CREATE = "create table " + tblCertificates
			+ "( _id integer Primary Key AUTOINCREMENT, Organisation text, MemberNo text, Level text, QualDate text, CertNo text, PicFront text, PicBack text, InsName text, InsId text" 
			+ ", CertCost text"
			+ "); ";

	public static void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
    	Log.w(CertsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
        if (oldVersion==16) {
			// Read before the rename, while the name still refers to the old table; onCreate below
			// reuses the name for the new one.
			List<String> columns = GetColumns(db, "Certificates");
			String ALTER_TBL = "ALTER table Certificates RENAME TO temp_Certificates;";
			try {
				db.execSQL(ALTER_TBL);	
			}
			catch (SQLiteException e)
			{
		        Log.v("Altering Certificates exception", e.getMessage());
			}
			
			onCreate(db);
			
			// Keeps only columns present in both schemas. For example, an old table without
			// CertCost copies its other ten columns and leaves CertCost null, while a column the
			// new schema lacks is not copied.
			columns.retainAll(GetColumns(db, "Certificates"));
			String cols = join(columns, ",");
			try {
			 db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "Certificates", cols, cols, "Certificates"));
			}
			catch (SQLiteException e)
			{
				Log.v("insert into ", e.getMessage()); 
			}
			ALTER_TBL = "drop table temp_Certificates;";
			try {
				db.execSQL(ALTER_TBL);	
			}
			catch (SQLiteException e)
			{
		 		Log.v("Dropping temp_Certificates exception", e.getMessage());
			}
	    }
	    
	}

	public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
		List<String> ar = null;
		Cursor c = null;
		try {
			// The column names come from the cursor even when the table has no rows, so limit 1 is
			// enough.
			c = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (c != null) {
				// Copied into an ArrayList because the list from Arrays.asList is fixed-size and
				// callers remove from it. On any exception the method logs it and returns null.
				ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}
		} catch (Exception e) {
			Log.v(tableName, e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ar;
	}
	 
	public static String join(List<String> list, String delim)
	{
	    StringBuilder buf = new StringBuilder();
	    int num = list.size();
	    // For example, [_id, Level] with "," gives "_id,Level".
	    for (int i = 0; i < num; i++) {
	        if (i != 0)
	            buf.append(delim);
	        buf.append(list.get(i));
	    }
	    return buf.toString();
	}

}
