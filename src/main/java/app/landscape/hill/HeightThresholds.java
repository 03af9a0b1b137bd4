/*
 * Supplies a fixed, non-decreasing table of eight height thresholds; the getter returns the shared
 * array itself.
 */
package app.landscape.hill;

public abstract class HeightThresholds {
    private static final float[] thresholds = {1400.0f, 1800.0f, 2000.0f, 4000.0f, 4000.0f, 4000.0f, 8000.0f, 12000.0f};

    public static final float[] getThresholds() {
        return thresholds;
    }
}
