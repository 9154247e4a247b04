/* Stand-in for material-dialogs (com.afollestad.material-dialogs): which button of a MaterialDialog was pressed. */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
