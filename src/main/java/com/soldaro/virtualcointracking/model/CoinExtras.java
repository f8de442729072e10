/*
 * A plain mutable holder for a coin's int id, which starts at 0, and two URL strings, which start
 * empty, read and changed only through getters and setters.
 */
package com.soldaro.virtualcointracking.model;

public class CoinExtras {
    private int CMCId = 0;
    private String websiteUrl = "";
    private String whitepaperUrl = "";

    public CoinExtras() {
    }

    public int getCMCId() {
        return CMCId;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getWhitepaperUrl() {
        return whitepaperUrl;
    }

    public void setCMCId(int CMCId) {
        this.CMCId = CMCId;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setWhitepaperUrl(String whitepaperUrl) {
        this.whitepaperUrl = whitepaperUrl;
    }
}
