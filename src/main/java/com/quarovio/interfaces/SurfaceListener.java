/*
 * Receives a surface roughness value k as a double.
 */
package com.quarovio.interfaces;

public interface SurfaceListener {

  public void setSurfaceRoughness(double k);
}
