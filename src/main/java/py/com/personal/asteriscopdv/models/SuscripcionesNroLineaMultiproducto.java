/*
 * Carries a subscription record's contract, account and line attributes as a mutable bean with no
 * logic beyond field access. Only the implicit no-argument constructor exists, so every field
 * starts null and is filled through setters before use; getters return exactly what was stored.
 * Several properties parallel those of SuscripcionesNroContratoMultiproducto under different
 * names, for example nroCuenta here against numeroCuenta there, so copying between the two needs
 * an explicit field-by-field mapping. Equality is Object identity, because equals and hashCode are
 * not overridden.
 */
package py.com.personal.asteriscopdv.models;

public class SuscripcionesNroLineaMultiproducto {

	/**
	 * Identifiers and counts are boxed Integer fields, so an absent value is null, and unboxing it
	 * into an int throws NullPointerException.
	 */
	private Integer clienteId;
	private Integer personaId;
	private String numeroLinea;
	private String claseComercial;
	private String organizacionVenta;
	private String tecnologia;
	private String estadoSuscripcion;
	private String contratoId;
	private String estadoContrato;
	/**
	 * Named echaEstadoContrato, and its accessors follow that spelling, so any code that matches
	 * by property name must use it as written.
	 */
	private String echaEstadoContrato;
	private String estadoAprobacionContrato;
	/**
	 * Date values such as fechaAprobacionContrato and fechaEstadoLinea are plain strings with no
	 * parsing or format check.
	 */
	private String fechaAprobacionContrato;
	private String vendedorContrato;
	private String nroCuenta;
	private String estadoNroCuenta;
	/**
	 * Boxed Integer, so a billing day that was never supplied reads as null rather than 0; nothing
	 * limits it to the days of a month.
	 */
	private Integer diaFacturacionNroCuenta;
	private String condicionPagoNroCuenta;
	private String ctaDebitoNroCuenta;
	/**
	 * Held as text, not a number, so a caller needing to compare or add balances must parse it and
	 * handle whatever format arrives.
	 */
	private String saldoNroCuenta;
	private String estadoLinea;
	private String fechaEstadoLinea;
	private Integer limiteConsumo;
	private String usuarioLinea;
	private String nom_uslin;
	private String codigoNegocio;
	private String codigoFormaPago;
	private String codigoGrupoCorporativo;

	/**
	 * The underscore name carries through to getSuscripcion_id and setSuscripcion_id, so this bean
	 * property is spelled differently from suscripcionId in SuscripcionesNroContratoMultiproducto.
	 */
	private Integer suscripcion_id;

	public Integer getClienteId() {
		return clienteId;
	}
	public void setClienteId(Integer clienteId) {
		this.clienteId = clienteId;
	}
	public Integer getPersonaId() {
		return personaId;
	}
	public void setPersonaId(Integer personaId) {
		this.personaId = personaId;
	}

	public Integer getSuscripcion_id() {
		return suscripcion_id;
	}

	public void setSuscripcion_id(Integer suscripcion_id) {
		this.suscripcion_id = suscripcion_id;
	}

