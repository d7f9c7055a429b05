/*
 * Lets a pluggable runner execute a command line and return its text output.
 */
package com.obdavex.extractor.extract;

import java.io.IOException;
import java.util.List;

/**
 * 命令执行器：运行命令并返回输出
 */
public interface CmdExecutor {

    String execute(List<String> command) throws IOException;
}
