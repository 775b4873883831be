package com.quarovio.streamCalculations;

/**
 * Provides basic geometric area calculations used in stream
 * calculations. The class contains methods calculating the areas
 * of circular, rectangular and annular sections.
 */
public abstract class Area {
    
    /**
     * Calculates the cross-sectional area of a circular pipe section.
     *
     * @param d pipe internal diameter [m]
     * @return circular cross-sectional area A [m^2]
     */
    public static final float circleArea(float d){
        
        float A;
        
        // Example: d = 0.1 m gives 0.00785 m^2.
        A = (float)( Math.pow(d, 2) * Math.PI / 4);
        
        return A;
        
    }
    
    /**
     * <p>Calculates the cross-sectional area of a rectangular pipe section.</p>
     *
     * @param w section width b1 [m]
     * @param h section height b2 [m]
     * @return rectangular cross-sectional area A = b1 * b2 [m^2]
     */
    public static final float rectangleArea(float w, float h){
        
        float A;
        
        A = w * h;
        
        return A;
    }
    
    /**
     * Calculates the cross-sectional area of an annular section.
     *
     * @param d1 outer diameter of the annulus [m]
     * @param d2 inner diameter of the annulus [m]
     * @return annular area A = (d1^2 - d2^2) * PI / 4 [m^2]
     */
    public static final float annulusArea(float d1, float d2){
        
        float A;
        
                
        // Nothing checks d1 >= d2, so swapped arguments give a negative area. Example: d1 = 0.2,
        // d2 = 0.1 gives 0.03 * PI / 4 = 0.0236 m^2.
        A = (float)(Math.pow(d1, 2) - Math.pow(d2, 2) );
        
        A = (float)(A * Math.PI / 4);
        
        return A;
    }
    
    
}
