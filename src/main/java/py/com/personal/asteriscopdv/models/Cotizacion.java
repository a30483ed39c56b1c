/*
 * Maps a row of the COTIZACIONES table to an object and back. The row holds sixteen string fields
 * on service selections and prices, plus the id and audit fields inherited from EntidadBase. The
 * cursor constructor reads a row by column name, and getContentValues writes the same twenty-six
 * columns back, so the two stay symmetric. The parcel constructor and writeToParcel pass the
 * object between components in a fixed field order. The table name, key columns and content URI
 * tell generic code where to store it. Prices and totals are kept as strings, and none of these
 * methods parses them or does arithmetic on them.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class Cotizacion extends EntidadBase implements Parcelable, BaseModel<Cotizacion> {

	/**
	 * Every field is a String, including the prices and totals. Any numeric check or conversion
	 * happens outside this class.
	 */
	private String flow;
	private String internet;
	private String masiva;
	private String oferta;
	private String portin;
	private String precioComboFlow;
	private String precioComboInternet;
	private String precioComboTelefonia;
	private String precioListaFlow;
	private String precioListaInternet;
	private String precioListaTelefonia;
	private String telefonia;
	private String tipoCombo;
	private String totalPrecioCombo;
	private String totalPrecioLista;
	private String zonaClaro;

	/**
	 * Leaves all fields null until setters or a caller fill them.
	 */
	public Cotizacion() {

	}

	/**
	 * Reads twenty-six strings: id and idMovil first, then the sixteen own fields in declaration
	 * order, then the audit fields from fechaCreacion to enviado. writeToParcel must keep exactly
	 * this sequence, or values land in the wrong fields.
	 */
	public Cotizacion(Parcel in) {
		this.id = in.readString();
		this.idMovil = in.readString();
		this.flow = in.readString();
		this.internet = in.readString();
		this.masiva = in.readString();
		this.oferta = in.readString();
		this.portin = in.readString();
		this.precioComboFlow = in.readString();
		this.precioComboInternet = in.readString();
		this.precioComboTelefonia = in.readString();
		this.precioListaFlow = in.readString();
		this.precioListaInternet = in.readString();
		this.precioListaTelefonia = in.readString();
		this.telefonia = in.readString();
		this.tipoCombo = in.readString();
		this.totalPrecioCombo = in.readString();
		this.totalPrecioLista = in.readString();
		this.zonaClaro = in.readString();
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
	 * Reads the current cursor row by column name, mapping each camelCase field to a snake_case
	 * column. For example, precioComboFlow comes from "precio_combo_flow". getColumnIndexOrThrow
	 * throws IllegalArgumentException if the projection omits any of the twenty-six columns.
	 */
	public Cotizacion(Cursor cursor) {
		super();
		this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		// "_id" supplies the local id, and "id" supplies the key returned by getWebPk.
		this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		this.flow = cursor.getString(cursor.getColumnIndexOrThrow("flow"));
		this.internet = cursor.getString(cursor.getColumnIndexOrThrow("internet"));
		this.masiva = cursor.getString(cursor.getColumnIndexOrThrow("masiva"));
		this.oferta = cursor.getString(cursor.getColumnIndexOrThrow("oferta"));
		this.portin = cursor.getString(cursor.getColumnIndexOrThrow("portin"));
		this.precioComboFlow = cursor.getString(cursor.getColumnIndexOrThrow("precio_combo_flow"));
		this.precioComboInternet = cursor.getString(cursor.getColumnIndexOrThrow("precio_combo_internet"));
		this.precioComboTelefonia = cursor.getString(cursor.getColumnIndexOrThrow("precio_combo_telefonia"));
		this.precioListaFlow = cursor.getString(cursor.getColumnIndexOrThrow("precio_lista_flow"));
		this.precioListaInternet = cursor.getString(cursor.getColumnIndexOrThrow("precio_lista_internet"));
		this.precioListaTelefonia = cursor.getString(cursor.getColumnIndexOrThrow("precio_lista_telefonia"));
		this.telefonia = cursor.getString(cursor.getColumnIndexOrThrow("telefonia"));
		this.tipoCombo = cursor.getString(cursor.getColumnIndexOrThrow("tipo_combo"));
		this.totalPrecioCombo = cursor.getString(cursor.getColumnIndexOrThrow("total_precio_combo"));
		this.totalPrecioLista = cursor.getString(cursor.getColumnIndexOrThrow("total_precio_lista"));
		this.zonaClaro = cursor.getString(cursor.getColumnIndexOrThrow("zona_claro"));
		this.fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
		this.fechaModificacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_modificacion"));
		this.usuarioCreacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_creacion"));
		this.usuarioModificacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_modificacion"));
		// These audit fields are read in a different order than in the parcel, which is harmless
		// because cursor access goes by name.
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
		return Contract.Cotizaciones.CONTENT_URI;
	}

	/**
	 * Builds a new ContentValues on each call with the same twenty-six keys the cursor constructor
	 * reads, so a stored row reads back into an equal object. Null fields are stored as null
	 * values.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", this.getId());
		values.put("_id", this.getIdMovil());
		values.put("flow", this.getFlow());
		values.put("internet", this.getInternet());
		values.put("masiva", this.getMasiva());
		values.put("oferta", this.getOferta());
		values.put("portin", this.getPortin());
		values.put("precio_combo_flow", this.getPrecioComboFlow());
		values.put("precio_combo_internet", this.getPrecioComboInternet());
		values.put("precio_combo_telefonia", this.getPrecioComboTelefonia());
		values.put("precio_lista_flow", this.getPrecioListaFlow());
		values.put("precio_lista_internet", this.getPrecioListaInternet());
		values.put("precio_lista_telefonia", this.getPrecioListaTelefonia());
		values.put("telefonia", this.getTelefonia());
		values.put("tipo_combo", this.getTipoCombo());
		// No method here derives totalPrecioCombo from the three combo prices. It holds whatever
		// value was last set or read.
		values.put("total_precio_combo", this.getTotalPrecioCombo());
		values.put("total_precio_lista", this.getTotalPrecioLista());
		values.put("zona_claro", this.getZonaClaro());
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
	public Cotizacion newObject(Cursor cursor) {
		return new Cotizacion(cursor);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.idMovil);
		dest.writeString(this.flow);
		dest.writeString(this.internet);
		dest.writeString(this.masiva);
		dest.writeString(this.oferta);
		dest.writeString(this.portin);
		dest.writeString(this.precioComboFlow);
		dest.writeString(this.precioComboInternet);
		dest.writeString(this.precioComboTelefonia);
		dest.writeString(this.precioListaFlow);
		dest.writeString(this.precioListaInternet);
		dest.writeString(this.precioListaTelefonia);
		dest.writeString(this.telefonia);
		dest.writeString(this.tipoCombo);
		dest.writeString(this.totalPrecioCombo);
		dest.writeString(this.totalPrecioLista);
		dest.writeString(this.zonaClaro);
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
	 * Android uses this static CREATOR to rebuild objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<Cotizacion> CREATOR = new Creator<Cotizacion>() {
		@Override
		public Cotizacion createFromParcel(Parcel source) {
			return new Cotizacion(source);
		}

		@Override
		public Cotizacion[] newArray(int size) {
			return new Cotizacion[size];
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

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getInternet() {
		return internet;
	}

	public void setInternet(String internet) {
		this.internet = internet;
	}

	public String getMasiva() {
		return masiva;
	}

	public void setMasiva(String masiva) {
		this.masiva = masiva;
	}

	public String getOferta() {
		return oferta;
	}

	public void setOferta(String oferta) {
		this.oferta = oferta;
	}

	public String getPortin() {
		return portin;
	}

	public void setPortin(String portin) {
		this.portin = portin;
	}

	public String getPrecioComboFlow() {
		return precioComboFlow;
	}

	public void setPrecioComboFlow(String precioComboFlow) {
		this.precioComboFlow = precioComboFlow;
	}

	public String getPrecioComboInternet() {
		return precioComboInternet;
	}

	public void setPrecioComboInternet(String precioComboInternet) {
		this.precioComboInternet = precioComboInternet;
	}

	public String getPrecioComboTelefonia() {
		return precioComboTelefonia;
	}

	public void setPrecioComboTelefonia(String precioComboTelefonia) {
		this.precioComboTelefonia = precioComboTelefonia;
	}

	public String getPrecioListaFlow() {
		return precioListaFlow;
	}

	public void setPrecioListaFlow(String precioListaFlow) {
		this.precioListaFlow = precioListaFlow;
	}

	public String getPrecioListaInternet() {
		return precioListaInternet;
	}

	public void setPrecioListaInternet(String precioListaInternet) {
		this.precioListaInternet = precioListaInternet;
	}

	public String getPrecioListaTelefonia() {
		return precioListaTelefonia;
	}

	public void setPrecioListaTelefonia(String precioListaTelefonia) {
		this.precioListaTelefonia = precioListaTelefonia;
	}

	public String getTelefonia() {
		return telefonia;
	}

	public void setTelefonia(String telefonia) {
		this.telefonia = telefonia;
	}

	public String getTipoCombo() {
		return tipoCombo;
	}

	public void setTipoCombo(String tipoCombo) {
		this.tipoCombo = tipoCombo;
	}

	public String getTotalPrecioCombo() {
		return totalPrecioCombo;
	}

	public void setTotalPrecioCombo(String totalPrecioCombo) {
		this.totalPrecioCombo = totalPrecioCombo;
	}

	public String getTotalPrecioLista() {
		return totalPrecioLista;
	}

	public void setTotalPrecioLista(String totalPrecioLista) {
		this.totalPrecioLista = totalPrecioLista;
	}

	public String getZonaClaro() {
		return zonaClaro;
	}

	public void setZonaClaro(String zonaClaro) {
		this.zonaClaro = zonaClaro;
	}

	/**
	 * These names must agree with the keys in getContentValues and the cursor constructor.
	 */
	@Override
	public String getLocalIdColumnName() {
		return "_id";
	}

	@Override
	public String getTableName() {
		return "COTIZACIONES";
	}

	@Override
	public String getWebPKColumnName() {
		return "id";
	}

	@Override
	public String nombreAMostrar() {
		return "Cotizacion";
	}

}
