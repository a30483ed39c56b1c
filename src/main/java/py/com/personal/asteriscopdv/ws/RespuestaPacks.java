/*
 * Read-only response carrying a code, a message and a list of PacksMaxicarga items, which stays
 * null when unset.
 */
package py.com.personal.asteriscopdv.ws;

import java.util.List;

import py.com.personal.asteriscopdv.models.PacksMaxicarga;

public class RespuestaPacks {

    private String codigo;
    private String mensaje;
    private List<PacksMaxicarga> items;

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public List<PacksMaxicarga> getItems() {
        return items;
    }

}
