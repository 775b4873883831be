/*
 * Builds one table of measurement units per physical quantity and returns only the entries whose
 * size class matches one of the requested classes. Each public getter fills a fresh array of Unit
 * objects, setting a symbol, a coeff, a size class, a system tag ("si" or "en") and, on chosen
 * entries, a defaultUnit flag. It then filters the entries by size class and passes the matches to
 * the private sort, which puts them back in table order and writes their count into element 0.
 * Each getter has a matching N method that returns its table length; that value sizes both working
 * arrays and bounds every loop. The static total is overwritten by every getter call with that
 * call's match count.
 */
package com.quarovio.tools;

public class AllUnits {
   /**
    * Count of units kept by the most recent getter call. Every getter overwrites it just before
    * calling sort, so it only ever reflects the last quantity asked for. It starts at 1 before any
    * call.
    */
   private static int total = 1;

   /**
    * Returns the length units whose size class equals one of the first sizeCount entries of sizes,
    * ordered by table position, in an array exactly as long as the number of matches. Entries of
    * sizes from index sizeCount on are ignored. Every call builds new Unit objects, so a caller
    * may change the returned units without affecting later results.
    */
   public static final Unit[] getLength(String[] sizes, int sizeCount) {
      // all holds the full table indexed by position, and selected collects the matches. selected
      // gets the same length because, when each size class is listed once, a unit can match only
      // one of them.
      Unit[] all = new Unit[lengthN()];
      Unit[] selected = new Unit[lengthN()];

      int n;
      for(n = 0; n < lengthN(); ++n) {
         // Every slot of selected also gets a placeholder Unit. Only the first n slots are later
         // overwritten and read, and sort drops the rest by allocating its own array.
         all[n] = new Unit();
         selected[n] = new Unit();
         // pos records the table index and is the only key sort uses to restore table order, so it
         // must stay equal to the index the entry is written at.
         all[n].pos = n;
      }

      // coeff states each unit as a multiple of the entry whose coeff is 1, here m: km is 1000, cm
      // is 0.01 and in is 0.0254.
      all[0].symbol = "km";
      all[0].coeff = 1000.0F;
      all[0].size = "l";
      all[0].sys = "si";
      all[1].symbol = "m";
      all[1].coeff = 1.0F;
      all[1].size = "m";
      all[1].sys = "si";
      // defaultUnit marks one entry per system tag in this table, m for si and ft for en.
      all[1].defaultUnit = true;
      all[2].symbol = "cm";
      all[2].coeff = 0.01F;
      all[2].size = "s";
      all[2].sys = "si";
      all[3].symbol = "mm";
      all[3].coeff = 0.001F;
      all[3].size = "xs";
      all[3].sys = "si";
      all[4].symbol = "mile";
      all[4].coeff = 1609.3F;
      all[4].size = "l";
      all[4].sys = "en";
      all[5].symbol = "yd";
      all[5].coeff = 0.9144F;
      all[5].size = "m";
      all[5].sys = "en";
      all[6].symbol = "ft";
      all[6].coeff = 0.3048F;
      all[6].size = "m";
      all[6].sys = "en";
      all[6].defaultUnit = true;
      all[7].symbol = "in";
      all[7].coeff = 0.0254F;
      all[7].size = "s";
      all[7].sys = "en";
      // n is reused from the setup loop as the running match count, which is also the next free
      // slot in selected.
      n = 0;

      // keep only the units whose size class is among the requested ones
      for(int s = 0; s < sizeCount; ++s) {
         // The inner loop scans the whole table once per requested class, so selected is grouped
         // by request order first. With sizes {"m","l"} it holds m, yd, ft, km, mile at positions
         // 1, 5, 6, 0, 4, and sort later reorders them.
         for(int u = 0; u < lengthN(); ++u) {
            // Matching ignores case, so "L" selects the same units as "l". A null entry in sizes
            // matches nothing, because equalsIgnoreCase returns false for null.
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[n] = all[u];
               ++n;
            }
         }
      }

      // total is shared by every getter and is written here so that sort receives this call's
      // count.
      total = n;
      // sort returns a new array of length n, so the result has no placeholder slots. For the
      // example above it is km, m, mile, yd, ft, with 5 stored in the num of km.
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Length of the length table. It sizes all and selected and bounds every loop in getLength, so
    * adding an entry there needs this value raised to match; otherwise the write to the new index
    * throws ArrayIndexOutOfBoundsException.
    */
   public static final int lengthN() {
      return 8;
   }

