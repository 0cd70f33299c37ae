package com.melvivik.mii.mediaplayertest.mediaplayer.eventbus;

import com.squareup.otto.Bus;

/**
 * The one Otto bus on which the player posts its {@code CustomMediaPlayer.MediaPlayerEvent}s.
 * Posting and registering happen on the main thread.
 */
public class BusManagerPlayer {

    private static final Bus BUS = new Bus();

    public static void post(Object event) {
        BUS.post(event);
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
