/*
 * Groups a handful of user profile values as a plain bean with no logic beyond getters and
 * setters.
 */
package py.com.personal.asteriscopdv.models;

public class UsuarioInfo {

	/**
	 * Primitive ints default to 0 when never set, so a 0 here cannot be told apart from a missing
	 * value.
	 */
	private int idpdv;
	private int codigoivr;
	/**
	 * Stored as an int, so leading zeros of a line number are lost and values above 2147483647
	 * cannot be held.
	 */
	private int numero_linea;
	private String razonsocial;
	private String activador;
	private String enviospersonal;
	private String maxicarga;

	public int getCodigoivr() {
	    return codigoivr;
	}

	public void setCodigoivr(int codigoivr) {
	    this.codigoivr = codigoivr;
	}

	public int getIdpdv() {
	    return idpdv;
	}

	public void setIdpdv(int idpdv) {
	    this.idpdv = idpdv;
	}

	public int getNumero_linea() {
	    return numero_linea;
	}

	public void setNumero_linea(int numero_linea) {
	    this.numero_linea = numero_linea;
	}

	public String getRazonsocial() {
	    return razonsocial;
	}

	public void setRazonsocial(String razonsocial) {
	    this.razonsocial = razonsocial;
	}

	public String getActivador() {
	    return activador;
	}

	public void setActivador(String activador) {
	    this.activador = activador;
	}

	public String getEnviospersonal() {
	    return enviospersonal;
	}

	public void setEnviospersonal(String enviospersonal) {
	    this.enviospersonal = enviospersonal;
	}

	public String getMaxicarga() {
	    return maxicarga;
	}

	public void setMaxicarga(String maxicarga) {
	    this.maxicarga = maxicarga;
	}

}
