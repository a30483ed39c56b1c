/*
 * Pairs a unidad string with a Valores list; serializing an instance also serializes its Valores,
 * which is Serializable too.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class TipoCredito implements Serializable {
	private static final long serialVersionUID = -1785949815320019369L;
	private Valores valores;
	private String unidad;
	
	public String getUnidad() {
		return unidad;
	}
	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}
	public Valores getValores() {
		return valores;
	}
	public void setValores(Valores valores) {
		this.valores = valores;
	}
	
}
