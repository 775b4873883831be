package com.quarovio.streamCalculations;

/**
 * A utility class to calculate pipe wall thickness.
 *
 * This class contains iterative algorithms to determine the required wall 
 * thickness based on given outer or inner diameters, accounting for stress,
 * efficiency, corrosion allowance, and under-thickness tolerances.
 */
public abstract class WallThicknessCalculation {
    
    /**
     * Calculates pipe wall thickness from the given outer diameter.
     *
     * This method performs an iterative calculation to determine the required wall thickness
     * based on the given outer diameter and other parameters. The iteration stops when the relative difference
     * between successive calculations of wall thickness is less than the specified tolerance
     * of 1e-6 or when 100 iterations are reached.
     *
     * @param designPressure The design pressure of the pipe.
     * @param outerDiameter The outer diameter of the pipe.
     * @param allowableStress Allowable stress for the pipe material.
     * @param qualityFactor The quality factor.
     * @param weldJointStrengthFactor The longitudinal weld joint strength reduction factor.
     * @param coefficientY The coefficient (Y) for the specific condition.
     * @param corrosionAllowance The corrosion allowance value.
     * @param underThicknessTolerance The under-thickness tolerance applied in manufacturing.
     * @return The required pipe wall thickness.
     */
    public static float computeWallThicknessFromOuterDiameter(
            float designPressure, 
            float outerDiameter, 
            float allowableStress, 
            float qualityFactor, 
            float weldJointStrengthFactor, 
            float coefficientY, 
            float corrosionAllowance, 
            float underThicknessTolerance) {

        // Variable definitions
        float innerDiameter, 
                wallThickness_from_innerDiameter = 0, 
                previous_wallThickness_from_innerDiameter, 
                wallThickness_from_outerDiameter, 
                wallThickness, 
                nominalThickness, 
                underThickness;
        // The loop stops on whichever comes first: a relative change below 1e-6 or 100 passes.
        // When the cap is hit, the result is the last pass as it stands, not a converged value.
        int iterationCounter = 0;

        // Initial calculation for wall thickness from the outer diameter
        wallThickness_from_outerDiameter = (designPressure * outerDiameter) / 
                                           (2 * ((allowableStress * qualityFactor * weldJointStrengthFactor) + (designPressure * coefficientY)));

        // Iterative calculation for wall thickness from inner diameter
        while (true) {
            // Determine the maximum wall thickness
            wallThickness = Math.max(wallThickness_from_outerDiameter, wallThickness_from_innerDiameter);
            
            // Calculate nominal thickness by subtracting corrosion allowance and under-thickness tolerance
            underThickness = wallThickness * underThicknessTolerance;
            // On the first pass the inner-diameter result is still 0, so the max takes the
            // outer-diameter result. For example, P=10, D=100, S·E·W=100, Y=0.4 gives 1000/208 ≈
            // 4.808. With tolerance 0.125 and corrosion 1, the nominal thickness is 4.808 - 1 -
            // 0.601 = 3.207, so the inner diameter is about 93.586.
            nominalThickness = wallThickness - corrosionAllowance - underThickness;
            
            // Calculate the inner diameter based on nominal thickness
            innerDiameter = outerDiameter - (2 * nominalThickness);
            
            // Update previous wall thickness value
            previous_wallThickness_from_innerDiameter = wallThickness_from_innerDiameter;
            
            // Compute new wall thickness from the inner diameter
            wallThickness_from_innerDiameter = (designPressure * (innerDiameter + (2 * corrosionAllowance))) / 
                                               (2 * ((allowableStress * qualityFactor * weldJointStrengthFactor) - (designPressure * (1 - coefficientY))));

            // Check if the calculation has converged
            if (Math.abs((wallThickness_from_innerDiameter - previous_wallThickness_from_innerDiameter) / wallThickness_from_innerDiameter) < 1e-6) {
                // The change is taken relative to the new value. If the new value is 0, as with
                // zero pressure, the division gives NaN, the test is false, and the loop runs to
                // the cap. Continuing the example, the next inner-diameter result is
                // 10·95.586/(2·94) ≈ 5.084, which then exceeds the outer-diameter result in the
                // max.
                break;
            } else {
                previous_wallThickness_from_innerDiameter = wallThickness_from_innerDiameter;
            }
            
            // Stop iteration after 100 steps
            if (++iterationCounter == 100) {
                // Reaching 100 passes ends the loop without any further check on convergence.
                break;
            }
        }
        
        // Recalculate the under-thickness for the wall thickness of the last iteration
        underThickness = wallThickness * underThicknessTolerance;
        // The thickness used here is the max taken at the start of the last pass, not the
        // inner-diameter result computed after it. The return equals t·(1+tolerance)+corrosion;
        // for t=4.808 that is about 6.409.
        nominalThickness = wallThickness - corrosionAllowance - underThickness;
        
        // Return the required wall thickness considering under-thickness and corrosion allowance
        return wallThickness + underThickness + corrosionAllowance;
    }

