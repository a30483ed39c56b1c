/*
 * Plain holder of seven strings describing a neighbourhood with its city and department codes and
 * names. It has no parsing, validation or persistence of its own.
 */
package py.com.personal.asteriscopdv.models;

public class DatosBarrio {

	private String  descripcion;
	private String  codigoDepartamento;
	private String  denominacion;
	private String  ciudad;
	private String  codigoBarrio;
	private String  departamento;
	private String  codigoCiudad;
	
	public DatosBarrio() {
		
	}
	
	/**
	 * Takes all seven values by position. Since every parameter is a String, the compiler cannot
	 * catch swapped arguments, such as a city code passed where a department code belongs.
	 */
	public DatosBarrio(String descripcion, String codigoDepartamento,
			String denominacion, String ciudad, String codigoBarrio,
			String departamento, String codigoCiudad) {
		// Only runs Object's constructor.
		super();
		this.descripcion = descripcion;
		this.codigoDepartamento = codigoDepartamento;
		this.denominacion = denominacion;
		this.ciudad = ciudad;
		this.codigoBarrio = codigoBarrio;
		this.departamento = departamento;
		this.codigoCiudad = codigoCiudad;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getCodigoDepartamento() {
		return codigoDepartamento;
	}

	public void setCodigoDepartamento(String codigoDepartamento) {
		this.codigoDepartamento = codigoDepartamento;
	}

	public String getDenominacion() {
		return denominacion;
	}

	public void setDenominacion(String denominacion) {
		this.denominacion = denominacion;
	}

	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public String getCodigoBarrio() {
		return codigoBarrio;
	}

	public void setCodigoBarrio(String codigoBarrio) {
		this.codigoBarrio = codigoBarrio;
	}

	public String getDepartamento() {
		return departamento;
	}

	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	public String getCodigoCiudad() {
		return codigoCiudad;
	}

	public void setCodigoCiudad(String codigoCiudad) {
		this.codigoCiudad = codigoCiudad;
	}
	
	
}
