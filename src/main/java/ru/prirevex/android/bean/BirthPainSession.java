/*
 * Collects a run of contractions and sorts the run into one of the phase constants. Callers append
 * BirthPain objects, fetch the running one with getLastBirthPain to finish it, and then ask
 * getBirthPainType. That method averages durations and the gaps between neighbours and matches the
 * averages against fixed millisecond ranges, so the gap math needs the list in time order.
 */
package ru.prirevex.android.bean;

import android.util.Log;

import java.util.ArrayList;

public class BirthPainSession {

    public static final int FALSE_PHASE = 0;
    public static final int ACTIVE_PHASE = 1;
    public static final int CALL_AMBULANCE_PHASE = 2;
    public static final int BABY_BIRTH_PHASE = 3;
    public static final int ABNORMAL_PHASE = 4;
    public static final int NO_PHASE_COINCIDENCE = 5;


    /**
     * The thresholds are in milliseconds: 10000 is 10 s, 60000 is 1 min, 1800000 is 30 min,
     * 7200000 is 2 h and 28800000 is 8 h.
     */
    private static final long FALSE_PHASE_DURATION_MAX = 10000;
    private static final int ACTIVE_PHASE_DURATION_MIN = 10000;
    private static final int ACTIVE_PHASE_DURATION_MAX = 60000;
    private static final int BABY_BIRTH_PHASE_DURATION_MIN = 60000;
    private static final int BABY_BIRTH_PHASE_DURATION_MAX = 7200000;
    private static final int ABNORMAL_PHASE_DURATION_MIN = 7200000;

    private static final long FALSE_PHASE_INTERVAL_MIN = 28800000;
    private static final int ACTIVE_PHASE_INTERVAL_MIN = 7200000;
    private static final int ACTIVE_PHASE_INTERVAL_MAX = 28800000;
    private static final int CALL_AMBULANCE_PHASE_INTERVAL_MAX = 7200000;
    private static final int BABY_BIRTH_PHASE_INTERVAL_MAX = 1800000;
    private static final int ABNORMAL_PHASE_INTERVAL_MAX = 0;


    /**
     * Public and returned as is by getBirthPains, so callers edit the same list that the
     * classification reads.
     */
    public ArrayList<BirthPain> birthPains = new ArrayList<BirthPain>();

    public ArrayList<BirthPain> getBirthPains() {
        return birthPains;
    }

    public void addBirthPain(BirthPain birthPain) {
        birthPains.add(birthPain);
    }


    public int getSessionSize() {
        return birthPains.size();
    }

    /**
     * Returns the last pain only while it is unfinished; it gives null for an empty session or
     * when the last pain already has a finish time.
     */
    public BirthPain getLastBirthPain() {
        int size = birthPains.size();
        if (size != 0) {
            BirthPain birthPain = birthPains.get(size - 1);
            if (birthPain.isFinished()) {
                return null;
            } else {
                return birthPain;
            }
        }
        return null;
    }

    public int getBirthPainType() {
        int totalDuration = 0;
        int totalInterval = 0;
        int size = birthPains.size();
        for (int i = 0; i < size; i++) {
            BirthPain current = birthPains.get(i);
            int interval = 0;
            // Each duration is finish minus start, and each gap is this start minus the previous
            // finish, so n pains give n-1 gaps.
            int duration = (int) (current.painFinish - current.painStart);
            totalDuration = totalDuration + duration;
            if (i != 0) {
                BirthPain prew = birthPains.get(i - 1);
                interval = (int) (current.painStart - prew.painFinish);
                totalInterval = totalInterval + interval;
            }
        }
        Log.d("SESSION total Duration", "" + totalDuration);
        // The sums are divided by the fixed counts 4 and 3, the durations and gaps of a four-pain
        // session, whatever the list size.
        int averageDuration = totalDuration / 4;
        Log.d("SESSION averageDuration", "" + averageDuration);

        Log.d("SESSION total INTERVAL", "" + totalInterval);
        int averageInterval = totalInterval / 3;
        Log.d("SESSION averageInterval", "" + averageInterval);
        // Checked top to bottom, so a boundary value goes to the first branch that matches; an
        // average duration of exactly 60000 lands in the active branch. Example: four 40 s pains 3
        // h apart give averages 40000 and 10800000, so ACTIVE_PHASE, and with 1 h gaps the
        // interval is 3600000, so CALL_AMBULANCE_PHASE. An empty session averages 0 and 0 and
        // falls through to NO_PHASE_COINCIDENCE.
        if (averageDuration <= FALSE_PHASE_DURATION_MAX && averageInterval >= FALSE_PHASE_INTERVAL_MIN) {
            return FALSE_PHASE;
        } else if (averageDuration >= ACTIVE_PHASE_DURATION_MIN && averageDuration <= ACTIVE_PHASE_DURATION_MAX) {
            if (averageInterval >= ACTIVE_PHASE_INTERVAL_MIN && averageInterval <= ACTIVE_PHASE_INTERVAL_MAX) {
                return ACTIVE_PHASE;
            } else if (averageInterval <= CALL_AMBULANCE_PHASE_INTERVAL_MAX) {
                return CALL_AMBULANCE_PHASE;
            } else {
                return NO_PHASE_COINCIDENCE;
            }
        } else if (averageDuration >= BABY_BIRTH_PHASE_DURATION_MIN && averageDuration <= BABY_BIRTH_PHASE_DURATION_MAX && averageInterval <= BABY_BIRTH_PHASE_INTERVAL_MAX) {
            return BABY_BIRTH_PHASE;
        } else if (averageDuration >= ABNORMAL_PHASE_DURATION_MIN && averageInterval == ABNORMAL_PHASE_INTERVAL_MAX) {
            return ABNORMAL_PHASE;
        } else {
            return NO_PHASE_COINCIDENCE;
        }
    }


}
