package com.sdk.lib.play;

/**
 * Declares no members of its own and only extends d_2.
 */
public interface PlayErrorListener extends com.f.a.d_2 {

}
