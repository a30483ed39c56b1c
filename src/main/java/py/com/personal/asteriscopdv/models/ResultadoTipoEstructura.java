/*
 * Pairs a numeric domain id with its String value; dominioId is an int, so it reads 0 until set,
 * while valorDominio reads null.
 */
package py.com.personal.asteriscopdv.models;

@SuppressWarnings("unused")
public class ResultadoTipoEstructura {
    private int dominioId;
    private String valorDominio;

    public int getDominioId() {
        return dominioId;
    }

    public void setDominioId(int dominioId) {
        this.dominioId = dominioId;
    }

    public String getValorDominio() {
        return valorDominio;
    }

    public void setValorDominio(String valor) {
        this.valorDominio = valor;
    }
}
