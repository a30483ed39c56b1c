/*
 * Serializable holder for an esMaxicarga string plus nested ConsultaGrupo, ConsultaPin and
 * Prestame objects, with only getters and setters.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class InfoMaxicarga implements Serializable {
    /**
     * Serialization writes the nested objects too, so each non-null one must itself be
     * Serializable, or writing throws NotSerializableException.
     */
    private static final long serialVersionUID = -1785949815320019369L;

    private String esMaxicarga;
    private ConsultaGrupo consultaGrupo;
    private ConsultaPin consultaPin;
    private Prestame prestame;

    public Prestame getPrestame() {
        return prestame;
    }

    public void setPrestame(Prestame prestame) {
        this.prestame = prestame;
    }

    public ConsultaPin getConsultaPin() {
        return consultaPin;
    }

    public void setConsultaPin(ConsultaPin consultaPin) {
        this.consultaPin = consultaPin;
    }

    public String getEsMaxicarga() {
        return esMaxicarga;
    }

    public void setEsMaxicarga(String esMaxicarga) {
        this.esMaxicarga = esMaxicarga;
    }

    public ConsultaGrupo getConsultaGrupo() {
        return consultaGrupo;
    }

    public void setConsultaGrupo(ConsultaGrupo consultaGrupo) {
        this.consultaGrupo = consultaGrupo;
    }
}
