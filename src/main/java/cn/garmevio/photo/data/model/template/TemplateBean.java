/*
 * Mutable holder for one template row: a type string, size, background and padding values, and one
 * field per bar kind. Nothing in the class links type to a bar field, and each setter only
 * assigns. Readers must branch on getType and then call the matching getter, while the other bar
 * getters return null unless something set them. Sizes and paddings are Strings and only ratio is
 * numeric; no value is parsed or checked here.
 */
package cn.garmevio.photo.data.model.template;

import cn.garmevio.photo.data.model.template.horiscroll.HoriScrollBar;
import cn.garmevio.photo.data.model.template.imgtxt.ImgTxtBar;
import cn.garmevio.photo.data.model.template.tiledimg.TiledImgBar;
import cn.garmevio.photo.data.model.template.travelhot.TravaHotBar;

/**
 * 一行模版: 公共的尺寸和背景, 以及按 type 填入的一种 bar.
 */
public class TemplateBean {

    /**
     * The only marker of which bar field holds data; its allowed values are not defined in this
     * class.
     */
    private String type;
    private String background;
    /**
     * Height and width are strings, so a caller needing numbers must parse them and handle null
     * when they are absent.
     */
    private String height;
    private String width;
    /**
     * A double, unlike the string sizes; it reads 0.0 when never set, which callers cannot tell
     * apart from an explicit zero.
     */
    private double ratio;
    /**
     * Both a general padding and four per-side paddings exist; nothing here decides which wins
     * when both are set, so that choice lies with the code that reads them.
     */
    private String padding;
    private String paddingTop;
    private String paddingBottom;
    private String paddingLeft;
    private String paddingRight;
    private String space;
    /**
     * Setting one bar field never clears another, so several can be non-null at once; the type
     * string does not enforce a single one.
     */
    private AdBanner adBanner;
    private EntryBar entryBar;
    private EditorEntryBar editorEntryBar;
    private CategoryBar categoryBar;
    private SkillBar skillBar;
    private RectImageBar rectImageBar;
    private UserPageFlowBean userPageFlowBean;
    private TextBar textBar;
    private UserInfoBar userInfoBar;
    /**
     * These four bar types come from subpackages; the rest live in this package.
     */
    private HoriScrollBar horiScrollBar;
    private ImgTxtBar imgTxtBar;
    private TiledImgBar tiledImgBar;
    private TravaHotBar travaHotBar;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public String getPadding() {
        return padding;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public String getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(String paddingTop) {
        this.paddingTop = paddingTop;
    }

    public String getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(String paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public String getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(String paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public String getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(String paddingRight) {
        this.paddingRight = paddingRight;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public EntryBar getEntryBar() {
        return entryBar;
    }

    public void setEntryBar(EntryBar entryBar) {
        this.entryBar = entryBar;
    }

    public EditorEntryBar getEditorEntryBar() {
        return editorEntryBar;
    }

    public void setEditorEntryBar(EditorEntryBar editorEntryBar) {
        this.editorEntryBar = editorEntryBar;
    }

    public CategoryBar getCategoryBar() {
        return categoryBar;
    }

    public void setCategoryBar(CategoryBar categoryBar) {
        this.categoryBar = categoryBar;
    }

    public SkillBar getSkillBar() {
        return skillBar;
    }

    public void setSkillBar(SkillBar skillBar) {
        this.skillBar = skillBar;
    }

    public RectImageBar getRectImageBar() {
        return rectImageBar;
    }

    public void setRectImageBar(RectImageBar rectImageBar) {
        this.rectImageBar = rectImageBar;
    }

    public UserPageFlowBean getUserPageFlowBean() {
        return userPageFlowBean;
    }

    public void setUserPageFlowBean(UserPageFlowBean userPageFlowBean) {
        this.userPageFlowBean = userPageFlowBean;
    }

    public TextBar getTextBar() {
        return textBar;
    }

    public void setTextBar(TextBar textBar) {
        this.textBar = textBar;
    }

    public UserInfoBar getUserInfoBar() {
        return userInfoBar;
    }

    public void setUserInfoBar(UserInfoBar userInfoBar) {
        this.userInfoBar = userInfoBar;
    }

    public HoriScrollBar getHoriScrollBar() {
        return horiScrollBar;
    }

    public void setHoriScrollBar(HoriScrollBar horiScrollBar) {
        this.horiScrollBar = horiScrollBar;
    }

    public ImgTxtBar getImgTxtBar() {
        return imgTxtBar;
    }

    public void setImgTxtBar(ImgTxtBar imgTxtBar) {
        this.imgTxtBar = imgTxtBar;
    }

    public TiledImgBar getTiledImgBar() {
        return tiledImgBar;
    }

    public void setTiledImgBar(TiledImgBar tiledImgBar) {
        this.tiledImgBar = tiledImgBar;
    }

    public TravaHotBar getTravaHotBar() {
        return travaHotBar;
    }

    public void setTravaHotBar(TravaHotBar travaHotBar) {
        this.travaHotBar = travaHotBar;
    }
}
