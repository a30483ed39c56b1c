/*
 * Maps one row of the MANTENIMIENTO table, holding an entidad string and the last download and
 * last upload timestamps as strings, plus the inherited audit and sync fields. The Cursor
 * constructor and getContentValues use the same column names, camelCase for the two timestamps and
 * snake case for the audit columns, so a row read and written back keeps its values. The Parcel
 * constructor and writeToParcel share one field order. The BaseModel overrides supply table, URI
 * and key column names to generic storage code.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class Mantenimiento extends EntidadBase implements Parcelable, BaseModel<Mantenimiento> {
    /**
     * Also the display label returned by nombreAMostrar.
     */
    private String entidad;
    /**
     * The column name fechaUltimaDescaga is spelled identically here, in the cursor read and in
     * getContentValues, so renaming it in one place alone breaks the mapping.
     */
    private String fechaUltimaDescaga;
    private String fechaUltimaSubida;

    public Mantenimiento() {

    }

    /**
     * Needs the cursor positioned on a row with every listed column selected, since
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing one.
     */
    public Mantenimiento(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.entidad = cursor.getString(cursor.getColumnIndexOrThrow("entidad"));
        this.fechaUltimaDescaga = cursor.getString(cursor.getColumnIndexOrThrow("fechaUltimaDescaga"));
        this.fechaUltimaSubida = cursor.getString(cursor.getColumnIndexOrThrow("fechaUltimaSubida"));
        this.fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
        this.fechaModificacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_modificacion"));
        this.fechaEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_eliminacion"));
        this.usuarioCreacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_creacion"));
        this.usuarioModificacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_modificacion"));
        this.usuarioEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_eliminacion"));
        this.activo = cursor.getString(cursor.getColumnIndexOrThrow("activo"));
        this.enviado = cursor.getString(cursor.getColumnIndexOrThrow("enviado"));
    }

    /**
     * Reads in the order writeToParcel writes: both keys, entidad, the two timestamps, three
     * dates, three users, activo, enviado.
     */
    public Mantenimiento(Parcel source) {
        this.id = source.readString();
        this.idMovil = source.readString();
        this.entidad = source.readString();
        this.fechaUltimaDescaga = source.readString();
        this.fechaUltimaSubida = source.readString();
        this.fechaCreacion = source.readString();
        this.fechaModificacion = source.readString();
        this.fechaEliminacion = source.readString();
        this.usuarioCreacion = source.readString();
        this.usuarioModificacion = source.readString();
        this.usuarioEliminacion = source.readString();
        this.activo = source.readString();
        this.enviado = source.readString();
    }

    /**
     * Ignores the flags; any change here needs the same change in the Parcel constructor or later
     * fields land in the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.idMovil);
        parcel.writeString(this.entidad);
        parcel.writeString(this.fechaUltimaDescaga);
        parcel.writeString(this.fechaUltimaSubida);
        parcel.writeString(this.fechaCreacion);
        parcel.writeString(this.fechaModificacion);
        parcel.writeString(this.fechaEliminacion);
        parcel.writeString(this.usuarioCreacion);
        parcel.writeString(this.usuarioModificacion);
        parcel.writeString(this.usuarioEliminacion);
        parcel.writeString(this.activo);
        parcel.writeString(this.enviado);
    }

    public String getEntidad() {
        return entidad;
    }

    public void setEntidad(String entidad) {
        this.entidad = entidad;
    }

    public String getFechaUltimaDescaga() {
        return fechaUltimaDescaga;
    }

    public void setFechaUltimaDescaga(String fechaUltimaDescaga) {
        this.fechaUltimaDescaga = fechaUltimaDescaga;
    }

    public String getFechaUltimaSubida() {
        return fechaUltimaSubida;
    }

    public void setFechaUltimaSubida(String fechaUltimaSubida) {
        this.fechaUltimaSubida = fechaUltimaSubida;
    }

    /**
     * Device-side key from the _id column.
     */
    @Override
    public String getLocalId() {
        return this.idMovil;
    }

    /**
     * Delegates to the inherited getId, so it returns the value stored under the id column.
     */
    @Override
    public String getWebPk() {
        return getId();
    }

    @Override
    public Uri getContentUri() {
        return Contract.Mantenimientos.CONTENT_URI;
    }

    @Override
    public String getTableName() {
        return "MANTENIMIENTO";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    /**
     * Column names must match the Cursor constructor's, including the camelCase timestamp columns.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("_id", getIdMovil());
        values.put("entidad", getEntidad());
        values.put("fechaUltimaDescaga", getFechaUltimaDescaga());
        values.put("fechaUltimaSubida", getFechaUltimaSubida());
        values.put("fecha_creacion", getFechaCreacion());
        values.put("fecha_modificacion", getFechaModificacion());
        values.put("fecha_eliminacion", getFechaEliminacion());
        values.put("usuario_creacion", getUsuarioCreacion());
        values.put("usuario_modificacion", getUsuarioModificacion());
        values.put("usuario_eliminacion", getUsuarioEliminacion());
        values.put("activo", getActivo());
        values.put("enviado", getEnviado());
        return values;
    }

    /**
     * Factory hook that lets generic code turn each query row into a Mantenimiento.
     */
    @Override
    public Mantenimiento newObject(Cursor cursor) {
        return new Mantenimiento(cursor);
    }

    @Override
    public String nombreAMostrar() {
        return this.entidad;
    }

    /**
     * Zero because only strings are written, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<Mantenimiento> CREATOR = new Creator<Mantenimiento>() {
        @Override
        public Mantenimiento createFromParcel(Parcel parcel) {
            return new Mantenimiento(parcel);
        }

        @Override
        public Mantenimiento[] newArray(int i) {
            return new Mantenimiento[i];
        }
    };

    /**
     * Must match the _id key used by getContentValues and the Cursor constructor.
     */
    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }
}
