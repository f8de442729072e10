/*
 * Maps stored integers to theme modes and turns TIMED into a concrete mode from the device's
 * current hour.
 */
package com.soldaro.virtualcointracking.theme;

import java.util.Calendar;

public enum ThemeMode {
    DEFAULT(0),
    DARK(1),
    TIMED(2),
    LIGHT(3);

    private int value;

    ThemeMode(int value) {
        this.value = value;
    }

    /**
     * Any value other than 0, 1 or 2 gives LIGHT, so 3, -1 and 99 all map to LIGHT.
     */
    public static ThemeMode fromValue(int value){
        switch (value){
            case 0:
                return DEFAULT;
            case 1:
                return DARK;
            case 2:
                return TIMED;
            default:
                return LIGHT;
        }
    }

    /**
     * Only TIMED changes here; every other mode returns itself.
     */
    public ThemeMode resolve(){
        switch (value){
            case 0:
                return DEFAULT;
            case 1:
                return DARK;
            case 2:
                // HOUR_OF_DAY runs from 0 to 23 in the default time zone, and only hours 7 to 17
                // give LIGHT, so both 6:59 and 18:00 give DARK.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if(hour > 6 && hour < 18)
                    return LIGHT;
                else return DARK;
            default:
                return LIGHT;
        }
    }

    public int getValue() {
        return value;
    }
}
