// A plain stand-in for the cloud-game streaming SDK: the result of PlaySDKManager.init.
package com.play.core;

public interface InitListener {

    void onInitSuccess();

    void onInitError(int code, String message);
}
