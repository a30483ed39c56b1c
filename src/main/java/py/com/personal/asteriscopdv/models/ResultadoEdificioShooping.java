package py.com.personal.asteriscopdv.models;

public class ResultadoEdificioShooping {

    private String edificioId;
    private String nombreEdificio;
    private String codigoZonaOperativa;
    private Double coordenadaX;
    private Double coordenadaY;
    private String direccion;
    private String numeroCalle;
    private String callePrincipal;
    private String callesTransversales;

    public String getEdificioId() {
        return edificioId;
    }

    public String getNombreEdificio() {
        return nombreEdificio;
    }

    public void setNombreEdificio(String nombreEdificio) {
        this.nombreEdificio = nombreEdificio;
    }

    public String getCodigoZonaOperativa() {
        return codigoZonaOperativa;
    }

    public Double getCoordenadaX() {
        return coordenadaX;
    }

    public Double getCoordenadaY() {
        return coordenadaY;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getNumeroCalle() {
        return numeroCalle;
    }

    public String getCallePrincipal() {
        return callePrincipal;
    }

    public String getCallesTransversales() {
        return callesTransversales;
    }
}
