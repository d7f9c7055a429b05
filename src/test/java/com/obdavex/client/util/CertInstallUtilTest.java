/*
 * Checks that a subject name expected among the system's root certificates is found and an unknown
 * one is not, and that installing from a path with no file returns false rather than throwing.
 */
package com.obdavex.client.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 按主题在系统根证书中查找；证书文件不存在时安装失败
 */
class CertInstallUtilTest {

    @Test
    void checkBySubjectAndInstallWithoutFile() throws Exception {
        assertTrue(CertInstallUtil.checkCertInstalledBySubject("ISRG Root X1"));
        assertFalse(CertInstallUtil.checkCertInstalledBySubject("OneRecord"));
        assertFalse(CertInstallUtil.installCertificate("/nonexistent/ca.crt"));
    }
}
