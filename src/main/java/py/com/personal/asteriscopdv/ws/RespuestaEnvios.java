/*
 * Holds a server response: a result code and message, lists of services, financial parameters and
 * invoices, an account object and a receipt. It can travel between Android components either as
 * Serializable or as Parcelable. Parceling writes and reads the fields in one fixed order, so
 * writeToParcel and the Parcel constructor must always change together.
 */
package py.com.personal.asteriscopdv.ws;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import py.com.personal.asteriscopdv.models.Comprobante;
import py.com.personal.asteriscopdv.models.Factura;
import py.com.personal.asteriscopdv.models.MiCuenta;
import py.com.personal.asteriscopdv.models.ParametroFinanciero;
import py.com.personal.asteriscopdv.models.Servicio;

public class RespuestaEnvios implements Serializable, Parcelable {

    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String mensaje;
    private List<Servicio> servicios;
    private List<ParametroFinanciero> parametros;
    private MiCuenta miCuenta;
    private List<Factura> facturas;
    private Comprobante comprobante;

    public RespuestaEnvios() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: the two strings, the three
     * lists, the account, then the receipt. Each list is rebuilt using the class loader of its
     * element type.
     */
    public RespuestaEnvios(Parcel in) {
        codigo = in.readString();
        mensaje = in.readString();

        servicios = in.readArrayList(Servicio.class.getClassLoader());
        parametros = in.readArrayList(ParametroFinanciero.class.getClassLoader());
        facturas = in.readArrayList(Factura.class.getClassLoader());
        // The account goes through writeParcelable and readParcelable, so a null account comes
        // back as null.
        miCuenta = in.readParcelable(MiCuenta.class.getClassLoader());
        // The receipt goes through writeValue and readValue, which choose an encoding from the
        // runtime type. The cast relies on a Comprobante or null having been written.
        comprobante = (Comprobante) in.readValue(Comprobante.class.getClassLoader());
    }

    public String getCodigo() {

        return codigo;
    }

    public void setCodigo(String codigo) {

        this.codigo = codigo;
    }

    public String getMensaje() {

        return mensaje;
    }

    public void setMensaje(String mensaje) {

        this.mensaje = mensaje;
    }

    public List<Servicio> getServicios() {

        return servicios;
    }

    public void setServicios(List<Servicio> servicios) {

        this.servicios = servicios;
    }

    public List<ParametroFinanciero> getParametros() {

        return parametros;
    }

    public void setParametros(List<ParametroFinanciero> parametros) {

        this.parametros = parametros;
    }

    public MiCuenta getMiCuenta() {

        return miCuenta;
    }

    public void setMiCuenta(MiCuenta miCuenta) {

        this.miCuenta = miCuenta;
    }

    public List<Factura> getFacturas() {

        return facturas;
    }

    public void setFacturas(List<Factura> facturas) {

        this.facturas = facturas;
    }

    public Comprobante getComprobante() {

        return comprobante;
    }

    public void setComprobante(Comprobante comprobante) {

        this.comprobante = comprobante;
    }

    /**
     * The Android framework calls this to rebuild instances from a Parcel and to create typed
     * arrays of them.
     */
    public static final Parcelable.Creator<RespuestaEnvios> CREATOR = new Parcelable.Creator<RespuestaEnvios>() {
        public RespuestaEnvios createFromParcel(Parcel in) {
            return new RespuestaEnvios(in);
        }

        public RespuestaEnvios[] newArray(int size) {
            return new RespuestaEnvios[size];
        }
    };

    /**
     * Zero means the parceled contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * writeList writes each element with writeValue, so every element must be a type a Parcel can
     * write, such as Parcelable or Serializable; otherwise writing throws.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(codigo);
        out.writeString(mensaje);

        out.writeList(servicios);
        out.writeList(parametros);
        out.writeList(facturas);
        out.writeParcelable(miCuenta, flags);
        out.writeValue(comprobante);
    }

}
