package com.quarovio.streamCalculations;

public abstract class DischargeCoeff {
    
        /**
        * Calculate discharge coefficient C for orifice plate
        * @param Re Reynolds number
        * @param L1 non-dimensional orifice pairing distance
        * @param L2  non-dimensional orifice pairing distance
        * @param beta diameter ratio beta = d/D
        * @return discharge coefficient C
        */
    public static final float orificeDischargeCoeff(float Re,
                                              float L1,
                                              float L2,
                                              float beta){

        double C, a, b, c, d, e;
        double beta2, beta4, beta8;

        // Built in three parts: a base term in beta and Re, an upstream tap term from L1, and a
        // downstream tap term from L2.
        beta2 = beta * beta;
        beta4 = beta2 * beta2;
        beta8 = beta4 * beta4;
        
        // C
        a = 0.5961 + 0.0261 * beta2 - 0.216 * beta8;
        
        b = 0.000521 * Math.pow(1000000.0 * beta / Re, 0.7);
        
        c = 0.0188 + 0.0063 * Math.pow(19000 * beta / Re, 0.8);
        
        c = c * Math.pow(1000000.0 / Re, 0.3) * Math.pow(beta, 3.5);
        
        C = a + b + c;
        
        // update
        a = 0.043 + 0.08 * Math.pow(Math.E, -10 * L1)
                - 0.123 * Math.pow(Math.E, -7 * L1);
        
        // With L1 = 0 the upstream term is 0.043 + 0.08 - 0.123 = 0, so it vanishes.
        b = 1 - 0.11 * Math.pow(19000 * beta / Re, 0.8);
        
        C += a * b * beta4 / (1 - beta4);
        
        // update
        c = 2 * L2 / (1 - beta);
        // A beta of 1 divides by zero in c.
        d = 0.8 * Math.pow(c, 1.1);
        e = c - d;
        
        C -= 0.031 * e * Math.pow(beta, 1.3);

        return (float)C;

    }
    
    /**
     * Calculate discharge coefficient C for orifice plate 
     * with correction for relatively small orifice plate diiameters
     * @param Re Reynolds number
     * @param L1 non-dimensional orifice pairing distance
     * @param L2 non-dimensional orifice pairing distance
     * @param beta diameter ratio beta = d/D
     * @param D pipe diameter, m
     * @return corrected discharge coefficient C
     */
    public static final float dischargeCoeffWithCorrection(float Re,
                                              float L1,
                                              float L2,
                                              float beta,
                                              float D){

        double C, c, d;

        C = orificeDischargeCoeff(Re, L1, L2, beta);

        // D / 0.0254 is D in inches. The correction is 0 at D = 2.8 in (0.07112 m) or at beta =
        // 0.75.
        c = 2.8 - D / 0.0254;

        d = 0.75 - beta;

        C += 0.011 * d * c;

        return (float)C;

    }

    /**
     * Calculate discharge coefficient C of a cone converging shaped discharge
     * meter, taking into account the Reynolds number correction (determined
     * experimentally).
     *
     * @param Re Reynolds number at upstream of meter
     * @param type body shape type: 0 - nozzle, 1 - long radius nozzle, 2 - Venturi
     * @return discharge coefficient C
     */
    public static final float reynoldsCorrectionFactor(float Re,
                                                        int type){
        
        float C;
        
        final int NOZZLE = 0;
        final int LONGRADIUSNOZZLE = 1;
        final int VENTURI = 2;
        
        // x = ln Re, so Re <= 0 gives a non-finite fit. An unknown type keeps a = b = c = 1 and
        // then gets no cap.
        double a = 1, 
               b = 1, 
               c = 1, 
               x = Math.log((double)Re);
        
        switch (type){
            case NOZZLE:
                
                // Above Re = 2e5 the constant is returned before the fit is evaluated.
                if(Re > 200000) return 0.985f; // const for Re > 2e5
                
                a = 0.70304970;
                b = 0.00490015;
                c = -0.00024547;
                break;
            case LONGRADIUSNOZZLE:
                
                if(Re > 200000) return 0.995f;
                
                a = 0.60892370;
                b = 0.00659844;
                c = -0.00033123;
                break;
            case VENTURI:
                
                a = 0.49670179;
                b = 0.00873339;
                c = -0.00044367;
                break;
        }
        
        // Cubic in ln Re with no linear term. Example: a nozzle at Re = 1e5 (x = 11.513) gives
        // 0.703 + 0.6495 - 0.3746 = 0.978.
        C = (float)( a + b * x * x 
                       + c * x * x * x );
       
        // Prints every result to stdout.
        System.out.println(C);
        
        // aproximation is not valid for C > const
      
        switch (type){
            // Caps the fit at the same limits used for high Re.
            case NOZZLE:
                if(C > 0.985) return 0.985f;
                break;
            case LONGRADIUSNOZZLE:
                if(C > 0.995) return 0.995f;
                break;
            case VENTURI:
                if(C > 0.998) return 0.998f;
                break;
        }

        return C;
    }
    
    /**
     * Calculate basic discharge coefficient C of a nozzle, long radius
     * nozzle or Venturi discharge meter.
     *
     * @param Re Reynolds number at upstream of meter
     * @param beta cone discharge meter body diemeter ratio
     * @param type body shape type: 0 - nozzle, 1 - long radius nozzle, 2 - Venturi
     * @return basic discharge coefficient C
     */
    public static final float dischargeCoeffByType(float Re, float beta, int type){
    
        double C;
        
        final int NOZZLE = 0;
        final int LONGRADIUSNOZZLE = 1;
        final int VENTURI = 2;
       
        // An unknown type returns 1. The Venturi branch ignores Re; for example, beta = 0.5 gives
        // 0.9858 - 0.196 * 0.0442 = 0.977.
        switch (type){
            case NOZZLE:
                C = Math.pow(1000000.0 / Re, 1.15);
                C *= (0.00175 * Math.pow(beta, 2) - 0.0033 * Math.pow(beta, 4.15));
                C = 0.99 - 0.2262 * Math.pow(beta, 4.1) - C;
                break;
            case LONGRADIUSNOZZLE:
                C = 1000000.0 * beta / Re;
                C = 0.9965 - 0.00653 * Math.pow(C, 0.5);
                break;
            case VENTURI:
                C = 0.9858 - 0.196 * Math.pow(beta, 4.5);
                break;
            default:
                C = 1;
                break;
        }
        
        return (float)C;
    }
}
