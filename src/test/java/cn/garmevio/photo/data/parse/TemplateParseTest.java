package cn.garmevio.photo.data.parse;

import static org.junit.Assert.assertEquals;

import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.data.model.template.UserPageFlowBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user-page flow of the discover template: cover sizes keep their width and height. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParseTest {

    @Test
    public void userPageCoversKeepWidthAndHeight() {
        String size = "{\"width\":\"440\",\"height\":\"300\",\"url\":\"u\"}";
        String json = "{\"list\":[{\"type\":\"user_page_flow\",\"extra\":{\"items\":[{\"user_id\":7,\"act_list\":[{\"act_id\":1,"
                + "\"cover\":{\"size145\":" + size + ",\"size750\":" + size + ",\"size440\":" + size + "}}]}]}}]}";
        TemplateWrap wrap = TemplateParse.parseJson(json);
        UserPageFlowBean.ItemsBean.ActListBean.CoverBean cover =
                wrap.getList().get(0).getUserPageFlowBean().getItems().get(0).getAct_list().get(0).getCover();
        assertEquals("440", cover.getSize145().getWidth());
        assertEquals("300", cover.getSize145().getHeight());
        assertEquals("440", cover.getSize165().getWidth());
        assertEquals("300", cover.getSize230().getHeight());
    }
}
