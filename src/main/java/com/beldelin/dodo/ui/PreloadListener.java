/*
 * Callback from PreloadTask, run on the main thread after its background loading.
 */
package com.beldelin.dodo.ui;

/**
 * Told when PreloadTask has finished.
 */
public interface PreloadListener {

    void onLoaded();
}
