// Stand-in for the upgrade library's UpgradeEntity (com.calvidor.mhub.virtual.upgrade.bean, not
// rebuilt): one package the upgrade server offers, with the local path it is downloaded to.
package com.calvidor.mhub.virtual.upgrade.bean;

public class UpgradeEntity {
    private String guid;
    private String version;
    private String md5;
    private String enforceupgrade;
    private String filePath;

    public UpgradeEntity(String guid, String version, String md5, String enforceupgrade, String filePath) {
        this.guid = guid;
        this.version = version;
        this.md5 = md5;
        this.enforceupgrade = enforceupgrade;
        this.filePath = filePath;
    }

    public String getGuid() {
        return guid;
    }

    public String getVersion() {
        return version;
    }

    public String getMD5() {
        return md5;
    }

    /** "1" = the upgrade is forced. */
    public String getEnforceupgrade() {
        return enforceupgrade;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "UpgradeEntity{" + version + ", " + guid + ", " + filePath + "}";
    }
}
