package com.quarovio.streamCalculations;

public class Diameter {
    
    
        /**
        * Upstream pipe diameter d1, m
        * @param p1 upstream pressure, Pa
        * @param p2 downstream pressure, Pa
        * @param ro fluid density 
        * @param Q volumetric flow, m^3/s
        * @param d2 downstream pipe diameter, m
        * @param C discharge coefficient
        * @return upstream diameter, or -1 if no solution exists
        */
    public static final float upstreamDiameter(float p1,
                                               float p2, 
                                               float ro, 
                                               float Q, 
                                               float d2,
                                               float C){
        
        float dp = p1 - p2;
        
        double d2na4 = Math.pow(d2, 4);
        
        double pina2 = Math.pow(Math.PI, 2);
        
        double Qna2 = Math.pow(Q, 2);
        
        double Cna2 = Math.pow(C, 2);
        
        // K = PI^2 * C^2 * d2^4 * 2 * dp / (16 * Q^2 * ro), and d1 = d2 * (1 - K)^-0.25.
        double d1 = d2na4 * pina2 * Cna2 / (16 * Qna2);
        
        d1 = d1 * 2 * dp / ro;
        
        // K above 1 has no real root, hence -1. K exactly 1 passes and gives an infinite d1.
        if(d1 > 1){
            return -1;
        }
        
        d1 = 1-d1;
        
        d1 = Math.pow(d1, -0.25);
        
        d1 = d2 * d1;
                                  
        return (float)d1;
    }
    
    /**
     * 
     * Downstream pipe diameter d2, m
     * @param p1 upstream pressure, Pa
     * @param p2 downstream pressure, Pa
     * @param ro fluid density 
     * @param Q volumetric flow, m^3/s
     * @param d1 upstream pipe diameter, m
     * @param C discharge coefficient
     * @return downstream diameter, m
     */
    public static final float downstreamDiameter(float p1,
                                               float p2, 
                                               float ro, 
                                               float Q, 
                                               float d1,
                                               float C){
        
        float dp = p1 - p2;
        
        double d1na4 = Math.pow(d1, 4);
        
        double pina2 = Math.pow(Math.PI, 2);
        
        double Qna2 = Math.pow(Q, 2);
        
        double Cna2 = Math.pow(C, 2);
        
        // Solves 1/d2^4 = K' + 1/d1^4, with K' built like K above but without the d^4 factor.
        double d2 = pina2 * Cna2 / (16 * Qna2);
        
        d2 = d2 * 2 * dp / ro;
        
        d2 = d2 + 1 / d1na4;
        
        d2 = Math.pow(d2, -0.25);
                                  
        return (float)d2;
    }
    
    /**
     * Pipe diameter, m
     * @param Q Flow rate, m3/s
     * @param v Flow velocity in pipe, m/s
     * @return pipe diameter, m
     */
    public static final float diameterFromFlowVelocity(float Q, float v){
        
        double d;
        
        // Example: Q = 0.01 m^3/s and v = 2 m/s give sqrt(0.006366) = 0.0798 m.
        d = 4 * Q / (v * Math.PI);
        
        d = Math.pow(d, 0.5);
        
        return (float)d;
    }
    
    /**
     * Harmonic mean diameter of a rectangular duct, m
     * @param h duct side, m
     * @param w duct side, m
     * @return harmonic mean diameter, m
     */
    public static final float harmonicDiameter(float h,
                                               float w){
        
        double d;
        
        // Equals the 4A/P form in rectangularDuctDiameter. Example: w = 0.2 and h = 0.1 give 0.04
        // / 0.3 = 0.133 m.
        d = (2 * w * h) / (w + h);
        
        return (float)d;
    }
    
    /**
     * Bore diameter of a circular orifice, m
     * @param Y expansibility (exspansion) factor for differential pressure measurement
     * @param w mass flow rate, kg/s
     * @param dp differential pressure, Pa
     * @param K pressure loss coefficient
     * @param ro fluid density, kg/m3
     * @return bore diameter, m
     */
    public static final float orificeDiameterFromFlow(float Y,
                                                      float w,
                                                      float dp,
                                                      float K,
                                                      float ro){
        
        double d;
        
        d = Math.pow(K / (dp * ro), 0.5);
        
        d *= (w / (1.111 * 0.000001 * Y));
        
        d = Math.pow(d, 0.5);
        
        // The final division by 1000 produces the documented metre result.
        d = d / 1000;
        
        return (float)d;
    }
    
