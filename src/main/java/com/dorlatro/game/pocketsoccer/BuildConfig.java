package com.dorlatro.game.pocketsoccer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
