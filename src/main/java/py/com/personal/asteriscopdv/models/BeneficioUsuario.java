/*
 * Holds one row of BENEFICIO_USUARIO, which pairs a usuario value with a beneficio value along
 * with the common audit fields. It converts that row between Cursor, ContentValues and Parcel the
 * same way Beneficio does. Both pair values are plain strings, and nothing here checks what they
 * refer to.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Modelo del objeto BeneficioUsuario.
 * Extiende de Entidad Base e implementa todos
 * los campos que esta tabla tiene.
 */
public class BeneficioUsuario extends EntidadBase implements Parcelable, BaseModel<BeneficioUsuario> {

    /**
     * Both are stored as the raw column strings, not as loaded objects.
     */
    private String usuario;
    private String beneficio;
    public BeneficioUsuario() { /* vacio */ }

    /**
     * Needs all twelve columns in the cursor's projection, because a missing one makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public BeneficioUsuario(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
        this.beneficio = cursor.getString(cursor.getColumnIndexOrThrow("beneficio"));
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
     * Reads twelve strings in the same order writeToParcel writes them: the two ids, usuario
     * before beneficio, then the dates with fechaEliminacion ahead of the usuario audit fields.
     * Changing one side without the other shifts every later field.
     */
    public BeneficioUsuario(Parcel source) {
        this.id = source.readString();
        this.idMovil = source.readString();
        this.usuario = source.readString();
        this.beneficio = source.readString();
        this.fechaCreacion = source.readString();
        this.fechaModificacion = source.readString();
        this.fechaEliminacion = source.readString();
        this.usuarioCreacion = source.readString();
        this.usuarioModificacion = source.readString();
        this.usuarioEliminacion = source.readString();
        this.activo = source.readString();
        this.enviado = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The local and remote ids come from the "_id" and "id" columns, the same names the Cursor
     * constructor and getContentValues use.
     */
    @Override
    public String getLocalId() {
        return this.idMovil;
    }

    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPk() {
        return this.id;
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    @Override
    public Uri getContentUri() {
        return Contract.BeneficiosUsuarios.CONTENT_URI;
    }

    @Override
    public String getTableName() {
        return "BENEFICIO_USUARIO";
    }

    /**
     * beneficio is put before usuario here, which is harmless because ContentValues is keyed by
     * column name. Null fields become null values.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.getId());
        values.put("_id", this.getIdMovil());
        values.put("beneficio", this.getBeneficio());
        values.put("usuario", this.getUsuario());
        values.put("fecha_creacion", this.getFechaCreacion());
        values.put("fecha_modificacion", this.getFechaModificacion());
        values.put("fecha_eliminacion", this.getFechaEliminacion());
        values.put("usuario_creacion", this.getUsuarioCreacion());
        values.put("usuario_modificacion", this.getUsuarioModificacion());
        values.put("usuario_eliminacion", this.getUsuarioEliminacion());
        values.put("activo", this.getActivo());
        values.put("enviado", this.getEnviado());
        return values;
    }

    /**
     * Reads only the cursor and never this instance, so an empty instance is enough to act as the
     * factory.
     */
    @Override
    public BeneficioUsuario newObject(Cursor cursor) {
        return new BeneficioUsuario(cursor);
    }

    /**
     * flags is not used. Any reordering here must be repeated in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.idMovil);
        dest.writeString(this.usuario);
        dest.writeString(this.beneficio);
        dest.writeString(this.fechaCreacion);
        dest.writeString(this.fechaModificacion);
        dest.writeString(this.fechaEliminacion);
        dest.writeString(this.usuarioCreacion);
        dest.writeString(this.usuarioModificacion);
        dest.writeString(this.usuarioEliminacion);
        dest.writeString(this.activo);
        dest.writeString(this.enviado);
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

    public String getBeneficio() {
        return beneficio;
    }

    public void setBeneficio(String beneficio) {
        this.beneficio = beneficio;
    }

    /**
     * Joins both values into one sentence by string concatenation, so a null field shows up as the
     * text "null". For example, usuario "7" with no beneficio gives "Usuario 7 con beneficio
     * null".
     */
    @Override
    public String nombreAMostrar() {
        return "Usuario " + this.usuario + " con beneficio " + this.beneficio;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<BeneficioUsuario> CREATOR = new Parcelable.Creator<BeneficioUsuario>() {

        @Override
        public BeneficioUsuario createFromParcel(Parcel source) {
            return new BeneficioUsuario(source);
        }

        @Override
        public BeneficioUsuario[] newArray(int size) {
            return new BeneficioUsuario[size];
        }
    };
}
