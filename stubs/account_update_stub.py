#!/usr/bin/env python3
"""Stand-in for OneRecord's sign-in and update service, for tests and local tries only (loopback, no real accounts).

Usage: python3 stubs/account_update_stub.py PORT ACCOUNTS_FILE SUMMARY_FILE
  ACCOUNTS_FILE  one "username:password" a line, read at each login
  SUMMARY_FILE   served as /live-version_summary.json, read at each request (404 while it is missing)
Point the program at it with serverHost=http://127.0.0.1:PORT in <user.home>/.OneRecord/config.properties.
Tokens live in memory: a refresh replaces the token, logout or a restart of this stand-in revokes it.
Every account is unpaid (vip false); paid services are not offered.
"""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

port, accounts_file, summary_file = int(sys.argv[1]), sys.argv[2], sys.argv[3]
tokens = {}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, code, message, data=None):
        self.send(code, json.dumps({"code": code, "message": message, "data": data}, ensure_ascii=False).encode())

    def token(self):
        return self.headers.get("Authorization", "").removeprefix("Bearer ").strip()

    def do_GET(self):
        if self.path == "/live-version_summary.json":
            try:
                with open(summary_file, "rb") as f:
                    self.send(200, f.read())
            except OSError:
                self.send(404, b"404: Not Found", "text/plain")
        elif self.path == "/api/user/info":
            user = tokens.get(self.token())
            if user is None:
                return self.reply(403, "登录信息已失效，请重新登录")
            self.reply(200, "ok", {"username": user, "vip": False})
        else:
            self.send(404, b"404: Not Found", "text/plain")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.path == "/api/user/login":
            req = json.loads(body or b"{}")
            with open(accounts_file, encoding="utf-8") as f:
                accounts = dict(line.strip().split(":", 1) for line in f if ":" in line)
            if req.get("username") not in accounts or accounts[req["username"]] != req.get("password"):
                return self.reply(401, "账号或密码错误")
            token = secrets.token_hex(16)
            tokens[token] = req["username"]
            self.reply(200, "ok", {"token": token})
        elif self.path == "/api/user/refresh":
            user = tokens.pop(self.token(), None)
            if user is None:
                return self.reply(403, "登录信息已失效，请重新登录")
            token = secrets.token_hex(16)
            tokens[token] = user
            self.reply(200, "ok", {"token": token})
        elif self.path == "/api/user/logout":
            tokens.pop(self.token(), None)
            self.reply(200, "ok")
        else:
            self.send(404, b"404: Not Found", "text/plain")


ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
