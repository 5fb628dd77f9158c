/*
 * Holds the template rows in a list that is returned as stored, not copied, and is null until
 * setList is called.
 */
package cn.garmevio.photo.data.model.template;

import java.util.List;

/**
 * 首页模版列表
 */
public class TemplateWrap {

    private List<TemplateBean> list;

    public List<TemplateBean> getList() {
        return list;
    }

    public void setList(List<TemplateBean> list) {
        this.list = list;
    }
}
