package py.com.personal.asteriscopdv.models;

public class DatosCoordsWs {

    private String codigo_departamento;
    private String codigo_distrito;
    private String codigo_localidad;

    public String getCodigo_departamento() {
        return codigo_departamento;
    }

    public String getCodigo_distrito() {
        return codigo_distrito;
    }

    public String getCodigo_localidad() {
        return codigo_localidad;
    }
}
