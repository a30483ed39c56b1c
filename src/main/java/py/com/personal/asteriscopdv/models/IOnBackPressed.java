/*
 * Declares one callback whose boolean result implementers return to the caller.
 */
package py.com.personal.asteriscopdv.models;

public interface IOnBackPressed {
    boolean onBackPressed();
}
