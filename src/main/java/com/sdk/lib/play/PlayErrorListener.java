package com.sdk.lib.play;

/**
 * Declares no members of its own and only extends com.play.core.QualityListener.
 */
public interface PlayErrorListener extends com.play.core.QualityListener {

}
