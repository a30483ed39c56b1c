/*
 * Serializable holder for three line attributes, all kept as strings, with nothing beyond getters
 * and setters.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class InfoLinea implements Serializable{

    /**
     * Fixed version id; changing it makes data serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1785949815320019369L;

    private String esInternet;
    private String estadoLinea;
    private String claseComercial;

    public String getEsInternet() {
        return esInternet;
    }

    public void setEsInternet(String esInternet) {
        this.esInternet = esInternet;
    }



    public String getEstadoLinea() {
        return estadoLinea;
    }

    public void setEstadoLinea(String estadoLinea) {
        this.estadoLinea = estadoLinea;
    }

    public String getClaseComercial() {
        return claseComercial;
    }

    public void setClaseComercial(String claseComercial) {
        this.claseComercial = claseComercial;
    }
}
