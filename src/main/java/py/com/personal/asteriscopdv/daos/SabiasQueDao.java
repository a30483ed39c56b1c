/*
 * Selects SabiasQue rows linked to one user through SABIASQUE_USUARIO that are active, valid today
 * (or starting later with esperar_vigencia 'false'), and not overridden by another such row's
 * prioridad_sobre. getSabiasQue returns these rows as an open Cursor with an optional text search,
 * while getSabiasQueList maps them to model objects. Both build the same filter and sort by nombre
 * ignoring case. Each call acquires its own client on the app's provider authority and queries the
 * in-process Provider directly.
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

import py.com.personal.asteriscopdv.models.SabiasQue;
import py.com.personal.asteriscopdv.providers.Provider;
import py.com.personal.asteriscopdv.utils.DateUtils;

public class SabiasQueDao extends GenericQueryUtil<SabiasQue> {
    private SabiasQueDao(Class<?> c, ContentResolver resolver) {
        super(c, resolver);
    }

    public SabiasQueDao(ContentResolver resolver) {
        this(SabiasQue.class, resolver);
    }

    /**
     * Returns null when the provider is not running in this process. Otherwise the caller owns the
     * returned Cursor and must close it.
     */
    public Cursor getSabiasQue(String filtro, String usuario_id) {
        // Today's date is written into the SQL text. date() on both sides compares calendar days
        // only, so a row whose fin_vigencia is today still qualifies.
        String fecha = DateUtils.format(new Date(), DateUtils.Format.DATE_TIME_SQLITE);

        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");

        // The subquery collects every prioridad_sobre of active, currently valid rows, and a row
        // whose id is in that set is hidden. Example: if valid row A has prioridad_sobre = 7, the
        // row with id 7 is dropped even when it is valid itself. Unqualified columns inside the
        // subquery refer to alias o.
        String query = "SELECT " +
                "SABIASQUE._id, SABIASQUE.id, SABIASQUE.nombre, SABIASQUE.inicio_vigencia, " +
                "SABIASQUE.fin_vigencia, SABIASQUE.notificar, SABIASQUE.palabras_claves, SABIASQUE.detalle " +
                "FROM sabiasque AS SABIASQUE " +
                "JOIN SABIASQUE_USUARIO AS SABIASQUE_USUARIO ON (SABIASQUE._id = SABIASQUE_USUARIO.sabiasque " +
                "AND SABIASQUE_USUARIO.usuario = ? ) " +

                "where SABIASQUE.id not in " +
                "(select prioridad_sobre from sabiasque as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('" + fecha + "') " +
                "AND date(fin_vigencia) >= date('" + fecha + "') ) OR (date(inicio_vigencia) >= date('" + fecha + "') " +
                "AND esperar_vigencia LIKE 'false')) " +
                "AND prioridad_sobre is not null) " +

                "AND SABIASQUE.activo = 'S' AND ((date(inicio_vigencia) <= date('" + fecha + "')" +
                "AND date(fin_vigencia) >= date('" + fecha + "') )" +
                "OR (date(inicio_vigencia) >= date('" + fecha + "') AND esperar_vigencia LIKE 'false' ))";

        // The search text is bound as a parameter instead of being concatenated
        String[] args;
        // Both null and "" skip the search clause.
        if (!TextUtils.isEmpty(filtro)) {
            query += " AND (palabras_claves LIKE '%' || ? || '%' OR nombre LIKE '%' || ? || '%') ORDER BY nombre COLLATE NOCASE ASC ";
            // Argument order follows the placeholders: the user id for the JOIN, then the search
            // text for palabras_claves and again for nombre. Example: "saldo" matches a row where
            // either column contains saldo anywhere.
            args = new String[]{String.valueOf(usuario_id), filtro, filtro};
        } else {
            query += " ORDER BY nombre COLLATE NOCASE ASC";
            args = new String[]{String.valueOf(usuario_id)};
        }

        Log.d("SabiasQueDao", query);

        Cursor cursor = null;
        // getLocalContentProvider() is non-null only when the provider lives in this process, and
        // the cast to Provider depends on that.
        if (client != null && client.getLocalContentProvider() != null) {
            cursor = ((Provider) client.getLocalContentProvider()).rawQuery(query, args);
            client.release();
        }

        return cursor;
    }

    /**
     * Returns the same rows as getSabiasQue with no search text, read fully into a list. The list
     * is empty when nothing matches or the provider is not local.
     */
    public List<SabiasQue> getSabiasQueList(String usuario_id) {
        String fecha = DateUtils.format(new Date(), DateUtils.Format.DATE_TIME_SQLITE);

        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");

        String query = "SELECT SABIASQUE.* FROM sabiasque AS SABIASQUE " +
                "JOIN SABIASQUE_USUARIO AS SABIASQUE_USUARIO ON (SABIASQUE._id = SABIASQUE_USUARIO.sabiasque " +
                "AND SABIASQUE_USUARIO.usuario = ? ) where SABIASQUE.id not in " +
                "(select prioridad_sobre from sabiasque as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('" + fecha + "') " +
                "AND date(fin_vigencia) >= date('" + fecha + "') ) OR (date(inicio_vigencia) >= date('" + fecha + "') " +
                "AND esperar_vigencia LIKE 'false')) " +
                "AND prioridad_sobre is not null) " +
                "AND SABIASQUE.activo = 'S' AND ((date(inicio_vigencia) <= date('" + fecha + "')" +
                "AND date(fin_vigencia) >= date('" + fecha + "') )" +
                "OR (date(inicio_vigencia) >= date('" + fecha + "') AND esperar_vigencia LIKE 'false' ))";

        query += " ORDER BY nombre COLLATE NOCASE ASC";
        Log.d("SabiasQueDao", query);

        List<SabiasQue> list = new ArrayList<>();
        if (client != null && client.getLocalContentProvider() != null) {
            Cursor cursor = ((Provider) client.getLocalContentProvider()).rawQuery(query,
                    new String[]{String.valueOf(usuario_id)});

            // moveToFirst() is false on an empty result, so the do-while never maps a row that
            // does not exist.
            if (cursor.moveToFirst()) {
                do {
                    // Each row is turned into a SabiasQue by the object view inherited from
                    // GenericQueryUtil.
                    list.add(getObjectView().newObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();

            client.release();
        }
        return list;
    }
}
