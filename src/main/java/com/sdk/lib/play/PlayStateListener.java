package com.sdk.lib.play;

/**
 * Declares no members of its own and only extends com.play.core.CountdownListener.
 */
public interface PlayStateListener extends com.play.core.CountdownListener {

}
