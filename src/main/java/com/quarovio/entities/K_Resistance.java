package com.quarovio.entities;

import java.util.Objects;

/**
 * One local resistance (fitting or valve) with its K value for a single item. number is the count
 * of equal items; it is set by the table model and is not part of equals/hashCode, so an entry
 * still matches its counterpart in the controller after its count has changed.
 */
public class K_Resistance {

    /**
     * Kind of fitting or valve. The constant name is written to and read back from .pfcx files.
     */
    public enum K_Type {
        ELBOW, STANDARD_ELBOW, RETURN_BEND, MITRE_BEND, TEE, ENTRANCE, EXIT, ENLARGEMENT, CONTRACTION,
        GATE_VALVE_FULL_BORE, GATE_VALVE_REDUCED_BORE, GLOBE_VALVE, ANGLE_VALVE, SWING_CHECK_ANGLED_VALVE,
        SWING_CHECK_VALVE, LIFT_CHECK_VALVE, TILTING_DISK_CHECK_VALVE, STOP_CHECK_GLOBE_VALVE,
        STOP_CHECK_ANGLED_VALVE, BALL_VALVE, BUTTERFLY_VALVE, FOOT_POPPET_VALVE, FOOT_HINGED_VALVE,
        PLUG_VALVE, THREE_WAY
    }

    private final String name;
    private final double singleK;
    private final K_Type type;

    /**
     * Number of items of this resistance.
     */
    public int number = 1;

    public K_Resistance(String name, double singleK, K_Type type) {
        this.name = name;
        this.singleK = singleK;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public double getSingleK() {
        return singleK;
    }

    public K_Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        K_Resistance other = (K_Resistance) obj;
        return Double.compare(singleK, other.singleK) == 0
                && Objects.equals(name, other.name)
                && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, singleK, type);
    }
}
