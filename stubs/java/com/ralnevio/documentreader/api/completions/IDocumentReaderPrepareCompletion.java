// Stand-in for the vendor's IDocumentReaderPrepareCompletion: receives progress and outcome of preparing the document database.
package com.ralnevio.documentreader.api.completions;

public interface IDocumentReaderPrepareCompletion {

    void onPrepareProgressChanged(int progress);

    void onPrepareCompleted(boolean success, Throwable error);
}
