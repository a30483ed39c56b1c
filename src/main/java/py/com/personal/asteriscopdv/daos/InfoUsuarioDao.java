/*
 * Looks up the link row between one user and one info entry with a raw SQL query on the in-process
 * content provider, and returns it as an InfoUsuario model.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import py.com.personal.asteriscopdv.models.InfoUsuario;
import py.com.personal.asteriscopdv.providers.Provider;

public class InfoUsuarioDao extends GenericQueryUtil<InfoUsuario>{

	private InfoUsuarioDao(Class<?> clase, ContentResolver contentResolve) {
		super(clase, contentResolve);
	}

	public InfoUsuarioDao(ContentResolver contentResolve) {
		this(InfoUsuario.class, contentResolve);
	}

	/**
	 * The argument only carries the key: its user and info values are bound to the two
	 * placeholders in that order. The method returns null when no row matches or the provider is
	 * not local. If several rows match, only the first is used, and both the cursor and the client
	 * are closed or released before returning.
	 */
	public InfoUsuario getInfoUsuario(InfoUsuario infoUsuario) {
		InfoUsuario mInfoUsuario	= null;
		ContentProviderClient mContentProviderClient		= getContentResolver().acquireContentProviderClient(AUTHORITY);
		String sql	= "SELECT *  FROM INFO_USUARIO AS ou " +
				"WHERE ou.usuario = ? " +
				"AND ou.info = ?";
		String[] args = {String.valueOf(infoUsuario.getUsuario()), String.valueOf(infoUsuario.getInfo())};
		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){
			final Cursor mCursor;
			mCursor = ((Provider) mContentProviderClient.getLocalContentProvider()).rawQuery(sql, args);

			if(mCursor.moveToFirst()){
				mInfoUsuario = getObjectView().newObject(mCursor);
			}
			mCursor.close();
			mContentProviderClient.release();
		}
		return mInfoUsuario;
	}


}
