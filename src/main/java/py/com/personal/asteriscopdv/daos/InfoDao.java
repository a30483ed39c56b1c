/*
 * Reads the info entries visible to one user by running raw SQL on the in-process content provider
 * instead of using the resolver's URI queries. Both queries join INFO to INFO_USUARIO on the user
 * id and keep only active rows ('S'). They also drop any entry whose id appears in prioridad_sobre
 * of another active entry, so the overriding entry is shown in its place. getInfos returns an open
 * cursor, optionally narrowed by search text; getInfosList turns the rows into Info models.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import py.com.personal.asteriscopdv.models.Info;
import py.com.personal.asteriscopdv.providers.Provider;

public class InfoDao extends GenericQueryUtil<Info>{

	private InfoDao(Class<?> clase, ContentResolver contentResolve){
		super(clase, contentResolve);
	}

	public InfoDao(ContentResolver contentResolve){
		this(Info .class , contentResolve);
	}

	/**
	 * The returned cursor stays open after the provider client is released, so the caller must
	 * close it. The method returns null when no in-process provider is reachable.
	 */
	public Cursor getInfos(String filtro, String idUsuario) {

		Cursor cursor = null;

		final ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(AUTHORITY);

		String sql	= "SELECT INFO._id, INFO.id, INFO.nombre, INFO.notificar, INFO.palabras_claves, INFO.detalle FROM info AS INFO " +
				"JOIN INFO_USUARIO AS INFO_USUARIO ON (INFO._id = INFO_USUARIO.info AND INFO_USUARIO.usuario = ? ) " +
				"where INFO.id not in (select prioridad_sobre from info as o where o.activo = 'S' AND prioridad_sobre is not null) AND INFO.activo = 'S' ";

		// The search text is bound as a parameter instead of being concatenated
		String[] args = {String.valueOf(idUsuario)};
		// The three arguments bind to the placeholders in order: user, then keywords, then name.
		// For example, filtro "net" binds "%net%" twice, which matches rows whose keywords or name
		// contain "net". ORDER BY is appended in both branches because it must follow the optional
		// AND clause.
		if(!TextUtils.isEmpty(filtro)){
			String patron = "%" +filtro+"%";
			args = new String[]{String.valueOf(idUsuario), patron, patron};
			sql += " AND (palabras_claves LIKE ? OR nombre LIKE ?) " +
					"ORDER BY nombre COLLATE NOCASE ASC ";
		}else{
			sql += "ORDER BY nombre COLLATE NOCASE ASC";
		}

		Log.d("InfoDao", sql);

		// getLocalContentProvider is non-null only when the provider runs in this process, and the
		// cast to Provider depends on that. The client is released right after the query.
		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){
			cursor = ((Provider)mContentProviderClient.getLocalContentProvider()).rawQuery(sql, args);
			mContentProviderClient.release();
		}

		return cursor;
	}

	/**
	 * Applies the same visibility rules as getInfos but with no search text and no ORDER BY, so
	 * row order is whatever SQLite yields. It returns an empty list when the provider is not local
	 * or no rows match.
	 */
	public List<Info> getInfosList(String idUsuario) {

		final ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(AUTHORITY);

		String sql	= "SELECT INFO.* FROM info AS INFO " +
				"JOIN INFO_USUARIO AS INFO_USUARIO ON (INFO._id = INFO_USUARIO.info AND INFO_USUARIO.usuario = ? ) " +
				"where INFO.id not in (select prioridad_sobre from info as o where o.activo = 'S' AND prioridad_sobre is not null) AND INFO.activo = 'S' ";

		Log.d("InfoDao", sql);

		List<Info> mAccions = new ArrayList<>();

		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){
			final Cursor mCursor;
			mCursor = ((Provider) mContentProviderClient.getLocalContentProvider()).rawQuery(sql, new String[]{String.valueOf(idUsuario)});

			if(mCursor.moveToFirst()){
				do{
					mAccions.add(getObjectView().newObject(mCursor));
				}while(mCursor.moveToNext());
			}
			mCursor.close();
			mContentProviderClient.release();
		}

		return mAccions;
	}

}
