/*
 * Parses a minimal discover template holding one user_page_flow entry. It checks that each cover
 * size object reaches the bean its test pairs it with, keeping width, height and url.
 */
package cn.garmevio.photo.data.parse;

import static org.junit.Assert.assertEquals;

import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.data.model.template.UserPageFlowBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user-page flow of the discover template: size145, size750 and size440 fill the cover's 145, 165 and 230 beans. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParseTest {

    @Test
    public void userPageCoversKeepWidthAndHeight() {
        // The JSON holds one list entry, one item for user 7 and one act with three cover sizes,
        // each built by size().
        String json = "{\"list\":[{\"type\":\"user_page_flow\",\"extra\":{\"items\":[{\"user_id\":7,\"act_list\":[{\"act_id\":1,"
                + "\"cover\":{\"size145\":" + size(145, 100) + ",\"size750\":" + size(750, 500) + ",\"size440\":" + size(440, 300) + "}}]}]}}]}";
        TemplateWrap wrap = TemplateParse.parseJson(json);
        UserPageFlowBean.ItemsBean.ActListBean.CoverBean cover =
                wrap.getList().get(0).getUserPageFlowBean().getItems().get(0).getAct_list().get(0).getCover();
        assertEquals("145 100 u145", cover.getSize145().getWidth() + " " + cover.getSize145().getHeight() + " " + cover.getSize145().getUrl());
        // The size750 object is read back through getSize165, and the size440 object through
        // getSize230.
        assertEquals("750 500 u750", cover.getSize165().getWidth() + " " + cover.getSize165().getHeight() + " " + cover.getSize165().getUrl());
        assertEquals("440 300 u440", cover.getSize230().getWidth() + " " + cover.getSize230().getHeight() + " " + cover.getSize230().getUrl());
    }

    private static String size(int width, int height) {
        // Width and height are written as JSON strings. The url is u plus the width, so size(145,
        // 100) gives url u145, which lets each assertion tell the three sizes apart.
        return "{\"width\":\"" + width + "\",\"height\":\"" + height + "\",\"url\":\"u" + width + "\"}";
    }
}
