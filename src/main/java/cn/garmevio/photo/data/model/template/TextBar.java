/*
 * Mutable text-row settings: alignment and colour as strings, a line count, a title and an
 * outer_web flag, with no parsing or validation.
 */
package cn.garmevio.photo.data.model.template;

public class TextBar {

    private String alignment;
    /**
     * 0 when never set; this class attaches no meaning to 0 or negative values.
     */
    private int numberOfLines;
    private String text_color;
    private String title;
    private boolean outer_web;

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public int getNumberOfLines() {
        return numberOfLines;
    }

    public void setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isOuter_web() {
        return outer_web;
    }

    public void setOuter_web(boolean outer_web) {
        this.outer_web = outer_web;
    }
}
