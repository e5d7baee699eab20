/*
 * Declares the binding-variable ids; only id 0, named _all, exists here.
 */
package org.renvitix.pendo;

public class BR {
  public static final int _all = 0;
}
