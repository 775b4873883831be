/*
 * Multiplies ni by ro; for example, 1e-6 × 1000 gives 0.001.
 */
package com.quarovio.streamCalculations;

public abstract class DynVisc {
    
    public static final float dynamicViscosity(float ni, float ro){
        return ni * ro;
    }
    
}
