package com.obdavex.common.component;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A server answer: code 200 is success, 403 means the login is no longer valid; message is the server's text.
 */
@Data
@Accessors(chain = true)
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }
}
