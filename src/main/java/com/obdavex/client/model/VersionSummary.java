package com.obdavex.client.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * The version summary: the newest version, versionIndex (a JSON string: version name to its position in
 * versionDetailList) and every version's log.
 */
@Data
@Accessors(chain = true)
public class VersionSummary {
    private String currentVersion;
    private String versionIndex;
    private List<Version> versionDetailList;

    @Data
    @Accessors(chain = true)
    public static class Version {
        private String version;
        private String title;
        private String log;
    }
}
