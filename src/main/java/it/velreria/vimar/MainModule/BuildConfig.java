package it.velreria.vimar.MainModule;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