    /**
     * Inner diameter, mm
     * @param Dout outer diameter, mm
     * @param t wall thickness, mm
     * @return inner diameter, mm
     */
    public static final float innerDiameter(float Dout, float t){
        // Example: 60.3 mm outer with a 3.9 mm wall gives 52.5 mm.
        return Dout - 2 * t;
    }
    
    public static double diameterFromVelocityRatio(double v1, double v2, double d1){
        // Same flow means v scales as 1/d^2. Example: d1 = 0.1, v1 = 2, v2 = 0.5 gives 0.2.
        return d1 * Math.pow((v1 / v2), 0.5);
    }
    
    public static float pipeDiameterFromPressureLoss(double dp, 
                                                double q, 
                                                double L, 
                                                double K, 
                                                double rho, 
                                                double d, 
                                                double f){
        
        double B, A;
        
        // The passed d only enters f * L / d. The result is one fixed-point step toward the root
        // and is exact only when d already matches it.
        B = f * L / d;
        
        A = dp / (B + K);
        
        
        d = Math.pow((8 * rho * q * q) / (Math.PI * Math.PI * A), 0.25);
        
        return (float)d;
        
    }
    
    public static float reducedDiameter(double d, double w){
        // A d equal to 2 * w divides by zero.
        return (float)(d * w / (2 * w - d));
    }
    
    public static double requiredArea(double q, double v, double w){
        return q / (v * w);
    }
    
    public static double diameterFromAreaRatio(double v1, double v2, double A1){
        
        double A2;
        
        A2 = A1 * v1 / v2;
        
        return Math.pow(4 * A2 / Math.PI, 0.5);
    }

    public static float rectangularDuctDiameter(float w, float h){
        
        float d;
        
        d = (4 * w * h) / (2 * w + 2 * h);
        
        return d;
    }
    
    public static float gasPipeDiameter(double p1, double p2,
                                        double w, double Zm,
                                        double R, double T,
                                        double L, double K,
                                        double D, double f){
        
        double A;
        
        // As above, D only enters f * L / D, so the returned D is a new estimate. p1 must exceed
        // p2, or the log and the denominator break down.
        A = f * L / D + K + 2 * Math.log(p1 / p2);
        
        A *= Zm * R * T * w * w;
        
        A /= (p1 * p1 - p2 * p2);
        
        D = Math.pow((16 * A / (Math.PI * Math.PI)), 0.25);
        
        return (float)D;
        
    }
    
        /**
        * Gas pipe diameter from Weymouth formula
        * @param p1 upstream pressure, Pa
        * @param p2 downstream pressure, Pa
        * @param Q Volumetric flow, m^3/s
        * @param l pipeline length, m
        * @return gas pipe diameter d
        * @param ro gas density in standard coditions, kg/m^3
        */
    public static final float weymouthDiameter(float p1,
                                               float p2,
                                               float Q, 
                                               float l,
                                               float ro){
        
        double d, qpow, p1bar, p2bar;
        double coeff;
        
        // Flow is taken per hour, length in km (853) and pressures in bar (856).
        qpow = Math.pow(Q * 3600, 1.82);
        
        coeff = 46742 * (ro / 1.226);
        coeff *= (l / 1000);
        coeff *= qpow;
                
        p1bar = p1 / 100000.0;
        p2bar = p2 / 100000.0;
        
        d = coeff / ( Math.pow(p1bar, 2) - Math.pow(p2bar, 2));
        
        // The exponent is 1 / 4.82, and the final division by 1000 turns the root into metres.
        d = Math.pow(d, 0.20746887966804978);
        
        return (float)d / 1000;
        
    }
    
    
    public static float equivalentDiameter(float h, float w){
        
        float d_ekv;
        
        // Example: a 0.5 m square gives 1.3 * 0.4204 / 1 = 0.547 m.
        d_ekv = (float) (1.3 * Math.pow(h*w, 0.625) / Math.pow(h+w, 0.25));
        
        return d_ekv;
        
    }
    
