/*
 * Holds a line record, a maxicarga record, a recharge record and a response string as one
 * Serializable value. Each field is read and written through plain accessors with no checks, and
 * stays null until its setter runs.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Perfil implements Serializable {
	
	private static final long serialVersionUID = -2921793608592137267L;
	
	/**
	 * Serializing a Perfil fails with NotSerializableException if any non-null nested object's
	 * class is not Serializable.
	 */
	private InfoLinea infoLinea;
	private InfoMaxicarga infoMaxicarga;
	private InfoRecargas infoRecargas;
	private String respuesta;
	
	public InfoLinea getInfoLinea() {
		return infoLinea;
	}
	public void setInfoLinea(InfoLinea infoLinea) {
		this.infoLinea = infoLinea;
	}
	public InfoMaxicarga getInfoMaxicarga() {
		return infoMaxicarga;
	}
	public void setInfoMaxicarga(InfoMaxicarga infoMaxicarga) {
		this.infoMaxicarga = infoMaxicarga;
	}
	public String getRespuesta() {
		return respuesta;
	}
	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
	public InfoRecargas getInfoRecargas() {
		return infoRecargas;
	}
	public void setInfoRecargas(InfoRecargas infoRecargas) {
		this.infoRecargas = infoRecargas;
	}
}
