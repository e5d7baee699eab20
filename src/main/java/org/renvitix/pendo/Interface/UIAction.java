package org.renvitix.pendo.Interface;

/**
 * An action that ActionFactory hands out for a string code.
 */
public interface UIAction {
}
