/*
 * Bundles a code, a message, a loan balance string and nested Saldo and Perfil objects into one
 * Serializable value, with plain accessors and no validation.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ResultadoMaxiCarga implements Serializable {
	
	/**
	 * Java serialization of this object also writes the nested Perfil and Saldo, so when set their
	 * classes must be Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String codigo;
	private String mensaje;
	private String saldoPrestame;
	private Saldo saldo;
	private Perfil perfil;
	
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getMensaje() {
		return mensaje;
	}
    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
    public String getSaldoPrestame() {
		return saldoPrestame;
	}
	public void setSaldoPrestame(String saldoPrestame) {
		this.saldoPrestame = saldoPrestame;
	}
	public Saldo getSaldo() {
		return saldo;
	}
	public void setSaldo(Saldo saldo) {
		this.saldo = saldo;
	}
	public Perfil getPerfil() {
		return perfil;
	}
	public void setPerfil(Perfil perfil) {
		this.perfil = perfil;
	}

}
