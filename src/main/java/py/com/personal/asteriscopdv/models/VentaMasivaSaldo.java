/*
 * One row of a bulk balance sale: the line and the amount as strings, whether the row is correct,
 * and a response code.
 */
package py.com.personal.asteriscopdv.models;

public class VentaMasivaSaldo {

    private String linea;
    private String monto;
    private boolean correcto;
    private String codRespuesta;

    /**
     * codRespuesta is not set here and stays null until setCodRespuesta is called; this class has
     * no getter for it.
     */
    public VentaMasivaSaldo(String linea, String monto, boolean correcto) {
        this.linea = linea;
        this.monto = monto;
        this.correcto = correcto;
    }

    public String getLinea() {
        return linea;
    }

    public void setLinea(String linea) {
        this.linea = linea;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public boolean getCorrecto() {
        return correcto;
    }

    public void setCorrecto(boolean correcto) {
        this.correcto = correcto;
    }

    public void setCodRespuesta(String codRespuesta) {
        this.codRespuesta = codRespuesta;
    }

}
