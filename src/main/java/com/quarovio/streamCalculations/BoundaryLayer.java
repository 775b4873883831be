package com.quarovio.streamCalculations;

public abstract class BoundaryLayer {
    
    /**
     * Thickness of velocity boundary layer, m
     * @param d pipe diameter, m
     * @param Re Reynolds number
     * @return boundary layer thickness, m
     */
    public static final float boundaryLayerThickness(float d, float Re){
        
        double delta;
        
        // Example: d = 0.1 m and Re = 100000 give 62.7 * 0.1 / 23714 = 0.000264 m.
        delta = 62.7 * d / Math.pow(Re, 0.875);
        
        return (float) delta;
        
    }
    
}
