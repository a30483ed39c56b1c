/*
 * Plain holder of two strings, number and numberLast, with getters and setters only.
 */
package py.com.personal.asteriscopdv.models;

public class DoubleParity {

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
