/*
 * Holds the style and content of an image-with-text block parsed from JSON by Gson. It covers
 * borders, radii, colors and padding for the text area, the image and the whole block, plus the
 * image and link URLs, the text font, alignment, line count and spacing. Most sizes, colors and
 * paddings arrive as strings, so any number in them must be parsed where it is used. Only the
 * image ratio, dim alpha and line count are numeric. No field carries Expose, so all of them bind
 * under Gson's default settings.
 */
package cn.garmevio.photo.data.model.template.imgtxt;

import com.google.gson.annotations.SerializedName;

public class ImgTxtBar {
    //实体图文
    @SerializedName(value = "txt_radius")
    private String txtRadius;//文字区域圆角
    /**
     * Gson matches each key exactly as written, so a response must use these snake_case names; a
     * missing key leaves its String null.
     */
    @SerializedName(value = "txt_border_width")
    private String txtBorderWidth;//文字区域边框宽度
    @SerializedName(value = "txt_border_color")
    private String txtBorderColor;//文字区域边框颜色
    @SerializedName(value = "img_corner_radius")
    private String imgCornerRadius;//图片圆角
    @SerializedName(value = "img_border_width")
    private String imgBorderWidth;//图片边框宽度
    @SerializedName(value = "img_border_color")
    private String imgBorderColor;//图片边框颜色
    /**
     * Both floats stay at 0.0 when img_ratio or img_dim_alpha is absent, so a zero here may mean
     * the key was not sent.
     */
    @SerializedName(value = "img_ratio")
    private float imgRatio;//图片比率
    @SerializedName(value = "img_dim_alpha")
    private float imgDimAlpha;//图片蒙版比率
    @SerializedName(value = "img_background_color")
    private String imgBackgroundColor;//图片背景色
    @SerializedName(value = "img_padding")
    private String imgPadding;//图片内边距
    @SerializedName(value = "txt_highlight_color")
    private String txtHighlightColor;//文字区域高亮颜色
    /**
     * Unlike every other field here, these three root fields carry no SerializedName annotation.
     */
    private String rootRadius;//模板圆角
    /**
     * Without a serialized name, Gson uses the field names rootRadius, rootBorderWidth and
     * rootBorderColor as the JSON keys, unless the Gson instance sets a naming policy.
     */
    private String rootBorderWidth;//模板边框宽度
    private String rootBorderColor;//模板边框颜色
    //实体图文

    public String getTxtLineSpace() {
        // Reads a field declared further down; Java lets a method body use a field before its
        // declaration.
        return txtLineSpace;
    }

    public void setTxtLineSpace(String txtLineSpace) {
        this.txtLineSpace = txtLineSpace;
    }

    //活动Group条目
    @SerializedName(value = "join_type")
    private String joinType;

