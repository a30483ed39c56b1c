/*
 * Holds the result fields of a transaction as strings, together with a list of ParametroFinanciero
 * entries. It can travel through Java serialization or an Android parcel.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Comprobante implements Serializable, Parcelable{


	/**
	 * Fixed serialization version, so streams stay compatible while the field layout keeps the
	 * same meaning.
	 */
	private static final long serialVersionUID = -1700019871450510356L;
	private String fechaHora;
	private String idServicio;
	private String mensaje;
	private String nroComprobante;
	private String status;
	private List<ParametroFinanciero> parametrosAdicionales;
	
	/**
	 * The only constructor, so every instance comes from a parcel. Strings are read in the same
	 * order writeToParcel writes them.
	 */
	public Comprobante(Parcel in){
		this.fechaHora = in.readString();
		this.idServicio= in.readString();
		this.mensaje = in.readString();
		this.nroComprobante = in.readString();
		this.status = in.readString();
		// The class loader of ParametroFinanciero lets the parcel rebuild list elements of that
		// type. A null list written with writeList reads back as null.
		this.parametrosAdicionales = in.readArrayList(ParametroFinanciero.class.getClassLoader());
	}

	public String getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(String idServicio) {
		this.idServicio = idServicio;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getNroComprobante() {
		return nroComprobante;
	}

	public void setNroComprobante(String nroComprobante) {
		this.nroComprobante = nroComprobante;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ParametroFinanciero> getParametrosAdicionales() {
		return parametrosAdicionales;
	}

	public void setParametrosAdicionales(
			List<ParametroFinanciero> parametrosAdicionales) {
		this.parametrosAdicionales = parametrosAdicionales;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fechaHora);
		dest.writeString(this.idServicio);
		dest.writeString(this.mensaje);
		dest.writeString(this.nroComprobante);
		dest.writeString(this.status);
		// The list must stay last to match the read order in the parcel constructor.
		dest.writeList(this.parametrosAdicionales);
	}
	
    public static final Parcelable.Creator<Comprobante> CREATOR = new Creator<Comprobante>(){
		@Override
		public Comprobante createFromParcel(Parcel source) {
			return new Comprobante(source);
		}

		@Override
		public Comprobante[] newArray(int size) {
			return new Comprobante[size];
		}
    };


}
