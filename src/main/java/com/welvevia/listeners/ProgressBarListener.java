package com.welvevia.listeners;

/**
 * Show and hide the progress bar. Both calls carry the loading text.
 */
public interface ProgressBarListener {

    void onShowProgressBar(String loadingText);

    void onHideProgressBar(String loadingText);

}
