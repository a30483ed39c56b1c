/*
 * Reads comparativo rows assigned to a user from the local content provider, filtered by the
 * active flag and a validity window measured against the current time. A row qualifies when the
 * current day lies between inicio_vigencia and fin_vigencia, or when it starts on or after that
 * day and esperar_vigencia is 'false'. Rows named in the prioridad_sobre of another qualifying row
 * are excluded. getComparativos returns a Cursor with an optional search term, and
 * getComparativosList maps all rows to objects.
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

import py.com.personal.asteriscopdv.models.Comparativo;
import py.com.personal.asteriscopdv.providers.Provider;
import py.com.personal.asteriscopdv.utils.DateUtils;

public class ComparativoDao extends GenericQueryUtil<Comparativo> {
    private ComparativoDao(Class<?> clazz, ContentResolver resolver) {
        super(clazz, resolver);
    }

    public ComparativoDao(ContentResolver resolver) {
        this(Comparativo.class, resolver);
    }

    public Cursor getComparativos(String buscar, String userId) {
        // The current time is formatted once and written into every comparison; SQLite date()
        // drops the time part, so a window ending today still counts as current at any hour.
        String tiempoActual = DateUtils.format(new Date(), DateUtils.Format.DATE_TIME_SQLITE);
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        Cursor cursor = null;

        // The subquery repeats the outer window test, so only a qualifying comparativo can hide
        // the one in its prioridad_sobre; an expired one hides nothing.
        String sql = "SELECT COMPARATIVO._id," +
                " COMPARATIVO.id," +
                " COMPARATIVO.nombre," +
                " COMPARATIVO.inicio_vigencia," +
                " COMPARATIVO.fin_vigencia," +
                " COMPARATIVO.notificar," +
                " COMPARATIVO.palabras_claves," +
                " COMPARATIVO.detalle FROM comparativo AS COMPARATIVO JOIN COMPARATIVO_USUARIO AS COMPARATIVO_USUARIO ON (COMPARATIVO._id = COMPARATIVO_USUARIO.comparativo AND COMPARATIVO_USUARIO.usuario = " + userId + " ) where COMPARATIVO.id not in (select prioridad_sobre from comparativo as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('" + tiempoActual + "') AND date(fin_vigencia) >= date('" + tiempoActual + "') ) OR (date(inicio_vigencia) >= date('" + tiempoActual + "') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) AND COMPARATIVO.activo = 'S' AND ((date(inicio_vigencia) <= date('" + tiempoActual + "')AND date(fin_vigencia) >= date('" + tiempoActual + "') )OR (date(inicio_vigencia) >= date('" + tiempoActual + "') AND esperar_vigencia LIKE 'false' ))";

        // Quotes are doubled and the term is wrapped in % for a substring match on palabras_claves
        // or nombre; both branches end with case-insensitive ordering by name.
        if (!TextUtils.isEmpty(buscar)) {
            buscar = "'%" + buscar.replace("'", "''") + "%'";
            sql += " AND (palabras_claves LIKE " + buscar + " OR nombre LIKE " + buscar + ") ORDER BY nombre COLLATE NOCASE ASC ";
        } else {
            sql += " ORDER BY nombre COLLATE NOCASE ASC";
        }
        Log.d("ComparativoDao", sql);

        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();

            if (provider != null) {
                cursor = provider.rawQuery(sql, null);
                client.release();
            }
        }
        // Null when the client or provider is missing; otherwise the caller must close the cursor.
        return cursor;
    }


    /**
     * Same filter and order without a search term; the cursor is read fully and closed here, so an
     * empty list means no qualifying rows or no provider.
     */
    public List<Comparativo> getComparativosList(String userId) {
        String tiempoActual = DateUtils.format(new Date(), DateUtils.Format.DATE_TIME_SQLITE);
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        String sql = "SELECT COMPARATIVO.* FROM comparativo AS COMPARATIVO JOIN COMPARATIVO_USUARIO AS COMPARATIVO_USUARIO ON (COMPARATIVO._id = COMPARATIVO_USUARIO.comparativo AND COMPARATIVO_USUARIO.usuario = " + userId + " ) where COMPARATIVO.id not in (select prioridad_sobre from comparativo as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('" + tiempoActual + "') AND date(fin_vigencia) >= date('" + tiempoActual + "') ) OR (date(inicio_vigencia) >= date('" + tiempoActual + "') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) AND COMPARATIVO.activo = 'S' AND ((date(inicio_vigencia) <= date('" + tiempoActual + "')AND date(fin_vigencia) >= date('" + tiempoActual + "') )OR (date(inicio_vigencia) >= date('" + tiempoActual + "') AND esperar_vigencia LIKE 'false' ))";
        sql += " ORDER BY nombre COLLATE NOCASE ASC";
        Log.d("ComparativoDao", sql);
        List<Comparativo> comparativos = new ArrayList<>();

        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();


            if (provider != null) {
                Cursor cursor = provider.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        comparativos.add(getObjectView().newObject(cursor));
                    } while (cursor.moveToNext());
                }
                client.release();
                cursor.close();
            }
        }
        return comparativos;
    }
}
