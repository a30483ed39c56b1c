/*
 * Read-only state and message of a contact check; no code here assigns them.
 */
package py.com.personal.asteriscopdv.models;

public class VerificarContacto {

    private String estado;
    private String mensaje;

    public String getEstado() {
        return estado;
    }

    public String getMensaje() {
        return mensaje;
    }

}
