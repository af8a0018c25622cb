// A plain stand-in for the cloud-game streaming SDK: the control time the remote device has left.
package com.play.core;

public interface CountdownListener {

    void onIdleEvent(int millis);
}
