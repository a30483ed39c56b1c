/*
 * Reads and updates USUARIO data: it finds a user by the typed login name, reads a user's last
 * sync date, and writes the sync and login dates. Lookups go through the ContentResolver or the
 * in-process Provider. The updates call update() on the local provider with the Usuarios content
 * URI.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.providers.Provider;

public class UsuarioDao extends GenericQueryUtil<Usuario> {
    private UsuarioDao(Class<?> c, ContentResolver resolver) {
        super(c, resolver);
    }

    public UsuarioDao(ContentResolver resolver) {
        this(Usuario.class, resolver);
    }

    /**
     * Only the usuario field of fill is matched, against usuario_ingresado. If it is null or
     * empty, no query runs and null is returned.
     */
    public Usuario getByMatch(Usuario fill) {
        String selection = null;
        List<String> values = new ArrayList<>();

        if(fill.getUsuario() != null && !fill.getUsuario().isEmpty()) {
            selection = "usuario_ingresado = ?";
            values.add(fill.getUsuario());
        }

        Usuario result = null;
        if(selection != null) {
            // Goes through the resolver with the object view's content URI rather than a raw
            // query. All columns are requested and only the first row is used.
            Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, selection, values.toArray(new String[0]), null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    result = getObjectView().newObject(cursor);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns "" when no row has this _id or the provider is not local. A NULL column comes back
     * as null from getString.
     */
    public String getUltimaFechaSync(String idUsuario) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");

        String result = "";
        String query = "SELECT fecha_ultima_sync" +
                " FROM USUARIO" +
                " WHERE _id = ?";

        if (client != null  && client.getLocalContentProvider() != null) {
            Cursor cursor = ((Provider) client.getLocalContentProvider()).rawQuery(query,
                    new String[]{String.valueOf(idUsuario)});
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("fecha_ultima_sync"));
            }
            cursor.close();
            client.release();
        }

        return result;
    }

    public void updateUltimaFechaSync(String strFecha){
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        ContentValues fecha = new ContentValues();
        fecha.put("fecha_ultima_sync", strFecha);

        if( client != null && client.getLocalContentProvider() != null) {
            // No selection is passed, so the new date is written to every row the Usuarios URI
            // covers, not just to one user.
            client.getLocalContentProvider().update(Contract.Usuarios.CONTENT_URI, fecha, null, null);
            client.release();
        }
    }

    public void updateFechaLogin(String strFecha){
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        ContentValues fecha = new ContentValues();
        fecha.put("fecha_login", strFecha);

        if( client != null && client.getLocalContentProvider() != null) {
            // Only rows whose fecha_login is NULL or empty are changed. The first call stores the
            // date, and later calls leave it as it is.
            client.getLocalContentProvider().update(Contract.Usuarios.CONTENT_URI, fecha, "fecha_login IS NULL OR fecha_login = '' ", null);
            client.release();
        }
    }
}
