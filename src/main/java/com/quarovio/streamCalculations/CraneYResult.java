/*
 * Immutable result holding a Y value, three Dp values, a critical Dp ratio and a choked flag. Each
 * field is final and set once in the constructor and has a plain getter.
 */
package com.quarovio.streamCalculations;

public final class CraneYResult {

    private final float y;
    private final float actualDp;
    private final float effectiveDp;
    private final float criticalDp;
    private final float criticalDpRatio;
    private final boolean choked;

    /**
     * Stores the arguments as given, with no range or consistency checks; choked is not derived
     * from the Dp values.
     */
    public CraneYResult(
            float y,
            float actualDp,
            float effectiveDp,
            float criticalDp,
            float criticalDpRatio,
            boolean choked
    ) {
        this.y = y;
        this.actualDp = actualDp;
        this.effectiveDp = effectiveDp;
        this.criticalDp = criticalDp;
        this.criticalDpRatio = criticalDpRatio;
        this.choked = choked;
    }

    public float getY() {
        return y;
    }

    public float getActualDp() {
        return actualDp;
    }

    public float getEffectiveDp() {
        return effectiveDp;
    }

    public float getCriticalDp() {
        return criticalDp;
    }

    public float getCriticalDpRatio() {
        return criticalDpRatio;
    }

    public boolean isChoked() {
        return choked;
    }
}