    /**
     * Calculates pipe wall thickness from the given inner diameter.
     *
     * This method performs an iterative calculation to determine the required wall thickness
     * based on the given inner diameter and other parameters. The iteration stops when the relative difference
     * between successive calculations of wall thickness is less than the specified tolerance
     * of 1e-6 or when 100 iterations are reached.
     *
     * @param designPressure The design pressure of the pipe.
     * @param innerDiameter The inner diameter of the pipe.
     * @param allowableStress Allowable stress for the pipe material.
     * @param qualityFactor The quality factor.
     * @param weldJointStrengthFactor The longitudinal weld joint strength reduction factor.
     * @param coefficientY The coefficient (Y) for the specific condition.
     * @param corrosionAllowance The corrosion allowance value.
     * @param underThicknessTolerance The under-thickness tolerance applied in manufacturing.
     * @return The required pipe wall thickness.
     */
    public static float computeWallThicknessFromInnerDiameter(
            float designPressure, 
            float innerDiameter, 
            float allowableStress, 
            float qualityFactor, 
            float weldJointStrengthFactor, 
            float coefficientY, 
            float corrosionAllowance, 
            float underThicknessTolerance) {

        // Variable definitions
        float outerDiameter, 
                wallThickness_from_innerDiameter, 
                previous_wallThickness_from_innerDiameter = 0, 
                wallThickness_from_outerDiameter = 0, 
                wallThickness, 
                nominalThickness, 
                underThickness;
        // This counter caps the loop at 100 passes, the same as in the outer-diameter method.
        int iterationCounter = 0;

        // Initial calculation for wall thickness from the inner diameter
        wallThickness_from_innerDiameter = (designPressure * (innerDiameter + (2 * corrosionAllowance))) / 
                                           (2 * ((allowableStress * qualityFactor * weldJointStrengthFactor) - (designPressure * (1 - coefficientY))));

        // Iterative calculation for wall thickness from outer diameter
        while (true) {
            // Determine the maximum wall thickness
            wallThickness = Math.max(wallThickness_from_outerDiameter, wallThickness_from_innerDiameter);
            
            // Calculate nominal thickness by subtracting corrosion allowance and under-thickness tolerance
            underThickness = wallThickness * underThicknessTolerance;
            // The outer-diameter result starts at 0, so the first pass uses only the
            // inner-diameter thickness.
            nominalThickness = wallThickness - corrosionAllowance - underThickness;
            
            // Calculate the outer diameter based on nominal thickness
            outerDiameter = innerDiameter + (2 * nominalThickness);
            
            // Compute new wall thickness from the outer diameter
            wallThickness_from_outerDiameter = (designPressure * outerDiameter) / 
                                               (2 * ((allowableStress * qualityFactor * weldJointStrengthFactor) + (designPressure * coefficientY)));
            
            // Check if the calculation has converged
            if (Math.abs((wallThickness_from_outerDiameter - previous_wallThickness_from_innerDiameter) / wallThickness_from_outerDiameter) < 1e-6) {
                // The first comparison is against 0, so its relative change is 1 for any nonzero
                // result. The loop therefore never stops on the first pass.
                break;
            } else {
                // This keeps the outer-diameter result of this pass for the next pass's
                // comparison.
                previous_wallThickness_from_innerDiameter = wallThickness_from_outerDiameter;
            }
            
            // Stop iteration after 100 steps
            if (++iterationCounter == 100) {
                // At the cap, the last outer-diameter result is kept whether or not it has
                // converged.
                break;
            }
        }
        
        // Recalculate the final wall thickness after iterations
        wallThickness = Math.max(wallThickness_from_outerDiameter, wallThickness_from_innerDiameter);
        // The max is taken again here, so the outer-diameter result from the final pass counts
        // toward the returned thickness.
        underThickness = wallThickness * underThicknessTolerance;
        nominalThickness = wallThickness - corrosionAllowance - underThickness;
        
        // Return the required wall thickness considering under-thickness and corrosion allowance
        return wallThickness + underThickness + corrosionAllowance;
    }
}
