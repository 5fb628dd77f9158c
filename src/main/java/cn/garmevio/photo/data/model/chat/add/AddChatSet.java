/*
 * Carries only the integer result code of a chat-add reply. With no initializer, a reply lacking
 * the code key reads 0.
 */
package cn.garmevio.photo.data.model.chat.add;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class AddChatSet implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName(value = "code")
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
