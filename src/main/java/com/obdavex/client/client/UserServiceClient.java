/*
 * Wraps the sign-in service's HTTP API. Each public call builds a request on the base URL chosen
 * by HostContainer and, where needed, adds the stored token as a bearer header. It then hands the
 * request to call(), which parses the JSON envelope {code, message, data} into a Result. Network
 * failures and non-JSON replies surface as IOException, while error codes come back inside the
 * Result.
 */
package com.obdavex.client.client;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.container.HostContainer;
import com.obdavex.client.model.AuthenticationResponse;
import com.obdavex.client.model.UserInfo;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.component.Result;

import java.io.IOException;
import java.util.List;

/**
 * Client of the sign-in service. A 403 answer to a call with the stored token means that login is no longer valid:
 * the token is dropped.
 */
public class UserServiceClient {
    public static final UserServiceClient INSTANCE = new UserServiceClient();

    private UserServiceClient() {
    }

    public Result<AuthenticationResponse> login(String username, String password) throws IOException {
        String body = JSONUtil.createObj().set("username", username).set("password", password).toString();
        return call(HttpRequest.post(url("/api/user/login")).body(body), AuthenticationResponse.class);
    }

    public Result<AuthenticationResponse> refreshToken() throws IOException {
        return call(withToken(HttpRequest.post(url("/api/user/refresh"))), AuthenticationResponse.class);
    }

    /**
     * Ends the login on the server; throws when the server cannot be reached or refuses.
     */
    public void logout() throws IOException {
        Result<Object> rsp = call(withToken(HttpRequest.post(url("/api/user/logout"))), Object.class);
        // A 403 counts as already logged out and is not an error here; call() has already dropped
        // the token in that case.
        if (!rsp.isSuccess() && rsp.getCode() != 403) {
            throw new IOException(rsp.getMessage());
        }
    }

    public Result<UserInfo> getUserInfo() throws IOException {
        return call(withToken(HttpRequest.get(url("/api/user/info"))), UserInfo.class);
    }

    /**
     * True only when a logged-in user's account is a paid one.
     */
    public boolean isVip() throws IOException {
        // Without a stored login no request is made.
        if (!ConfigUtil.getInstance().isLogin()) {
            return false;
        }
        Result<UserInfo> rsp = getUserInfo();
        // A failed info call, including a 403 that clears the token, yields false instead of an
        // exception.
        return rsp.isSuccess() && rsp.getData().isVip();
    }

    /**
     * The cloud extraction channels of a paid account.
     */
    public Result<List> getExtractChannels() throws IOException {
        return call(withToken(HttpRequest.get(url("/api/extract/channels"))), List.class);
    }

    private String url(String path) throws IOException {
        return HostContainer.getINSTANCE().selectOneValidHost() + path;
    }

    private HttpRequest withToken(HttpRequest request) {
        // nullToEmpty keeps the Authorization header present even with no token, so call() still
        // treats a 403 as a lost login.
        return request.bearerAuth(StrUtil.nullToEmpty(ConfigUtil.getInstance().getLoginToken()));
    }

    private <T> Result<T> call(HttpRequest request, Class<T> dataType) throws IOException {
        String body;
        try (HttpResponse response = request.execute()) {
            // The body is read inside try-with-resources, so the response is closed before
            // parsing. Hutool's unchecked IORuntimeException is rethrown as a checked IOException.
            body = response.body();
        } catch (IORuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (!JSONUtil.isTypeJSONObject(body)) {
            // Only a JSON object is accepted; at most the first 100 characters of any other body
            // go into the message.
            throw new IOException("服务器返回异常：" + StrUtil.maxLength(body, 100));
        }
        JSONObject json = JSONUtil.parseObj(body);
        // A reply without "code" is taken as 500, a failure. The data is bound to dataType, so
        // List.class gives a raw list.
        Result<T> result = new Result<T>().setCode(json.getInt("code", 500)).setMessage(json.getStr("message"))
                .setData(json.getBean("data", dataType));
        // Only requests that carried a token clear it. A rejected login sends no Authorization
        // header and leaves the stored token alone.
        if (result.getCode() == 403 && request.header("Authorization") != null) {
            ConfigUtil.getInstance().setLoginToken(null);
        }
        return result;
    }
}
