/*
 * Looks up the link row between one user and one offer with a raw SQL query on the in-process
 * content provider, and returns it as an OfertaUsuario model.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import py.com.personal.asteriscopdv.models.OfertaUsuario;
import py.com.personal.asteriscopdv.providers.Provider;

public class OfertaUsuarioDao extends GenericQueryUtil<OfertaUsuario>{

	private OfertaUsuarioDao(Class<?> clase, ContentResolver contentResolve) {
		super(clase, contentResolve);
	}

	public OfertaUsuarioDao(ContentResolver contentResolve) {
		this(OfertaUsuario.class, contentResolve);
	}

	/**
	 * The argument only carries the key: its user and offer values are bound to the two
	 * placeholders in that order. The method returns null when no row matches or the provider is
	 * not local. If several rows match, only the first is used. The cursor is closed and the
	 * client released before returning.
	 */
	public OfertaUsuario getOfertaUsuario(OfertaUsuario ofertaUsuario) {
		OfertaUsuario mOfertaUsuario		= null;
		ContentProviderClient mContentProviderClient		= getContentResolver().acquireContentProviderClient(AUTHORITY);
		String sql	= "SELECT *  FROM OFERTA_USUARIO AS ou " +
				"WHERE ou.usuario = ? " +
				"AND ou.oferta = ?";
		String[] args = {String.valueOf(ofertaUsuario.getUsuario()), String.valueOf(ofertaUsuario.getOferta())};
		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){
			final Cursor mCursor;
			mCursor = ((Provider) mContentProviderClient.getLocalContentProvider()).rawQuery(sql, args);

			if(mCursor.moveToFirst()){
				mOfertaUsuario = getObjectView().newObject(mCursor);
			}
			mCursor.close();
			mContentProviderClient.release();
		}
		return mOfertaUsuario;
	}


}
