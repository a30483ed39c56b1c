/*
 * Generic list response: an error flag, a message, the result list of T, the last download
 * timestamp as a string and a total record count. When unset, the list is null, the flag false and
 * the count 0.
 */
package py.com.personal.asteriscopdv.ws;

import java.util.List;

public class RespuestaLista<T> {

    private boolean error;
    private String mensaje;
    private List<T> resultado;
    private String fechaUltimaDescarga;
    private int totalRegistros;

    public boolean getError() {
        return error;
    }

    public String getMensaje() {
        return mensaje;
    }

    public List<T> getResultado() {
        return resultado;
    }

    public String getFechaUltimaDescarga() {
        return fechaUltimaDescarga;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }
}
