/*
 * Looks up one cotizacion row whose flow, internet, telefonia, portin and zona_claro columns equal
 * the given strings, using SQL with placeholders on the local content provider.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import py.com.personal.asteriscopdv.models.Cotizacion;
import py.com.personal.asteriscopdv.providers.Provider;

public class CotizacionDao extends GenericQueryUtil<Cotizacion> {

    private CotizacionDao(Class<?> clazz, ContentResolver resolver) {
        super(clazz, resolver);
    }

    public CotizacionDao(ContentResolver resolver) {
        this(Cotizacion.class, resolver);
    }

    public Cotizacion getCotizacion(String flow, String internet, String telefonia, String portin, String zona_claro) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        String sql = "SELECT * FROM COTIZACIONES WHERE flow=? AND internet=? AND telefonia=? AND portin=? AND zona_claro=? ";
        // String.valueOf turns a null argument into the text "null", so a null parameter matches
        // only a column holding that text and never SQL NULL.
        String[] argumentos = {String.valueOf(flow), String.valueOf(internet), String.valueOf(telefonia), String.valueOf(portin), String.valueOf(zona_claro)};
        Log.d("CotizacionDao", sql);

        Cotizacion cotizacion = null;
        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();
            if (provider != null) {
                Cursor cursor = provider.rawQuery(sql, argumentos);

                if (cursor != null && cursor.moveToFirst()) {
                    // Built directly from the cursor by the Cotizacion constructor; only the first
                    // match is used, and null means no match or no provider.
                    cotizacion = new Cotizacion(cursor);
                }
                if (cursor != null) {
                    cursor.close();
                }
                client.release();
            }
        }
        return cotizacion;
    }

}
