/*
 * Reads beneficio rows visible to a user with raw SQL run directly on the local content provider.
 * Both queries join beneficio to BENEFICIO_USUARIO on the user id, keep only rows with activo 'S',
 * and drop any beneficio whose id is the prioridad_sobre of an active one, so an entry with
 * priority hides the one it overrides. getBeneficios returns an open Cursor, optionally narrowed
 * by a search term, while getBeneficiosList maps every row to a Beneficio through the inherited
 * object view.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import py.com.personal.asteriscopdv.models.Beneficio;
import py.com.personal.asteriscopdv.providers.Provider;

public class BeneficioDao extends GenericQueryUtil<Beneficio> {

    private BeneficioDao(Class<?> clazz, ContentResolver resolver) {
        super(clazz, resolver);
    }

    public BeneficioDao(ContentResolver resolver) {
        this(Beneficio.class, resolver);
    }

    /**
     * Returns null when the provider client or local provider is unavailable; otherwise the caller
     * owns and must close the cursor.
     */
    public Cursor getBeneficios(String buscar, String userId) {

        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");

        // userId is written into the SQL unquoted, so it must be a numeric id string.
        String sql = "SELECT BENEFICIO._id," +
                " BENEFICIO.id," +
                " BENEFICIO.nombre," +
                " BENEFICIO.notificar," +
                " BENEFICIO.palabras_claves," +
                " BENEFICIO.detalle FROM beneficio AS BENEFICIO JOIN BENEFICIO_USUARIO AS BENEFICIO_USUARIO ON (BENEFICIO._id = BENEFICIO_USUARIO.beneficio AND BENEFICIO_USUARIO.usuario = " + userId + " ) where BENEFICIO.id not in (select prioridad_sobre from beneficio as o where o.activo = 'S' AND prioridad_sobre is not null) AND BENEFICIO.activo = 'S' ";

        if (!TextUtils.isEmpty(buscar)) {
            // Single quotes are doubled so the term stays inside the SQL literal; e.g. d'oro
            // becomes '%d''oro%' and matches it anywhere in palabras_claves or nombre.
            buscar = "'%" + buscar.replace("'", "''") + "%'";
            sql += " AND (palabras_claves LIKE " + buscar + " OR nombre LIKE " + buscar + ") ORDER BY nombre COLLATE NOCASE ASC ";
        } else {
            sql += " ORDER BY nombre COLLATE NOCASE ASC";
        }
        Log.d("BeneficioDao", sql);
        Cursor cursor = null;
        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();

            if (provider != null) {
                cursor = provider.rawQuery(sql, null);
                // The client is released right after the query, before the caller reads the
                // cursor.
                client.release();
            }
        }
        return cursor;
    }

    public List<Beneficio> getBeneficiosList(String userId) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        List<Beneficio> beneficios = new ArrayList<>();
        String sql = "SELECT BENEFICIO.* FROM beneficio AS BENEFICIO JOIN BENEFICIO_USUARIO AS BENEFICIO_USUARIO ON (BENEFICIO._id = BENEFICIO_USUARIO.beneficio AND BENEFICIO_USUARIO.usuario = " + userId + " ) where BENEFICIO.id not in (select prioridad_sobre from beneficio as o where o.activo = 'S' AND prioridad_sobre is not null) AND BENEFICIO.activo = 'S' ";
        Log.d("BeneficioDao", sql);
        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();

            if (provider != null) {
                Cursor cursor = provider.rawQuery(sql, null);

                // An empty result leaves the list empty rather than null; the cursor is fully read
                // and closed here.
                if (cursor.moveToFirst()) {
                    do {
                        beneficios.add(getObjectView().newObject(cursor));
                    } while (cursor.moveToNext());
                }
                client.release();
                cursor.close();
            }

        }
        return beneficios;
    }
}