    //辅助Group条目
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "space")
    private String space;


    /**
     * Font size is text as well; a missing txt_font leaves it null rather than any default size.
     */
    @SerializedName(value = "txt_font")
    private String txtFont;//图文字体大小

    @SerializedName(value = "txt_color")
    private String txtColor;//图文字体颜色
    /**
     * Both alignment values are free text; nothing in this class limits them to a fixed set of
     * names.
     */
    @SerializedName(value = "txt_alignment")
    private String txtAlignment;//对齐类型
    @SerializedName(value = "txt_vertical_alignment")
    private String txtVerticalAlignment;//对齐类型
    @SerializedName(value = "txt_padding")
    private String txtPadding;//文字内边距


    /**
     * Both URLs stay null when their keys are absent, and nothing here checks their format.
     */
    @SerializedName(value = "img_url")
    private String imgUrl;//图片链接
    @SerializedName(value = "link_url")
    private String linkUrl;//链接
    @SerializedName(value = "txt_background_color")
    private String txtBackgroundColor;//文字区域背景色
    /**
     * The key mixes snake and camel case. Gson compares names exactly, so txt_number_of_lines or
     * txt_numberoflines would leave this at 0.
     */
    @SerializedName(value = "txt_numberOfLines")
    private int txtNumberOfLines;//文字行数
    @SerializedName(value = "txt_line_space")
    private String txtLineSpace;//文字行间距

    /**
     * Gson can build instances through this no-argument constructor, which leaves every field at
     * its default before the keys present are filled in.
     */
    public ImgTxtBar() {
    }

    public void setTxtBorderWidth(String txtBorderWidth) {
        this.txtBorderWidth = txtBorderWidth;
    }

    public String getTxtBorderWidth() {
        return txtBorderWidth;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setImgBorderWidth(String imgBorderWidth) {
        this.imgBorderWidth = imgBorderWidth;
    }

    public String getImgBorderWidth() {
        return imgBorderWidth;
    }

    public void setTxtRadius(String txtRadius) {
        this.txtRadius = txtRadius;
    }

    public String getTxtRadius() {
        return txtRadius;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getSpace() {
        return space;
    }

    public void setTxtFont(String txtFont) {
        this.txtFont = txtFont;
    }

    public String getTxtFont() {
        return txtFont;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtAlignment(String txtAlignment) {
        this.txtAlignment = txtAlignment;
    }

    public String getTxtAlignment() {
        return txtAlignment;
    }

    public void setTxtPadding(String txtPadding) {
        this.txtPadding = txtPadding;
    }

    public String getTxtPadding() {
        return txtPadding;
    }

    public void setTxtBorderColor(String txtBorderColor) {
        this.txtBorderColor = txtBorderColor;
    }

    public String getTxtBorderColor() {
        return txtBorderColor;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setImgCornerRadius(String imgCornerRadius) {
        this.imgCornerRadius = imgCornerRadius;
    }

    public String getImgCornerRadius() {
        return imgCornerRadius;
    }

    public void setImgBorderColor(String imgBorderColor) {
        this.imgBorderColor = imgBorderColor;
    }

    public String getImgBorderColor() {
        return imgBorderColor;
    }

    public void setTxtBackgroundColor(String txtBackgroundColor) {
        this.txtBackgroundColor = txtBackgroundColor;
    }

    public String getTxtBackgroundColor() {
        return txtBackgroundColor;
    }

    public void setTxtNumberOfLines(int txtNumberOfLines) {
        this.txtNumberOfLines = txtNumberOfLines;
    }

    /**
     * Returns 0 when txt_numberOfLines was absent or spelled differently.
     */
    public int getTxtNumberOfLines() {
        return txtNumberOfLines;
    }

    @Override
    public String toString() {
        // Prints under the label Extra and lists 17 of the 27 fields. The image ratio, dim alpha,
        // background color and padding, the text highlight color, vertical alignment and line
        // spacing, and the three root fields do not appear, so read those through their getters
        // when debugging.
        return "Extra{" +
                "txt_border_width = '" + txtBorderWidth + '\'' +
                ",join_type = '" + joinType + '\'' +
                ",img_border_width = '" + imgBorderWidth + '\'' +
                ",txt_radius = '" + txtRadius + '\'' +
                ",title = '" + title + '\'' +
                ",space = '" + space + '\'' +
                ",txt_font = '" + txtFont + '\'' +
                ",txt_color = '" + txtColor + '\'' +
                ",txt_alignment = '" + txtAlignment + '\'' +
                ",txt_padding = '" + txtPadding + '\'' +
                ",txt_border_color = '" + txtBorderColor + '\'' +
                ",img_url = '" + imgUrl + '\'' +
                ",link_url = '" + linkUrl + '\'' +
                ",img_corner_radius = '" + imgCornerRadius + '\'' +
                ",img_border_color = '" + imgBorderColor + '\'' +
                ",txt_background_color = '" + txtBackgroundColor + '\'' +
                ",txt_numberOfLines = '" + txtNumberOfLines + '\'' +
                "}";
    }

    public String getTxtVerticalAlignment() {
        return txtVerticalAlignment;
    }

    public void setTxtVerticalAlignment(String txtVerticalAlignment) {
        this.txtVerticalAlignment = txtVerticalAlignment;
    }

    public String getTxtHighlightColor() {
        return txtHighlightColor;
    }

    public void setTxtHighlightColor(String txtHighlightColor) {
        this.txtHighlightColor = txtHighlightColor;
    }

    public String getImgBackgroundColor() {
        return imgBackgroundColor;
    }

    public void setImgBackgroundColor(String imgBackgroundColor) {
        this.imgBackgroundColor = imgBackgroundColor;
    }

    public float getImgDimAlpha() {
        return imgDimAlpha;
    }

    public void setImgDimAlpha(float imgDimAlpha) {
        this.imgDimAlpha = imgDimAlpha;
    }

    public String getImgPadding() {
        return imgPadding;
    }

    public void setImgPadding(String imgPadding) {
        this.imgPadding = imgPadding;
    }

    /**
     * Returns 0.0 when img_ratio was absent, which looks the same as a ratio sent as 0.
     */
    public float getImgRatio() {
        return imgRatio;
    }

    public void setImgRatio(float imgRatio) {
        this.imgRatio = imgRatio;
    }

    /**
     * The three root getters return null unless the JSON carried the matching field-name keys or a
     * setter ran.
     */
    public String getRootRadius() {
        return rootRadius;
    }

    public void setRootRadius(String rootRadius) {
        this.rootRadius = rootRadius;
    }

    public String getRootBorderWidth() {
        return rootBorderWidth;
    }

    public void setRootBorderWidth(String rootBorderWidth) {
        this.rootBorderWidth = rootBorderWidth;
    }

    public String getRootBorderColor() {
        return rootBorderColor;
    }

    public void setRootBorderColor(String rootBorderColor) {
        this.rootBorderColor = rootBorderColor;
    }
}
