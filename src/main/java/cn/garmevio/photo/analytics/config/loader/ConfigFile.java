/*
 * Holds the name of the bundled asset that seeds a config's cache file and serves as its fallback.
 */
package cn.garmevio.photo.analytics.config.loader;

public class ConfigFile {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
