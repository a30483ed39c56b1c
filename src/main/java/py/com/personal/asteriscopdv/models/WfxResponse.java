/*
 * Read-only holder of a single description string, assigned nowhere in this class.
 */
package py.com.personal.asteriscopdv.models;

public class WfxResponse {

    private String descripcion;

    public String getDescripcion() {
        return descripcion;
    }
}
