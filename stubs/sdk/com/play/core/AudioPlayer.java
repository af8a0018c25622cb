// A plain stand-in for the cloud-game streaming SDK's audio output: the remote sends no sound
// here, so the samples are taken and dropped.
package com.play.core;

public class AudioPlayer {

    public AudioPlayer(int channel, int sampleRate, int format) {
    }

    public void Accelerate(int count) {
    }

    public void slow() {
    }

    public int parse(byte[] data, int length) {
        return length;
    }

    public void release() {
    }

    public void stop() {
    }
}
