/*
 * An immutable snapshot that BvPlayerView.status() builds for each callback. The int values from
 * getDuration and getCurrentPosition are widened to long and do not change as playback continues.
 */
package com.wellerex.mp3.PopMusicRussia;

/**
 * What the player hands each status callback: the track, its duration and position in ms.
 */
public class BvStatus {

    private final BvAudio bvAudio;
    private final long duration;
    private final long currentPosition;

    BvStatus(BvAudio bvAudio, long duration, long currentPosition) {
        this.bvAudio = bvAudio;
        this.duration = duration;
        this.currentPosition = currentPosition;
    }

    public BvAudio getBvAudio() {
        return bvAudio;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }
}
