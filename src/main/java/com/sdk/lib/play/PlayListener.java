package com.sdk.lib.play;

/**
 * Declares no members of its own and only extends com.play.core.PlayListener.
 */
public interface PlayListener extends com.play.core.PlayListener {

}
