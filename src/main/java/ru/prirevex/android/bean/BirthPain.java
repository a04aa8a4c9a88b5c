/*
 * Holds one contraction as start and finish times in epoch milliseconds, where a finish of 0 means
 * the contraction is still running.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BirthPain implements Serializable {

    private static final long serialVersionUID = -8402095436639019940L;

    public static String JSON_IDENTIFIER_BIRTH_PAIN_START = "birthPainStart";
    public static String JSON_IDENTIFIER_BIRTH_PAIN_FINISH = "birthPainFinish";

    public long painStart = 0;
    public long painFinish = 0;

    public BirthPain() {
    }

    public BirthPain(long start, long finish) {
        this.painStart = start;
        this.painFinish = finish;
    }

    public boolean isFinished() {
        if (painFinish != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Formats both ends as HH:mm:ss in the device's default time zone, for example "10:15:00
        // -  10:15:40".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return formatter.format(new Date(painStart)) + "  -  " + formatter.format(new Date(painFinish));
    }

    public boolean isNoIntervalPain() {
        // True when the pain lasted more than 7200000 ms, that is over two hours.
        return ((int) (painFinish - painStart) > 7200000);
    }
}
