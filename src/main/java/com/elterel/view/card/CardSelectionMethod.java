/*
 * Names the touch strategies that CardSelectionHandler.newInstance can build.
 */
package com.elterel.view.card;

public enum CardSelectionMethod {
    DOUBLE_CLICK,
    TABLE_CLICK,
    DRAG_AND_DROP
}
