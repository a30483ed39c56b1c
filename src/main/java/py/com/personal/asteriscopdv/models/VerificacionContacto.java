/*
 * Describes one contact medium as a plain bean: an id, type, class, status and principal marker
 * plus a nested CaracteristicaVerificacionContacto, all set and read through accessors with no
 * checks.
 */
package py.com.personal.asteriscopdv.models;

public class VerificacionContacto {

	/**
	 * Boxed, so a missing id is null.
	 */
	private Integer medioContactoId;
	private String tipoMedioContacto;
	private String claseMedioContacto;
	private String estado;
	/**
	 * Held as a string rather than a boolean, so callers must compare it against whatever text
	 * marks a principal contact.
	 */
	private String principal;
	private CaracteristicaVerificacionContacto caracteristicas;

	public Integer getMedioContactoId() {
	    return medioContactoId;
	}

	public void setMedioContactoId(Integer medioContactoId) {
	    this.medioContactoId = medioContactoId;
	}

	public String getTipoMedioContacto() {
	    return tipoMedioContacto;
	}

	public void setTipoMedioContacto(String tipoMedioContacto) {
	    this.tipoMedioContacto = tipoMedioContacto;
	}

	public String getClaseMedioContacto() {
	    return claseMedioContacto;
	}

	public void setClaseMedioContacto(String claseMedioContacto) {
	    this.claseMedioContacto = claseMedioContacto;
	}

	public String getEstado() {
	    return estado;
	}

	public void setEstado(String estado) {
	    this.estado = estado;
	}

	public String getPrincipal() {
	    return principal;
	}

	public void setPrincipal(String principal) {
	    this.principal = principal;
	}

	/**
	 * Returns the stored reference, so changes made through it affect this instance.
	 */
	public CaracteristicaVerificacionContacto getCaracteristicas() {
	    return caracteristicas;
	}

	public void setCaracteristicas(CaracteristicaVerificacionContacto caracteristicas) {
	    this.caracteristicas = caracteristicas;
	}

}
