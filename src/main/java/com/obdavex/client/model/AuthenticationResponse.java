package com.obdavex.client.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The token the sign-in service issues on login and refresh.
 */
@Data
@Accessors(chain = true)
public class AuthenticationResponse {
    private String token;
}
