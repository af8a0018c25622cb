// A plain stand-in for the cloud-game streaming SDK: the stream settings the remote reports.
package com.play.core;

public interface QualityListener {

    void onQualitySwitched(int grade);

    void onResolutionChanged(int level);

    void onModeChanged(int mode);

    void onBitrateChanged(int down, int up);

    void onNetDelayLevel(int level);
}
