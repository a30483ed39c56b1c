/*
 * Holds three lists of OpcionesAltaMigra under the names alta, migra and porta, each behind a
 * getter and setter; the lists are null until set and are kept by reference, not copied.
 */
package py.com.personal.asteriscopdv.models;

import java.util.List;

public class OpcionesMenu {

	private List<OpcionesAltaMigra> alta;

	private List<OpcionesAltaMigra> migra;

	private List<OpcionesAltaMigra> porta;

	public List<OpcionesAltaMigra> getAlta() {
		return alta;
	}

	public void setAlta(List<OpcionesAltaMigra> alta) {
		this.alta = alta;
	}

	public List<OpcionesAltaMigra> getMigra() {
		return migra;
	}

	public void setMigra(List<OpcionesAltaMigra> migra) {
		this.migra = migra;
	}

	public List<OpcionesAltaMigra> getPorta() {
		return porta;
	}

	public void setPorta(List<OpcionesAltaMigra> porta) {
		this.porta = porta;
	}

}
