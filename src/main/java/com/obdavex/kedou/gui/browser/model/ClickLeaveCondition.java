/*
 * Two values, fast and waitChange, for when a click script stops.
 */
package com.obdavex.kedou.gui.browser.model;

public enum ClickLeaveCondition {
    fast, waitChange
}
