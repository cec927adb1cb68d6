// Stand-in for the upgrade library's UpgradeData (com.calvidor.mhub.virtual.upgrade.bean, not
// rebuilt): what UpdateManager.checkUpgradeInformation sends to the upgrade server for one business.
package com.calvidor.mhub.virtual.upgrade.bean;

public class UpgradeData {
    private String filePath;
    private String upgradeClientType;
    private String businessCode;
    private String businessName;
    private String businessType;
    private String currentVersion;
    private String projectcode;
    private String downloadUrl;
    private String checkUrl;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUpgradeClientType() {
        return upgradeClientType;
    }

    public void setUpgradeClientType(String upgradeClientType) {
        this.upgradeClientType = upgradeClientType;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getProjectcode() {
        return projectcode;
    }

    public void setProjectcode(String projectcode) {
        this.projectcode = projectcode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }
}
