/*
 * Single callback given a WebView and a URL, returning a boolean decision.
 */
package com.galtator.store.web;

import android.webkit.WebView;

public interface WebUrlListener {

    boolean shouldOverrideUrl(WebView view, String url);

}
