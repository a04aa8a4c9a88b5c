package ru.prirevex.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
