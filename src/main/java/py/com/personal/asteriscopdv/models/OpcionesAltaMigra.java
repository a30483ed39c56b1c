/*
 * Pairs one Opciones value with a requiereSuscripcion flag. The flag is a primitive boolean, so it
 * reads false until set, while opcion starts null.
 */
package py.com.personal.asteriscopdv.models;

public class OpcionesAltaMigra {

	private Opciones opcion;

	private boolean requiereSuscripcion;

	public Opciones getOpcion() {
		return opcion;
	}

	public void setOpcion(Opciones opcion) {
		this.opcion = opcion;
	}

	public boolean isRequiereSuscripcion() {
		return requiereSuscripcion;
	}

	public void setRequiereSuscripcion(boolean requiereSuscripcion) {
		this.requiereSuscripcion = requiereSuscripcion;
	}

}
