// Stand-in for the vendor's DocumentReaderScenario: a named processing scenario the reader offers.
package com.ralnevio.documentreader.api.results;

public class DocumentReaderScenario {

    public String name;
}
