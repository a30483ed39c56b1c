/*
 * Links a request to a reference in the SOLICITUD_REFERENCIA table and converts that link to and
 * from a Cursor, ContentValues and an Android Parcel. It has only a local "_id" key and no web
 * key. The cursor, ContentValues and Parcel code all handle the same four fields, and the Parcel
 * order must match in writeToParcel and the Parcel constructor.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Keeps no web key field, so getWebPk has nothing to return but null.
 */
public class SolicitudReferencia implements Parcelable,BaseModel<SolicitudReferencia> {
	private String idMovil;
	private String solicitud;
	private String referencia;
	private String tipoYNumReferencia;
	public String getSolicitud() {
		return solicitud;
	}
	public void setSolicitud(String solicitud) {
		this.solicitud = solicitud;
	}
	public String getReferencia() {
		return referencia;
	}
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
    public String getTipoYNumReferencia() {
        return tipoYNumReferencia;
    }

    public void setTipoYNumReferencia(String tipoYNumReferencia) {
        this.tipoYNumReferencia = tipoYNumReferencia;
    }
    public SolicitudReferencia() {	}
	
	/**
	 * Reads four columns by name; getColumnIndexOrThrow throws IllegalArgumentException if any is
	 * missing from the projection.
	 */
	public SolicitudReferencia(Cursor cursor) {
		idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        solicitud = cursor.getString(cursor.getColumnIndexOrThrow("solicitud"));
        referencia = cursor.getString(cursor.getColumnIndexOrThrow("referencia"));
        tipoYNumReferencia = cursor.getString(cursor.getColumnIndexOrThrow("tipo_num_referencia"));
	}
	
	 /**
	  * Reads in the same order as writeToParcel: idMovil, solicitud, referencia,
	  * tipoYNumReferencia.
	  */
	 protected SolicitudReferencia(Parcel in) {
		 idMovil=in.readString();
		 solicitud = in.readString();
		 referencia = in.readString();
		 tipoYNumReferencia=in.readString();
		 
	    }
	@Override
	public String getLocalId() {
		return idMovil;
	}

	@Override
	public Uri getContentUri() {
		return Contract.SolicitudesReferencias.CONTENT_URI;
	}

	/**
	 * The key column name comes from getLocalIdColumnName, so "_id" is set in one place; no "id"
	 * value is written.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(getLocalIdColumnName(), getLocalId());
		values.put("solicitud", getSolicitud());
		values.put("referencia", getReferencia());
        values.put("tipo_num_referencia", getTipoYNumReferencia());
		return values;
	}

    @Override
	public SolicitudReferencia newObject(Cursor cursor) {
		return new SolicitudReferencia(cursor);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idMovil);
		dest.writeString(solicitud);
		dest.writeString(referencia);
		dest.writeString(tipoYNumReferencia);
	}
	
	 public static final Creator<SolicitudReferencia> CREATOR = new Creator<SolicitudReferencia>() {
	        @Override
	        public SolicitudReferencia createFromParcel(Parcel in) {
	            return new SolicitudReferencia(in);
	        }

	        @Override
	        public SolicitudReferencia[] newArray(int size) {
	            return new SolicitudReferencia[size];
	        }
	    };

	/**
	 * Always null, because this model stores no web key.
	 */
	@Override
	public String getWebPk() {
		return null;
	}

	@Override
	public String getTableName() {
		return "SOLICITUD_REFERENCIA";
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
