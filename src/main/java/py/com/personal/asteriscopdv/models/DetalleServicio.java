/*
 * Holds three strings about a service and can be sent through Java serialization or an Android
 * parcel. The parcel constructor and writeToParcel must keep the same field order.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DetalleServicio implements Serializable, Parcelable{

	private static final long serialVersionUID = 1L;
	
	private String facturador;
	private String idServicio;
	private String servicio;
	
	/**
	 * The only constructor, so instances are built only from a parcel. Fields are read as
	 * facturador, idServicio, servicio, matching the write order.
	 */
	public DetalleServicio(Parcel in){
		this.facturador = in.readString();
		this.idServicio = in.readString();
		this.servicio = in.readString();
	}

	public String getFacturador() {
		return facturador;
	}

	public void setFacturador(String facturador) {
		this.facturador = facturador;
	}

	public String getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(String idServicio) {
		this.idServicio = idServicio;
	}

	public String getServicio() {
		return servicio;
	}

	public void setServicio(String servicio) {
		this.servicio = servicio;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.facturador);
		dest.writeString(this.idServicio);
		dest.writeString(this.servicio);
	}
	
    public static final Parcelable.Creator<DetalleServicio> CREATOR = new Creator<DetalleServicio>(){
		@Override
		public DetalleServicio createFromParcel(Parcel source) {
			return new DetalleServicio(source);
		}

		@Override
		public DetalleServicio[] newArray(int size) {
			return new DetalleServicio[size];
		}
    };
	
	
}
