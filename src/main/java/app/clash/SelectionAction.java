package app.clash;

import O4.b_2;

/**
 * Two actions applied to the current selection, each paired with a camelCase name.
 */
public enum SelectionAction {
    @b_2("acceptSelected")
    ACCEPT_SELECTED,

    @b_2("rejectSelected")
    REJECT_SELECTED
}
