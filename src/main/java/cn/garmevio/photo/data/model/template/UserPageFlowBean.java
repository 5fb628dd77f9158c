/*
 * Mutable tree for a user flow: a list of users, each with profile fields and a list of acts, and
 * each act with a cover offered in three sizes. Every level only stores what is set and returns it
 * as is. A reader walking items, act_list, cover and a size bean must therefore check each step
 * for null. The three size types share one set of fields through inheritance.
 */
package cn.garmevio.photo.data.model.template;

import java.util.List;

public class UserPageFlowBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Static nested so each level can be built on its own; user and act entries hold no object
     * reference back to their parent.
     */
    public static class ItemsBean {

        private String desc;
        /**
         * The accessors are named isIsBestPocoer and setIsBestPocoer, repeating the field's is
         * prefix; renaming the field or accessors changes the bean property name that other code
         * may look up.
         */
        private boolean isBestPocoer;
        private String nickname;
        private int relation;
        private String remark;
        private int user_id;
        private String user_icon;
        /**
         * Returned as stored, not copied; null when no list was set, which is different from an
         * empty list.
         */
        private List<ActListBean> act_list;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isIsBestPocoer() {
            return isBestPocoer;
        }

        public void setIsBestPocoer(boolean isBestPocoer) {
            this.isBestPocoer = isBestPocoer;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public List<ActListBean> getAct_list() {
            return act_list;
        }

        public void setAct_list(List<ActListBean> act_list) {
            this.act_list = act_list;
        }

        /**
         * Each act carries its own user_id, separate from the owning item's; nothing keeps the two
         * equal.
         */
        public static class ActListBean {

            private int act_id;
            private int user_id;
            private String img_url;
            private String item_title;
            private CoverBean cover;

            public int getAct_id() {
                return act_id;
            }

            public void setAct_id(int act_id) {
                this.act_id = act_id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public String getItem_title() {
                return item_title;
            }

            public void setItem_title(String item_title) {
                this.item_title = item_title;
            }

            public CoverBean getCover() {
                return cover;
            }

            public void setCover(CoverBean cover) {
                this.cover = cover;
            }

            /**
             * Three independent slots; any of them can be null, so a reader wanting one size must
             * fall back to another by itself when it is missing.
             */
            public static class CoverBean {

                private Size145Bean size145;
                private Size165Bean size165;
                private Size230Bean size230;

                public Size145Bean getSize145() {
                    return size145;
                }

                public void setSize145(Size145Bean size145) {
                    this.size145 = size145;
                }

                public Size165Bean getSize165() {
                    return size165;
                }

                public void setSize165(Size165Bean size165) {
                    this.size165 = size165;
                }

                public Size230Bean getSize230() {
                    return size230;
                }

                public void setSize230(Size230Bean size230) {
                    this.size230 = size230;
                }

                /**
                 * Width and height are strings, not numbers, so aspect calculations need parsing
                 * and a guard against null.
                 */
                public static class Size145Bean {

                    private String width;
                    private String height;
                    private String url;

                    public String getWidth() {
                        return width;
                    }

                    public void setWidth(String width) {
                        this.width = width;
                    }

                    public String getHeight() {
                        return height;
                    }

                    public void setHeight(String height) {
                        this.height = height;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }
                }

                /**
                 * Adds nothing to Size145Bean: it inherits width, height and url unchanged and
                 * exists only as a separate type for the size165 slot.
                 */
                public static class Size165Bean extends Size145Bean {
                }

                /**
                 * Same as Size165Bean, inheriting the three fields for the size230 slot; a
                 * Size230Bean is also a Size145Bean, so code typed to Size145Bean accepts all
                 * three sizes.
                 */
                public static class Size230Bean extends Size145Bean {
                }
            }
        }
    }
}
