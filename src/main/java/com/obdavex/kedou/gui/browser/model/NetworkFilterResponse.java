/*
 * Network-filter result: the final url, the page text and the matched request items.
 */
package com.obdavex.kedou.gui.browser.model;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

//网络请求过滤结果
@Data
@Accessors(chain = true)
public class NetworkFilterResponse {
    String destUrl;
    String page;
    List<NetworkFilterItem> networkFilterItemList;
}
