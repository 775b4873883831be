/*
 * Declares a public class FannoFunction that has no fields, constructors or methods.
 */
package com.quarovio.streamCalculations;

public class FannoFunction 
{
}
