/*
 * Exposes the app's maps-receive permission name as a string constant.
 */
package ru.prirevex.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="ru.prirevex.android.permission.MAPS_RECEIVE";
    }
}
