/*
 * Two wait modes whose lower-case constants are also what name() returns.
 */
package com.obdavex.kedou.gui.browser.model;

public enum WaitType {
    frame, load;
}
