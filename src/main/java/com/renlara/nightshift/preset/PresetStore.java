/*
 * Keeps five color presets (color temperature, intensity, dim level) and the selected index in the
 * private "SDData" preferences. Each field is stored under its key name with the preset index
 * appended, e.g. "ct2" for preset 2's color temperature. loadPreset falls back field by field to
 * defaultPresets, savePreference overwrites one field, and resetPreset deletes all three, so later
 * loads return the defaults again.
 */
package com.renlara.nightshift.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlara.base.MyApplication;

public class PresetStore {

    /**
     * Factory values for indices 0 to 4; loadPreset and isDefaultPreset index this array, so an
     * index outside that range throws ArrayIndexOutOfBoundsException.
     */
    private static final Preset[] defaultPresets = {
        new Preset(2500, 35, 0),
        new Preset(3400, 40, 0),
        new Preset(1800, 50, 10),
        new Preset(2700, 40, 0),
        new Preset(2000, 40, 0)
    };

    /**
     * Returns preset 0 when no selection has been saved.
     */
    public static int getCurrentSelected() {
        return MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE)
                .getInt("currentSelected", 0);
    }

    public static void setCurrentSelected(int index) {
        MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE)
                .edit().putInt("currentSelected", index).apply();
    }

    public static boolean isDefaultPreset(int index) {
        // True when every stored field equals its default, which includes after resetPreset or
        // when nothing was ever saved.
        return loadPreset(index).equals(defaultPresets[index]);
    }

    public static Preset loadPreset(int index) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE);
        Preset defaultPreset = defaultPresets[index];
        final int ct = sp.getInt("ct" + index, defaultPreset.colorTemp);
        final int in = sp.getInt("in" + index, defaultPreset.intensity);
        final int dim = sp.getInt("dim" + index, defaultPreset.dimLevel);

        return new Preset(ct, in, dim);
    }

    /**
     * key must be "ct", "in" or "dim" for loadPreset to read it back; e.g. savePreference(1, "in",
     * 45) writes "in1" = 45.
     */
    public static void savePreference(int index, String key, int value) {
        MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE)
                .edit().putInt(key + index, value).apply();
    }

    /**
     * Three separate edits, each written with apply, which returns before the data reaches disk.
     */
    public static void resetPreset(int index) {
        MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE)
                .edit().remove("ct" + index).apply();
        MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE)
                .edit().remove("in" + index).apply();
        MyApplication.getInstance().getSharedPreferences("SDData", Context.MODE_PRIVATE)
                .edit().remove("dim" + index).apply();
    }

    public static class Preset {

        public final int colorTemp;
        public final int intensity;
        public final int dimLevel;

        public Preset(int colorTemp, int intensity, int dimLevel) {
            this.colorTemp = colorTemp;
            this.intensity = intensity;
            this.dimLevel = dimLevel;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Preset) {
                Preset other = (Preset) obj;
                return colorTemp == other.colorTemp
                        && intensity == other.intensity
                        && dimLevel == other.dimLevel;
            }
            // Reached only for non-Preset arguments, where Object's identity check is always
            // false.
            return super.equals(obj);
        }
    }
}
