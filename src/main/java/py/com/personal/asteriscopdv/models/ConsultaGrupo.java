package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class ConsultaGrupo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String grupo;
    private String montoMinimo;
    private String montoMaximo;
    private String habilitadoGrupo;

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getMontoMinimo() {
        return montoMinimo;
    }

    public void setMontoMinimo(String montoMinimo) {
        this.montoMinimo = montoMinimo;
    }

    public String getMontoMaximo() {
        return montoMaximo;
    }

    public void setMontoMaximo(String montoMaximo) {
        this.montoMaximo = montoMaximo;
    }

    public String getHabilitadoGrupo() {
        return habilitadoGrupo;
    }

    public void setHabilitadoGrupo(String habilitadoGrupo) {
        this.habilitadoGrupo = habilitadoGrupo;
    }
}
