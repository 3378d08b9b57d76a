package com.talbemex.voice2mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

/**
 * DBAdapter is database which can be used to store or retrieve the data.
 * 
 * 
 */
public class DBAdapter
{
	public static final String DATABASE_NAME = "WhizCapture.db";
	
	private static final String FILE_NAME = "file_name";
	private static final String FILE_LOCATION = "file_location";
	private static final String FILE_TIME = "file_time";
	private static final String FILE_SIZE = "file_size";
	private static final String FILE_TYPE = "file_type";
	private static final String FILE_ID = "file_id";
	private static final String LAST_INDEX = "last_index";
	
	private static final String FILE_SEND_BY = "file_send_by";

	private static final String IS_VALID = "is_valid";

	private static final String PHOTO_STORE_LOCATION = "file_location";
	private static final String PHOTO_ID = "photo_id";
	private static final String PHOTO_SIZE = "photo_size";
	private static final String PHOTO_FILENAME = "filename";
	private static final String PHOTO_TIME = "photo_time";
	private static final String PHOTO_UPLOAD_TIME = "photo_upload_time";

	private static final String TAG = "WhizCapture-DB";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TBL_PHOTO = "create table if not exists tblPhoto (photo_id integer primary key , filename text not null, file_location text not null, photo_time text not null, photo_size integer not null, photo_upload_time text );";
	private static final String CREATE_TBL_FILES = "create table if not exists tblFiles (file_id integer primary key, file_name text not null, file_location text not null, file_time text not null, file_size integer, file_type text not null,file_send_by text );";

	public static final String TBL_FILES = "tblFiles";
	public static final String TBL_PHOTO = "tblPhoto";

	private final Context context;

	private WhizCaptureDBOpenHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * <b> DBAdapter() is used to initialize the database and make it ready.
	 * </b>
	 * 
	 * @param context
	 *            database is stored current application context.
	 */
	public DBAdapter(Context context)
	{
		this.context = context;
		dbHelper = new WhizCaptureDBOpenHelper(this.context, DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	/**
	 * <b> close() function is used to close the database.
	 */
	public void close()
	{
		try
		{
			db.close();
		} catch (Exception e)
		{
		}
	}

	/**
	 * <b> open() function is used to open the database.
	 * 
	 * @throws SQLiteException
	 *             whenever the database not available it throws
	 *             SQLiteException.
	 */
	public void open() throws SQLiteException
	{
		try
		{
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex)
		{
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * <b> clearTable() function is used to delete all the record from the given
	 * table.
	 * 
	 * @param tblname
	 *            Specify the Table Name.
	 */
	public void clearTable(String tblname)
	{
		try
		{
			db.execSQL("delete from " + tblname);

			Log.i(TAG, "rows deleted from " + tblname + " TABLE");

		} catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * <b> insertPhoto() function is used to record details of a captured photo
	 * in DB.
	 * <p>
	 * Sets the current time and stores the name, location and size.
	 * </p>
	 * 
	 * @param filename
	 *            Specify the filename
	 * @param filelocation
	 *            Specify the file location
	 * @param filesize
	 *            Specify the file size
	 * @return row id of the new record, or -1 on error.
	 */
	public synchronized long insertPhoto(String filename, String filelocation,
			String filesize)
	{
		ContentValues newPhotoValue = new ContentValues();
		newPhotoValue.put(PHOTO_FILENAME, filename);
		newPhotoValue.put(PHOTO_STORE_LOCATION, filelocation);
		newPhotoValue.put(PHOTO_TIME, String.valueOf(Calendar.getInstance().getTimeInMillis()));
		newPhotoValue.put(PHOTO_SIZE, filesize);
		return db.insert(TBL_PHOTO, null, newPhotoValue);
	}

	/**
	 * <b> insertFile() function is used to record details of a captured file
	 * in DB.
	 * <p>
	 * Sets the filename, fileType, location and current time into DB
	 * Table .
	 * </p>
	 * 
	 * @param filename
	 *            Specify the filename
	 * @param filelocation
	 *            Specify the file location
	 * @param fileType
	 *            Specify the file type
	 * @return row id of the new record, or -1 on error.
	 */
	public synchronized long insertFile(String filename, String filelocation,
			String fileType)
	{
		ContentValues files = new ContentValues();

		files.put(FILE_NAME, filename);
		files.put(FILE_LOCATION, filelocation);
		files.put(FILE_TIME, String.valueOf(Calendar.getInstance().getTimeInMillis()));
		files.put(FILE_TYPE, fileType);

		return db.insert(TBL_FILES, null, files);
	}
	
	/**
	 * <b> insertFile() function is used to record details of a captured file
	 * in DB.
	 * <p>
	 * Sets the filename, fileType, location, sender and current time into DB
	 * Table .
	 * </p>
	 * 
	 * @param filename
	 *            Specify the filename
	 * @param filelocation
	 *            Specify the file location
	 * @param fileType
	 *            Specify the file type
	 * @param sendBy
	 *            Specify how the file is sent
	 * @return row id of the new record, or -1 on error.
	 */
	public synchronized long insertFile(String filename, String filelocation,
			String fileType, String sendBy)
	{
		ContentValues files = new ContentValues();

		files.put(FILE_NAME, filename);
		files.put(FILE_LOCATION, filelocation);
		files.put(FILE_TIME, String.valueOf(Calendar.getInstance().getTimeInMillis()));
		files.put(FILE_TYPE, fileType);
		files.put(FILE_SEND_BY,sendBy);
		return db.insert(TBL_FILES, null, files);
	}

	/**
	 * <b> getNotUploadedImagesName() Function used to get the photos which have
	 * not been uploaded yet.
	 * 
	 * @return Cursor containing location, filename and size of the photos
	 *         without an upload time.
	 */

	public Cursor getNotUploadedImagesName()
	{
		Cursor query = null;
		query = db.query(TBL_PHOTO,
				new String[] { PHOTO_STORE_LOCATION, PHOTO_FILENAME,PHOTO_SIZE }, PHOTO_UPLOAD_TIME + " is NULL",
				null, null, null, null);
		return query;
	}
	
	public Cursor getAllImagesName()
	{
		Cursor query = null;
		query = db.query(TBL_PHOTO,
				new String[] { PHOTO_STORE_LOCATION, PHOTO_FILENAME,PHOTO_SIZE },null,
				null, null, null, null);
		return query;
	}
	
	public Cursor getFiles()
	{
		Cursor query = null;
		String[] columns = new String[] { FILE_LOCATION, FILE_NAME, FILE_SIZE };
		query = db.query(TBL_FILES, columns, null,
				null, null, null, null);
		return query;
	}

	public Cursor getFiles(String fileType)
	{
		Cursor query = null;
		String[] columns = new String[] { FILE_LOCATION, FILE_NAME, FILE_SIZE };
		query = db.query(TBL_FILES, columns, FILE_TYPE + "=?",
				new String[] { String.valueOf(fileType) }, null, null, null);
		return query;
	}
	
	/**
	 * <b> getFiles() Function used to get the files of the given type sent by
	 * the given method.
	 * 
	 * @param fileType
	 *            Specify the file type
	 * @param sendBy
	 *            Specify how the file is sent
	 * @return Cursor containing location, filename and size of the matching
	 *         files.
	 */
	public Cursor getFiles(String fileType,String sendBy)
	{
		Cursor query = null;
		String[] columns = new String[] { FILE_LOCATION, FILE_NAME, FILE_SIZE };
		String whereCondition = FILE_TYPE + "=? and "+FILE_SEND_BY+"=?";
		query = db.query(TBL_FILES, columns, whereCondition,
				new String[] { String.valueOf(fileType), String.valueOf(sendBy) }, null, null, null);
		return query;
	}

	/**
	 * <b> updateFileSendBy() Function used to set how a file is sent.
	 * 
	 * @param filename
	 *            specify file name
	 * @param file_send_by
	 *            Specify how the file is sent.
	 */
	public void updateFileSendBy(String filename, String file_send_by)
	{
		String where = "";
		where = FILE_NAME + "= ?";
		String sendByQuery = "update  " + TBL_FILES + " set " +FILE_SEND_BY+"=?" + " where "
				+ where;
		db.execSQL(sendByQuery, new Object[] { String.valueOf(file_send_by), String.valueOf(filename) });
	}

	/**
	 * <b> updateImageUpload() function is used to set the upload time to
	 * prevent it from
	 * trying to upload the same images repeatedly.
	 * 
	 * @param filename
	 *            specify the filenames
	 */
	public void updateImageUpload(String[] filename)
	{
		for (int i = 0; i < filename.length; i++)
		{
			db.execSQL("update " + TBL_PHOTO + " set " + PHOTO_UPLOAD_TIME
					+ "=?"
					+ " where " + PHOTO_FILENAME + "=?",
					new Object[] { String.valueOf(Calendar.getInstance().getTimeInMillis()), String.valueOf(filename[i]) });
		}
	}

	/**
	 * <b> DeleteImage() function is used to delete a photo record by its
	 * filename.
	 * 
	 * @param filename
	 *            specify the filename
	 */
	public void DeleteImage(String filename)
	{
		db.execSQL("delete from " + TBL_PHOTO + " where " + PHOTO_FILENAME + "=?",
				new Object[] { String.valueOf(filename) });
	}

	/**
	 * <b> deleteFile() function is used to delete a file record by its
	 * filename.
	 * 
	 * @param filename
	 *            specify the filename
	 */
	public void deleteFile(String filename)
	{
		db.execSQL("delete from " + TBL_FILES + " where " + FILE_NAME + "=?",
				new Object[] { String.valueOf(filename) });
	}

	/**
	 * <b> private static class WhizCaptureDBOpenHelper is used to initialize the
	 * all the necessary tables used in the application for storage & retrieval.
	 * 
	 */
	private static class WhizCaptureDBOpenHelper extends SQLiteOpenHelper
	{

		/**
		 * <b> WhizCaptureDBOpenHelper() is used to initialize the constructor for
		 * the DB and creates the db when needed.
		 * 
		 * @param context
		 *            database is stored current application context.
		 * @param name
		 *            name of the database.
		 * @param factory
		 *            which factory to create.
		 * @param version
		 *            version of the database.
		 */
		public WhizCaptureDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		/**
		 * <b> onCreate() will call when the super calls for creation of database
		 * using the Object creation.
		 * <p>
		 * executes the specified queries and create the Tables.
		 * </p>
		 * 
		 * @param _db
		 *            it stores the reference of SQLiteDatabase.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(CREATE_TBL_PHOTO);
			_db.execSQL(CREATE_TBL_FILES);
		}

		@Override
		/**
		 * <b> onUpgrade() will call when the database version get incremented.
		 * <p>
		 * It destroys all the table data and creates new tables with new version.
		 * </p>
		 * 
		 * @param _db
		 *            it stores the reference of SQLiteDatabase.
		 * @param oldVersion
		 *            old version of the database.
		 * @param newVersion
		 *            New version of the database.
		 */
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion)
		{
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + ""
					+ newVersion + ", which will destroy all old data");
			_db.execSQL("DROP TABLE IF EXISTS " + TBL_PHOTO);
			_db.execSQL("DROP TABLE IF EXISTS " + TBL_FILES);
			onCreate(_db);
		}
	}
}
