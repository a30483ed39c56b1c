/*
 * Carries a codigoPda and a codigoOperacion. codigoPda is a boxed Integer, so it can be null, and
 * unboxing it then throws NullPointerException.
 */
package py.com.personal.asteriscopdv.models;

public class PDACambioSim {

	private Integer codigoPda;
	private String codigoOperacion;
	
	public Integer getCodigoPda() {
		return codigoPda;
	}
	public void setCodigoPda(Integer codigoPda) {
		this.codigoPda = codigoPda;
	}
	public String getCodigoOperacion() {
		return codigoOperacion;
	}
	public void setCodigoOperacion(String codigoOperacion) {
		this.codigoOperacion = codigoOperacion;
	}
	
}
