package com.obdavex.client.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;

import com.obdavex.client.service.SnifferService;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 根证书的检查与安装（Windows certutil，macOS security，Linux 系统证书目录 + update-ca-certificates）
 */
public class CertInstallUtil {
    private static final String MAC_KEYCHAIN = "/Library/Keychains/System.keychain";
    private static final String LINUX_BUNDLE = "/etc/ssl/certs/ca-certificates.crt";
    private static final String LINUX_CA_DIR = "/usr/local/share/ca-certificates";

    /**
     * 系统受信任的根证书中是否有主题包含 subject 的证书
     */
    public static boolean checkCertInstalledBySubject(String subject) throws Exception {
        if (SystemUtil.isWindowsOs()) {
            return exitCode("certutil", "-store", "Root", subject) == 0;
        }
        if (SystemUtil.isMacOs()) {
            return exitCode("security", "find-certificate", "-c", subject, MAC_KEYCHAIN) == 0;
        }
        if (!FileUtil.exist(LINUX_BUNDLE)) {
            return false;
        }
        try (InputStream in = FileUtil.getInputStream(LINUX_BUNDLE)) {
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                if (((X509Certificate) cert).getSubjectX500Principal().getName().contains(subject)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 把 path 处的证书装入系统根证书，需要管理员权限；成功返回 true
     */
    public static boolean installCertificate(String path) throws Exception {
        File cert = new File(path);
        if (!cert.isFile() && cert.equals(new File(ConfigUtil.getInstance().getCaFilePath()))) {
            // 嗅探的根证书在第一次开启嗅探前还没有生成
            SnifferService.createCa();
        }
        if (!cert.isFile()) {
            return false;
        }
        if (SystemUtil.isWindowsOs()) {
            return exitCode("certutil", "-addstore", "-f", "Root", cert.getAbsolutePath()) == 0;
        }
        if (SystemUtil.isMacOs()) {
            return exitCode("security", "add-trusted-cert", "-d", "-r", "trustRoot", "-k", MAC_KEYCHAIN, cert.getAbsolutePath()) == 0;
        }
        try {
            FileUtil.copy(cert, new File(LINUX_CA_DIR, "OneRecord.crt"), true);
        } catch (IORuntimeException e) {
            return false;
        }
        return exitCode("update-ca-certificates") == 0;
    }

    private static int exitCode(String... cmd) throws Exception {
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }
}
