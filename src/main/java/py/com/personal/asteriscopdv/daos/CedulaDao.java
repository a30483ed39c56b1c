/*
 * Data access for cedula records in the local content provider, mixing raw SQL run on the provider
 * with ContentResolver queries on the Cedula content URI. Two methods return cursors of a user's
 * records, newest first, one narrowed by part of the cedula number. Two list methods pick rows by
 * their sync and image state values. updateUsuarioMobile assigns rows without an owner to a user,
 * and parcheCedula2019 resets this year's rows that have a given sync date to state PE, which
 * getCedulaEstadoPendiente then selects again.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.providers.Provider;
import py.com.personal.asteriscopdv.utils.DateUtils;

public class CedulaDao extends GenericQueryUtil<Cedula> {

    private static final String TAG = CedulaDao.class.getSimpleName();

    private CedulaDao(Class<?> clazz, ContentResolver contentResolver) {
        super(clazz, contentResolver);
    }

    public CedulaDao(ContentResolver contentResolver) {
        this(Cedula.class, contentResolver);
    }

    /**
     * Returns an open cursor the caller must close, or null when no client or provider is
     * available.
     */
    public Cursor getCedulas(String usuario) {
        Cursor cursor = null;
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();

            // The join keeps only records whose usuario_mobile equals a USUARIO _id equal to
            // usuario; the value is unquoted in the SQL, so it must be numeric.
            String query = "SELECT CEDULA._id," +
                    " CEDULA.id," +
                    " CEDULA.cedula," +
                    " CEDULA.nombre_frente," +
                    " CEDULA.nombre_dorso," +
                    " CEDULA.fecha_creacion," +
                    " CEDULA.enviado," +
                    " CEDULA.estado_sincronizacion," +
                    " CEDULA.estado_imagen," +
                    " CEDULA.fecha_sincronizacion," +
                    " CEDULA.usuario_mobile," +
                    " CEDULA.nombres," +
                    " CEDULA.apellidos," +
                    " CEDULA.fecha_nac," +
                    " CEDULA.fecha_exp," +
                    " CEDULA.sexo," +
                    " CEDULA.nacionalidad," +
                    " CEDULA.keyParam," +
                    " CEDULA.codigo_nacionalidad," +
                    " CEDULA.imagen" +
                    " FROM CEDULA AS CEDULA JOIN USUARIO AS USUARIO ON (CEDULA.usuario_mobile = USUARIO._id AND USUARIO._id == " + usuario + ") ORDER BY CEDULA._id DESC";

            if (provider != null) {

                cursor = provider.rawQuery(query, null);

                client.release();
            }
        }

        return cursor;
    }

    /**
     * Same columns and order as getCedulas, narrowed to cedula numbers containing the given text
     * with quotes doubled; cedula must not be null because replace is called on it.
     */
    public Cursor getImagenesForCedula(String cedula, String usuario) {
        Cursor cursor = null;
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        if (client != null) {
            Provider provider = (Provider) client.getLocalContentProvider();

            String query = "SELECT CEDULA._id," +
                    " CEDULA.id," +
                    " CEDULA.cedula," +
                    " CEDULA.nombre_frente," +
                    " CEDULA.nombre_dorso," +
                    " CEDULA.fecha_creacion," +
                    " CEDULA.enviado," +
                    " CEDULA.estado_sincronizacion," +
                    " CEDULA.estado_imagen," +
                    " CEDULA.fecha_sincronizacion," +
                    " CEDULA.usuario_mobile," +
                    " CEDULA.nombres," +
                    " CEDULA.apellidos," +
                    " CEDULA.fecha_nac," +
                    " CEDULA.fecha_exp," +
                    " CEDULA.sexo," +
                    " CEDULA.nacionalidad," +
                    " CEDULA.keyParam ," +
                    " CEDULA.codigo_nacionalidad," +
                    " CEDULA.imagen" +
                    " FROM CEDULA AS CEDULA " +
                    "JOIN USUARIO AS USUARIO ON (CEDULA.usuario_mobile = USUARIO._id AND USUARIO._id == " + usuario + ") " +
                    "WHERE CEDULA.cedula LIKE '%" + cedula.replace("'", "''") + "%' " +
                    "ORDER BY CEDULA._id DESC";

            if (provider != null) {
                cursor = provider.rawQuery(query, null);
                client.release();
            }
        }
        return cursor;
    }

    public ArrayList<Cedula> getCedulaEstadoPendiente() {
        ArrayList<Cedula> listaCedula = new ArrayList<>();
        // Six values fill the six placeholders in order: the first four are compared one at a
        // time, NULL is matched separately, and the last two must hold together, state and
        // fecha_sincronizacion.
        String[] argumentos = {"PE", "PA", "ER", "", "YE", "Imagen pendiente de aprobación"};
        String where = "estado_sincronizacion = ? OR estado_sincronizacion = ? OR estado_sincronizacion = ? OR estado_sincronizacion = ? OR estado_sincronizacion is NULL OR ( estado_sincronizacion = ? AND fecha_sincronizacion = ? )";
        // Goes through the resolver on the content URI instead of raw SQL, so a null cursor is
        // possible and is checked before and after the loop.
        Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, where, argumentos, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Cedula object = getObjectView().newObject(cursor);
                listaCedula.add(object);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return listaCedula;
    }

    public ArrayList<Cedula> getImagenCedulaEstadoPendiente() {
        ArrayList<Cedula> listaCedula = new ArrayList<>();
        // Both conditions are required: estado_imagen must equal the first value and
        // estado_sincronizacion the second.
        String[] argumentos = {"P", "EX"};
        String where = "estado_imagen = ? AND estado_sincronizacion = ?";
        Cursor cursor = mResolver.query(getObjectView().getContentUri(), null, where, argumentos, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Cedula object = getObjectView().newObject(cursor);
                listaCedula.add(object);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return listaCedula;
    }

    public void updateUsuarioMobile(String usuario) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        // getLocalContentProvider gives null when the provider is not in this process, so the
        // update runs only in-process.
        if (client != null && client.getLocalContentProvider() != null) {

            ContentValues values = new ContentValues();
            values.put("usuario_mobile", usuario);
            // Only rows whose usuario_mobile is NULL or empty change, so records already tied to a
            // user keep their owner.
            client.getLocalContentProvider().update(Contract.Cedulas.CONTENT_URI, values, "usuario_mobile IS NULL OR usuario_mobile = '' ", null);

            client.release();
        }

    }

    /**
     * Returns true when the scan ends without an exception, even if no row matched; an unparsable
     * fecha_creacion throws, stops the loop at that row and yields false.
     */
    public boolean parcheCedula2019(String fecha) {
        boolean respuesta = false;
        Cursor cursor = null;
        try {
            String where = "fecha_sincronizacion = ? ";
            String[] argumentos = {fecha};

            cursor = mResolver.query(getObjectView().getContentUri(), null, where, argumentos, null);

            Calendar fechaActual = Calendar.getInstance();
            Calendar fechaDatabase = Calendar.getInstance();
            // Only rows created in the current calendar year are reset; a row with the matching
            // sync date but created in an earlier year stays as it is.
            int anio = fechaActual.get(Calendar.YEAR);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    Cedula object = getObjectView().newObject(cursor);
                    if (object.getFechaCreacion() != null) {
                        Date fechaCon = DateUtils.sdfCompleto.parse(object.getFechaCreacion());
                        fechaDatabase.setTime(fechaCon);
                        if (fechaDatabase.get(Calendar.YEAR) == anio) {
                            // Sets state PE, enviado false and an empty sync date, which makes the
                            // row match the first condition of getCedulaEstadoPendiente; each row
                            // is written with its own update call.
                            object.setEstadoSincronizacion("PE");
                            object.setEnviado("false");
                            object.setFechaSincronizacion("");
                            update(object);
                        }
                    }
                } while (cursor.moveToNext());
            }
            respuesta = true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return respuesta;
    }
}
