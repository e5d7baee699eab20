/*
 * Looks up the UI action that matches a given code string.
 */
package org.renvitix.pendo.view;

import org.renvitix.pendo.Interface.UIAction;

public interface ActionFactory {
    UIAction getAction(String code);
}
