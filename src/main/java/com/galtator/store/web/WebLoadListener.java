/*
 * Callbacks reporting the start, finish and failure of a web page load.
 */
package com.galtator.store.web;

public interface WebLoadListener {

    void onLoadStart();

    void onLoadFinish();

    void onLoadError();

}
