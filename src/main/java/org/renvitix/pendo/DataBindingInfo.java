/*
 * Declares an empty public class with no fields or methods.
 */
package org.renvitix.pendo;

public class DataBindingInfo {
}
