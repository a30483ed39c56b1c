/*
 * Holds a list of text items built by splitting a comma-separated string, and joins them back with
 * commas in getAllItems.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Valores implements Serializable {

	private static final long serialVersionUID = -1785949815320019369L;

	
	/**
	 * The field initializer runs before this body, so its list is replaced; String.split drops
	 * trailing empty items, so "a,b," gives [a, b].
	 */
	public Valores(String items) {
		List<String> stringList = new ArrayList<>();
		stringList.addAll(Arrays.asList(items.split(",")));
		this.item = stringList;
	}

	private List<String> item = new ArrayList<String>();

	public List<String> getItem() {
		return item;
	}

	public void setItem(List<String> item) {
		this.item = item;
	}

	public String getAllItems() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < this.getItem().size(); i++) {
			// Leading empty items are skipped, because an empty result is restarted from the next
			// item.
			if (result.toString().compareTo("") == 0) {
				result = new StringBuilder(this.getItem().get(i));
			} else {
				result.append(",");
				result.append(this.getItem().get(i));
			}
		}

		return result.toString();

	}

}
