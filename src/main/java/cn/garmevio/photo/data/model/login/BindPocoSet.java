/*
 * Pairs a result code with the same Info type that LoginSet uses, so a bind reply carries login
 * data of the same shape as a login reply.
 */
package cn.garmevio.photo.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of bind_partner.php: {"code": 0, "info": {...}} with the login info of the bound account.
 */
public class BindPocoSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A missing code key leaves 0, the same value a successful reply sends.
     */
    @Expose
    @SerializedName(value = "code")
    private int code;
    @Expose
    @SerializedName(value = "info")
    private Info info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
}
