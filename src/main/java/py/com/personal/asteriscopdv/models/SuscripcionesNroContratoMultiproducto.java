/*
 * Holds one subscription record's attributes as a plain mutable bean with no behaviour beyond
 * field access. It has only the implicit no-argument constructor, so a new instance has every
 * reference field null and the boolean false. Callers fill it through the setters before reading
 * it back through the getters. Values pass through unchanged: nothing is parsed, trimmed,
 * validated or cross-checked between fields. Because equals and hashCode are inherited from
 * Object, two instances holding identical values are still unequal.
 */
package py.com.personal.asteriscopdv.models;

public class SuscripcionesNroContratoMultiproducto {

	/**
	 * Primitive, so an instance whose flag was never set reports false rather than null; its
	 * accessor pair uses the is/set naming that JavaBeans introspection expects for boolean
	 * properties.
	 */
	private boolean esPortada;
	private String numeroLinea;
	/**
	 * Numeric values in this class are boxed Integer fields, which stay null when no value was
	 * supplied; unboxing such a field into an int throws NullPointerException.
	 */
	private Integer limiteConsumo;
	private String ciclo;
	private Integer rolId;
	/**
	 * Held as text, unlike rolId, usuarioLineaId, personaId and suscripcionId, which are Integer.
	 */
	private String contratoId;
	/**
	 * Status values such as estado, estadoAprobacion and estadoContrato are free text; no set of
	 * allowed values is checked here.
	 */
	private String estado;
	private Integer usuarioLineaId;
	private String estadoAprobacion;
	private String numeroContrato;
	private String codigoTecnologia;
	private Integer personaId;
	private String codigoDocumentoContrato;
	private String titularLinea;
	private String codigoClaseComercial;
	private String corteLimiteConsumo;
	/**
	 * Dates such as fechaAprobacion, fechaActivacion, fechaEstadoContrato and fechaEstado are kept
	 * as the strings received, with no format enforced, so any date arithmetic or ordering needs
	 * the caller to parse them first.
	 */
	private String fechaAprobacion;
	private String usuarioLinea;
	private String numeroCuenta;
	private String estadoContrato;
	private String fechaEstadoContrato;
	private String tipoLinea;
	private String fechaActivacion;
	private String codigoOrganizacionVenta;
	private String codigoGrupoCorporativo;
	private String cuentaDebito;

	private String fechaEstado;
	private Integer suscripcionId;

	/**
	 * Getters hand back the stored reference itself and setters store the argument as given, so a
	 * null passed in is returned later as null.
	 */
	public Integer getSuscripcionId() {
		return suscripcionId;
	}

	public void setSuscripcionId(Integer suscripcionId) {
		this.suscripcionId = suscripcionId;
	}

	public String getNumeroLinea() {
		return numeroLinea;
	}
	public void setNumeroLinea(String numeroLinea) {
		this.numeroLinea = numeroLinea;
	}
	public Integer getPersonaId() {
		return personaId;
	}
	public void setPersonaId(Integer personaId) {
		this.personaId = personaId;
	}
	public Integer getRolId() {
		return rolId;
	}
	public void setRolId(Integer rolId) {
		this.rolId = rolId;
	}


	public String getTitularLinea() {
		return titularLinea;
	}
	public void setTitularLinea(String titularLinea) {
		this.titularLinea = titularLinea;
	}
	public Integer getUsuarioLineaId() {
		return usuarioLineaId;
	}
	public void setUsuarioLineaId(Integer usuarioLineaId) {
		this.usuarioLineaId = usuarioLineaId;
	}
	public String getUsuarioLinea() {
		return usuarioLinea;
	}
	public void setUsuarioLinea(String usuarioLinea) {
		this.usuarioLinea = usuarioLinea;
	}
	public boolean isEsPortada() {
		return esPortada;
	}
	public void setEsPortada(boolean esPortada) {
		this.esPortada = esPortada;
	}
	public String getCodigoOrganizacionVenta() {
		return codigoOrganizacionVenta;
	}
	public void setCodigoOrganizacionVenta(String codigoOrganizacionVenta) {
		this.codigoOrganizacionVenta = codigoOrganizacionVenta;
	}
	public String getCodigoTecnologia() {
		return codigoTecnologia;
	}
	public void setCodigoTecnologia(String codigoTecnologia) {
		this.codigoTecnologia = codigoTecnologia;
	}
	public String getCodigoClaseComercial() {
		return codigoClaseComercial;
	}
	public void setCodigoClaseComercial(String codigoClaseComercial) {
		this.codigoClaseComercial = codigoClaseComercial;
	}
	public String getTipoLinea() {
		return tipoLinea;
	}
	public void setTipoLinea(String tipoLinea) {
		this.tipoLinea = tipoLinea;
	}
	public String getFechaActivacion() {
		return fechaActivacion;
	}
	public void setFechaActivacion(String fechaActivacion) {
		this.fechaActivacion = fechaActivacion;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public String getFechaEstado() {
		return fechaEstado;
	}
	public void setFechaEstado(String fechaEstado) {
		this.fechaEstado = fechaEstado;
	}
	public String getEstadoAprobacion() {
		return estadoAprobacion;
	}
	public void setEstadoAprobacion(String estadoAprobacion) {
		this.estadoAprobacion = estadoAprobacion;
	}
	public String getFechaAprobacion() {
		return fechaAprobacion;
	}
	public void setFechaAprobacion(String fechaAprobacion) {
		this.fechaAprobacion = fechaAprobacion;
	}
	public Integer getLimiteConsumo() {
		return limiteConsumo;
	}
	public void setLimiteConsumo(Integer limiteConsumo) {
		this.limiteConsumo = limiteConsumo;
	}
	public String getCorteLimiteConsumo() {
		return corteLimiteConsumo;
	}
	public void setCorteLimiteConsumo(String corteLimiteConsumo) {
		this.corteLimiteConsumo = corteLimiteConsumo;
	}
	public String getCodigoGrupoCorporativo() {
		return codigoGrupoCorporativo;
	}
	public void setCodigoGrupoCorporativo(String codigoGrupoCorporativo) {
		this.codigoGrupoCorporativo = codigoGrupoCorporativo;
	}
	public String getNumeroContrato() {
		return numeroContrato;
	}
	public void setNumeroContrato(String numeroContrato) {
		this.numeroContrato = numeroContrato;
	}
	public String getCodigoDocumentoContrato() {
		return codigoDocumentoContrato;
	}
	public void setCodigoDocumentoContrato(String codigoDocumentoContrato) {
		this.codigoDocumentoContrato = codigoDocumentoContrato;
	}
	public String getContratoId() {
		return contratoId;
	}
	public void setContratoId(String contratoId) {
		this.contratoId = contratoId;
	}
	public String getEstadoContrato() {
		return estadoContrato;
	}
	public void setEstadoContrato(String estadoContrato) {
		this.estadoContrato = estadoContrato;
	}
	public String getFechaEstadoContrato() {
		return fechaEstadoContrato;
	}
	public void setFechaEstadoContrato(String fechaEstadoContrato) {
		this.fechaEstadoContrato = fechaEstadoContrato;
	}
	public String getNumeroCuenta() {
		return numeroCuenta;
	}
	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}
	public String getCiclo() {
		return ciclo;
	}
	public void setCiclo(String ciclo) {
		this.ciclo = ciclo;
	}
	public String getCuentaDebito() {
		return cuentaDebito;
	}
	public void setCuentaDebito(String cuentaDebito) {
		this.cuentaDebito = cuentaDebito;
	}



}
