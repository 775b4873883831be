/*
 * Empty public class in the flow package, with no members.
 */
package com.quarovio.flow;

public class AllUnits {

}
