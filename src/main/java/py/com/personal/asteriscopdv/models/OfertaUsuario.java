/*
 * Moves one record linking a usuario value to an oferta value between a Cursor row, an Android
 * Parcel and a ContentValues map for the provider at Contract.OfertasUsuarios.CONTENT_URI. Both
 * link fields are plain Strings stored as given, next to the inherited ids and the creation,
 * modification, deletion, activo and enviado fields. The Cursor constructor and getContentValues
 * share column names, and the Parcel constructor must read in the order writeToParcel writes.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class OfertaUsuario extends EntidadBase implements Parcelable, BaseModel<OfertaUsuario> {

    private String usuario;
    private String oferta;

    public OfertaUsuario() {
    }

    /**
     * Looks up each column by name on the cursor's current row. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column such as "oferta" is absent from the projection.
     */
    public OfertaUsuario(Cursor c) {
        id = c.getString(c.getColumnIndexOrThrow("id"));
        idMovil = c.getString(c.getColumnIndexOrThrow("_id"));
        usuario = c.getString(c.getColumnIndexOrThrow("usuario"));
        oferta = c.getString(c.getColumnIndexOrThrow("oferta"));


        fechaCreacion = c.getString(c.getColumnIndexOrThrow("fecha_creacion"));
        fechaModificacion = c.getString(c.getColumnIndexOrThrow("fecha_modificacion"));
        usuarioCreacion = c.getString(c.getColumnIndexOrThrow("usuario_creacion"));
        usuarioModificacion = c.getString(c.getColumnIndexOrThrow("usuario_modificacion"));
        usuarioEliminacion = c.getString(c.getColumnIndexOrThrow("usuario_eliminacion"));
        fechaEliminacion = c.getString(c.getColumnIndexOrThrow("fecha_eliminacion"));
        activo = c.getString(c.getColumnIndexOrThrow("activo"));
        enviado = c.getString(c.getColumnIndexOrThrow("enviado"));
    }

    /**
     * Reads the ids, then usuario and oferta, then the inherited fields, mirroring writeToParcel
     * field for field. A Parcel carries no names, so any reorder on one side must also be made on
     * the other.
     */
    public OfertaUsuario(Parcel parcel) {
        this.id = parcel.readString();
        this.idMovil = parcel.readString();
        this.usuario = parcel.readString();
        this.oferta = parcel.readString();

        this.fechaCreacion = parcel.readString();
        this.fechaModificacion = parcel.readString();
        this.fechaEliminacion = parcel.readString();
        this.usuarioCreacion = parcel.readString();
        this.usuarioModificacion = parcel.readString();
        this.usuarioEliminacion = parcel.readString();
        this.activo = parcel.readString();
        this.enviado = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so unset fields come back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(idMovil);
        parcel.writeString(usuario);
        parcel.writeString(oferta);

        parcel.writeString(fechaCreacion);
        parcel.writeString(fechaModificacion);
        parcel.writeString(fechaEliminacion);
        parcel.writeString(usuarioCreacion);
        parcel.writeString(usuarioModificacion);
        parcel.writeString(usuarioEliminacion);
        parcel.writeString(activo);
        parcel.writeString(enviado);
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray returns an array of null
     * slots.
     */
    public static final Parcelable.Creator<OfertaUsuario> CREATOR = new Parcelable.Creator<OfertaUsuario>() {

        @Override
        public OfertaUsuario createFromParcel(Parcel parcel) {
            return new OfertaUsuario(parcel);
        }

        @Override
        public OfertaUsuario[] newArray(int size) {
            return new OfertaUsuario[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdMovil() {
        return idMovil;
    }

    public void setIdMovil(String idMovil) {
        this.idMovil = idMovil;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getOferta() {
        return oferta;
    }

    public void setOferta(String oferta) {
        this.oferta = oferta;
    }


    /**
     * The "_id" and "id" column names pair with getLocalId and getWebPk, which return idMovil and
     * id.
     */
    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    @Override
    public String getLocalId() {
        return idMovil;
    }

    @Override
    public String getWebPk() {
        return id;
    }

    @Override
    public String getTableName() {
        return "OFERTA_USUARIO";
    }

    @Override
    public Uri getContentUri() {
        return Contract.OfertasUsuarios.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Uses the same keys the Cursor constructor reads. Null fields are put as null, so
        // inserting or updating with these values sets those columns to NULL.
        final ContentValues values = new ContentValues();

        values.put("id", getId());
        values.put("_id", getIdMovil());
        values.put("usuario", getUsuario());
        values.put("oferta", getOferta());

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
     * Concatenates both link values into a label: with usuario "7" and oferta "3" it yields
     * "Usuario 7 con oferta 3", and a null value appears as the text null.
     */
    @Override
    public String nombreAMostrar() {
        return "Usuario " + usuario + " con oferta " + oferta;
    }

    /**
     * Builds a new OfertaUsuario from the cursor's current row without using this instance's
     * fields.
     */
    @Override
    public OfertaUsuario newObject(Cursor c) {
        return new OfertaUsuario(c);
    }
}
