/*
 * One browser script step: script text or a css selector to click, with waitSecond paired with
 * waitChange, the default leave condition.
 */
package com.obdavex.kedou.gui.browser.model;

import lombok.Data;

@Data
public class RequestJs {
    /**
     * js内容
     */
    private String script;
    /**
     * 点击元素css选择器语法
     */
    private String cssSelector;
    /**
     * 等待时间(与ClickLeaveCondition为waitChange合用)
     */
    private Integer waitSecond;
    /**
     * 点击后多久脱离js执行
     */
    private ClickLeaveCondition clickLeaveCondition = ClickLeaveCondition.waitChange;
}
