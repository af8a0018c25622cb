package com.sdk.lib.play;

/**
 * Declares no members of its own and only extends a_2.
 */
public interface PlayStateListener extends com.f.a.a_2 {

}
