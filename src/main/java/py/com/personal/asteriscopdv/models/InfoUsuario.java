/*
 * Maps one row of the INFO_USUARIO table, pairing a usuario string with an info string, to an
 * object and back, together with the inherited audit and sync fields. The Cursor constructor and
 * getContentValues share column names, so rows round-trip, and the Parcel constructor reads in the
 * order writeToParcel writes. The BaseModel overrides give generic storage code the table name,
 * URI and key column names.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class InfoUsuario extends EntidadBase implements Parcelable, BaseModel<InfoUsuario>{
    private String usuario;
    private String info;

    /**
     * Leaves all fields null until setters run.
     */
    public InfoUsuario() {

    }

    /**
     * Needs the cursor already on a row and every listed column in the projection; a missing one
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public InfoUsuario(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
        this.info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
        this.fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
        this.fechaModificacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_modificacion"));
        this.usuarioCreacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_creacion"));
        this.usuarioModificacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_modificacion"));
        this.usuarioEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_eliminacion"));
        this.fechaEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_eliminacion"));

        this.activo = cursor.getString(cursor.getColumnIndexOrThrow("activo"));
        this.enviado = cursor.getString(cursor.getColumnIndexOrThrow("enviado"));
    }

    /**
     * Mirrors writeToParcel: both keys, usuario, info, three dates, three users, activo, enviado.
     * The date block differs from the Cursor constructor's order, which does not matter there
     * because cursor reads go by column name.
     */
    public InfoUsuario(Parcel in) {
        this.id = in.readString();
        this.idMovil = in.readString();
        this.usuario = in.readString();
        this.info = in.readString();
        this.fechaCreacion = in.readString();
        this.fechaModificacion = in.readString();
        this.fechaEliminacion = in.readString();
        this.usuarioCreacion = in.readString();
        this.usuarioModificacion = in.readString();
        this.usuarioEliminacion = in.readString();
        this.activo = in.readString();
        this.enviado = in.readString();
    }

    @Override
    public String getLocalId() {
        return this.idMovil;
    }

    @Override
    public String getWebPk() {
        return this.id;
    }

    /**
     * Resolves to the InfosUsuarios entry in Contract, used by generic provider calls.
     */
    @Override
    public Uri getContentUri() {
        return Contract.InfosUsuarios.CONTENT_URI;
    }

    @Override
    public String getTableName() {
        return "INFO_USUARIO";
    }

    /**
     * Puts both keys and every field under the names the Cursor constructor reads, so a saved row
     * can be read back into an equal object.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("_id", getIdMovil());

        values.put("usuario", getUsuario());
        values.put("info", getInfo());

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
     * Lets generic code build an InfoUsuario from each row of a query.
     */
    @Override
    public InfoUsuario newObject(Cursor cursor) {
        return new InfoUsuario(cursor);
    }

    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    /**
     * Must match the id and _id keys written by getContentValues.
     */
    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Creator<InfoUsuario> CREATOR = new Creator<InfoUsuario>() {
        @Override
        public InfoUsuario createFromParcel(Parcel in) {
            return new InfoUsuario(in);
        }

        @Override
        public InfoUsuario[] newArray(int size) {
            return new InfoUsuario[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores the flags and writes strings only, which is why describeContents returns zero.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.idMovil);
        parcel.writeString(this.usuario);
        parcel.writeString(this.info);
        parcel.writeString(this.fechaCreacion);
        parcel.writeString(this.fechaModificacion);
        parcel.writeString(this.fechaEliminacion);
        parcel.writeString(this.usuarioCreacion);
        parcel.writeString(this.usuarioModificacion);
        parcel.writeString(this.usuarioEliminacion);
        parcel.writeString(this.activo);
        parcel.writeString(this.enviado);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getIdMovil() {
        return idMovil;
    }

    @Override
    public void setIdMovil(String idMovil) {
        this.idMovil = idMovil;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * String concatenation turns a null field into the text null; usuario u1 with info i9 gives
     * "Usuario u1 con info i9".
     */
    @Override
    public String nombreAMostrar() {
        return "Usuario " + usuario + " con info " + info ;
    }
}
