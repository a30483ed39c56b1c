/*
 * Pairs two strings, number and numberLast, with no check that either is set or that they relate.
 */
package py.com.personal.asteriscopdv.models;

public class OddSides {

	private String number;
	
	private String numberLast;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberLast() {
		return numberLast;
	}

	public void setNumberLast(String numberLast) {
		this.numberLast = numberLast;
	}
	
}