   /**
    * Same filter-and-sort path as getLength, over three diameter units: two of size s and one of
    * size xs. sizes {"s"} gives cm and in, and sizes {"xs"} gives mm alone.
    */
   public static final Unit[] getDiameter(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[diameterN()];
      Unit[] selected = new Unit[diameterN()];

      for(int i = 0; i < diameterN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "cm";
      all[0].coeff = 0.01F;
      all[0].size = "s";
      all[0].sys = "si";
      all[1].symbol = "mm";
      all[1].coeff = 0.001F;
      all[1].size = "xs";
      all[1].sys = "si";
      // mm and in both carry defaultUnit, one per system tag.
      all[1].defaultUnit = true;
      all[2].symbol = "in";
      all[2].coeff = 0.0254F;
      all[2].size = "s";
      all[2].sys = "en";
      all[2].defaultUnit = true;
      // count plays the role that n plays in getLength: the number of matches so far and the next
      // free slot in selected.
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < diameterN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getDiameter, equal to the three entries written there.
    */
   public static final int diameterN() {
      return 3;
   }

   /**
    * Pressure table with coeffs relative to Pa, the coeff-1 entry. Requesting {"xl"} keeps MPa,
    * bar, at, atm, kp/cm² and kp/mm² at positions 2, 7, 9, 10, 12 and 13, returned in that order
    * with num 6 on MPa.
    */
   public static final Unit[] getPressure(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[pressureN()];
      Unit[] selected = new Unit[pressureN()];

      for(int i = 0; i < pressureN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "Pa";
      all[0].coeff = 1.0F;
      all[0].size = "xs";
      all[0].sys = "si";
      all[1].symbol = "kPa";
      all[1].coeff = 1000.0F;
      all[1].size = "l";
      all[1].sys = "si";
      all[2].symbol = "MPa";
      all[2].coeff = 1000000.0F;
      all[2].size = "xl";
      all[2].sys = "si";
      // The water and mercury column entries use the same coeff scale as the rest; for instance cm
      // H₂O at 98.1 is ten times mm H₂O at 9.81.
      all[3].symbol = "mm H₂O";
      all[3].coeff = 9.81F;
      all[3].size = "s";
      all[3].sys = "si";
      all[4].symbol = "cm H₂O";
      all[4].coeff = 98.1F;
      all[4].size = "m";
      all[4].sys = "si";
      all[5].symbol = "m H₂O";
      all[5].coeff = 9810.0F;
      all[5].size = "l";
      all[5].sys = "si";
      all[6].symbol = "mm Hg";
      all[6].coeff = 133.322F;
      all[6].size = "m";
      all[6].sys = "si";
      all[7].symbol = "bar";
      all[7].coeff = 100000.0F;
      all[7].size = "xl";
      all[7].sys = "si";
      // bar is the si default here, and psi further down is the en default.
      all[7].defaultUnit = true;
      all[8].symbol = "mbar";
      all[8].coeff = 100.0F;
      all[8].size = "m";
      all[8].sys = "si";
      all[9].symbol = "at";
      all[9].coeff = 98066.5F;
      all[9].size = "xl";
      all[9].sys = "si";
      all[10].symbol = "atm";
      all[10].coeff = 101325.0F;
      all[10].size = "xl";
      all[10].sys = "si";
      all[11].symbol = "kp/m²";
      all[11].coeff = 9.80665F;
      all[11].size = "s";
      all[11].sys = "si";
      all[12].symbol = "kp/cm²";
      all[12].coeff = 98066.5F;
      all[12].size = "xl";
      all[12].sys = "si";
      all[13].symbol = "kp/mm²";
      all[13].coeff = 9806650.0F;
      all[13].size = "xl";
      all[13].sys = "si";
      all[14].symbol = "psi";
      all[14].coeff = 6895.0F;
      all[14].size = "l";
      all[14].sys = "en";
      all[14].defaultUnit = true;
      all[15].symbol = "lbf/ft²";
      all[15].coeff = 47.88F;
      all[15].size = "s";
      all[15].sys = "en";
      all[16].symbol = "lbf/yd²";
      all[16].coeff = 5.32F;
      all[16].size = "s";
      all[16].sys = "en";
      all[17].symbol = "oz/in²";
      all[17].coeff = 440.0F;
      all[17].size = "m";
      all[17].sys = "en";
      all[18].symbol = "in H₂O";
      all[18].coeff = 249.174F;
      all[18].size = "m";
      all[18].sys = "en";
      all[19].symbol = "ft H₂O";
      all[19].coeff = 2990.088F;
      all[19].size = "m";
      all[19].sys = "en";
      all[20].symbol = "in Hg";
      all[20].coeff = 3378.2F;
      all[20].size = "l";
      all[20].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < pressureN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getPressure. At 21 it is the largest table in this class, so sort never
    * handles more than 21 units.
    */
   public static final int pressureN() {
      return 21;
   }

   /**
    * Three temperature scales, all of size class m. A request without "m" finds nothing, and a
    * request with it returns K, °C, °F in that order.
    */
   public static final Unit[] getTemperature(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[temperatureN()];
      Unit[] selected = new Unit[temperatureN()];

      for(int i = 0; i < temperatureN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "K";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[1].symbol = "°C";
      // In this table coeff equals pos plus one for each scale, rather than scaling between units
      // like the ratios in the other tables.
      all[1].coeff = 2.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[1].defaultUnit = true;
      all[2].symbol = "°F";
      all[2].coeff = 3.0F;
      all[2].size = "m";
      all[2].sys = "en";
      all[2].defaultUnit = true;
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < temperatureN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length shared by getTemperature and getTemperatureDifference.
    */
   public static final int temperatureN() {
      return 3;
   }

   /**
    * Temperature steps rather than readings: K and C share coeff 1, and F has about 5/9 of that.
    * No entry here sets defaultUnit, unlike every other table in this class.
    */
   public static final Unit[] getTemperatureDifference(String[] sizes, int sizeCount) {
      // Both arrays are sized by temperatureN(), which returns the same 3 as
      // temperatureDifferenceN().
      Unit[] all = new Unit[temperatureN()];
      Unit[] selected = new Unit[temperatureN()];

      for(int i = 0; i < temperatureN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "K";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[1].symbol = "C";
      all[1].coeff = 1.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "F";
      all[2].coeff = 0.555556F;
      all[2].size = "m";
      all[2].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < temperatureN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Returns 3, the entry count of the temperature difference table.
    */
   public static final int temperatureDifferenceN() {
      return 3;
   }

   /**
    * Density table relative to kg/m³. g/l shares coeff 1 with it, and kg/l shares 1000 with g/cm³.
    * Requesting {"l"} keeps kg/l, g/cm³, lbm/in³, oz/in³ and slug/ft³.
    */
   public static final Unit[] getDensity(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[densityN()];
      Unit[] selected = new Unit[densityN()];

      for(int i = 0; i < densityN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "kg/m³";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "kg/l";
      all[1].coeff = 1000.0F;
      all[1].size = "l";
      all[1].sys = "si";
      all[2].symbol = "g/l";
      all[2].coeff = 1.0F;
      all[2].size = "m";
      all[2].sys = "si";
      all[3].symbol = "g/cm³";
      all[3].coeff = 1000.0F;
      all[3].size = "l";
      all[3].sys = "si";
      all[4].symbol = "lbm/in³";
      all[4].coeff = 27678.0F;
      all[4].size = "l";
      all[4].sys = "en";
      all[5].symbol = "lbm/ft³";
      all[5].coeff = 16.0185F;
      all[5].size = "m";
      all[5].sys = "en";
      all[5].defaultUnit = true;
      all[6].symbol = "lbm/yd³";
      all[6].coeff = 0.59328F;
      all[6].size = "m";
      all[6].sys = "en";
      all[7].symbol = "lbm/gal US";
      all[7].coeff = 119.82642F;
      all[7].size = "m";
      all[7].sys = "en";
      all[8].symbol = "lbm/gal UK";
      all[8].coeff = 99.776375F;
      all[8].size = "m";
      all[8].sys = "en";
      all[9].symbol = "oz/in³";
      all[9].coeff = 1729.99F;
      all[9].size = "l";
      all[9].sys = "en";
      all[10].symbol = "oz/ft³";
      all[10].coeff = 1.0012F;
      all[10].size = "m";
      all[10].sys = "en";
      all[11].symbol = "slug/in³";
      all[11].coeff = 890575.0F;
      all[11].size = "m";
      all[11].sys = "en";
      all[12].symbol = "slug/ft³";
      all[12].coeff = 515.379F;
      all[12].size = "l";
      all[12].sys = "en";
      all[13].symbol = "slug/yd³";
      all[13].coeff = 19.0881F;
      all[13].size = "m";
      all[13].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < densityN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getDensity: 14 entries.
    */
   public static final int densityN() {
      return 14;
   }

   /**
    * Specific heat relative to J/kgK. kcal/kgK and Btu/(lb·°R) hold the same coeff 4184, so they
    * differ only in symbol and system tag. The only size classes used are m and l.
    */
   public static final Unit[] getSpecHeat(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[specHeatN()];
      Unit[] selected = new Unit[specHeatN()];

      for(int i = 0; i < specHeatN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "J/kgK";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "kJ/kgK";
      all[1].coeff = 1000.0F;
      all[1].size = "l";
      all[1].sys = "si";
      all[2].symbol = "cal/kgK";
      all[2].coeff = 4.184F;
      all[2].size = "m";
      all[2].sys = "si";
      all[3].symbol = "kcal/kgK";
      all[3].coeff = 4184.0F;
      all[3].size = "l";
      all[3].sys = "si";
      all[4].symbol = "Btu/(lb·°R)";
      all[4].coeff = 4184.0F;
      all[4].size = "l";
      all[4].sys = "en";
      all[4].defaultUnit = true;
      all[5].symbol = "ft·lbf/(lbm·°R)";
      all[5].coeff = 5.38033F;
      all[5].size = "m";
      all[5].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < specHeatN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getSpecHeat: six entries.
    */
   public static final int specHeatN() {
      return 6;
   }

   /**
    * Volume flow relative to m³/s, the only xl entry. The time variants scale by 60 and 3600, so
    * m³/hour is 2.77778E-4, about 1/3600. Requesting {"s","xl"} first collects l/hour, ft³/hour
    * and in³/min, then m³/s; the result is m³/s, l/hour, ft³/hour, in³/min.
    */
   public static final Unit[] getFlowRate(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[flowRateN()];
      Unit[] selected = new Unit[flowRateN()];

      for(int i = 0; i < flowRateN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "m³/s";
      all[0].coeff = 1.0F;
      all[0].size = "xl";
      all[0].sys = "si";
      all[1].symbol = "m³/min";
      all[1].coeff = 0.0166667F;
      all[1].size = "l";
      all[1].sys = "si";
      all[2].symbol = "m³/hour";
      all[2].coeff = 2.77778E-4F;
      all[2].size = "m";
      all[2].sys = "si";
      all[2].defaultUnit = true;
      all[3].symbol = "l/s";
      all[3].coeff = 0.001F;
      all[3].size = "m";
      all[3].sys = "si";
      all[4].symbol = "l/min";
      all[4].coeff = 1.66667E-5F;
      all[4].size = "m";
      all[4].sys = "si";
      all[5].symbol = "l/hour";
      all[5].coeff = 2.77778E-7F;
      all[5].size = "s";
      all[5].sys = "si";
      all[6].symbol = "ft³/s";
      all[6].coeff = 0.0283168F;
      all[6].size = "l";
      all[6].sys = "en";
      all[7].symbol = "ft³/min";
      all[7].coeff = 4.71947E-4F;
      all[7].size = "m";
      all[7].sys = "en";
      all[8].symbol = "ft³/hour";
      all[8].coeff = 7.866E-6F;
      all[8].size = "s";
      all[8].sys = "en";
      all[8].defaultUnit = true;
      all[9].symbol = "in³/s";
      all[9].coeff = 1.6387065E-5F;
      all[9].size = "m";
      all[9].sys = "en";
      all[10].symbol = "in³/min";
      all[10].coeff = 2.731177E-7F;
      all[10].size = "s";
      all[10].sys = "en";
      all[11].symbol = "yd³/min";
      all[11].coeff = 0.0127426F;
      all[11].size = "l";
      all[11].sys = "en";
      all[12].symbol = "gps UK";
      all[12].coeff = 0.00454609F;
      all[12].size = "l";
      all[12].sys = "en";
      all[13].symbol = "gpm UK";
      all[13].coeff = 7.57682E-5F;
      all[13].size = "m";
      all[13].sys = "en";
      all[14].symbol = "gph UK";
      all[14].coeff = 1.2628E-6F;
      all[14].size = "m";
      all[14].sys = "en";
      all[15].symbol = "gps US";
      all[15].coeff = 0.00378541F;
      all[15].size = "l";
      all[15].sys = "en";
      all[16].symbol = "gpm US";
      all[16].coeff = 6.30902E-5F;
      all[16].size = "m";
      all[16].sys = "en";
      all[17].symbol = "gph US";
      all[17].coeff = 1.0515E-6F;
      all[17].size = "m";
      all[17].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < flowRateN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getFlowRate: 18 entries.
    */
   public static final int flowRateN() {
      return 18;
   }

   /**
    * Mass flow relative to kg/s, spanning size classes from xxs (g/hour, the only xxs entry in
    * this class) to l. The en default lbm/hour is size xs, so it is left out unless "xs" is
    * requested.
    */
   public static final Unit[] getMassFlow(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[massFlowN()];
      Unit[] selected = new Unit[massFlowN()];

      for(int i = 0; i < massFlowN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "kg/s";
      all[0].coeff = 1.0F;
      all[0].size = "l";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "kg/min";
      all[1].coeff = 0.0166667F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "kg/hour";
      all[2].coeff = 0.000277778F;
      all[2].size = "s";
      all[2].sys = "si";
      all[3].symbol = "kg/day";
      all[3].coeff = 1.1574E-5F;
      all[3].size = "s";
      all[3].sys = "si";
      all[4].symbol = "g/s";
      all[4].coeff = 0.001F;
      all[4].size = "s";
      all[4].sys = "si";
      all[5].symbol = "g/min";
      all[5].coeff = 1.66667E-5F;
      all[5].size = "xs";
      all[5].sys = "si";
      all[6].symbol = "g/hour";
      all[6].coeff = 2.77778E-7F;
      all[6].size = "xxs";
      all[6].sys = "si";
      all[7].symbol = "slug/s";
      all[7].coeff = 14.5939F;
      all[7].size = "l";
      all[7].sys = "en";
      all[8].symbol = "slug/min";
      all[8].coeff = 0.243232F;
      all[8].size = "m";
      all[8].sys = "en";
      all[9].symbol = "slug/hour";
      all[9].coeff = 0.00405386F;
      all[9].size = "s";
      all[9].sys = "en";
      all[10].symbol = "lb/s";
      all[10].coeff = 0.45359F;
      all[10].size = "m";
      all[10].sys = "en";
      all[11].symbol = "lb/min";
      all[11].coeff = 0.007559833F;
      all[11].size = "s";
      all[11].sys = "en";
      all[12].symbol = "lbm/hour";
      all[12].coeff = 1.259972E-4F;
      all[12].size = "xs";
      all[12].sys = "en";
      all[12].defaultUnit = true;
      all[13].symbol = "oz/s";
      all[13].coeff = 0.02835F;
      all[13].size = "m";
      all[13].sys = "en";
      all[14].symbol = "oz/min";
      all[14].coeff = 4.725E-4F;
      all[14].size = "s";
      all[14].sys = "en";
      all[15].symbol = "oz/hour";
      all[15].coeff = 7.875E-6F;
      all[15].size = "xs";
      all[15].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < massFlowN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getMassFlow: 16 entries.
    */
   public static final int massFlowN() {
      return 16;
   }

   /**
    * Velocity relative to m/s. km/s is the single xxl entry and km/min the single xl entry, so a
    * request for either class alone returns exactly one unit.
    */
   public static final Unit[] getVelocity(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[velocityN()];
      Unit[] selected = new Unit[velocityN()];

      for(int i = 0; i < velocityN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "m/s";
      all[0].coeff = 1.0F;
      all[0].size = "l";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "m/min";
      all[1].coeff = 0.0166667F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "m/hour";
      all[2].coeff = 2.77778E-4F;
      all[2].size = "s";
      all[2].sys = "si";
      all[3].symbol = "km/s";
      all[3].coeff = 1000.0F;
      all[3].size = "xxl";
      all[3].sys = "si";
      all[4].symbol = "km/min";
      all[4].coeff = 16.6667F;
      all[4].size = "xl";
      all[4].sys = "si";
      all[5].symbol = "km/hour";
      all[5].coeff = 0.277778F;
      all[5].size = "m";
      all[5].sys = "si";
      all[6].symbol = "ft/s";
      all[6].coeff = 0.305F;
      all[6].size = "m";
      all[6].sys = "en";
      all[6].defaultUnit = true;
      all[7].symbol = "ft/min";
      all[7].coeff = 0.00508F;
      all[7].size = "s";
      all[7].sys = "en";
      all[8].symbol = "yd/s";
      all[8].coeff = 0.9144F;
      all[8].size = "m";
      all[8].sys = "en";
      all[9].symbol = "mph";
      all[9].coeff = 0.447F;
      all[9].size = "m";
      all[9].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < velocityN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getVelocity: ten entries.
    */
   public static final int velocityN() {
      return 10;
   }

   /**
    * Kinematic viscosity relative to m²/s. mm²/s and cSt both carry 1.0E-6 and size class m, so a
    * request for "m" returns both, at positions 1 and 3, next to the three en units of that size.
    */
   public static final Unit[] getKinVisc(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[kinViscN()];
      Unit[] selected = new Unit[kinViscN()];

      for(int i = 0; i < kinViscN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "m²/s";
      all[0].coeff = 1.0F;
      all[0].size = "xxl";
      all[0].sys = "si";
      all[1].symbol = "mm²/s";
      all[1].coeff = 1.0E-6F;
      all[1].size = "m";
      all[1].sys = "si";
      all[1].defaultUnit = true;
      all[2].symbol = "St";
      all[2].coeff = 1.0E-4F;
      all[2].size = "l";
      all[2].sys = "si";
      all[3].symbol = "cSt";
      all[3].coeff = 1.0E-6F;
      all[3].size = "m";
      all[3].sys = "si";
      all[4].symbol = "ft²/s";
      all[4].coeff = 0.092903F;
      all[4].size = "l";
      all[4].sys = "en";
      all[4].defaultUnit = true;
      all[5].symbol = "ft²/hour";
      all[5].coeff = 2.58064E-5F;
      all[5].size = "m";
      all[5].sys = "en";
      all[6].symbol = "in²/s";
      all[6].coeff = 6.4516E-4F;
      all[6].size = "m";
      all[6].sys = "en";
      all[7].symbol = "in²/hour";
      all[7].coeff = 1.79211E-7F;
      all[7].size = "m";
      all[7].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < kinViscN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getKinVisc: eight entries.
    */
   public static final int kinViscN() {
      return 8;
   }

   /**
    * Dynamic viscosity: every entry has size class xl. The result therefore holds all ten units in
    * table order when "xl" is among the requested classes, and no match is found otherwise.
    */
   public static final Unit[] getDynVisc(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[dynViscN()];
      Unit[] selected = new Unit[dynViscN()];

      for(int i = 0; i < dynViscN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "Pas";
      all[0].coeff = 1.0F;
      all[0].size = "xl";
      all[0].sys = "si";
      all[1].symbol = "P";
      all[1].coeff = 0.1F;
      all[1].size = "xl";
      all[1].sys = "si";
      all[2].symbol = "cP";
      all[2].coeff = 0.001F;
      all[2].size = "xl";
      all[2].sys = "si";
      all[2].defaultUnit = true;
      all[3].symbol = "kgs/m²";
      all[3].coeff = 9.80665F;
      all[3].size = "xl";
      all[3].sys = "si";
      all[4].symbol = "lbms/ft²";
      all[4].coeff = 47.8803F;
      all[4].size = "xl";
      all[4].sys = "en";
      all[5].symbol = "lbm/fts";
      all[5].coeff = 1.48816F;
      all[5].size = "xl";
      all[5].sys = "en";
      all[5].defaultUnit = true;
      all[6].symbol = "lbm/ins";
      all[6].coeff = 17.858F;
      all[6].size = "xl";
      all[6].sys = "en";
      all[7].symbol = "reyns";
      all[7].coeff = 6894.76F;
      all[7].size = "xl";
      all[7].sys = "en";
      all[8].symbol = "slug/fts";
      all[8].coeff = 47.8803F;
      all[8].size = "xl";
      all[8].sys = "en";
      all[9].symbol = "slug/ins";
      all[9].coeff = 574.563F;
      all[9].size = "xl";
      all[9].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < dynViscN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getDynVisc: ten entries.
    */
   public static final int dynViscN() {
      return 10;
   }

   /**
    * Heat power relative to W; BTU/h at 0.292875 and kBTU/h at 292.875 differ by exactly 1000. W
    * and BTU/h carry defaultUnit and are both size s, so a request for "s" returns both defaults
    * together with ft lbf/m and ft lbf/s.
    */
   public static final Unit[] getHeatPower(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[heatPowerN()];
      Unit[] selected = new Unit[heatPowerN()];

      for(int i = 0; i < heatPowerN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "W";
      all[0].coeff = 1.0F;
      all[0].size = "s";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "KW";
      all[1].coeff = 1000.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "BHP";
      all[2].coeff = 745.7F;
      all[2].size = "m";
      all[2].sys = "en";
      all[3].symbol = "ft lbf/h";
      all[3].coeff = 3.76616E-4F;
      all[3].size = "xs";
      all[3].sys = "en";
      all[4].symbol = "ft lbf/m";
      all[4].coeff = 0.022597F;
      all[4].size = "s";
      all[4].sys = "en";
      all[5].symbol = "ft lbf/s";
      all[5].coeff = 1.35582F;
      all[5].size = "s";
      all[5].sys = "en";
      all[6].symbol = "BTU/h";
      all[6].coeff = 0.292875F;
      all[6].size = "s";
      all[6].sys = "en";
      all[6].defaultUnit = true;
      all[7].symbol = "kBTU/h";
      all[7].coeff = 292.875F;
      all[7].size = "m";
      all[7].sys = "en";
      all[8].symbol = "BTU/m";
      all[8].coeff = 17.5725F;
      all[8].size = "m";
      all[8].sys = "en";
      all[9].symbol = "BTU/s";
      all[9].coeff = 1054.35F;
      all[9].size = "m";
      all[9].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < heatPowerN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getHeatPower: ten entries.
    */
   public static final int heatPowerN() {
      return 10;
   }

   /**
    * Mechanical power reuses the heat power coeffs for W, horsepower and the ft lbf rates. It
    * spells the symbols differently (kW, hp, ft lbf/min) and makes kW and hp the defaults, both of
    * size m.
    */
   public static final Unit[] getPower(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[powerN()];
      Unit[] selected = new Unit[powerN()];

      for(int i = 0; i < powerN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "W";
      all[0].coeff = 1.0F;
      all[0].size = "s";
      all[0].sys = "si";
      all[1].symbol = "kW";
      all[1].coeff = 1000.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[1].defaultUnit = true;
      all[2].symbol = "hp";
      all[2].coeff = 745.7F;
      all[2].size = "m";
      all[2].sys = "en";
      all[2].defaultUnit = true;
      all[3].symbol = "ft lbf/hour";
      all[3].coeff = 3.76616E-4F;
      all[3].size = "xs";
      all[3].sys = "en";
      all[4].symbol = "ft lbf/min";
      all[4].coeff = 0.022597F;
      all[4].size = "s";
      all[4].sys = "en";
      all[5].symbol = "ft lbf/s";
      all[5].coeff = 1.35582F;
      all[5].size = "s";
      all[5].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < powerN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getPower: six entries.
    */
   public static final int powerN() {
      return 6;
   }

   /**
    * Area relative to m². The in² and ft² coeffs are the squares of the length table's in and ft
    * coeffs: 0.0254² = 6.4516E-4 and 0.3048² = 0.09290304.
    */
   public static final Unit[] getArea(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[areaN()];
      Unit[] selected = new Unit[areaN()];

      for(int i = 0; i < areaN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "mm²";
      all[0].coeff = 1.0E-6F;
      all[0].size = "s";
      all[0].sys = "si";
      all[1].symbol = "cm²";
      all[1].coeff = 1.0E-4F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "m²";
      all[2].coeff = 1.0F;
      all[2].size = "l";
      all[2].sys = "si";
      all[2].defaultUnit = true;
      all[3].symbol = "in²";
      all[3].coeff = 6.4516E-4F;
      all[3].size = "m";
      all[3].sys = "en";
      all[4].symbol = "ft²";
      all[4].coeff = 0.09290304F;
      all[4].size = "m";
      all[4].sys = "en";
      all[4].defaultUnit = true;
      all[5].symbol = "yd²";
      all[5].coeff = 0.83612734F;
      all[5].size = "l";
      all[5].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < areaN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getArea: six entries.
    */
   public static final int areaN() {
      return 6;
   }

   /**
    * Specific volume with m³/kg as the coeff-1 entry. bbl/MT sits first in the table and is its
    * only size l entry, so after sort it leads any result that includes l.
    */
   public static final Unit[] getSpecVolume(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[specVolumeN()];
      Unit[] selected = new Unit[specVolumeN()];

      for(int i = 0; i < specVolumeN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "bbl/MT";
      all[0].coeff = 1.589873E-4F;
      all[0].size = "l";
      all[0].sys = "en";
      all[1].symbol = "m³/kg";
      all[1].coeff = 1.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[1].defaultUnit = true;
      all[2].symbol = "ft³/lb";
      all[2].coeff = 0.06242796F;
      all[2].size = "m";
      all[2].sys = "en";
      all[2].defaultUnit = true;
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < specVolumeN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getSpecVolume: three entries.
    */
   public static final int specVolumeN() {
      return 3;
   }

   // Orders the first size units by their original position in the unit table
   // and stores the count in the first element.
   private static Unit[] sort(Unit[] units, int size) {
      // source copies the pos of each of the first size units; these are the keys to be ordered.
      int[] source = new int[size];
      int[] order = new int[size];
      // max starts at 0, which is no larger than any pos, so after the next loop it holds the
      // largest key. Every slot of order then starts from it.
      int max = 0;

      for(int i = 0; i < size; ++i) {
         source[i] = units[i].pos;
      }

      for(int i = 0; i < size; ++i) {
         max = Math.max(max, source[i]);
      }

      // Selection by repeated minimum: order[i] becomes the smallest key not already placed in
      // order[0..i-1], or stays max once only max is left. With keys 1, 5, 6, 0, 4 and max 6, the
      // slots fill as 0, 1, 4, 5, 6.
      for(int i = 0; i < size; ++i) {
         order[i] = max;

         for(int j = 0; j < size; ++j) {
            // A key is considered only when it is below the current candidate, so order[i] can
            // only fall during the j loop and ends at the smallest unused key.
            if (order[i] > source[j]) {
               boolean unused = true;

               // The check runs through k = i, which includes the candidate itself. That slot
               // never equals source[j] here because of the strict comparison above, so only
               // earlier slots can mark the key as used.
               for(int k = 0; k < i + 1; ++k) {
                  if (order[k] == source[j]) {
                     unused = false;
                  }
               }

               if (unused) {
                  order[i] = source[j];
               }
            }
         }
      }

      // The result is exactly size long, so the placeholder slots of the getter's selected array
      // are not carried over.
      Unit[] sorted = new Unit[size];

      for(int i = 0; i < size; ++i) {
         for(int j = 0; j < size; ++j) {
            // When each key occurs once, exactly one units[j] matches each order[i], which gives
            // the units in ascending table position.
            if (units[j].pos == order[i]) {
               sorted[i] = units[j];
            }
         }
      }

      // The match count goes only into the num of the first element, so a caller reads how many
      // units came back from result[0]. This requires size to be at least one, since sorted[0]
      // must exist.
      sorted[0].num = size;
      return sorted;
   }

   /**
    * Stress relative to N/m². It shares the kp, psi and lbf coeffs with the pressure table and
    * adds ksi at 1000 times psi. The defaults N/m² and psi sit in different size classes, xs and
    * l.
    */
   public static final Unit[] getStress(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[stressN()];
      Unit[] selected = new Unit[stressN()];

      for(int i = 0; i < stressN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "N/m²";
      all[0].coeff = 1.0F;
      all[0].size = "xs";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "kN/m²";
      all[1].coeff = 1000.0F;
      all[1].size = "l";
      all[1].sys = "si";
      all[2].symbol = "N/mm²";
      all[2].coeff = 1000000.0F;
      all[2].size = "xl";
      all[2].sys = "si";
      all[3].symbol = "kp/m²";
      all[3].coeff = 9.80665F;
      all[3].size = "s";
      all[3].sys = "si";
      all[4].symbol = "kp/cm²";
      all[4].coeff = 98066.5F;
      all[4].size = "xl";
      all[4].sys = "si";
      all[5].symbol = "kp/mm²";
      all[5].coeff = 9806650.0F;
      all[5].size = "xl";
      all[5].sys = "si";
      all[6].symbol = "psi";
      all[6].coeff = 6895.0F;
      all[6].size = "l";
      all[6].sys = "en";
      all[6].defaultUnit = true;
      all[7].symbol = "ksi";
      all[7].coeff = 6895000.0F;
      all[7].size = "xl";
      all[7].sys = "en";
      all[8].symbol = "lbf/ft²";
      all[8].coeff = 47.88F;
      all[8].size = "s";
      all[8].sys = "en";
      all[9].symbol = "lbf/yd²";
      all[9].coeff = 5.32F;
      all[9].size = "s";
      all[9].sys = "en";
      all[10].symbol = "oz/in²";
      all[10].coeff = 440.0F;
      all[10].size = "m";
      all[10].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < stressN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getStress: eleven entries.
    */
   public static final int stressN() {
      return 11;
   }

   /**
    * Molar mass with coeff 1 on g/mol, kg/kmol and lb/lbmol, while kg/mol carries 1000. All four
    * entries are size m.
    */
   public static final Unit[] getMolarMass(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[molarMassN()];
      Unit[] selected = new Unit[molarMassN()];

      for(int i = 0; i < molarMassN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "kg/mol";
      all[0].coeff = 1000.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[1].symbol = "g/mol";
      all[1].coeff = 1.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "kg/kmol";
      all[2].coeff = 1.0F;
      all[2].size = "m";
      all[2].sys = "si";
      all[2].defaultUnit = true;
      all[3].symbol = "lb/lbmol";
      all[3].coeff = 1.0F;
      all[3].size = "m";
      all[3].sys = "en";
      all[3].defaultUnit = true;
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < molarMassN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getMolarMass: four entries.
    */
   public static final int molarMassN() {
      return 4;
   }

   /**
    * Mass per length relative to kg/m, with t/km sharing coeff 1. Every entry is size m, so only a
    * request including "m" finds units.
    */
   public static final Unit[] getUnitMass(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[unitMassN()];
      Unit[] selected = new Unit[unitMassN()];

      for(int i = 0; i < unitMassN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "kg/m";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "t/km";
      all[1].coeff = 1.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "lb/ft";
      all[2].coeff = 1.48815F;
      all[2].size = "m";
      all[2].sys = "en";
      all[2].defaultUnit = true;
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < unitMassN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getUnitMass: three entries.
    */
   public static final int unitMassN() {
      return 3;
   }

   /**
    * Heating value per mass relative to J/kg. MJ/kg is the only size l entry; the other six are
    * size m.
    */
   public static final Unit[] getHeatingValueMass(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[heatingValueMassN()];
      Unit[] selected = new Unit[heatingValueMassN()];

      for(int i = 0; i < heatingValueMassN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "J/kg";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "kJ/kg";
      all[1].coeff = 1000.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "MJ/kg";
      all[2].coeff = 1000000.0F;
      all[2].size = "l";
      all[2].sys = "si";
      all[3].symbol = "cal/kg";
      all[3].coeff = 4.18684F;
      all[3].size = "m";
      all[3].sys = "si";
      all[4].symbol = "kcal/kg";
      all[4].coeff = 4186.84F;
      all[4].size = "m";
      all[4].sys = "si";
      all[5].symbol = "lbf ft/lbm";
      all[5].coeff = 2.98907F;
      all[5].size = "m";
      all[5].sys = "en";
      all[6].symbol = "BTU/lbm";
      all[6].coeff = 2326.0F;
      all[6].size = "m";
      all[6].sys = "en";
      all[6].defaultUnit = true;
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < heatingValueMassN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getHeatingValueMass: seven entries.
    */
   public static final int heatingValueMassN() {
      return 7;
   }

   /**
    * Heating value per volume relative to J/m³. thm/ft³ at 3.7258947E9 is 100000 times BTU/ft³ at
    * 37258.94, and MJ/m³ and thm/ft³ are the only size l entries.
    */
   public static final Unit[] getHeatingValueVolume(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[heatingValueVolumeN()];
      Unit[] selected = new Unit[heatingValueVolumeN()];

      for(int i = 0; i < heatingValueVolumeN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "J/m³";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "kJ/m³";
      all[1].coeff = 1000.0F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "MJ/m³";
      all[2].coeff = 1000000.0F;
      all[2].size = "l";
      all[2].sys = "si";
      all[3].symbol = "cal/m³";
      all[3].coeff = 4.1868F;
      all[3].size = "m";
      all[3].sys = "si";
      all[4].symbol = "kcal/m³";
      all[4].coeff = 4186.8F;
      all[4].size = "m";
      all[4].sys = "si";
      all[5].symbol = "thm/ft³";
      all[5].coeff = 3.7258947E9F;
      all[5].size = "l";
      all[5].sys = "en";
      all[6].symbol = "lbf ft/m³";
      all[6].coeff = 1.35582F;
      all[6].size = "m";
      all[6].sys = "en";
      all[7].symbol = "BTU/ft³";
      all[7].coeff = 37258.94F;
      all[7].size = "m";
      all[7].sys = "en";
      all[7].defaultUnit = true;
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < heatingValueVolumeN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getHeatingValueVolume: eight entries.
    */
   public static final int heatingValueVolumeN() {
      return 8;
   }

   /**
    * Standard volume flow on the same per-second scale as the flow rate table; MSm³/d at 11.574 is
    * 277.78 divided by 24. SCFD, MSCFD and MMSCFD step by factors of 1000, from 3.2699E-7 to
    * 0.32699.
    */
   public static final Unit[] getStandardFlowRate(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[standardFlowRateN()];
      Unit[] selected = new Unit[standardFlowRateN()];

      for(int i = 0; i < standardFlowRateN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "Sm³/h";
      all[0].coeff = 2.7778E-4F;
      all[0].size = "m";
      all[0].sys = "si";
      all[0].defaultUnit = true;
      all[1].symbol = "Nm³/h";
      all[1].coeff = 2.9303E-4F;
      all[1].size = "m";
      all[1].sys = "si";
      all[2].symbol = "MSm³/h";
      all[2].coeff = 277.78F;
      all[2].size = "l";
      all[2].sys = "si";
      all[3].symbol = "MSm³/d";
      all[3].coeff = 11.574F;
      all[3].size = "l";
      all[3].sys = "si";
      all[4].symbol = "SCFM";
      all[4].coeff = 4.7087E-4F;
      all[4].size = "m";
      all[4].sys = "en";
      all[4].defaultUnit = true;
      all[5].symbol = "SCFH";
      all[5].coeff = 7.8478E-6F;
      all[5].size = "m";
      all[5].sys = "en";
      all[6].symbol = "SCFD";
      all[6].coeff = 3.2699E-7F;
      all[6].size = "m";
      all[6].sys = "en";
      all[7].symbol = "MSCFD";
      all[7].coeff = 3.2699E-4F;
      all[7].size = "l";
      all[7].sys = "en";
      all[8].symbol = "MMSCFD";
      all[8].coeff = 0.32699F;
      all[8].size = "l";
      all[8].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < standardFlowRateN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getStandardFlowRate: nine entries.
    */
   public static final int standardFlowRateN() {
      return 9;
   }

   /**
    * Rotational rate relative to ᵒ/sec. ᵒ/min and rpm are both near 1/60 (0.016666 and
    * 0.016666668), and rph is 1/3600. rph is the only size s entry; the rest are size m.
    */
   public static final Unit[] getRevolutions(String[] sizes, int sizeCount) {
      Unit[] all = new Unit[revolutionsN()];
      Unit[] selected = new Unit[revolutionsN()];

      for(int i = 0; i < revolutionsN(); ++i) {
         all[i] = new Unit();
         selected[i] = new Unit();
         all[i].pos = i;
      }

      all[0].symbol = "ᵒ/sec";
      all[0].coeff = 1.0F;
      all[0].size = "m";
      all[0].sys = "si";
      all[1].symbol = "ᵒ/min";
      all[1].coeff = 0.016666F;
      all[1].size = "m";
      all[1].sys = "si";
      all[1].defaultUnit = true;
      all[2].symbol = "rpm";
      all[2].coeff = 0.016666668F;
      all[2].size = "m";
      all[2].sys = "en";
      all[2].defaultUnit = true;
      all[3].symbol = "rph";
      all[3].coeff = 2.7777778E-4F;
      all[3].size = "s";
      all[3].sys = "en";
      int count = 0;

      for(int s = 0; s < sizeCount; ++s) {
         for(int u = 0; u < revolutionsN(); ++u) {
            if (all[u].size.equalsIgnoreCase(sizes[s])) {
               selected[count] = all[u];
               ++count;
            }
         }
      }

      total = count;
      selected = sort(selected, total);
      return selected;
   }

   /**
    * Table length for getRevolutions: four entries.
    */
   public static final int revolutionsN() {
      return 4;
   }
}
