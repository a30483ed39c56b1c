/*
 * Holds one request record of the SOLICITUD table and converts it to and from a database Cursor,
 * ContentValues and an Android Parcel. The Cursor constructor and getContentValues use the same
 * twenty-six column names, so a row read in writes back to the same columns through getContentUri.
 * Parcel reading and writing follow their own order, which differs from the column order and must
 * be kept identical on both sides. Every field is a String, including counts, coordinates and
 * dates, so no value is parsed or checked here.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Implements BaseModel directly and declares its own id and idMovil fields instead of inheriting
 * them.
 */
public class Solicitud implements Parcelable,BaseModel <Solicitud>{
	 /**
	  * Android uses this to rebuild instances and arrays from a Parcel through the protected
	  * Parcel constructor.
	  */
	 public static final Parcelable.Creator<Solicitud> CREATOR = new Parcelable.Creator<Solicitud>() {
	        @Override
	        public Solicitud createFromParcel(Parcel source) {
	            return new Solicitud(source);
	        }

	        @Override
	        public Solicitud[] newArray(int size) {
	            return new Solicitud[size];
	        }
	    };
	/**
	 * Web key, stored in column "id" and returned by getWebPk.
	 */
	private String id;
	/**
	 * Local key, stored in column "_id" and returned by getLocalId.
	 */
	private String idMovil;
	private String tipoDocumento;
	private String nroDocumento;
	private String codAgente;
	private String codOperacion;
	/**
	 * Stored in column "nro_linea", not a name derived from the field.
	 */
	private String numLinea;
	private String condComercial;
	/**
	 * Kept as text; no arithmetic is done on it in this class.
	 */
	private String cantidad;
	private String codPlanLla;
	private String codPlanSMS;
	private String codPlanDat;
	private String codPlanBB;
	private String comentarios;
	private String equipo;
	/**
	 * Coordinates are kept as text in the "latitud" and "longitud" columns.
	 */
	private String latitud;
	private String longitud;
	private String usuarioId;
	private String usuario;
	private String estadoSincSolicitud;
	private String estadoSincReferencias;
	/**
	 * Stored in column "fecha_creacion_solicitud", not "fecha_creacion".
	 */
	private String fechaCreacion;
	private String fechaSinc;
	/**
	 * The three reference totals are strings in the total_ref, total_ref_pendientes and
	 * total_ref_correctas columns; nothing here keeps them consistent with each other.
	 */
	private String totalRef;
	private String totalRefPendientes;
	private String totalRefCorrectas;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTipoDocumento() {
		return tipoDocumento;
	}
	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}
	public String getNroDocumento() {
		return nroDocumento;
	}
	public void setNroDocumento(String nroDocumento) {
		this.nroDocumento = nroDocumento;
	}
	public String getCodAgente() {
		return codAgente;
	}
	public void setCodAgente(String codAgente) {
		this.codAgente = codAgente;
	}
	public String getCodOperacion() {
		return codOperacion;
	}
	public void setCodOperacion(String codOperacion) {
		this.codOperacion = codOperacion;
	}
	public String getNumLinea() {
		return numLinea;
	}
	public void setNumLinea(String numLinea) {
		this.numLinea = numLinea;
	}
	public String getCondComercial() {
		return condComercial;
	}
	public void setCondComercial(String condComercial) {
		this.condComercial = condComercial;
	}
	public String getCantidad() {
		return cantidad;
	}
	public void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}
	public String getCodPlanLla() {
		return codPlanLla;
	}
	public void setCodPlanLla(String codPlanLla) {
		this.codPlanLla = codPlanLla;
	}
	public String getCodPlanDat() {
		return codPlanDat;
	}
	public void setCodPlanDat(String codPlanDat) {
		this.codPlanDat = codPlanDat;
	}
	public String getCodPlanSMS() {
		return codPlanSMS;
	}
	public void setCodPlanSMS(String codPlanSMS) {
		this.codPlanSMS = codPlanSMS;
	}
	public String getCodPlanBB() {
		return codPlanBB;
	}
	public void setCodPlanBB(String codPlanBB) {
		this.codPlanBB = codPlanBB;
	}
	public String getEquipo() {
		return equipo;
	}
	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}
	public String getComentarios() {
		return comentarios;
	}
	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}
	public String getUsuarioId() {
		return usuarioId;
	}
	public void setUsuarioId(String usuarioId) {
		this.usuarioId = usuarioId;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getEstadoSincSolicitud() {
		return estadoSincSolicitud;
	}
	public void setEstadoSincSolicitud(String estadoSincSolicitud) {
		this.estadoSincSolicitud = estadoSincSolicitud;
	}
	public String getFechaCreacion() {
		return fechaCreacion;
	}
	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}
	public String getFechaSinc() {
		return fechaSinc;
	}
	public void setFechaSinc(String fechaSinc) {
		this.fechaSinc = fechaSinc;
	}	
	public Solicitud() {
	}
	
	/**
	 * Reads all twenty-six columns by name; getColumnIndexOrThrow throws IllegalArgumentException
	 * if any is missing from the query projection.
	 */
	public Solicitud(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        tipoDocumento = cursor.getString(cursor.getColumnIndexOrThrow("tipo_documento"));
        nroDocumento = cursor.getString(cursor.getColumnIndexOrThrow("nro_documento"));
        codAgente = cursor.getString(cursor.getColumnIndexOrThrow("cod_agente"));
        codOperacion = cursor.getString(cursor.getColumnIndexOrThrow("cod_operacion"));
        numLinea = cursor.getString(cursor.getColumnIndexOrThrow("nro_linea"));
        condComercial = cursor.getString(cursor.getColumnIndexOrThrow("cond_comercial"));
        cantidad = cursor.getString(cursor.getColumnIndexOrThrow("cantidad"));
        codPlanLla = cursor.getString(cursor.getColumnIndexOrThrow("cod_plan_lla"));
        codPlanSMS = cursor.getString(cursor.getColumnIndexOrThrow("cod_plan_sms"));
        codPlanDat = cursor.getString(cursor.getColumnIndexOrThrow("cod_plan_dat"));
        codPlanBB = cursor.getString(cursor.getColumnIndexOrThrow("cod_plan_bb"));
        comentarios = cursor.getString(cursor.getColumnIndexOrThrow("comentarios"));
        equipo = cursor.getString(cursor.getColumnIndexOrThrow("equipo"));
        latitud = cursor.getString(cursor.getColumnIndexOrThrow("latitud"));
        longitud = cursor.getString(cursor.getColumnIndexOrThrow("longitud"));
        usuarioId = cursor.getString(cursor.getColumnIndexOrThrow("usuario_id"));
        usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
        estadoSincSolicitud = cursor.getString(cursor.getColumnIndexOrThrow("estado_sinc_solicitud"));
        estadoSincReferencias = cursor.getString(cursor.getColumnIndexOrThrow("estado_sinc_referencias"));
        fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion_solicitud"));
        fechaSinc = cursor.getString(cursor.getColumnIndexOrThrow("fecha_sinc"));
        totalRef= cursor.getString(cursor.getColumnIndexOrThrow("total_ref"));
        totalRefPendientes=cursor.getString(cursor.getColumnIndexOrThrow("total_ref_pendientes"));
        totalRefCorrectas=cursor.getString(cursor.getColumnIndexOrThrow("total_ref_correctas"));
	}
	 /**
	  * The order here mirrors writeToParcel, not the cursor: codPlanDat comes before codPlanSMS,
	  * equipo before comentarios, totalRefCorrectas before totalRefPendientes, and the coordinates
	  * come last. Since every field is a String, a mismatch would not fail but would put values
	  * into the wrong fields.
	  */
	 protected Solicitud(Parcel in) {
		 id = in.readString();
		 idMovil=in.readString();
		 tipoDocumento = in.readString();
		 nroDocumento = in.readString();
		 codAgente = in.readString();
		 codOperacion = in.readString();
		 numLinea = in.readString();
		 condComercial = in.readString();
		 cantidad = in.readString();
		 codPlanLla = in.readString();
		 codPlanDat = in.readString();
		 codPlanSMS = in.readString();
		 codPlanBB = in.readString();
		 equipo = in.readString();
		 comentarios=in.readString();
		 usuarioId = in.readString();
		 usuario = in.readString();
		 estadoSincSolicitud = in.readString();
		 estadoSincReferencias = in.readString();
		 fechaCreacion = in.readString();
	     fechaSinc = in.readString();
		 totalRef= in.readString();
		 totalRefCorrectas=in.readString();
		 totalRefPendientes=in.readString();
		 latitud=in.readString();
		 longitud=in.readString();
	    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes twenty-six strings in the order the Parcel constructor reads them; a new field must
	 * be added to both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(idMovil);
		dest.writeString(tipoDocumento);
		dest.writeString(nroDocumento);
		dest.writeString(codAgente);
		dest.writeString(codOperacion);
		dest.writeString(numLinea);
		dest.writeString(condComercial);
		dest.writeString(cantidad);
		dest.writeString(codPlanLla);
		dest.writeString(codPlanDat);
		dest.writeString(codPlanSMS);
		dest.writeString(codPlanBB);
		dest.writeString(equipo);
		dest.writeString(comentarios);
		dest.writeString(usuarioId);
		dest.writeString(usuario);
		dest.writeString(estadoSincSolicitud);
		dest.writeString(estadoSincReferencias);
		dest.writeString(fechaCreacion);
		dest.writeString(fechaSinc);
		dest.writeString(totalRef);
		dest.writeString(totalRefCorrectas);
		dest.writeString(totalRefPendientes);
		dest.writeString(latitud);
		dest.writeString(longitud);
		
		
	}
	
	public String getEstadoSincReferencias() {
		return estadoSincReferencias;
	}
	public void setEstadoSincReferencias(String estadoSincReferencias) {
		this.estadoSincReferencias = estadoSincReferencias;
	}

	/**
	 * Returns idMovil, the value kept in the "_id" column named by getLocalIdColumnName.
	 */
	@Override
	public String getLocalId() {
		return idMovil;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getTotalRef() {
		return totalRef;
	}
	public void setTotalRef(String totalRef) {
		this.totalRef = totalRef;
	}
	public String getTotalRefCorrectas() {
		return totalRefCorrectas;
	}
	public void setTotalRefCorrectas(String totalRefCorrectas) {
		this.totalRefCorrectas = totalRefCorrectas;
	}
	public String getTotalRefPendientes() {
		return totalRefPendientes;
	}
	public void setTotalRefPendientes(String totalRefPendientes) {
		this.totalRefPendientes = totalRefPendientes;
	}


	/**
	 * Returns id, the value kept in the "id" column named by getWebPKColumnName.
	 */
	@Override
	public String getWebPk() {
		return id;
	}

	@Override
	public Uri getContentUri() {
		return Contract.Solicitudes.CONTENT_URI;
	}

	/**
	 * Uses getWebPk and getLocalId for the two keys, so both follow any change to those methods.
	 * The twenty-six keys equal the names read by the Cursor constructor, so a row read through it
	 * writes back the same columns.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues local = new ContentValues();
		
		local.put("id", getWebPk());
        local.put("_id", getLocalId() );
        local.put("tipo_documento", getTipoDocumento());
        local.put("nro_documento", getNroDocumento());
        local.put("nro_linea", getNumLinea());
        local.put("cod_agente", getCodAgente());
        local.put("cod_operacion", getCodOperacion());
        local.put("cond_comercial", getCondComercial());
        local.put("cantidad", getCantidad());
        local.put("cod_plan_lla", getCodPlanLla());
        local.put("cod_plan_sms", getCodPlanSMS());
        local.put("cod_plan_dat", getCodPlanDat());
        local.put("cod_plan_bb", getCodPlanBB());
        local.put("equipo", getEquipo());
        local.put("comentarios", getComentarios());
        local.put("latitud", getLatitud());
        local.put("longitud", getLongitud());
        local.put("usuario_id", getUsuarioId());
        local.put("usuario", getUsuario());
        local.put("estado_sinc_solicitud", getEstadoSincSolicitud());
        local.put("estado_sinc_referencias", getEstadoSincReferencias());
        local.put("fecha_creacion_solicitud", getFechaCreacion());
        local.put("fecha_sinc", getFechaSinc());
        local.put("total_ref_pendientes", getTotalRefPendientes());
        local.put("total_ref_correctas", getTotalRefCorrectas());
        local.put("total_ref", getTotalRef());
        return local;
	}

	/**
	 * Lets generic code holding one instance build new Solicitud objects from cursor rows.
	 */
	@Override
	public Solicitud newObject(Cursor cursor) {
		return new Solicitud(cursor);
	}

	/**
	 * Table name paired with the "_id" and "id" column names below and with the keys used in
	 * getContentValues.
	 */
	@Override
	public String getTableName() {
		return "SOLICITUD";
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
