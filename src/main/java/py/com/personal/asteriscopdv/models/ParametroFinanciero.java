/*
 * Carries one parameter entry of eight String fields, from codParametro to valor, that can move
 * between Android components as a Parcel and can also be Java-serialized. The only constructor
 * rebuilds an instance from a Parcel, reading fields in the same order writeToParcel writes them,
 * and CREATOR ties the two together.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParametroFinanciero implements Serializable, Parcelable {

	/**
	 * serialVersionUID is fixed at 1L, so Java deserialization accepts only streams written by a
	 * class with the same value.
	 */
	private static final long serialVersionUID = 1L;
	
	private String codParametro;
	private String completoPor;
	private String datos;
	private String etiqueta;
	private String idParametro;
	private String orden;
	private String tipoDeDato;
	private String valor;
	
	

	/**
	 * Reads the eight strings in write order. A Parcel carries no field names, so swapping two
	 * reads here without doing the same in writeToParcel would put, for example, etiqueta into
	 * datos.
	 */
	public ParametroFinanciero(Parcel parcel) {
		super();
		this.codParametro = parcel.readString();
		this.completoPor = parcel.readString();
		this.datos = parcel.readString();
		this.etiqueta = parcel.readString();
		this.idParametro = parcel.readString();
		this.orden = parcel.readString();
		this.tipoDeDato = parcel.readString();
		this.valor = parcel.readString();
	}

	public String getCodParametro() {
		return codParametro;
	}

	public void setCodParametro(String codParametro) {
		this.codParametro = codParametro;
	}

	public String getCompletoPor() {
		return completoPor;
	}

	public void setCompletoPor(String completoPor) {
		this.completoPor = completoPor;
	}

	public String getDatos() {
		return datos;
	}

	public void setDatos(String datos) {
		this.datos = datos;
	}

	public String getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}

	public String getIdParametro() {
		return idParametro;
	}

	public void setIdParametro(String idParametro) {
		this.idParametro = idParametro;
	}

	public String getOrden() {
		return orden;
	}

	public void setOrden(String orden) {
		this.orden = orden;
	}

	public String getTipoDeDato() {
		return tipoDeDato;
	}

	public void setTipoDeDato(String tipoDeDato) {
		this.tipoDeDato = tipoDeDato;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
	
	/**
	 * Every field is written with writeString, which accepts null, so unset fields return as null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(codParametro);
		parcel.writeString(completoPor);
		parcel.writeString(datos);
		parcel.writeString(etiqueta);
		parcel.writeString(idParametro);
		parcel.writeString(orden);
		parcel.writeString(tipoDeDato);
		parcel.writeString(valor);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * createFromParcel hands the parcel to the constructor; newArray returns an array of null
	 * slots.
	 */
	public static final Parcelable.Creator<ParametroFinanciero> CREATOR = new Parcelable.Creator<ParametroFinanciero>() {
		
		@Override
		public ParametroFinanciero[] newArray(int size) {
			return new ParametroFinanciero[size];
		}
		
		@Override
		public ParametroFinanciero createFromParcel(Parcel parcel) {
			return new ParametroFinanciero(parcel);
		}
	};
}
