package com.obdavex.client.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The logged-in account as the sign-in service reports it.
 */
@Data
@Accessors(chain = true)
public class UserInfo {
    private String username;
    private boolean vip;
}
