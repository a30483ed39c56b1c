/*
 * Carries one transaction as four strings that can cross Android component boundaries as a
 * Parcelable and be ordered by id, date or amount. The Parcel constructor and writeToParcel read
 * and write the same four fields in the same order, and CREATOR rebuilds instances from that
 * stream. Each comparison method returns negative, zero or positive for sorting, and each
 * ascending one has a descending twin that reverses the sign.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Transaccion implements Serializable, Parcelable {

    private static final long serialVersionUID = -1785949815320019369L;
    private String idTransaccion;
    private String fecha;
    private String descripcion;
    private String monto;

    /**
     * The only constructor; the read order idTransaccion, fecha, descripcion, monto must match
     * writeToParcel, or the fields come back swapped.
     */
    public Transaccion(Parcel in) {
	this.idTransaccion = in.readString();
	this.fecha = in.readString();
	this.descripcion = in.readString();
	this.monto = in.readString();
    }

    public String getIdTransaccion() {
	return idTransaccion;
    }

    public void setIdTransaccion(String idTransaccion) {
	this.idTransaccion = idTransaccion;
    }

    public String getFecha() {
	return fecha;
    }

    public void setFecha(String fecha) {
	this.fecha = fecha;
    }

    public String getDescripcion() {
	return descripcion;
    }

    public void setDescripcion(String descripcion) {
	this.descripcion = descripcion;
    }

    public String getMonto() {
	return monto;
    }

    public void setMonto(String monto) {
	this.monto = monto;
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(this.idTransaccion);
	dest.writeString(this.fecha);
	dest.writeString(this.descripcion);
	dest.writeString(this.monto);

    }

    public static final Parcelable.Creator<Transaccion> CREATOR = new Parcelable.Creator<Transaccion>() {
	@Override
	public Transaccion createFromParcel(Parcel in) {
	    return new Transaccion(in);
	}

	@Override
	public Transaccion[] newArray(int size) {
	    return new Transaccion[size];
	}
    };

    /**
     * ORDER ASC Compara por NRO DE ID
     */
    public int compararIdTransaccion(Transaccion item) {
	// String order, not numeric: "9" sorts after "10" because '9' is greater than '1'; a null
	// idTransaccion on this side throws NullPointerException.
	return (this.idTransaccion.compareTo(item.getIdTransaccion()));

    }

    /**
     * ORDER ASC Compara por FECHA
     */
    public int compararFecha(Transaccion item) {
	// Dates compare as text too, so the result follows chronology when every fecha uses a
	// fixed-width layout with the year first.
	return (this.fecha.compareTo(item.getFecha()));
    }

    /**
     * ORDER ASC Compara por MONTO
     */
    public int compararMonto(Transaccion item) {
	// Parses both amounts as whole numbers, so "1500" sorts above "200"; a value with separators
	// or decimals, such as "1.500", throws NumberFormatException.
	Integer monto = Integer.parseInt(this.monto);
	Integer item2 = Integer.parseInt(item.getMonto());
	return (monto.compareTo(item2));
    }

    /**
     * ORDER DESC Compara por NRO DE ID
     */
    public int compararDESCIdTransaccion(Transaccion item) {
	// Reduces the ascending result to exactly -1, 0 or 1 with the sign reversed; for example "B"
	// against "A" gives a positive result and so returns -1, putting "B" first.
	int valorObtenido = this.idTransaccion.compareTo(item.getIdTransaccion());
	if (valorObtenido > 0) {
	    return -1;
	} else {
	    if (valorObtenido < 0) {
		return 1;
	    } else {
		return 0;
	    }

	}
    }

    /**
     * ORDER DESC Compara por FECHA
     */
    public int compararDESCFecha(Transaccion item) {
	int valorObtenido = this.fecha.compareTo(item.getFecha());
	if (valorObtenido > 0) {
	    return -1;
	} else {
	    if (valorObtenido < 0) {
		return 1;
	    } else {
		return 0;
	    }

	}
    }

    /**
     * ORDER DESC Compara por MONTO
     */
    public int compararDESCMonto(Transaccion item) {
	Integer monto = Integer.parseInt(this.monto);
	Integer item2 = Integer.parseInt(item.getMonto());
	int valorObtenido = monto.compareTo(item2);
	if (valorObtenido > 0) {
	    return -1;
	} else {
	    if (valorObtenido < 0) {
		return 1;
	    } else {
		return 0;
	    }
	}
    }

}
