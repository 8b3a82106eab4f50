package com.afollestad.materialdialogs;

/**
 * Stand-in for material-dialogs' Theme (not served here): the light dialog theme.
 */
public enum Theme {
    LIGHT
}
