package tw.alvenor.free.travel.taiwan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TravelDbHelper extends SQLiteOpenHelper {
	static SQLiteDatabase sharedDatabase;
	@SuppressLint("SdCardPath")
	private static String databasePath = "";
	private static String databaseName = "travel.mpg";

	private SQLiteDatabase database;
	private final Context context;

	public TravelDbHelper(Context context) {
		// Version 1, with empty onCreate and onUpgrade, means the schema comes only from the
		// copied asset.
		super(context, databaseName, null, 1);
		this.context = context;
		// The path is static, so each new instance overwrites it.
		databasePath = this.context.getDatabasePath(databaseName).getPath();
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	public void ensureDatabase() throws IOException {
		// Once dbVersion is 195 the copy is skipped. It is set to 195 only after a successful copy
		// and reset to 0 on failure.
		if(AppUtils.dbVersion==195)
			return;
		// By calling this method an empty database will be created into the
		// default system path
		// of your application so we are going to be able to overwrite that
		// database with our database.
		this.getReadableDatabase();
		// Closing releases the newly created file before the asset overwrites it.
		this.close();
		try {
			copyDatabaseFromAssets();
			AppUtils.dbVersion=195;
		} catch (IOException e) {
			AppUtils.dbVersion=0;
			// An Error escapes callers that catch only Exception.
			throw new Error("Error copying database");
		}

	}

	public void openDatabase() {
		database = SQLiteDatabase.openDatabase(databasePath, null,SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 */
	private void copyDatabaseFromAssets() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(databaseName);
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(databasePath);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// The loop stops when read returns -1 at end of stream, and also when it returns 0.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
