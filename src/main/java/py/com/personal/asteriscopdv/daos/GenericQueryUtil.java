/*
 * Implements the data-access contract over an Android ContentResolver for a single model class.
 * Each query builds its where clause from column names supplied by a prototype instance,
 * objectView, which is created lazily by reflection from the class given to the constructor.
 * Cursor rows become models through that prototype's newObject. Single-row lookups return the
 * first matching row, or null when nothing matches; findAll returns an empty list instead. A class
 * must be supplied through the two-argument constructor or setClase before any query, because the
 * prototype is built from it.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.models.BaseModel;
import py.com.personal.asteriscopdv.utils.Utils;

public class GenericQueryUtil<T extends BaseModel<?>> implements GenericDao{
	
    /**
     * Provider authority that subclasses pass to acquireContentProviderClient when they run raw
     * SQL against the local provider.
     */
    public static final String AUTHORITY = "personal.com.py.acticedula";

	protected final ContentResolver mResolver;

	/**
	 * Prototype used for its column names, content URI and row factory, never as data;
	 * getObjectView builds it on first use and then reuses it.
	 */
	private T objectView;
	private Class<T> clase;
	private static final String TAG = GenericQueryUtil.class.getSimpleName();
	
	public GenericQueryUtil(ContentResolver contentResolve) {
		mResolver = contentResolve;
	}

	/**
	 * Takes a raw Class so subclasses can pass their model class literal directly; getObjectView
	 * later instantiates this class by reflection.
	 */
	public GenericQueryUtil(Class clase, ContentResolver contentResolve){
		this(contentResolve);
		this.clase = clase;
	}

	@Override
	public <T extends BaseModel<T>> Uri insert(T arg) {

		// The row is written to the argument's own content URI, and the provider's Uri for the new
		// row is returned unchanged.
		return mResolver.insert(arg.getContentUri(), arg.getContentValues());
	}

	@Override
	public <T extends BaseModel<T>> void update(T arg) {

		// The column name comes from the prototype, but the id and URI come from the argument, so
		// the argument should be the same model type as this DAO. For example, a local id column c
		// and a local id of 7 give the selection "c = ?" with arguments {"7"}.
		String selection = getObjectView().getLocalIdColumnName() + " = ?";
		String[] whereArgs = {String.valueOf(arg.getLocalId())};

		mResolver.update(arg.getContentUri(), arg.getContentValues(), selection, whereArgs);
	}

	@Override
	public <T extends BaseModel<T>> void deleteAll() {
		// A null selection and null arguments remove every row under the prototype's content URI.
		mResolver.delete(getObjectView().getContentUri(), null, null);
	}

	@Override
	public <T extends BaseModel<T>> void delete(T arg) {
		String selection = getObjectView().getLocalIdColumnName() + " = ?";
		String[] whereArgs = {String.valueOf(arg.getLocalId())};

		mResolver.delete(arg.getContentUri(), selection, whereArgs);
	}

	@Override
	public String getIdByWebId(String arg) {

		// Maps a web primary key to the local id of the first matching row. It returns null when
		// the cursor is null or empty, and the cursor is closed on both paths before returning.
		String selection = getObjectView().getWebPKColumnName() + " = ?";
		String[] whereArgs = {arg};

		Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, selection, whereArgs, null);

		String retorno = null;

		if (cursor != null){
			if (cursor.moveToFirst()){
				retorno = ((T) getObjectView().newObject(cursor)).getLocalId();
			}
			cursor.close();
		}

		return retorno;
	}

	@Override
	public String getWebId(String arg) {

		// Does the reverse of getIdByWebId: finds the row by local id and returns its web key, or
		// null when nothing matches.
		String selection = getObjectView().getLocalIdColumnName() + " = ?";
		String[] whereArgs = {arg};

		Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, selection, whereArgs, null);

		String retorno = null;

		if (cursor != null){
			if (cursor.moveToFirst()){
				retorno = ((T) getObjectView().newObject(cursor)).getWebPk();
			}
			cursor.close();
		}
		return retorno;
	}

	@Override
	public <T extends BaseModel<T>> Object getById(String arg) {
		// Returns the first row with this local id as a model typed as Object, so the caller must
		// cast it, or null when nothing matches.
		String selection = getObjectView().getLocalIdColumnName() + " = ?";
		String[] whereArgs = {arg};

		Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, selection, whereArgs, null);

		Object retorno = null;

		if (cursor != null){
			if (cursor.moveToFirst()){
				retorno = getObjectView().newObject(cursor);
			}
			cursor.close();
		}

		return retorno;
	}

	@Override
	public <T extends BaseModel<T>> Object getByPK(String arg) {
		// Works like getById but matches on the web primary key column.
		String selection = getObjectView().getWebPKColumnName() + " = ?";
		String[] whereArgs = {arg};

		Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, selection, whereArgs, null);

		Object retorno = null;

		if (cursor != null){
			if (cursor.moveToFirst()){
				retorno = getObjectView().newObject(cursor);
			}
			cursor.close();
		}

		return retorno;
	}

	
	@Override
	public <T extends BaseModel<T>> ArrayList<T> findAll() {
		// The do-while runs only after moveToFirst succeeds, so the first row is read before the
		// cursor advances. An empty table or a null cursor yields an empty list, not null.
		ArrayList<T> todos = new ArrayList<>();

		Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, null, null, null);

		if (cursor != null){
			if (cursor.moveToFirst()){				
				do {
					todos.add((T) getObjectView().newObject(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return todos;
	}

	public Class<T> getClase() {
		return clase;
	}

	public void setClase(Class<T> clase) {
		this.clase = clase;
	}

	public T getObjectView() {
		// If reflective construction fails, the error is logged and null is returned. Because
		// objectView stays null in that case, the next call tries to construct it again.
		if(objectView == null){
			try {
				objectView = getClase().newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				Utils.imprimirError(TAG, e);
			}
		}
		return objectView;
	}

	public ContentResolver getContentResolver(){
		return mResolver;
	}

	/**
	 * Works like getById but uses a caller-chosen projection. newObject therefore reads from a
	 * cursor that holds only the projected columns, or every column when the projection is null.
	 */
	public <T extends BaseModel<T>> Object getByIdLocal(String arg, String[] projection) {
		String selection = getObjectView().getLocalIdColumnName() + " = ?";
		String[] whereArgs = {arg};

		Cursor cursor = mResolver.query(getObjectView().getContentUri(), projection, selection, whereArgs, null);

		Object retorno = null;

		if (cursor != null){
			if (cursor.moveToFirst()){
				retorno = getObjectView().newObject(cursor);
			}
			cursor.close();
		}

		return retorno;
	}

    @Override
    public <T extends BaseModel<T>> void applyBatch(String authority, ArrayList<ContentProviderOperation> anuncios) throws RemoteException, OperationApplicationException {
        // Passes the operations straight to the resolver and discards the returned results.
        mResolver.applyBatch(authority, anuncios);
    }
}
