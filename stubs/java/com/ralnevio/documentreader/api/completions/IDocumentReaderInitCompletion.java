// Stand-in for the vendor's IDocumentReaderInitCompletion: receives the outcome of the reader's licence initialisation.
package com.ralnevio.documentreader.api.completions;

public interface IDocumentReaderInitCompletion {

    void onInitCompleted(boolean success, Throwable error);
}
