package py.com.personal.asteriscopdv.models;

public class Pack {

    private String codigo;
    private String descripcion;
    private String monto;
    private String duracion;
    private String duracionUnidad;

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getMonto() {
        return monto;
    }

    public String getDuracion() {
        return duracion;
    }

    public String getDuracionUnidad() {
        return duracionUnidad;
    }

}
