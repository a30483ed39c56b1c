package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Account summary that travels as either Serializable or Parcelable. Both paths must carry the
 * same fields, so a new field has to be added to writeToParcel and to the Parcel constructor as
 * well.
 */
public class MiCuenta implements Serializable, Parcelable {

	/**
	 * Fixed so that serialized forms stay readable while the class shape is compatible.
	 */
	private static final long serialVersionUID = -1785949815320019369L;
	
	private String saldo;
	
	private Comision comisionEnvios;
	
	private Comision comisionEnviosAnteriores;
	
	private Comision comisionFactura;
	
	private List<Transaccion> transacciones;

	/**
	 * @return the saldo
	 */
	public String getSaldo() {
		return saldo;
	}

	/**
	 * @param saldo the saldo to set
	 */
	public void setSaldo(String saldo) {
		this.saldo = saldo;
	}

	/**
	 * @return the comisionEnvios
	 */
	public Comision getComisionEnvios() {
		return comisionEnvios;
	}

	/**
	 * @param comisionEnvios the comisionEnvios to set
	 */
	public void setComisionEnvios(Comision comisionEnvios) {
		this.comisionEnvios = comisionEnvios;
	}

	/**
	 * @return the comisionFactura
	 */
	public Comision getComisionFactura() {
		return comisionFactura;
	}

	/**
	 * @param comisionFactura the comisionFactura to set
	 */
	public void setComisionFactura(Comision comisionFactura) {
		this.comisionFactura = comisionFactura;
	}

	/**
	 * @return the transacciones
	 */
	public List<Transaccion> getTransacciones() {
		return transacciones;
	}

	/**
	 * @param transacciones the transacciones to set
	 */
	public void setTransacciones(List<Transaccion> transacciones) {
		this.transacciones = transacciones;
	}

	/**
	 * @return the comisionEnviosAnteriores
	 */
	public Comision getComisionEnviosAnteriores() {
		return comisionEnviosAnteriores;
	}

	/**
	 * @param comisionEnviosAnteriores the comisionEnviosAnteriores to set
	 */
	public void setComisionEnviosAnteriores(Comision comisionEnviosAnteriores) {
		this.comisionEnviosAnteriores = comisionEnviosAnteriores;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write order must match the read order in the Parcel constructor: saldo, the three
		// Comision values, then the list. Moving one line shifts every later field.
		parcel.writeString(saldo);
		// A null Comision is written as a null marker and read back as null.
		parcel.writeParcelable(comisionEnvios, flags);
		parcel.writeParcelable(comisionEnviosAnteriores, flags);
		parcel.writeParcelable(comisionFactura, flags);
		// If transacciones is null, nothing is read back into the new list, so the copy ends up
		// empty rather than null.
		parcel.writeList(transacciones);
	}
	
	/**
	 * Rebuilds the object from a Parcel made by writeToParcel, reading the fields in the same
	 * order.
	 */
	public MiCuenta(Parcel parcel){
		
		this.saldo = parcel.readString();
		this.comisionEnvios = parcel.readParcelable(Comision.class.getClassLoader());
		this.comisionEnviosAnteriores = parcel.readParcelable(Comision.class.getClassLoader());
		this.comisionFactura = parcel.readParcelable(Comision.class.getClassLoader());
		// the list is written with writeList, so it is read back the same way
		this.transacciones = new ArrayList<Transaccion>();
		parcel.readList(this.transacciones, Transaccion.class.getClassLoader());
	}
	
	/**
	 * Android looks up this field by the name CREATOR to rebuild MiCuenta from a Parcel.
	 */
	public static final Parcelable.Creator<MiCuenta> CREATOR = new Parcelable.Creator<MiCuenta>() {
		
		@Override
		public MiCuenta[] newArray(int size) {
			return new MiCuenta[size];
		}
		
		@Override
		public MiCuenta createFromParcel(Parcel parcel) {
			return new MiCuenta(parcel);
		}
	};
}
