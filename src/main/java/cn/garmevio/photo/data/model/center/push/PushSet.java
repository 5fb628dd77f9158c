/*
 * Wraps one Settings object that Gson reads from the annotated key. Being serializable, the whole
 * reply can be kept or passed along as one object.
 */
package cn.garmevio.photo.data.model.center.push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of get_settings_new.php: {"settings": {...}}.
 */
public class PushSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null when the reply lacks the settings key.
     */
    @Expose
    @SerializedName(value = "settings")
    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
