/*
 * Serializable holder for eight EXIF values of a photo, all kept as strings, with only getters and
 * setters. Because every field is a String, a value the photo lacks can stay null instead of
 * turning into 0.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * EXIF summary of a photo to publish; ExifUtils fills it with display-ready values.
 */
public class ExifInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String brand;
    private String type;
    private String lensModel;
    private String focalLength;
    /**
     * The accessors keep the lowercase f of the field name, as getfNumber and setfNumber.
     */
    private String fNumber;
    /**
     * ISO keeps its capitals, so its accessors are getISO and setISO.
     */
    private String ISO;
    private String exposureTime;
    /**
     * dateTime is a string as well; nothing here parses it into a date.
     */
    private String dateTime;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLensModel() {
        return lensModel;
    }

    public void setLensModel(String lensModel) {
        this.lensModel = lensModel;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public String getfNumber() {
        return fNumber;
    }

    public void setfNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public String getISO() {
        return ISO;
    }

    public void setISO(String ISO) {
        this.ISO = ISO;
    }

    public String getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
