/*
 * Groups lists of EvenSides, OddSides and DoubleParity entries behind getter and setter pairs;
 * each list is null until set, and setters keep the caller's list itself, not a copy.
 */
package py.com.personal.asteriscopdv.models;

import java.util.List;

public class NumberRanges {

	private List<EvenSides> evenSides;
	
	private List<OddSides> oddSides;
	
	private List<DoubleParity> doubleParity;

	public List<EvenSides> getEvenSides() {
		return evenSides;
	}

	public void setEvenSides(List<EvenSides> evenSides) {
		this.evenSides = evenSides;
	}

	public List<OddSides> getOddSides() {
		return oddSides;
	}

	public void setOddSides(List<OddSides> oddSides) {
		this.oddSides = oddSides;
	}

	public List<DoubleParity> getDoubleParity() {
		return doubleParity;
	}

	public void setDoubleParity(List<DoubleParity> doubleParity) {
		this.doubleParity = doubleParity;
	}
	
}
