/*
 * Chooses the list item delegate for a template from its type string and hands the same
 * TemplateBean to the delegate it builds. Unrecognized types fall back to NormalDelegate, so
 * create never returns null.
 */
package cn.garmevio.photo.ui.template.util;

import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.banner.BannerDelegate;
import cn.garmevio.photo.ui.template.category.CategoryAdapter;
import cn.garmevio.photo.ui.template.normal.NormalDelegate;
import cn.garmevio.photo.ui.template.entrance.EntryTemplateAdapter;
import cn.garmevio.photo.ui.template.horizontalscrollbar.HorizontalScrollItem;
import cn.garmevio.photo.ui.template.imgtxt.ImgTxtTemplateAdapter;
import cn.garmevio.photo.ui.template.lineBar.LineTemplateAdapter;
import cn.garmevio.photo.ui.template.rectanglephoto.RectTemplateAdapter;
import cn.garmevio.photo.ui.template.skill.SkillTemplateAdapter;
import cn.garmevio.photo.ui.template.text.TextTemplateAdapter;
import cn.garmevio.photo.ui.template.tiledimg.TiledImgAdapter;
import cn.garmevio.photo.ui.template.travelhot.TravelhotAdapter;
import cn.garmevio.photo.ui.template.userinfo.UserInfoAdapter;
import cn.garmevio.photo.ui.template.userpage.UserPageAdapter;
import cn.garmevio.photo.ui.template.works.WorksTemplateAdapter;

public class TemplateFactory {

     /**
      * templateBean must be non-null because its type is read at once. A null type matches none of
      * the literals and falls through to NormalDelegate.
      */
     public static ItemDelegate  create(TemplateBean templateBean){

          String type = templateBean.getType();

          ItemDelegate delegate = null;

          // Matching is exact and case-sensitive, so a type string with different casing or extra
          // spaces reaches the final branch.
          if("line_bar".equals(type)) {
               delegate  = new LineTemplateAdapter(templateBean);
          }else if("category_bar".equals(type)) {
               delegate  = new CategoryAdapter(templateBean);
          }else if("ad_banner".equals(type)) {
               delegate  = new BannerDelegate(templateBean);
          }else if ("entry_bar".equals(type)) {
               delegate = new EntryTemplateAdapter(templateBean);
          }else if ("editor_entry_bar".equals(type)) {
               // editor_entry_bar builds WorksTemplateAdapter, not the EntryTemplateAdapter used
               // for entry_bar.
               delegate = new WorksTemplateAdapter(templateBean);
          }else if ("skill_bar".equals(type)){
               delegate = new SkillTemplateAdapter(templateBean);
          } else if ("rect_image_bar".equals(type)) {
               delegate = new RectTemplateAdapter(templateBean);
          } else if ("user_page_flow".equals(type)) {
               delegate = new UserPageAdapter(templateBean);
          } else if ("text_bar".equals(type)) {
               delegate=new TextTemplateAdapter(templateBean);
          } else if ("user_bar".equals(type)) {
               delegate=new UserInfoAdapter(templateBean);
          }else if ("horizontal_scroll_bar".equals(type)) {
               delegate=new HorizontalScrollItem(templateBean);
          }else if("img_txt_bar".equals(type)){
               delegate=new ImgTxtTemplateAdapter(templateBean);
          }else if ("yxy_travel_hot_line_bar".equals(type)) {
               delegate=new TravelhotAdapter(templateBean);
          } else if ("yxy_tiled_img_bar".equals(type)) {
               delegate=new TiledImgAdapter(templateBean);
          } else {
               // This branch covers unknown types and a null type, so a new type without its own
               // branch here is rendered by NormalDelegate.
               delegate= new NormalDelegate(templateBean);
          }

          return delegate;
     }
}
