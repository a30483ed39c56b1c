/*
 * Serializable holder for the reply to a balance query: a code, a response text and a line number,
 * plus nested Prestame and Saldos objects. Getters and setters store values as given, with no
 * checks.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class Saldo implements Serializable {
	/**
	 * Fixed so Java serialization accepts saved or sent instances after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -1785949815320019369L;
	private String codigo;
	private Prestame prestame;
	private String respuesta;
	private String numero_Linea;
	private Saldos saldos;
	
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public Prestame getPrestame() {
		return prestame;
	}
	public void setPrestame(Prestame prestame) {
		this.prestame = prestame;
	}
	public String getRespuesta() {
		return respuesta;
	}
	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
	public String getNumero_Linea() {
		return numero_Linea;
	}
	public void setNumero_Linea(String numero_Linea) {
		this.numero_Linea = numero_Linea;
	}
	public Saldos getSaldos() {
		return saldos;
	}
	public void setSaldos(Saldos saldos) {
		this.saldos = saldos;
	}

}
