package Enums;

/**
 * States of the "select all" check box of the frequency table: nothing, all, or some rows
 * selected.
 */
public enum CheckBoxStates {
    UnSelected,
    Selected,
    /**
     * This is the mixed state: neither all rows nor none are selected.
     */
    Minus
}
