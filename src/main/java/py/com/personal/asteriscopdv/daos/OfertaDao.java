/*
 * Reads the offers visible to one user by running raw SQL on the in-process content provider. Both
 * queries join OFERTA to OFERTA_USUARIO for that user. They keep active offers ('S') that are
 * either in force today or start today or later with esperar_vigencia 'false'. They also drop any
 * offer named in prioridad_sobre by another offer that passes the same test. getOfertasAmostrar
 * returns an open cursor with an optional search filter; getOfertasAmostrarList returns Oferta
 * models sorted by name.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import py.com.personal.asteriscopdv.models.Oferta;
import py.com.personal.asteriscopdv.providers.Provider;
import py.com.personal.asteriscopdv.utils.DateUtils;

public class OfertaDao extends GenericQueryUtil<Oferta> {

	private OfertaDao(Class<?> clase, ContentResolver contentResolve) {
		super(clase, contentResolve);
	}

	public OfertaDao(ContentResolver contentResolve) {
		this(Oferta.class, contentResolve);
	}

	/**
	 * The returned cursor is left open for the caller to close. The method returns null when the
	 * provider is not in this process.
	 */
	public Cursor getOfertasAmostrar(String filtro, String idUsuario) {

		Cursor cursor = null;

		// Ahora is computed once per call and inlined into the SQL as a quoted literal. Because
		// date() is applied to both sides of each comparison, only the day counts: an offer whose
		// fin_vigencia falls on today's date still matches at any hour of that day.
		String Ahora = DateUtils.format(new Date(), DateUtils.Format.DATE_TIME_SQLITE);

		final ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(AUTHORITY);

		// SQLite's LIKE ignores ASCII case, so an esperar_vigencia of 'FALSE' also satisfies the
		// "starts later" branch. An offer dated in the future with any other esperar_vigencia
		// value is hidden until its start day.
		String sql	= "SELECT OFERTA._id, OFERTA.id, OFERTA.nombre, OFERTA.inicio_vigencia, OFERTA.fin_vigencia, OFERTA.notificar, OFERTA.palabras_claves, OFERTA.detalle FROM oferta AS OFERTA " +
				"JOIN OFERTA_USUARIO AS OFERTA_USUARIO ON (OFERTA._id = OFERTA_USUARIO.oferta AND OFERTA_USUARIO.usuario = ? ) " +
				"where OFERTA.id not in (select prioridad_sobre from oferta as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('"+Ahora+"') AND date(fin_vigencia) >= date('"+Ahora+"') ) OR (date(inicio_vigencia) >= date('"+Ahora+"') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) " +
				"AND OFERTA.activo = 'S' AND ((date(inicio_vigencia) <= date('"+Ahora+"')AND date(fin_vigencia) >= date('"+Ahora+"') )OR (date(inicio_vigencia) >= date('"+Ahora+"') AND esperar_vigencia LIKE 'false' )) ";

		// The search text is bound as a parameter instead of being concatenated
		String[] args = {String.valueOf(idUsuario)};
		// Binds the search pattern instead of inlining it, so the three arguments line up with the
		// three placeholders: user, keywords, name. For example, filtro "plan" binds "%plan%" to
		// both LIKE clauses. Both branches end with the same case-insensitive ORDER BY.
		if(!TextUtils.isEmpty(filtro)){
			String patron = "%" +filtro+"%";
			args = new String[]{String.valueOf(idUsuario), patron, patron};
			sql += " AND (palabras_claves LIKE ? OR nombre LIKE ?) ORDER BY nombre COLLATE NOCASE ASC ";
		}else{
			sql += "ORDER BY nombre COLLATE NOCASE ASC";
		}

		Log.d("OfertaDao", sql);

		// The cast to Provider requires the provider to run in this process. The client is
		// released once rawQuery returns its cursor.
		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){

			cursor = ((Provider)mContentProviderClient.getLocalContentProvider()).rawQuery(sql, args);

			mContentProviderClient.release();
		}

		return cursor;
	}
    /**
     * Uses the same date, activity and priority filters as getOfertasAmostrar with no search text,
     * and sorts by name without regard to case. Each row becomes an Oferta through the prototype.
     * The result is an empty list when the provider is not local or nothing matches.
     */
    public List<Oferta> getOfertasAmostrarList(String idUsuario) {

		String Ahora = DateUtils.format(new Date(), DateUtils.Format.DATE_TIME_SQLITE);

		final ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(AUTHORITY);

		String sql	= "SELECT OFERTA.* FROM oferta AS OFERTA " +
				"JOIN OFERTA_USUARIO AS OFERTA_USUARIO ON (OFERTA._id = OFERTA_USUARIO.oferta AND OFERTA_USUARIO.usuario = ? ) " +
				"where OFERTA.id not in (select prioridad_sobre from oferta as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('"+Ahora+"') AND date(fin_vigencia) >= date('"+Ahora+"') ) OR (date(inicio_vigencia) >= date('"+Ahora+"') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) " +
				"AND OFERTA.activo = 'S' AND ((date(inicio_vigencia) <= date('"+Ahora+"')AND date(fin_vigencia) >= date('"+Ahora+"') )OR (date(inicio_vigencia) >= date('"+Ahora+"') AND esperar_vigencia LIKE 'false' )) ";

		sql += "ORDER BY nombre COLLATE NOCASE ASC";

		Log.d("OfertaDao", sql);
        List<Oferta> mOfertas = new ArrayList<>();

		if (mContentProviderClient != null && mContentProviderClient.getLocalContentProvider() != null){
            final Cursor mCursor;
			mCursor = ((Provider) mContentProviderClient.getLocalContentProvider()).rawQuery(sql, new String[]{String.valueOf(idUsuario)});

            if(mCursor.moveToFirst()){
				do{
                    mOfertas.add(getObjectView().newObject(mCursor));
				}while(mCursor.moveToNext());
			}
			mCursor.close();
			mContentProviderClient.release();

		}

        return mOfertas;
	}

}
