/*
 * Stores and reads the app's local SQLite data: received documents, a per-language dictionary of
 * document-class descriptions, and a history of scanned codes with where and when they were
 * scanned. Document rows are written by InsertDocument and read back as ObjDoc objects, either
 * grouped into per-class ObjFamily entries or one by one. History rows are written by InsertQR and
 * read back as ObjCode objects, filtered by the date SQLite stamps on insert. Each method opens
 * the database through the SQLiteOpenHelper, catches every exception itself and signals failure by
 * returning false, 0 or null rather than throwing.
 */
package it.norsatix.mobile.bongard.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper 
{


	private static final String DATABASE_NAME = "BONGARD_APP_DB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so every
	 * schema change needs a matching branch there as well as in onCreate.
	 */
	private static final int DATABASE_VERSION = 2;
	
	//TABELLA DOCUMENT (tabella principale dei documenti)
	private static final String TABLE_Document = "[DOCUMENT]";
	/**
	 * ID is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
	 * InsertDocument does; the app-level key is IDDOC, which is not declared unique.
	 */
	private static final String TABLE_CREATE_Document =
			"CREATE TABLE " + TABLE_Document + " ([ID] INTEGER PRIMARY KEY  NOT NULL  UNIQUE ," +
                                                     "[IDDOC] VARCHAR NOT NULL , [IDCLASSDOC] INTEGER," +
                                                     "[DESCDOC] VARCHAR, [MATRICOLA] VARCHAR NOT NULL , " +
                                                     "[MODELLO] VARCHAR NOT NULL  DEFAULT '', [IDTYPEDOC] VARCHAR)";
	
	//TABELLA DI DIZIONARIO (descrizioni delle classi di documento per lingua)
    private static final String TABLE_DizClassDoc = "[DIZCLASSDOC]";
	/**
	 * One row per class and language; selectAllFamily reads only the rows whose LANG equals the
	 * app's current LANG string resource.
	 */
	private static final String TABLE_CREATE_DizClassDoc=
            "CREATE TABLE " + TABLE_DizClassDoc + " ([ID] INTEGER PRIMARY KEY  NOT NULL , " +
                                                        "[IDCLASSDOC] INTEGER, " +
                                                        "[LANG] VARCHAR, " +
                                                        "[DESCCLASSDOC] VARCHAR)";

	
	//TABELLA History (tabella per la memorizzazione locale dei QR code e della loro locazione)
	private static final String TABLE_History = "[Famiglie]";
	/**
	 * QUANDO defaults to CURRENT_DATE, which SQLite stores as UTC text such as YYYY-MM-DD;
	 * InsertQR relies on this default, and selectAllQRbyData and selectAllCode filter and sort on
	 * that text.
	 */
	private static final String TABLE_CREATE_History =
			"CREATE TABLE " + TABLE_History + "([ID] INTEGER PRIMARY KEY  NOT NULL  UNIQUE ," +
												"[CODE] VARCHAR, " +
												"[DOVE] VARCHAR, " +
												"[QUANDO] DATETIME NOT NULL  DEFAULT CURRENT_DATE)";
	
	/**
	 * Kept so selectAllFamily can look up the LANG string resource at query time.
	 */
	Context _context;
    
	public DatabaseHelper(Context context) 
	{   
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _context=context;
    }
    
	@Override
    public void onCreate(SQLiteDatabase db) 
    {
		// All three tables are created here, so a fresh install at version 2 never runs onUpgrade.
		db.execSQL(TABLE_CREATE_Document);
		db.execSQL(TABLE_CREATE_History);
		db.execSQL(TABLE_CREATE_DizClassDoc);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
		// Installs at version 1 already have DOCUMENT and the history table and only lack the
		// dictionary; the existing data is kept.
		if(oldVersion<2)
		{
			//creo nuova tabella
			db.execSQL(TABLE_CREATE_DizClassDoc);
		}
	}
	
	public int CountFamily()
	{
		Cursor objCursor=null;
		int retValue=0;
		
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// With no GROUP BY, count(*) folds the whole table into one row, so column 1 is the
			// total number of documents across all classes; an empty table still yields one row
			// with 0.
			objCursor = db.rawQuery("SELECT distinct IDCLASSDOC,count(*) as TOT from "+ TABLE_Document , null );
			objCursor.moveToFirst();
			retValue=objCursor.getInt(1);
			objCursor.close();
		} 
		catch (Exception e)
		{
			retValue=0;
		}
		
		return retValue;
	}
	
	public int CountDoc(int IdClassDoc)
	{
		Cursor objCursor=null;
		int retValue=0;
		
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// The id is an int, so the concatenated text is always a plain number; the query
			// returns one row with the count, 0 when no document has that class.
			objCursor = db.rawQuery("select count(*) as TOT from "+ TABLE_Document +" where IDCLASSDOC=" + Integer.toString(IdClassDoc) +";" , null );
			objCursor.moveToFirst();
			retValue=objCursor.getInt(0);
			objCursor.close();
		} 
		catch (Exception e)
		{
			retValue=0;
		}
		
		return retValue;
	}
	
	public int CountFamilyQR()
	{
		Cursor objCursor=null;
		int retValue=0;
		
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// As in CountFamily, the aggregate without GROUP BY gives a single row, so column 1 is
			// the total number of history rows across all dates.
			objCursor = db.rawQuery("SELECT distinct QUANDO,count(*) as TOT from "+ TABLE_History , null );
			objCursor.moveToFirst();
			retValue=objCursor.getInt(1);
			objCursor.close();
		} 
		catch (Exception e)
		{
		    retValue=0;  
		    System.out.println("DEBUG: ERROR: CountFamilyQR " + e);
		}
		
		return retValue;
	}
	
	
	//inserisce in locale un documento ricevuto
	public Boolean InsertDocument(ObjDoc objDoc)
	{
		SQLiteDatabase db=null;
		Boolean retValue=false;

		try
		{
			db = this.getReadableDatabase();
			// Values are bound through the Object array in the column order listed; ID is left out
			// so SQLite assigns the next key, and a duplicate IDDOC is stored as another row.
			db.execSQL(String.format("INSERT INTO %s (IDDOC,IDCLASSDOC,DESCDOC,MATRICOLA,MODELLO,IDTYPEDOC) " +
											         "VALUES (?,?,?,?,?,?)" 
									 ,TABLE_Document)
					   ,new Object[] { objDoc.getIdDoc()
									 ,objDoc.getIdClassDoc()
									 ,objDoc.getDescDoc()
									 ,objDoc.getMatricola()
									 ,objDoc.getModello()
									 ,objDoc.getIdTypeDoc() });
			retValue=true;
		} 
		catch (Exception e) 
		{
			System.out.println("DEBUG: ERROR:InsertDocument " + e); 
			retValue=false;
		}
		
		return retValue;
	}
	
	
	//salva in locale il dizionario delle classi di documento, sostituendo i dati esistenti
	public Boolean DictionarySave(JSONArray jsonObjects)
	{
		SQLiteDatabase db = null;
		String       strDESC = "";
		String       strLang = "";
		int          nID=0;
		
		Boolean retValue=false;
	
		try
		{
			db = this.getReadableDatabase();
			//inzio transazione
			db.beginTransaction();
			
			//cancello tutti i dati
			db.execSQL("DELETE FROM " + TABLE_DizClassDoc);
			
			for(int i=0;i<jsonObjects.length();i++)
			{
				//prendo il json della singola scheda dal dizionario
				JSONObject jsonFamiliesEntry = (JSONObject) jsonObjects.get(i);
				
				//leggo tutti i campi
				nID=jsonFamiliesEntry.getInt("IDCLASSDOC");
				// The JSON key is DESCRCLASSDOC while the column is DESCCLASSDOC; both names must
				// stay as they are to match the incoming data and the schema.
				strDESC=jsonFamiliesEntry.getString("DESCRCLASSDOC");
				strLang=jsonFamiliesEntry.getString("LANG");
				
				// ID is omitted so SQLite numbers the rows; duplicates of the same class and
				// language are all kept.
				db.execSQL("INSERT INTO " + TABLE_DizClassDoc +
 						                 " ([IDCLASSDOC], [DESCCLASSDOC], [LANG])" +
                                         " VALUES (?,?,?)" 
                                         ,new Object[] { nID
                                         ,strDESC
                                         ,strLang });
			}
			
			// Must be the last statement inside the try, after every insert, so only a fully
			// completed loop is committed.
			db.setTransactionSuccessful();
			retValue=true;
		} 
		catch (Exception e) 
		{
			System.out.println("DEBUG: ERROR:DictionarySave " + e); 
			retValue=false;
		}
		finally 
		{
			db.endTransaction(); 
		}
		
		return retValue;
	}
	
	public ArrayList<ObjFamily> selectAllFamily() 
	{
		ArrayList<ObjFamily> selectData = null;
		Cursor objCursor=null;
		
		try
		{
			   // getIdentifier returns 0 when no string resource named LANG exists; getString(0)
			   // then throws, and the catch makes the method return null.
			   int idLang= this._context.getResources().getIdentifier("LANG", "string", _context.getPackageName());
			   String lang = _context.getString(idLang);
			   
			   selectData = new ArrayList<ObjFamily>();
			   //Dictionary tranlate
			   Map<Integer,String> translateData = new HashMap<Integer,String>();
			   String translateStr = "";
			   
			   //Values
			   String select="";
			   ObjFamily objFat= null;
						
			   SQLiteDatabase db = this.getReadableDatabase();
			   // Builds a lookup from class id to description in the current language before
			   // reading documents, so each document class is translated without a query per
			   // class.
			   select = String.format("SELECT IDCLASSDOC,DESCCLASSDOC FROM %s WHERE LANG = '%s' " , TABLE_DizClassDoc , lang);
			   objCursor = db.rawQuery(select, null );
			   
			   //Salvo il dizionario di traduzione tabella
			   if (objCursor.moveToFirst()) 
			   {
				  do 
			      {
					  translateStr = objCursor.getString(1);
					  translateData.put(objCursor.getInt(0), translateStr); 
			      } 
				  while(objCursor.moveToNext()); 
			   }
			   objCursor.close();
			   
			   
			   // Groups documents by class, giving one row per class with its document count; on
			   // an empty table the cursor has no rows, isAfterLast is true at once and the list
			   // stays empty.
			   objCursor = db.rawQuery("SELECT distinct IDCLASSDOC,count(*) as TOT from "+ TABLE_Document +" group by IDCLASSDOC" , null);
			   objCursor.moveToFirst();
			   
			   while(!objCursor.isAfterLast()) 
			   {
				  // A class with no dictionary entry for this language gets a null description,
				  // since Map.get returns null for a missing key.
				  translateStr = translateData.get(objCursor.getInt(0));
                  objFat =  new ObjFamily(objCursor.getInt(objCursor.getColumnIndex("IDCLASSDOC"))
                                          ,translateStr
			                              ,objCursor.getInt(objCursor.getColumnIndex("TOT")));
                

                  selectData.add(objFat);
                  objCursor.moveToNext();
			   }
			   objCursor.close();
			   
	    } 
		catch (Exception ex) 
	    {
		    System.out.println("DEBUG: ERRORE:selectAllFamily " + ex);
		    selectData = null; 
	    } 
		finally 
	    {
	       if (objCursor != null) 
	       {
	          objCursor.close();
	       }
	    }

	    return selectData;
	}

	public ArrayList<ObjDoc> selectAllDocumetbyFam(int IDFamily) 
	{
		ArrayList<ObjDoc> selectData = null;
		Cursor objCursor=null;
				
		try
		{
			   selectData = new ArrayList<ObjDoc>();
			   
			   //Values
			   ObjDoc objDoc= null;
				
			   SQLiteDatabase db = this.getReadableDatabase();
			   // Empty strings for group by, having and order by add no clause, so rows come back
			   // in SQLite's own order.
			   objCursor = db.query(this.TABLE_Document,
					                new String[] {"IDDOC", "IDCLASSDOC", "DESCDOC", "MATRICOLA","MODELLO","IDTYPEDOC","ID"},
					                "IDCLASSDOC = ?", new String[] { Integer.toString(IDFamily) },"","","");
			   
			   objCursor.moveToFirst();
			   
			   while(!objCursor.isAfterLast()) 
			   {
                   // Arguments follow the ObjDoc constructor order; the file name is IDDOC and
                   // IDTYPEDOC joined by a dot, for example IDDOC A12 with IDTYPEDOC pdf gives
                   // A12.pdf, while the URL parameter, size and child count are filled with empty
                   // and zero values because the table does not store them.
                   objDoc =  new ObjDoc(objCursor.getInt(objCursor.getColumnIndex("ID"))
                		                ,objCursor.getInt(objCursor.getColumnIndex("IDCLASSDOC")),
			                             objCursor.getString(objCursor.getColumnIndex("IDDOC")) 
			                             ,objCursor.getString(objCursor.getColumnIndex("DESCDOC"))
			                             ,objCursor.getString(objCursor.getColumnIndex("MATRICOLA"))
			                             ,objCursor.getString(objCursor.getColumnIndex("MODELLO"))
			                             ,objCursor.getString(objCursor.getColumnIndex("IDTYPEDOC"))
			                             ,String.format("%s.%s", objCursor.getString(objCursor.getColumnIndex("IDDOC")),objCursor.getString(objCursor.getColumnIndex("IDTYPEDOC")))
			                             ,""
			                             ,0
			                             ,0
			                            );
                   selectData.add(objDoc);
                   objCursor.moveToNext();
			   }
			   objCursor.close();
			   
	    } 
		catch (Exception ex) 
	    {
		    System.out.println("DEBUG: ERRORE:selectAllDocumetbyFam " + ex);
		    selectData = null; 
	    } 
		finally 
	    {
	       if (objCursor != null) 
	       {
	          objCursor.close();
	       }
	    }

	    return selectData;
	}
	
	public boolean ExistDoc(ObjDoc objDoc)
	{
		boolean retValue=false;
		Cursor sqlCursor=null;
		int nCount=0;
		
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// A document counts as existing only when all six stored fields match; ID is not
			// compared, so two rows differing only by key both match.
			sqlCursor = db.rawQuery(String.format("select count(*) as TOT from %s " +
																"where IDDOC=?" +
																 " and IDCLASSDOC=?" +
																 " and DESCDOC=?" +
																 " and MATRICOLA=?" +
																 " and MODELLO=?" +
																 " and IDTYPEDOC=?" ,TABLE_Document)
                                    , new String[] { objDoc.getIdDoc()
				                                    ,Integer.toString(objDoc.getIdClassDoc())
                                                    ,objDoc.getDescDoc()
                                                    ,objDoc.getMatricola()
                                                    ,objDoc.getModello()
                                                    ,objDoc.getIdTypeDoc() });
			// count(*) without GROUP BY always returns one row, so this read never fails on an
			// empty result; any count above 0 gives true.
			sqlCursor.moveToFirst();
	        nCount=sqlCursor.getInt(0);
	        sqlCursor.close();
	        
	        if(nCount>0)
	        {
	           retValue=true;
	        }
		}
		catch (Exception e)
		{
			 retValue=false;
			 System.out.println("DEBUG: ERRORE: ExistDoc " + e);
		}
		
		
		return retValue;
	}
	
	public boolean ExistDoc(String IDDoc)
	{
		boolean retValue=false;
		Cursor sqlCursor=null;
		int nCount=0;
		
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// Because of GROUP BY, an IDDOC that is absent yields no rows at all; moveToFirst
			// fails, getInt throws, and the catch returns false after closing the cursor.
			sqlCursor = db.rawQuery("select count(*) as TOT from " + TABLE_Document +
																" where IDDOC=? group by IDDOC;", new String[] { IDDoc }); 		
			sqlCursor.moveToFirst();
	        nCount=sqlCursor.getInt(0);
	        sqlCursor.close();
	        
	        // Only exactly one matching row gives true; an IDDOC stored twice has count 2 and
	        // gives false.
	        if(nCount==1)
	        {
	           retValue=true;
	        }
		}
		catch (Exception e)
		{
			 retValue=false;
			 System.out.println("DEBUG: ERRORE: ExistDoc " + e);
			 if (sqlCursor != null) sqlCursor.close();
		}
		
		
		return retValue;
	}
	
	public ObjDoc selectAllDocumetbyID(String IDDoc) 
	{
		ObjDoc objDoc = null;
		Cursor objCursor=null;
				
		try
		{
               SQLiteDatabase db = this.getReadableDatabase();
			   objCursor = db.query(this.TABLE_Document,
					                new String[] {"IDDOC", "IDCLASSDOC", "DESCDOC", "MATRICOLA","MODELLO","IDTYPEDOC","ID"},
					                "IDDOC = ?", new String[] { IDDoc },"","","");
			   objCursor.moveToFirst();
			   
			   // Each matching row overwrites objDoc, so with several rows for one IDDOC the last
			   // one read is returned; with none the result stays null.
			   while(!objCursor.isAfterLast()) 
			   {
                   objDoc =  new ObjDoc(objCursor.getInt(objCursor.getColumnIndex("ID"))
						                ,objCursor.getInt(objCursor.getColumnIndex("IDCLASSDOC")),
						                 objCursor.getString(objCursor.getColumnIndex("IDDOC")) 
						                 ,objCursor.getString(objCursor.getColumnIndex("DESCDOC"))
						                 ,objCursor.getString(objCursor.getColumnIndex("MATRICOLA"))
						                 ,objCursor.getString(objCursor.getColumnIndex("MODELLO"))
						                 ,objCursor.getString(objCursor.getColumnIndex("IDTYPEDOC"))
						                 ,String.format("%s.%s", objCursor.getString(objCursor.getColumnIndex("IDDOC")),objCursor.getString(objCursor.getColumnIndex("IDTYPEDOC")))
						                 ,""
						                 ,0
						                 ,0
                                        );
                   objCursor.moveToNext();
			   }
			   objCursor.close();
			   
	    } 
		catch (Exception ex) 
	    {
		    System.out.println("DEBUG: ERRORE: selectAllDocumetbyID " + ex);
		    objDoc = null; 
	    } 
		finally 
	    {
	       if (objCursor != null) 
	       {
	          objCursor.close();
	       }
	    }

	    return objDoc;
	}
	
	public Boolean DeleteDocument(int Id)
	{
		SQLiteDatabase db=null;
		Boolean retValue=false;
		
		try 
		{
			db = this.getReadableDatabase();
			// Matches on the table's ID key, since SQLite column names are case-insensitive;
			// execSQL does not report affected rows, so a missing id still returns true.
			db.execSQL("DELETE FROM " + TABLE_Document + " WHERE  Id=" + Id );
			retValue=true;
		}
		catch (Exception e)
		{
			retValue=false;
			System.out.println("DEBUG: ERRORE: DeleteDocument " + e);
		}
		
		return retValue;
	}
	
	
	public Boolean InsertQR(String code,String dove)
	{
		SQLiteDatabase db=null;
		Boolean retValue=false;

		try
		{
			db = this.getReadableDatabase();
			// Only CODE and DOVE are written: ID comes from SQLite and QUANDO from its
			// CURRENT_DATE default, so the scan date is the UTC day of the insert.
			db.execSQL(String.format("INSERT INTO %s (CODE,DOVE) " +
											"VALUES (?,?)" 
									 ,TABLE_History)
					   ,new Object[] { code
									 ,dove });
			retValue=true;
		} 
		catch (Exception e) 
		{
			retValue=false;
			System.out.println("DEBUG: ERRORE: InsertQR " + e);
		}
		
		return retValue;
	}

	public Boolean DeleteQR(String Id)
	{
		SQLiteDatabase db=null;
		Boolean retValue=false;
		
		try 
		{
			db = this.getReadableDatabase();
			// The string id is bound as an argument; its text is compared against the integer key.
			db.execSQL("DELETE FROM " + TABLE_History + " WHERE  Id=?", new Object[] { Id });
			retValue=true;
		}
		catch (Exception e)
		{
			retValue=false;
			System.out.println("DEBUG: ERRORE: DeleteQR " + e);
		}
		
		return retValue;
	}
	
	
	public ArrayList<ObjCode> selectAllQRbyData(String data) 
	{
		ArrayList<ObjCode> selectData = null;
		Cursor objCursor=null;
				
		try
		{
			   selectData = new ArrayList<ObjCode>();
			   
			   //Values
			   ObjCode objEle=null;
				
			   SQLiteDatabase db = this.getReadableDatabase();
			   // The date must be text in the same form CURRENT_DATE stored, such as the values
			   // selectAllCode returns; ordering by ID descending lists the most recently inserted
			   // scans first.
			   objCursor = db.rawQuery("SELECT distinct ID,CODE,QUANDO,DOVE from "+ TABLE_History + "  Where quando=? Order by ID DESC", new String[] { String.valueOf(data) }); 
			   objCursor.moveToFirst();
			   
			   while(!objCursor.isAfterLast()) 
			   {
				   // Arguments follow the ObjCode constructor order (id, code, dove, quando), so
				   // the object's Dove field receives QUANDO and its Quando field receives DOVE;
				   // code reading these objects has to expect that.
				   objEle =  new ObjCode(objCursor.getString(objCursor.getColumnIndex("ID"))
			                       ,objCursor.getString(objCursor.getColumnIndex("CODE"))
			                       ,objCursor.getString(objCursor.getColumnIndex("QUANDO"))
			                       ,objCursor.getString(objCursor.getColumnIndex("DOVE"))
			                       ,0);
                   selectData.add(objEle);
                   objCursor.moveToNext();
			   }
			   objCursor.close();
			   
	    } 
		catch (Exception ex) 
	    {
		    System.out.println("DEBUG: ERRORE: selectAllQRbyData " + ex);
		    selectData = null; 
	    } 
		finally 
	    {
	       if (objCursor != null) 
	       {
	          objCursor.close();
	       }
	    }

	    return selectData;
	}
	
	public ArrayList<String> selectAllCode() 
	{
		ArrayList<String> selectData = null;
		Cursor objCursor=null;
				
		try
		{
			   selectData = new ArrayList<String>();
			   SQLiteDatabase db = this.getReadableDatabase();
			   // Returns at most the 10 latest distinct scan dates; sorting the YYYY-MM-DD text
			   // descending matches newest-first order.
			   objCursor = db.rawQuery("SELECT distinct QUANDO from "+ TABLE_History + "  Order by quando DESC LIMIT 10", null); 
			   objCursor.moveToFirst();
			   
			   while(!objCursor.isAfterLast()) 
			   {
                   selectData.add(objCursor.getString(objCursor.getColumnIndex("QUANDO")));
                   objCursor.moveToNext();
			   }
			   objCursor.close();
			   
	    } 
		catch (Exception ex) 
	    {
		    System.out.println("DEBUG: ERRORE: selectAllCode " + ex);
		    selectData = null; 
	    } 
		finally 
	    {
	       if (objCursor != null) 
	       {
	          objCursor.close();
	       }
	    }

	    return selectData;
	}
	
	public ObjCode selectQR(String ID) 
	{
		ObjCode objEle = null;
		Cursor objCursor=null;
				
		try
		{
			   SQLiteDatabase db = this.getReadableDatabase();
			   // As in selectAllQRbyData, the cursor's QUANDO goes into the object's Dove field
			   // and DOVE into its Quando field; the object is null when no row has that id.
			   objCursor = db.rawQuery("SELECT ID,CODE,QUANDO,DOVE from "+ TABLE_History + "  Where id=?", new String[] { ID }); 
			   objCursor.moveToFirst();
			   
			   while(!objCursor.isAfterLast()) 
			   {
				   objEle =  new ObjCode(objCursor.getString(objCursor.getColumnIndex("ID"))
			                       ,objCursor.getString(objCursor.getColumnIndex("CODE"))
			                       ,objCursor.getString(objCursor.getColumnIndex("QUANDO"))
			                       ,objCursor.getString(objCursor.getColumnIndex("DOVE"))
			                       ,0);
                   objCursor.moveToNext();
			   }
			   objCursor.close();
			   
	    } 
		catch (Exception ex) 
	    {
		    System.out.println("DEBUG: ERRORE: selectQR " + ex);
		    objEle = null; 
	    } 
		finally 
	    {
	       if (objCursor != null) 
	       {
	          objCursor.close();
	       }
	    }

	    return objEle;
	}
	
}
