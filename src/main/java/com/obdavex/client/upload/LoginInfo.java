package com.obdavex.client.upload;

import com.obdavex.common.stream.StreamExchange;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A net-disk login in progress: the URL to open in a browser and the running tool that finishes the login.
 */
@Data
@Accessors(chain = true)
public class LoginInfo {
    private String loginUrl;
    private StreamExchange streamExchange;
}
