/*
 * Holds an access type string and a list of CaracterizticaFisica entries through plain getters and
 * setters; both stay null until set, and the list is kept by reference.
 */
package py.com.personal.asteriscopdv.models;

import java.util.ArrayList;

public class NetwokElements {

	private String accesType;
	
	ArrayList<CaracterizticaFisica> physicalCharecteristic;

	public String getAccesType() {
		return accesType;
	}

	public void setAccesType(String accesType) {
		this.accesType = accesType;
	}

	public ArrayList<CaracterizticaFisica> getPhysicalCharecteristic() {
		return physicalCharecteristic;
	}

	public void setPhysicalCharecteristic(
			ArrayList<CaracterizticaFisica> physicalCharecteristic) {
		this.physicalCharecteristic = physicalCharecteristic;
	}

}
