// Stand-in for the vendor's document reader (api): licence-gated reader that refuses every licence, so it never becomes ready to scan.
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;

import java.util.ArrayList;
import java.util.List;

public final class DocumentReader {

    private static DocumentReader instance;

    public final List<DocumentReaderScenario> availableScenarios = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProcessParam processParam = new ProcessParam();
    private final Customization customization = new Customization();
    private final Functionality functionality = new Functionality();
    private boolean ready;

    private DocumentReader() {
    }

    public static synchronized DocumentReader Instance() {
        if (instance == null) {
            instance = new DocumentReader();
        }
        return instance;
    }

    public boolean getDocumentReaderIsReady() {
        return ready;
    }

    public void prepareDatabase(Context context, String databaseId, final IDocumentReaderPrepareCompletion completion) {
        final Throwable error = new IllegalStateException("Document database " + databaseId + " is not available");
        mainHandler.post(() -> completion.onPrepareCompleted(false, error));
    }

    /**
     * This stub never reads the licence: every call clears ready and posts a failure, so the
     * reader never becomes ready, whereas the real reader accepts a valid licence.
     */
    public void initializeReader(Context context, byte[] license, final IDocumentReaderInitCompletion completion) {
        ready = false;
        final Throwable error = new SecurityException("License rejected");
        mainHandler.post(() -> completion.onInitCompleted(false, error));
    }

    public Customization customization() {
        return customization;
    }

    public Functionality functionality() {
        return functionality;
    }

    public ProcessParam processParams() {
        return processParam;
    }

    /**
     * Here showScanner, like recognizeImage, ignores its input and always posts action 3 with null
     * results, whereas the real reader scans once initialized.
     */
    public void showScanner(Context context, IDocumentReaderCompletion completion) {
        reportNotReady(completion);
    }

    public void recognizeImage(Bitmap bitmap, IDocumentReaderCompletion completion) {
        reportNotReady(completion);
    }

    private void reportNotReady(final IDocumentReaderCompletion completion) {
        final Throwable error = new IllegalStateException("DocumentReader is not initialized");
        mainHandler.post(() -> completion.onCompleted(3, null, error));
    }

    public static class ProcessParam {
        public String scenario;
    }

    public static class Customization {
        private boolean showStatusMessages;
        private boolean showResultStatusMessages;

        public Editor edit() {
            return new Editor();
        }

        public class Editor {
            private boolean statusMessages = showStatusMessages;
            private boolean resultStatusMessages = showResultStatusMessages;

            public Editor setShowStatusMessages(boolean show) {
                statusMessages = show;
                return this;
            }

            public Editor setShowResultStatusMessages(boolean show) {
                resultStatusMessages = show;
                return this;
            }

            public void apply() {
                showStatusMessages = statusMessages;
                showResultStatusMessages = resultStatusMessages;
            }
        }
    }

    public static class Functionality {
        private boolean videoCaptureMotionControl;

        public Editor edit() {
            return new Editor();
        }

        public class Editor {
            private boolean motionControl = videoCaptureMotionControl;

            public Editor setVideoCaptureMotionControl(boolean control) {
                motionControl = control;
                return this;
            }

            public void apply() {
                videoCaptureMotionControl = motionControl;
            }
        }
    }
}