    /**
     * Newton iteration that inverts equivalentDiameter for h. It stops at a relative step below
     * 1e-6 or after 100 passes, and returns the last estimate with no convergence flag.
     */
    public static float solveRectangleSide(float d_ekv, float w){
        
        // Solves h segment of a rectangular duct with known
        // width w and equivalent diameter d_ekv
        
        float h = w; // this is first aproximation for method
          
        float h_n; //next aproximation for h
        
        float diff = 1; // value for method control

        int i = 0;
        
        double f, fPrim;
        
        while (diff > 0.000001 && i < 100){
            
            // A negative h would make the fractional powers NaN, so it restarts from w / 10.
            if(h < 0) h = w / 10;
            
            f = 1.3 * Math.pow(w * h, 0.625) - d_ekv * Math.pow(w + h, 0.25);
                    
            // This is the derivative of f with respect to h: 1.3 * 0.625 = 0.8125.
            fPrim = (0.8125 * Math.pow(w, 0.625) * Math.pow(h, -0.375))
                    - (0.25 * d_ekv * Math.pow(w + h, -0.75));
                              
            h_n = (float)(h - f / fPrim);
            
            // Relative change. An h of 0 makes this non-finite.
            diff = Math.abs(h - h_n) / h;
            
            h = h_n;
            
            i++;
        }
    
        return h;
    }
    
    public static final float diameterDifference(float d1, float d2){
        
        double d;
        
        d = d1 - d2;
        
        return (float)d;
    }
    
    public static float quadratureDiameter(float d1, float d2){
        
        float d_ekv;
        
        // Diameter of a circle with the annulus area. If d1 < d2 the result is NaN.
        d_ekv = (float)(Math.pow(d1, 2) - Math.pow(d2, 2));
        
        d_ekv = (float)(Math.pow(d_ekv, 0.5));

        return d_ekv;
    }
    
    public static float complementaryDiameter(float d1, float d_ekv){
        
        float d2;
        
        d2 = (float)(Math.pow(d1, 2) - Math.pow(d_ekv, 2));
        
        d2 = (float)(Math.pow(d2, 0.5));

        return d2;
    }
    
    public static double approachCorrectedDiameter(float d1, 
            float dp, 
            float rho,
            float cd,
            float q,
            float e){
        
        double s;
        
        s = Math.pow((e*cd/q), 2);
                
        s *= Math.pow(0.7853981633974483, 2);
        
        s = s * 2 * dp / rho;
        
        s = Math.pow(d1, 4) / (1 + s * Math.pow(d1, 4));
        
        s = Math.pow(s, 0.25);
        
        return s;
    }
    
    public static double requiredBoreDiameter(double D, double p1, double rho1, 
            double kappa, double cdCritical, double w){

        return WardSmith.solveRequiredBoreDiameter(D, p1, rho1, kappa,
                cdCritical, w);
    }
    
    public static double requiredBoreDiameterLowBeta(float p1, float ro1, 
            float kappa, float Cd_crit, float w){

        return WardSmith.solveRequiredBoreDiameterLowBeta(p1, ro1, kappa,
                Cd_crit, w);
    }
    
    public static double pipeDiameterFromGasFlow(
            float mDot,
            float p1,
            float T1,
            float R,
            float z,
            float velocity
    ) {

        final double PS = 101325.0; // 1 atm = 101.325 kPa
        final double TS = 288.15; // 15 C

        // rhoS is the ideal-gas density at 101325 Pa and 288.15 K, and rho is the density at line
        // conditions including z.
        double rhoS = PS / (R * TS);

        double massVolume = mDot * rhoS;

        double rho = p1 / (z * R * T1);

        double area = massVolume / (rho * velocity);

        return Math.sqrt(4.0 * area / Math.PI);
    }
    
    public static double diameterFromMassFlux(float G, float rho, float velocity){
        
       // From G = rho * v * PI * d^2 / 4.
       return Math.sqrt(4.0 * G / (Math.PI * rho * velocity));
       
    }
}
