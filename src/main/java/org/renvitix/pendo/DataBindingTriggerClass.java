/*
 * An empty public class with no fields, methods or behavior.
 */
package org.renvitix.pendo;

public class DataBindingTriggerClass {}
