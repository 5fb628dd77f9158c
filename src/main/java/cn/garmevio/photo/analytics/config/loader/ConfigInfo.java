/*
 * Carries one config's server URL, the cache directory it is stored in, and the version string
 * that names its file inside that directory.
 */
package cn.garmevio.photo.analytics.config.loader;

public class ConfigInfo {
    private String url;
    private String cacheKey;
    private String version;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
