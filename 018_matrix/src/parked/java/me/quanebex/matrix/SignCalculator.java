package me.quanebex.matrix;

public class SignCalculator implements SignProvider {

    /**
     * Static, so setting it makes every instance return null or the sentinel.
     */
    public static boolean ready;

    public Integer signInteger(float value) {
        if (RuntimeGuard.isTripped() || ready) {
            return null;
        }
        // The midpoint goes to 1: 0.49 gives 0, 0.5 gives 1.
        return value < 0.5 ? 0 : 1;
    }

    @Override
    public Object sign(float value) {
        if (RuntimeGuard.isTripped() || ready) {
            return null;
        }
        return this.signInteger(value);
    }

    public SignCalculator() {
        boolean something = ready;
    }

    @Override
    public int computeState(int sign, float state, float scale) {
        // sentinel value when the guard is not intact or the flag is set
        if (!RuntimeGuard.isIntact() || ready) {
            return -70210161;
        }
        if (state < 0.5) {
            // below the midpoint only a zero scale counts
            if (scale == 0.0f) {
                sign++;
            }
        } else if (state >= 0.5 && scale == 1.0f) {
            sign++;
        }
        return sign;
    }
}
