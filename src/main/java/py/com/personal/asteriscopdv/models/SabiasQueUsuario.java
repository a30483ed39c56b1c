/*
 * Maps one row of the SABIASQUE_USUARIO table to an object and back, and carries it between
 * Android components as a Parcelable. The Cursor constructor reads columns by name, and
 * getContentValues writes the same twelve column names, so a row read in can be written back
 * unchanged. The id, idMovil, date, user, activo and enviado fields are assigned here but
 * inherited from EntidadBase; only usuario and sabiasque are declared in this class. The Parcel
 * constructor must read the strings in exactly the order writeToParcel writes them.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Pairs a user with a sabiasque entry; id is the web key in column "id" and idMovil the local key
 * in column "_id".
 */
public class SabiasQueUsuario extends EntidadBase implements Parcelable,BaseModel<SabiasQueUsuario> {
	private String usuario;
	private String sabiasque;
	
	public SabiasQueUsuario() {
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if any of the twelve columns is
	 * missing, so the query projection must include all of them.
	 */
	public SabiasQueUsuario(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
		sabiasque = cursor.getString(cursor.getColumnIndexOrThrow("sabiasque"));
		fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
		fechaModificacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_modificacion"));
		usuarioCreacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_creacion"));
		usuarioModificacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_modificacion"));
		usuarioEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_eliminacion"));
		fechaEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_eliminacion"));
		activo = cursor.getString(cursor.getColumnIndexOrThrow("activo"));
		enviado = cursor.getString(cursor.getColumnIndexOrThrow("enviado"));
	}
	/**
	 * Reads fechaEliminacion before usuarioCreacion, unlike the cursor order, because it mirrors
	 * writeToParcel; all fields are strings, so a mismatch would silently shift values into the
	 * wrong fields.
	 */
	public SabiasQueUsuario(Parcel in) {
		id = in.readString();
		idMovil = in.readString();
        usuario = in.readString();
        sabiasque = in.readString();
        fechaCreacion = in.readString();
        fechaModificacion = in.readString();
        fechaEliminacion = in.readString();
        usuarioCreacion = in.readString();
        usuarioModificacion = in.readString();
        usuarioEliminacion = in.readString();
        activo = in.readString();
        enviado = in.readString();
		
	}
	/**
	 * The local key is idMovil, the value stored in the "_id" column named by
	 * getLocalIdColumnName.
	 */
	@Override
	public String getLocalId() {
		return idMovil;
	}

	@Override
	public String getWebPk() {
		return id;
	}

	@Override
	public Uri getContentUri() {
		return Contract.SabiasQuesUsuarios.CONTENT_URI;
	}

	/**
	 * Keys match the column names read by the Cursor constructor, so the result can be inserted or
	 * updated through getContentUri and read back field for field.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues local = new ContentValues();
		local.put("id", getId());
		local.put("_id", getIdMovil());
		local.put("usuario", getUsuario());
		local.put("sabiasque", getSabiasque());
		local.put("fecha_creacion", getFechaCreacion());
		local.put("fecha_modificacion", getFechaModificacion());
		local.put("fecha_eliminacion", getFechaEliminacion());
		local.put("usuario_creacion", getUsuarioCreacion());
		local.put("usuario_modificacion", getUsuarioModificacion());
		local.put("usuario_eliminacion", getUsuarioEliminacion());
		local.put("activo", getActivo());
		local.put("enviado", getEnviado());
		return local;
	}

	/**
	 * Lets generic code holding one instance build new objects from cursor rows without knowing
	 * the concrete class.
	 */
	@Override
	public SabiasQueUsuario newObject(Cursor cursor) {
		return new SabiasQueUsuario(cursor);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes twelve strings in the order the Parcel constructor reads them; a new field must be
	 * added to both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(idMovil);
		dest.writeString(usuario);
		dest.writeString(sabiasque);
		dest.writeString(fechaCreacion);
		dest.writeString(fechaModificacion);
		dest.writeString(fechaEliminacion);
		dest.writeString(usuarioCreacion);
		dest.writeString(usuarioModificacion);
		dest.writeString(usuarioEliminacion);
		dest.writeString(activo);
		dest.writeString(enviado);
		
	}
	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<SabiasQueUsuario> CREATOR = new Creator<SabiasQueUsuario>() {
        @Override
        public SabiasQueUsuario createFromParcel(Parcel in) {
            return new SabiasQueUsuario(in);
        }

        @Override
        public SabiasQueUsuario[] newArray(int size) {
            return new SabiasQueUsuario[size];
        }
    };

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

	public String getSabiasque() {
		return sabiasque;
	}

	public void setSabiasque(String sabiasque) {
		this.sabiasque = sabiasque;
	}
	/**
	 * Built by string concatenation, so a null usuario or sabiasque appears as the text "null".
	 */
	@Override
	public String nombreAMostrar(){
		return "Usuario "+this.usuario+"con sabiasque "+this.sabiasque;
	}

	/**
	 * Table name paired with the "_id" and "id" column names below.
	 */
	@Override
	public String getTableName() {
		return "SABIASQUE_USUARIO";
	}

	@Override
	public String getLocalIdColumnName() {
		return "_id";
	}

	@Override
	public String getWebPKColumnName() {
		return "id";
	}

}
