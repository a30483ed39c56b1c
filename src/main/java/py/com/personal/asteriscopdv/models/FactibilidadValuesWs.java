/*
 * Wraps one list of NetwokElements under the property physicalNetworkElements, and the setter
 * stores the given list reference as is.
 */
package py.com.personal.asteriscopdv.models;

import java.util.ArrayList;

public class FactibilidadValuesWs {

	private ArrayList<NetwokElements> physicalNetworkElements;

	public ArrayList<NetwokElements> getPhysicalNetworkElements() {
		return physicalNetworkElements;
	}

	public void setPhysicalNetworkElements(
			ArrayList<NetwokElements> physicalNetworkElements) {
		this.physicalNetworkElements = physicalNetworkElements;
	}
	
}
