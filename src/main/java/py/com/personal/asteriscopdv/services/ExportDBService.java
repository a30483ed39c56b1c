/*
 * Copies the app's database file, found through getDatabasePath, into a VENTAS folder on external
 * storage each time an intent reaches this IntentService. Every run writes a new file whose name
 * starts with the current time in milliseconds, so earlier exports stay beside the new one.
 */
package py.com.personal.asteriscopdv.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class ExportDBService extends IntentService {
	private static final String TAG = "ExportDataBaseService";

	private static final String DATABASE_FILE = "acticedula.db";
	private static final String DESTINATION_DIR = "VENTAS";

	public ExportDBService() {
		super("ExportDataBaseService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		File dbFile = getDatabasePath(DATABASE_FILE);

		File exportPath = new File(Environment.getExternalStorageDirectory(), DESTINATION_DIR);

		// mkdirs also creates any missing parent directories, so the copy target exists before
		// createNewFile runs.
		if(!exportPath.exists())
			exportPath.mkdirs();

		// For example, a clock reading of 1234567890123 ms gives 1234567890123__acticedula.db.
		String exportFileName = buildFileName(dbFile.getName());

		File exportFile = new File(exportPath, exportFileName);

		try {
			exportFile.createNewFile();
			copyFile(dbFile, exportFile);
			Log.i(TAG, "La base de datos ha sido exportada correctamente");

		} catch (IOException e) {
			Log.i(TAG, "Error al exportar la base de datos");
		}
	}

	/**
	 * Copies bytes from offset 0 up to the source size in one transferTo call. Try-with-resources
	 * closes both channels even when the copy throws, and the IOException then reaches the catch
	 * in onHandleIntent.
	 */
	private void copyFile(File inputFile, File outputFile) throws IOException {
		try (FileChannel src = new FileInputStream(inputFile).getChannel();
			 FileChannel dst = new FileOutputStream(outputFile).getChannel()) {
			src.transferTo(0, src.size(), dst);
		}
	}

	private String buildFileName(String dbName) {
		Date date = new Date();
		return date.getTime() + "__" + dbName;
	}
}
