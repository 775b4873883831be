/*
 * Derives a gas expansion factor Y from a resistance coefficient K. It uses local tables of K
 * against a limiting dp/p ratio and the Y at that limit, with one table set for kappa 1.4 and one
 * for kappa 1.3. Y is modelled as the straight line Y = 1 − m·dp/p, where m and the choke ratio
 * are linearly interpolated in K. Once dp/p reaches the choke ratio, Y is held at its choked
 * value. One method writes its state to a JLabel; the other returns a CraneYResult and rejects any
 * kappa other than 1.3 or 1.4.
 */
package com.quarovio.streamCalculations;

import javax.swing.JLabel;

public abstract class YFactor {
	
	public static final float expansionFactorWithLabel(float kappa, float Deltap, float p, float K, JLabel lbl){
							//       1.2   1.5   2.0   3.0   4.0   6.0   8.0   10.  15.  20.  40.  100.
		double[] maxK      = { 	1.2,1.5,2.0,3.0,4.0,6.0,8.0,10.0,15.0,20.0,40.0,100.0};
		// Index i pairs maxK[i] with the limiting dp/p and the Y reached there. For example, for
		// K=1.2 the slope is (1−0.588)/0.552 ≈ 0.746.
		double[] maxPRatio = { 	0.552,0.576,0.612,0.662,0.697,0.737,0.762,0.784,0.818,0.839,0.883,0.926};
		double[] maxY      = { 	0.588,0.606,0.622,0.639,0.649,0.671,0.685,0.695,0.702,0.710,0.710,0.710}; 
		
		double[] maxK13      = {  1.2,1.5,2.0,3.0,4.0,6.0,8.0,10.0,15.0,20.0,40.0,100.0};
		double[] maxPRatio13 = { 0.525,0.550,0.593,0.642,0.678,0.722,0.750,0.773,0.807,0.831,0.877,0.920};
		double[] maxY13      = { 0.612,0.631,0.635,0.658,0.670,0.685,0.698,0.705,0.718,0.718,0.718,0.718};
		
		
		
		// first find the slope m of the straight line Y = 1 - m*dp/p
		int totalNumber = 12;
		// K is clamped to [1.2, 100] below, so a segment always matches and
		// these initial values are replaced.
		double m = p/Deltap;
		float unity=1;
		double pChoked = 0.525; // pChoked=0.525 for kappa=1.3;
		
		// Only an exact float match on 1.3 switches tables, by copying the 1.3 rows into the local
		// arrays.
		if (kappa==1.3f){
			for (int i=0;i<totalNumber;i++){
				maxK[i] = maxK13[i];
				maxPRatio[i] = maxPRatio13[i];
				maxY[i] = maxY13[i];
			}
		}

		if (K < maxK[0]) K = (float) maxK[0];
		if (K > maxK[totalNumber-1]) K = (float) maxK[totalNumber-1];
		for (int i=0;i<totalNumber-1;i++){
			// K clamped to 100 fails K < maxK[i+1] on the last segment, so the i == totalNumber−2
			// test lets it match there. Setting i to totalNumber then ends the loop after the
			// first match.
			if (K>=maxK[i] && (K < maxK[i+1] || i == totalNumber-2)){
				double p1x = maxPRatio[i];
				double p2x = maxPRatio[i+1];
				double Y1 = maxY[i];
				double Y2 = maxY[i+1];
				double K1 = maxK[i];
				double K2 = maxK[i+1];
				//Linear interpolate the slope and find the allowed p depending on the k value (Interpolate m = droop between i and i+1.
				double m1 = (unity - Y1)/p1x;
				double m2 = (unity - Y2)/p2x;
				m = m1 +(m2-m1)*(K-K1)/(K2-K1);
				pChoked = p1x + (p2x-p1x)*(K-K1)/(K2-K1);
				i=totalNumber;
			}
		}
		
		// When choked, Y is evaluated at pChoked instead of dp/p. For K=1.2 this gives 1 −
		// 0.746·0.552 ≈ 0.588, the table value.
		if (pChoked <= Deltap/p){
			lbl.setText("FLOW IS CHOKED");
			return (float) (unity - (float)m*pChoked);
		}
		
		lbl.setText("SUBCRITICAL FLOW");
		return unity - (float)m*(Deltap/p);
	}

