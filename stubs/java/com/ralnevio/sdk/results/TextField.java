// Stand-in for the vendor's TextField (sdk): one text field read from a document, its value in bufText.
package com.ralnevio.sdk.results;

public class TextField {

    public String bufText;
}
