/*
 * Queries references from the in-process content provider with raw SQL. One query returns the
 * references whose sync state is pending or in error; the other returns the references tied to a
 * given request and user. Unlike the other DAOs here, it acquires its ContentProviderClient once
 * in the constructor and keeps it in a field for every query.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.models.Referencia;
import py.com.personal.asteriscopdv.providers.Provider;

public class ReferenciaDao extends GenericQueryUtil<Referencia>{

	/**
	 * Acquired at construction and shared by both queries. It may be null, and each method checks
	 * it, together with the local provider, before querying.
	 */
	private final ContentProviderClient mContentProviderClient;

	private ReferenciaDao(Class clase, ContentResolver contentResolve) {
		super(clase, contentResolve);
		mContentProviderClient = getContentResolver().acquireContentProviderClient(AUTHORITY);
	}

	public ReferenciaDao(ContentResolver contentResolve) {
		this(Referencia.class, contentResolve);
	}

	public ArrayList<Referencia> getReferenciasPendientesYconErrores() {
		ArrayList<Referencia> mListaReferencias	= new ArrayList<>();
		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){

			// Selects rows in the two sync states 'PE' and 'ER'. rawQuery gets null arguments
			// because this SQL has no placeholders.
			String sql	= "SELECT * " +
					"FROM REFERENCIA AS r " +
					"WHERE r.estado_sinc_referencia = 'PE' " +
					"OR r.estado_sinc_referencia = 'ER'";
			final Cursor mCursor = ((Provider)mContentProviderClient.getLocalContentProvider()).rawQuery(sql, null);

			if(mCursor.moveToFirst()){
				do{
					mListaReferencias.add(getObjectView().newObject(mCursor));
				}while(mCursor.moveToNext());
			}
			mCursor.close();
		}
		return mListaReferencias;
	}

	public ArrayList<Referencia> getReferenciasRelacionadas(String solicitudId, String usuarioId) {

		ArrayList<Referencia> mReferenciaS	= new ArrayList<>();

		// Joins REFERENCIA to SOLICITUD_REFERENCIA on _id and binds solicitud, then usuario_id, in
		// that order. The result is an empty list when nothing matches or the provider is not
		// local.
		String sql	= "SELECT * "+
				"FROM REFERENCIA AS r JOIN SOLICITUD_REFERENCIA AS sr ON (r._id = sr._id) "+
				"WHERE sr.solicitud = ? AND r.usuario_id = ?"
				;
		String[] args = {String.valueOf(solicitudId), String.valueOf(usuarioId)};

		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){
			final Cursor mCursor = ((Provider)mContentProviderClient.getLocalContentProvider()).rawQuery(sql, args);

			if(mCursor.moveToFirst()) {
				do{
					mReferenciaS.add(getObjectView().newObject(mCursor));
				}while(mCursor.moveToNext());
			}

			mCursor.close();
		}

		return mReferenciaS;
	}

}
