/*
 * Maps one local database row to an object and back, pairing two string fields, usuario and
 * comparativo, with the id and audit fields it inherits. A row can enter through the cursor
 * constructor, and it leaves through getContentValues under the same column names. The parcel
 * constructor and writeToParcel carry the object between Android components. The table name, key
 * column names and content URI tell generic code where to store the object. All values stay
 * strings, and no method here checks or converts them.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class ComparativoUsuario extends EntidadBase implements Parcelable, BaseModel<ComparativoUsuario>{

	private String usuario;
	private String comparativo;
	
	/**
	 * Leaves every field null, so callers fill it through setters before calling getContentValues.
	 */
	public ComparativoUsuario() {
		
	}
	
	/**
	 * Reads the twelve strings in exactly the order writeToParcel writes them. Adding or moving a
	 * field in only one of the two methods shifts every later value into the wrong field.
	 */
	public ComparativoUsuario(Parcel in){
		this.id = in.readString();
		this.idMovil = in.readString();
		this.usuario = in.readString();
		this.comparativo = in.readString();
		this.fechaCreacion = in.readString();
		this.fechaModificacion = in.readString();
		this.fechaEliminacion = in.readString();
		this.usuarioCreacion = in.readString();
		this.usuarioModificacion = in.readString();
		this.usuarioEliminacion = in.readString();
		this.activo = in.readString();
		this.enviado = in.readString();
	}

	/**
	 * Reads the cursor's current row by column name, so column order does not matter.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the query's projection lacks any of
	 * the twelve columns.
	 */
	public ComparativoUsuario(Cursor cursor) {
		super();
		this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		// The "_id" column holds the local id, while "id" holds the key that getWebPk returns.
		this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		this.usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
		this.comparativo = cursor.getString(cursor.getColumnIndexOrThrow("comparativo"));
		this.fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
		this.fechaModificacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_modificacion"));
		this.usuarioCreacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_creacion"));
		this.usuarioModificacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_modificacion"));
		this.usuarioEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_eliminacion"));
		this.fechaEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_eliminacion"));
		this.activo = cursor.getString(cursor.getColumnIndexOrThrow("activo"));
		this.enviado = cursor.getString(cursor.getColumnIndexOrThrow("enviado"));
	}
	
	@Override
	public String getLocalId() {
		return this.idMovil;
	}

	@Override
	public String getWebPk() {
		return this.id;
	}

	@Override
	public Uri getContentUri() {
		return Contract.ComparativosUsuarios.CONTENT_URI;
	}

	/**
	 * Uses the same twelve column names the cursor constructor reads, so a row written from these
	 * values can be read back into an equal object. Null fields are stored as null values.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", this.getId());
		values.put("_id", this.getIdMovil());
		values.put("usuario", this.getUsuario());
		values.put("comparativo", this.getComparativo());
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

	@Override
	public ComparativoUsuario newObject(Cursor cursor) {
		return new ComparativoUsuario(cursor);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.idMovil);
		dest.writeString(this.usuario);
		dest.writeString(this.comparativo);
		dest.writeString(this.fechaCreacion);
		dest.writeString(this.fechaModificacion);
		dest.writeString(this.fechaEliminacion);
		dest.writeString(this.usuarioCreacion);
		dest.writeString(this.usuarioModificacion);
		dest.writeString(this.usuarioEliminacion);
		dest.writeString(this.activo);
		dest.writeString(this.enviado);
	}
	
    /**
     * Android looks up this static CREATOR field to rebuild objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<ComparativoUsuario> CREATOR = new Creator<ComparativoUsuario>(){
		@Override
		public ComparativoUsuario createFromParcel(Parcel source) {
			return new ComparativoUsuario(source);
		}

		@Override
		public ComparativoUsuario[] newArray(int size) {
			return new ComparativoUsuario[size];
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

	public String getComparativo() {
		return comparativo;
	}

	public void setComparativo(String comparativo) {
		this.comparativo = comparativo;
	}

	/**
	 * These column names must agree with the keys used in getContentValues and the cursor
	 * constructor.
	 */
	@Override
	public String getLocalIdColumnName() {
		return "_id";
	}

	@Override
	public String getTableName() {
		return "COMPARATIVO_USUARIO";
	}

	@Override
	public String getWebPKColumnName() {
		return "id";
	}

	@Override
	public String nombreAMostrar() {
		return "Usuario "+this.usuario+ " con comparativo "+this.comparativo;
	}
}
