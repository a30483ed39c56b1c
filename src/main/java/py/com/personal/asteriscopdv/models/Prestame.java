/*
 * Holds the limits, enabled flag, date and debt of a loan offer as Strings, and can pass between
 * Android components either through Java serialization or as a Parcelable. The Parcel constructor
 * and writeToParcel must read and write the same fields in the same order, and CREATOR is what the
 * Parcel framework calls to rebuild instances.
 */
package py.com.personal.asteriscopdv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Prestame implements Serializable, Parcelable {
    private static final long serialVersionUID = -1785949815320019369L;
    private String montoMinimo;
    private String habilitado;
    private String montoMaximo;
    /**
     * valores is neither written to nor read from the Parcel, so an instance rebuilt through
     * CREATOR always has it null.
     */
    private Valores valores;
    private String fecha_Prestame;
    private String deuda_Prestame;

    public Prestame(){}

    /**
     * Reads five strings in the order writeToParcel wrote them: montoMinimo, habilitado,
     * montoMaximo, fecha_Prestame, deuda_Prestame; a new field has to be added at the same
     * position in both methods.
     */
    public Prestame(Parcel parcel){
        montoMinimo = parcel.readString();
        habilitado = parcel.readString();
        montoMaximo = parcel.readString();
        fecha_Prestame = parcel.readString();
        deuda_Prestame = parcel.readString();
    }

    public String getMontoMinimo() {
        return montoMinimo;
    }

    public void setMontoMinimo(String montoMinimo) {
        this.montoMinimo = montoMinimo;
    }

    public String getHabilitado() {
        return habilitado;
    }

    public void setHabilitado(String habilitado) {
        this.habilitado = habilitado;
    }

    public String getMontoMaximo() {
        return montoMaximo;
    }

    public void setMontoMaximo(String montoMaximo) {
        this.montoMaximo = montoMaximo;
    }

    public Valores getValores() {
        return valores;
    }

    public void setValores(Valores valores) {
        this.valores = valores;
    }

    public String getFecha_Prestame() {
        return fecha_Prestame;
    }

    public void setFecha_Prestame(String fecha_Prestame) {
        this.fecha_Prestame = fecha_Prestame;
    }

    public String getDeuda_Prestame() {
        return deuda_Prestame;
    }

    public void setDeuda_Prestame(String deuda_Prestame) {
        this.deuda_Prestame = deuda_Prestame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(montoMinimo);
        parcel.writeString(habilitado);
        parcel.writeString(montoMaximo);
        parcel.writeString(fecha_Prestame);
        parcel.writeString(deuda_Prestame);
    }

    public static final Parcelable.Creator<Prestame> CREATOR = new Parcelable.Creator<Prestame>() {
        @Override
        public Prestame createFromParcel(Parcel parcel) {
            return new Prestame(parcel);
        }

        @Override
        public Prestame[] newArray(int i) {
            return new Prestame[i];
        }
    };
}