	public String getClaseComercial() {
		return claseComercial;
	}
	public void setClaseComercial(String claseComercial) {
		this.claseComercial = claseComercial;
	}
	public String getOrganizacionVenta() {
		return organizacionVenta;
	}
	public void setOrganizacionVenta(String organizacionVenta) {
		this.organizacionVenta = organizacionVenta;
	}
	public String getTecnologia() {
		return tecnologia;
	}
	public void setTecnologia(String tecnologia) {
		this.tecnologia = tecnologia;
	}
	public String getEstadoSuscripcion() {
		return estadoSuscripcion;
	}
	public void setEstadoSuscripcion(String estadoSuscripcion) {
		this.estadoSuscripcion = estadoSuscripcion;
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
	public String getEchaEstadoContrato() {
		return echaEstadoContrato;
	}
	public void setEchaEstadoContrato(String echaEstadoContrato) {
		this.echaEstadoContrato = echaEstadoContrato;
	}
	public String getEstadoAprobacionContrato() {
		return estadoAprobacionContrato;
	}
	public void setEstadoAprobacionContrato(String estadoAprobacionContrato) {
		this.estadoAprobacionContrato = estadoAprobacionContrato;
	}
	public String getFechaAprobacionContrato() {
		return fechaAprobacionContrato;
	}
	public void setFechaAprobacionContrato(String fechaAprobacionContrato) {
		this.fechaAprobacionContrato = fechaAprobacionContrato;
	}
	public String getVendedorContrato() {
		return vendedorContrato;
	}
	public void setVendedorContrato(String vendedorContrato) {
		this.vendedorContrato = vendedorContrato;
	}
	public String getNroCuenta() {
		return nroCuenta;
	}
	public void setNroCuenta(String nroCuenta) {
		this.nroCuenta = nroCuenta;
	}
	public String getEstadoNroCuenta() {
		return estadoNroCuenta;
	}
	public void setEstadoNroCuenta(String estadoNroCuenta) {
		this.estadoNroCuenta = estadoNroCuenta;
	}
	public Integer getDiaFacturacionNroCuenta() {
		return diaFacturacionNroCuenta;
	}
	public void setDiaFacturacionNroCuenta(Integer diaFacturacionNroCuenta) {
		this.diaFacturacionNroCuenta = diaFacturacionNroCuenta;
	}
	public String getCondicionPagoNroCuenta() {
		return condicionPagoNroCuenta;
	}
	public void setCondicionPagoNroCuenta(String condicionPagoNroCuenta) {
		this.condicionPagoNroCuenta = condicionPagoNroCuenta;
	}
	public String getCtaDebitoNroCuenta() {
		return ctaDebitoNroCuenta;
	}
	public void setCtaDebitoNroCuenta(String ctaDebitoNroCuenta) {
		this.ctaDebitoNroCuenta = ctaDebitoNroCuenta;
	}
	public String getSaldoNroCuenta() {
		return saldoNroCuenta;
	}
	public void setSaldoNroCuenta(String saldoNroCuenta) {
		this.saldoNroCuenta = saldoNroCuenta;
	}
	public String getEstadoLinea() {
		return estadoLinea;
	}
	public void setEstadoLinea(String estadoLinea) {
		this.estadoLinea = estadoLinea;
	}
	public String getFechaEstadoLinea() {
		return fechaEstadoLinea;
	}
	public void setFechaEstadoLinea(String fechaEstadoLinea) {
		this.fechaEstadoLinea = fechaEstadoLinea;
	}
	public Integer getLimiteConsumo() {
		return limiteConsumo;
	}
	public void setLimiteConsumo(Integer limiteConsumo) {
		this.limiteConsumo = limiteConsumo;
	}
	public String getUsuarioLinea() {
		return usuarioLinea;
	}
	public void setUsuarioLinea(String usuarioLinea) {
		this.usuarioLinea = usuarioLinea;
	}
	public String getNom_uslin() {
		return nom_uslin;
	}
	public void setNom_uslin(String nom_uslin) {
		this.nom_uslin = nom_uslin;
	}
	public String getCodigoNegocio() {
		return codigoNegocio;
	}
	public void setCodigoNegocio(String codigoNegocio) {
		this.codigoNegocio = codigoNegocio;
	}
	public String getCodigoFormaPago() {
		return codigoFormaPago;
	}
	public void setCodigoFormaPago(String codigoFormaPago) {
		this.codigoFormaPago = codigoFormaPago;
	}
	public String getCodigoGrupoCorporativo() {
		return codigoGrupoCorporativo;
	}
	public void setCodigoGrupoCorporativo(String codigoGrupoCorporativo) {
		this.codigoGrupoCorporativo = codigoGrupoCorporativo;
	}
	/**
	 * These accessors sit at the end of the class but behave like the others: the stored string is
	 * returned unchanged and may be null.
	 */
	public String getNumeroLinea() {
		return numeroLinea;
	}
	public void setNumeroLinea(String numeroLinea) {
		this.numeroLinea = numeroLinea;
	}

}
