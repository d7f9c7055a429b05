package com.obdavex.client.service;

import cn.hutool.core.io.IoUtil;

import com.obdavex.extractor.extract.CmdExecutor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 以本地进程运行命令，返回标准输出与错误输出
 */
public class RemoteCmdExecutor implements CmdExecutor {

    @Override
    public String execute(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return IoUtil.read(process.getInputStream(), StandardCharsets.UTF_8);
    }
}
