/*
 * Holds one surface-roughness entry: a group, a short group, a condition name, and a
 * minimum–maximum range. Equality and hashing use only the three names, so entries that differ
 * only in range are equal and hash alike.
 */
package com.quarovio.entities;

import java.util.Objects;

public class SurfaceRoughness {

    private String group;
    private String shortGroup;
    private String conditionName;
    /**
     * The constructor does not check that minimum is at most maximum.
     */
    private double minimum;
    private double maximum;

    public SurfaceRoughness() {
    }

    public SurfaceRoughness(String group, String shortGroup, String conditionName, double mainimum, double maximum) {
        this.group = group;
        this.shortGroup = shortGroup;
        this.conditionName = conditionName;
        this.minimum = mainimum;
        this.maximum = maximum;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getShortGroup() {
        return shortGroup;
    }

    public void setShortGroup(String shortGroup) {
        this.shortGroup = shortGroup;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    @Override
    public int hashCode() {
        // Seeds with 5 and multiplies by 59. Null names hash as 0, and int overflow simply wraps.
        // It uses the same fields as equals.
        int hash = 5;
        hash = 59 * hash + Objects.hashCode(this.group);
        hash = 59 * hash + Objects.hashCode(this.shortGroup);
        hash = 59 * hash + Objects.hashCode(this.conditionName);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain SurfaceRoughness.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SurfaceRoughness other = (SurfaceRoughness) obj;
        if (!Objects.equals(this.group, other.group)) {
            return false;
        }
        if (!Objects.equals(this.shortGroup, other.shortGroup)) {
            return false;
        }
        if (!Objects.equals(this.conditionName, other.conditionName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Includes the range, even though equals ignores it.
        return "SurfaceRoughness{" + "group=" + group + ", shortGroup=" + shortGroup 
                + ", conditionName=" + conditionName + ", minimum=" + minimum + ", maximum=" + maximum + '}';
    }

}
