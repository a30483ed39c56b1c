/*
 * Carries six commission figures as text: a point, withdrawals, sends, bills, a total and a count.
 * It can pass between Android components either as a Parcel or through Java serialization. The
 * only constructor declared takes a Parcel, so other code builds instances through CREATOR or
 * deserialization and then changes fields with the setters.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Comision implements Serializable, Parcelable{

	/**
	 * A fixed serialVersionUID lets previously serialized instances still be read after the class
	 * is recompiled, as long as the field changes stay compatible.
	 */
	private static final long serialVersionUID = -1785949815320019369L;
	private String punto;
	private String retiros;
	private String envios;
	private String facturas;
	private String total;
	private String cantidad;

	/**
	 * Reads six strings in the order writeToParcel writes them: punto, retiros, envios, facturas,
	 * total, cantidad. Changing one side alone misassigns every later field.
	 */
	public Comision(Parcel in) {
		punto = in.readString();
		retiros = in.readString();
        envios = in.readString();
        facturas = in.readString();
        total = in.readString();
		cantidad = in.readString();
	}

	public String getPunto() {
		return punto;
	}

	public void setPunto(String punto) {
		this.punto = punto;
	}

	public String getRetiros() {
		return retiros;
	}

	public void setRetiros(String retiros) {
		this.retiros = retiros;
	}

	public String getEnvios() {
		return envios;
	}

	public void setEnvios(String envios) {
		this.envios = envios;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getFacturas() {
        return facturas;
    }

    public void setFacturas(String facturas) {
        this.facturas = facturas;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Order must stay identical to the Parcel constructor's reads; facturas sits between
		// envios and total here, not where its getter appears.
		parcel.writeString(punto);
		parcel.writeString(retiros);
		parcel.writeString(envios);
        parcel.writeString(facturas);
        parcel.writeString(total);
        parcel.writeString(cantidad);
	}

	/**
	 * Android looks this field up by name to rebuild Comision objects; newArray returns a typed
	 * array of nulls.
	 */
	public static final Creator<Comision> CREATOR = new Creator<Comision>() {
		@Override
		public Comision createFromParcel(Parcel parcel) {
			return new Comision(parcel);
		}

		@Override
		public Comision[] newArray(int i) {
			return new Comision[i];
		}
	};
}
