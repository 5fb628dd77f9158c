/*
 * Carries one phone number string, null until setPhone is called.
 */
package cn.garmevio.photo.data.event;

public class BindPhoneEvent {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
