package com.quarovio.streamCalculations;

public abstract class WallThickness {
	
	
	/**
	 * Iterates the thickness until tb changes by less than 1e-6 relative, for at most 100 passes.
	 * With p = 0, tb is 0 and the test divides 0 by 0, so all 100 passes run.
	 */
	public static float solveWallThicknessFromOuterDiameter(float p, float Dout, float S, float e, float W, float Y,  float CA, float UTP)
	{
		float t = 0.0f;
		float tb = 0.0f;	//Start value for t.
		float tTemp = 0.0f;
		int i = 0;
		
		//Calculate absolute minimum thickness
		float ta = p*(Dout)/(2.0f*(S*e*W+p*Y));
		float ut,nt, Din;
		do
		{
			//Hoop stress criterion
			t = Math.max(ta, tb);

			//Wall thickness considering tolerance
			ut = t * UTP;		//CALCULATE UNDERTHICKNESS
			nt = t-CA-ut;		//CALCULATE NET THICKNESS

			//Check pressure considering corrosion allowance and pipe wall tolerance
			Din = Dout -2.0f *nt; 
			// Needs S*e*W > p*(1-Y); otherwise tb comes out negative or infinite.
			tb = p*(Din +2.0f*CA)/(2.0f*(S*e*W-p*(1-Y)));
			
			if(Math.abs((tb-tTemp)/tb)<0.000001) break;
			tTemp = tb;
		}
		while(++i != 100);

		ut = t * UTP;		//CALCULATE UNDERTHICKNESS
		// Adds undertolerance and corrosion allowance: t = 2.5, UTP = 0.125, CA = 1 gives 3.8125.
		return t + ut+CA;					//TOTAL WALL THICKNESS OUTSIDE DIAMETER
	}
	
	
	/**
	 * tb is fixed from Din, while ta is refined from the outer diameter that the current net
	 * thickness implies.
	 */
	public static float solveWallThicknessFromInnerDiameter(float p, float Din, float S, float e, float W, float Y,  float CA, float UTP)
	{
		float t = 0;
		float ta = 0;
		float tb = 0;		//Start value for t.
		float tTemp = 0;
		int i = 0;
		tb = p*(Din+2.0f*CA)/(2.0f*(S*e*W-p*(1.0f-Y)));

		float ut,nt, Dout;
		do
		{
			//Hoop stress criterion
	 		t = Math.max(ta, tb);
			
			//Wall thickness considering tolerance
			ut = t * UTP;		//CALCULATE UNDERTHICKNESS
			nt = t-CA-ut;		//CALCULATE NET THICKNESS
			
			//Check pressure considering corrosion allowance and pipe wall tolerance
			Dout = Din +2.0f*nt;
			ta = (p*Dout)/(2.0f*(S*e*W+p*Y));
			 
			if(Math.abs((ta-tTemp)/ta)<0.000001) break;
			tTemp = ta;
		}
		while(++i != 100);
		// Taken again because t inside the loop lags one pass behind the last ta.
		t = Math.max(ta, tb);
	
		ut = t * UTP;		//CALCULATE UNDERTHICKNESS
		return t + ut+CA;					//TOTAL WALL THICKNESS
	}
	
	
	/**
	 * t = p*Dout/(2*S*E*F*T); p = 10, Dout = 100, S = 200, E = F = T = 1 gives 2.5.
	 */
	public static float hoopStressWallThickness(float p, float Dout, float S, float E, float F , float T)
	{
		float t = p*(Dout);
		t /= 2.0f*(S);
		t /= E*F*T;
		return t;
	}
	
	public static float outerDiameterWallThicknessWithAllowances(float p, float Dout, float S, float E, float F, float T, float CA, float UTP)
	{
		float t=0.0f;

		//Get the technical wall thickness
		t = hoopStressWallThickness(p, Dout, S, E, F ,T);
		
		//Get the positive tolerance or undertolerance.
		float ut =  t * UTP;		//CALCULATE UNDERTHICKNESS

		return t + ut+CA;					//TOTAL WALL THICKNESS OUTSIDE DIAMETER
	}
	
	public static float innerDiameterHoopWallThickness(float p, float Din, float S, float E, float F , float T)
	{
		float t = p*Din;
		// Requires S*E*F*T > p for a positive finite thickness.
		t /= 2.0f*(S*E*F*T-p);
		return t;
	}
	
	public static float innerDiameterWallThicknessWithAllowances(float p,  float Din, float S, float E, float F, float T, float CA, float UTP)
	{
		float t=0.0f;

		//Get the technical wall thickness
		t = innerDiameterHoopWallThickness(p, Din, S, E, F ,T);
		
		//Get the positive tolerance or undertolerance.
		float ut =  t * UTP;		//CALCULATE UNDERTHICKNESS

		return t + ut+CA;					//TOTAL WALL THICKNESS
	}
	
}
