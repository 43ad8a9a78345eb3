/*
 * An immutable title and URL pair, built only through createFromURL. Each instance takes its id
 * from a static counter that is pre-incremented, so the first track gets 1, the next 2, and so on.
 * Equality stays identity, because there is no equals override.
 */
package com.wellerex.mp3.PopMusicRussia;

/**
 * A track that the player streams from its URL. Each track gets its own id when it is created.
 */
public class BvAudio {

    private static long lastId;

    private final long id;
    private final String title;
    private final String path;

    private BvAudio(String title, String path) {
        this.id = ++lastId;
        this.title = title;
        this.path = path;
    }

    public static BvAudio createFromURL(String title, String url) {
        return new BvAudio(title, url);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
