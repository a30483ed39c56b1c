package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Contrato base para los Modelos del sistema
 */
public interface BaseModel<T> {

    /**
     * El ID del objeto en este equipo.
     */
    String getLocalId();

    /**
     * El nombre de la columna en la DB del ID Local/Movil
     */
    String getLocalIdColumnName();

    /**
     * El ID del objeto en la tabla local en el back Remoto
     */
    String getWebPk();

    /**
     * El nombre de la columna en la DB del ID Web
     */
    String getWebPKColumnName();

    /**
     * El Uri al Content Provider de la tabla correspondiente.
     */
    Uri getContentUri();

    /**
     * El nombre de la tabla en la DB
     */
    String getTableName();

    /**
     * Los campos de la tabla a un Objeto para guardar.
     */
    ContentValues getContentValues();

    /**
     * Crea una instancia de esta entidad a partir del cursor que
     * se envia por parametro.
     * Este cursor necesita tener todos los campos de la tabla.
     */
    T newObject(Cursor cursor);
}
