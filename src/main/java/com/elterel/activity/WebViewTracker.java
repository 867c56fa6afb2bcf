/*
 * Callbacks marking the start and end of a web download.
 */
package com.elterel.activity;

public interface WebViewTracker {

    void onDownloadStarted();
    void onDownloadFinished();
}
