package com.sdk.lib.play;

import com.play.core.g;

/**
 * Declares no members of its own and only extends g.
 */
public interface PlayListener extends g {

}