	public static final CraneYResult calculate(float kappa, float deltaP, float p1, float K) {
		double unity = 1;
		//       1.2   1.5   2.0   3.0   4.0   6.0   8.0   10.  15.  20.  40.  100.
		double[] maxK      = { 	1.2,1.5,2.0,3.0,4.0,6.0,8.0,10.0,15.0,20.0,40.0,100.0};
		double[] maxPRatio = { 	0.552,0.576,0.612,0.662,0.697,0.737,0.762,0.784,0.818,0.839,0.883,0.926};
		double[] maxY      = { 	0.588,0.606,0.622,0.639,0.649,0.671,0.685,0.695,0.702,0.710,0.710,0.710};

		double[] maxPRatio13 = {0.525,0.550,0.593,0.642,0.678,0.722,0.750,0.773,0.807,0.831,0.877,0.920};
		double[] maxY13      = {0.612,0.631,0.635,0.658,0.670,0.685,0.698,0.705,0.718,0.718,0.718,0.718};

		int totalNumber = maxK.length;
		double m = 0;
		double pChoked = 0;

		// kappa within 0.001 of 1.3 selects the 1.3 tables, and within 0.001 of 1.4 keeps the
		// defaults.
		if (Math.abs(kappa - 1.3f) < 0.001f) {
			maxPRatio = maxPRatio13;
			maxY      = maxY13;
		} else if (Math.abs(kappa - 1.4f) >= 0.001f) {
			throw new IllegalArgumentException("Crane Y-factor supports kappa = 1.3 or 1.4 only.");
		}

		double effectiveK = K;
		if (effectiveK < maxK[0]) effectiveK = maxK[0];
		if (effectiveK > maxK[totalNumber - 1]) effectiveK = maxK[totalNumber - 1];

		// The top of the table is handled directly because the segment loop below tests effectiveK
		// < maxK[i+1] strictly.
		if (effectiveK == maxK[totalNumber - 1]) {
			pChoked = maxPRatio[totalNumber - 1];
			m = (unity - maxY[totalNumber - 1]) / pChoked;
		} else {
			for (int i = 0; i < totalNumber - 1; i++) {
				if (effectiveK >= maxK[i] && effectiveK < maxK[i + 1]) {
					double k1 = maxK[i];
					double k2 = maxK[i + 1];
					double pRatio1 = maxPRatio[i];
					double pRatio2 = maxPRatio[i + 1];
					double y1 = maxY[i];
					double y2 = maxY[i + 1];
					double slope1 = (unity - y1) / pRatio1;
					double slope2 = (unity - y2) / pRatio2;
					// For example, K=2.5 gives fraction 0.5 between the rows for 2.0 and 3.0, so
					// pChoked = (0.612+0.662)/2 = 0.637.
					double fraction = (effectiveK - k1) / (k2 - k1);
					m = slope1 + (slope2 - slope1) * fraction;
					pChoked = pRatio1 + (pRatio2 - pRatio1) * fraction;
					break;
				}
			}
		}

		double deltaRatio = deltaP / p1;
		double criticalDeltaP = pChoked * p1;
		boolean choked = deltaRatio >= pChoked;

		// When choked, the effective pressure drop is capped at pChoked·p1, while the original
		// deltaP is still reported separately.
		double effectiveDeltaP = choked ? criticalDeltaP : deltaP;
		double y = choked ? unity - m * pChoked : unity - m * deltaRatio;
		return new CraneYResult((float) y, deltaP, (float) effectiveDeltaP, (float) criticalDeltaP, (float) pChoked, choked);
	}
}
