// Stand-in for the vendor's IDocumentReaderCompletion: receives a scan outcome (action 1 done, 2 cancelled, 3 error) with its results.
package com.ralnevio.documentreader.api.completions;

import com.ralnevio.documentreader.api.results.DocumentReaderResults;

public interface IDocumentReaderCompletion {

    void onCompleted(int action, DocumentReaderResults results, Throwable error);
}
