/*
 * Shows an editable three-column grid of the user's pictures, kept in two parallel lists: items,
 * which backs the adapter, and userInfo.picUrl, which holds only URLs. While there is room, items
 * starts with a null placeholder drawn as the add button, so a picUrl index is the items index
 * minus one. Once maxPicNum pictures are held, the placeholder is dropped and the indexes line up.
 * setEditUserInfo must run before initWorksPicPosition rebuilds items from picUrl. Picking,
 * dragging and deleting then update both lists and the title counter, and bitmaps arrive later by
 * URL.
 */
package com.gardenix.lib.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.AlertPage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.List;

public class CoverAndWorkItem extends RelativeLayout {
    private EditUserInfo userInfo;
    private DragableGridView gridView;
    private WorkAdapter adapter;
    private TextView titleText;
    private WorkItemView coverView;

    /**
     * Copied from userInfo.picNum in setEditUserInfo and zero until then. It caps both the copy
     * from picUrl and the counter.
     */
    private int maxPicNum;

    /**
     * Holds ImageItem entries plus, at index 0, a null placeholder whenever fewer than maxPicNum
     * pictures are present.
     */
    private List<ImageItem> items;
    private ImageUploadHelper uploadHelper;
    private final String TAG = CoverAndWorkItem.class.getName();

    public CoverAndWorkItem(Context context) {
        super(context);
        initView(context);
    }

    public CoverAndWorkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CoverAndWorkItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutParams lp;
        setBackgroundColor(0xffffffff);
        setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(40));

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        {
            titleText = new TextView(context);
            titleText.setId(Utils.generateViewId());
            titleText.setTextColor(0xff333333);
            titleText.setText("上传我的个人图集(0/0)");
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            addView(titleText, lp);
        }

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(ALIGN_BASELINE, titleText.getId());

        TextView tipText = new TextView(context);
        tipText.setText("新上传展示在前");
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipText.setTextColor(0xffaaaaaa);
        addView(tipText, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(BELOW, titleText.getId());
        lp.topMargin = Utils.getRealPixel2(20);

        // 文件上传
        gridView = new DragableGridView(context);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(Utils.getRealPixel2(20));
        gridView.setHorizontalSpacing(Utils.getRealPixel2(20));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setSelector(getResources().getDrawable(R.color.transparent));
        gridView.setFadingEdgeLength(0);// 无边
        gridView.setFocusable(false);

        addView(gridView, lp);

        gridView.setOnPositionChangeListener(new DragableGridView.OnPositionChangeListener() {
            @Override
            public boolean onChange(int from, int to) {
                // Refusing a move when either end is null keeps the placeholder pinned at index 0.
                if (items.get(from) == null || items.get(to) == null)
                    return false;

                // Example: items [null,a,b,c], moving from 1 to 3, gives [null,b,c,a]. Because the
                // placeholder is present, picUrl drops index 0 and re-inserts at 2, giving [b,c,a]
                // to match. The moved item is flagged dragging so bind hides its cell until the
                // drag stops.
                ImageItem item = items.get(from);
                item.dragging = true;
                items.remove(from);
                items.add(to, item);

                // Moves that involve the null slot are refused, so checking index 0 after the move
                // gives the same answer as checking it before.
                if (items.get(0) == null) {
                    userInfo.picUrl.remove(from - 1);
                    userInfo.picUrl.add(to - 1, item.url);
                } else {
                    userInfo.picUrl.remove(from);
                    userInfo.picUrl.add(to, item.url);
                }

                adapter.notifyDataSetChanged();
                // The cell that held the dragged item is made visible again here.
                gridView.getChildAt(from).setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onStopDrag(int from) {
                // Clears the flag on the item now at the drag's position so that bind shows its
                // cell again.
                if (items.get(from) != null)
                    items.get(from).dragging = false;
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new WorkAdapter();
        gridView.setAdapter(adapter);

        // getCount treats a null or empty items list as zero cells.
        items = new ArrayList<ImageItem>();
        uploadHelper = new ImageUploadHelper(context);
    }

    private void addItem(Bitmap bm, String url, int position) {
        insertItem(bm, url, position);
    }

    private void pickCover(Context context) {
        uploadHelper = new ImageUploadHelper(context);
        uploadHelper.setOnBitmapReturnListener(new ImageUploadHelper.OnBitmapReturnListener() {

            @Override
            public void onReturn(ArrayList<Bitmap> bm, String[] url, String[] name) {
                if (bm == null || url == null)
                    return;

                // Only the first returned bitmap is used. Copying it as ARGB_8888 with mutable set
                // to false gives the cover its own immutable bitmap.
                Bitmap bitmap = bm.get(0);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                setCoverImage(bitmap);
            }
        });
        Main.getInstance().popupPage(uploadHelper);
    }

    private void insertItem(Bitmap bm, String url, int position) {
        ImageItem item = new ImageItem();
        item.bitmap = bm;
        item.url = url;

        // -1 appends. Any other value is an insertion index into items, where the placeholder
        // counts as an entry.
        if (position != -1) {
            items.add(position, item);
        } else {
            items.add(item);
        }
        // Example with maxPicNum 9: the placeholder plus 8 pictures is 9 entries, so the counter
        // shows 8/9. A further insert makes 10 entries; index 0 is removed and the counter shows
        // 9/9.
        if (items.size() <= maxPicNum) {
            // 上传封面位置暂留
            titleText.setText(
                     "上传我的个人图集(" 
                     
                     + (items.size() - 1) + "/" + maxPicNum + ")");
        } else {
            items.remove(0);// 移除添加封面位置的暂留空位
            titleText.setText(
                     "上传我的个人图集(" 
                     
                     + items.size() + "/" + maxPicNum + ")");
        }
        adapter.notifyDataSetChanged();
    }

    private void pickWorks(Context context) {
        uploadHelper = new ImageUploadHelper(context);

        // Free slots, counting items minus the placeholder: maxPicNum 9 with [null,a,b] gives 7.
        int number = maxPicNum - (items.size() - 1);

        uploadHelper.setOnBitmapReturnListener(new ImageUploadHelper.OnBitmapReturnListener() {

            @Override
            public void onReturn(ArrayList<Bitmap> bm, String[] url, String[] name) {
                if (bm == null || url == null)
                    return;

                // Walking backwards and inserting each bitmap at index 1, just after the
                // placeholder, leaves the batch at the front in the order it was returned. For
                // example, [x,y] inserts y and then x, giving [null,x,y,...]. picUrl.add(0, ...)
                // builds the same order without the offset.
                for (int i = bm.size() - 1; i >= 0; i--) {
                    PLog.out("test", TAG);
                    Bitmap bitmap = bm.get(i);
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    addItem(bitmap, url[i], 1);
                    userInfo.picUrl.add(0, url[i]);
                }
            }
        });
        Main.getInstance().popupPage(uploadHelper);
        // The return listener is registered before uploadWorks starts, and uploadWorks receives
        // the free-slot count computed above.
        uploadHelper.uploadWorks(number, userInfo.picSize, Utils.getRealPixel2(180), userInfo.postPicUrl, userInfo.postPicUrlWifi);
    }

    public void addWorkImage(Bitmap bm, String url) {
        insertItem(bm, url, -1);
    }

    /**
     * Returns true until setEditUserInfo has been called. The methods that read userInfo or picUrl
     * need it set first.
     */
    public boolean infoIsEmpty() {
        return userInfo == null;
    }

    /**
     * Requires setEditUserInfo first. Example with maxPicNum 9: three URLs give [null,u0,u1,u2]
     * and 3/9. Twelve URLs stop the copy after index 8, leaving nine items, no placeholder and
     * 9/9.
     */
    public void initWorksPicPosition() {

        int number = 0;

        items.clear();
        if (userInfo.picUrl != null) {
            for (int i = 0; i < userInfo.picUrl.size(); i++) {
                ImageItem item = new ImageItem();
                item.url = userInfo.picUrl.get(i);
                // Bitmaps are filled in later by setWorksBitmap, matched by URL.
                item.bitmap = null;
                items.add(item);
                if (i == maxPicNum - 1)
                    break;
            }

            if (items.size() < maxPicNum) {
                items.add(0, null);// 第一个位置预留给封面
                if (items.size() - 1 > 0)// 去掉封面垫位
                    number = items.size() - 1;
                else
                    number = 0;
                titleText.setText(
                         "上传我的个人图集(" 
                         
                         + number + "/" + maxPicNum + ")");
            } else {
                titleText.setText(
                         "上传我的个人图集(" 
                         
                         + items.size() + "/" + maxPicNum + ")");
            }

            adapter.notifyDataSetChanged();
        } else {
            // A missing list is replaced by an empty one so that later picks and deletes can edit
            // picUrl. In this case items holds only the placeholder.
            userInfo.picUrl = new ArrayList<String>();
            items.add(0, null);// 第一个位置预留给封面
            titleText.setText(
                     "上传我的个人图集(0/" 
                     
                     + maxPicNum + ")");
        }
    }

    /**
     * Each reference is set to null after recycling, so a later bind skips it instead of drawing a
     * recycled bitmap. Null entries such as the placeholder are passed over.
     */
    public void recyleAllBitmap() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).bitmap != null) {
                items.get(i).bitmap.recycle();
                items.get(i).bitmap = null;
            }
        }
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setCoverImage(Bitmap bm) {
        coverView.setImageBackground(null);
        coverView.setImage(bm);
    }

    /**
     * Only resets the counter to 0/picNum. items is not rebuilt until initWorksPicPosition is
     * called.
     */
    public void setEditUserInfo(EditUserInfo editUserInfo) {
        userInfo = editUserInfo;
        maxPicNum = userInfo.picNum;
        titleText.setText("上传我的个人图集(0/" + maxPicNum + ")");
    }

    /**
     * Only the first item whose URL matches receives the bitmap. Null arguments change nothing,
     * and the placeholder is skipped while searching.
     */
    public void setWorksBitmap(Bitmap bitmap, String url) {
        if (bitmap != null && url != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    if (items.get(i).url.equals(url)) {
                        if (i == 0 || i == 1) {
                            PLog.out(TAG, url);
                        }
                        items.get(i).bitmap = bitmap;
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * dragging hides the item's cell during a drag. bitmap stays null until setWorksBitmap
     * supplies it.
     */
    private class ImageItem {
        private boolean dragging = false;
        private Bitmap bitmap;
        private String url;
    }

    /**
     * A grid cell for one picture: a 180-unit rounded image anchored to the bottom and a
     * right-aligned delete button. position is refreshed by the adapter on every getView and tells
     * the delete dialog which entry to remove.
     */
    private class WorkItemView extends RelativeLayout {
        public static final int MODE_PREVIEW = 1;
        public static final int MODE_DELETABLE = 2;
        private RoundedImageView coverImage;// 圆角
        private ImageView deleteButton;

        private String url;
        private int position;

        public WorkItemView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            setBackgroundColor(0x00000000);
            LayoutParams lp = new LayoutParams(Utils.getRealPixel2(180), Utils.getRealPixel2(180));
            lp.addRule(ALIGN_PARENT_BOTTOM);
            {
                coverImage = new RoundedImageView(context);
                coverImage.setId(Utils.generateViewId());
                coverImage.setCornerRadius(Utils.getRealPixel2(10));
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverImage.setBackgroundColor(0xff999999);
                addView(coverImage, lp);
            }

            {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(ALIGN_PARENT_RIGHT);
                deleteButton = new ImageView(getContext());
                deleteButton.setBackgroundDrawable(Utils.newSelector(getContext(), R.drawable.dw_editpage_delete_pic_btn_normal, R.drawable.dw_editpage_delete_pic_btn_hover));
                addView(deleteButton, lp);
            }
        }

        private void showDeleteConfirm() {
            final AlertPage alertPage = new AlertPage(getContext());
            alertPage.setText("", "是否确认删除？");
            alertPage.setNegativeButton("取消" 
                             
                    ,  new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Main.getInstance().closePopupPage(alertPage);
                        }
                    });

            alertPage.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example with maxPicNum 3 and a full list [a,b,c]: deleting position
                            // 1 gives [a,c]. Index 0 is not null, so picUrl drops index 1, and
                            // then a placeholder is put back, giving [null,a,c] and a counter of
                            // 2/3. When a placeholder is already present, picUrl drops position -
                            // 1 instead.
                            items.remove(position);

                            if (items.get(0) == null) {
                                userInfo.picUrl.remove(position - 1);
                            } else {
                                userInfo.picUrl.remove(position);
                            }

                            if (items.get(0) != null)// 封面显示不删除
                            {
                                items.add(0, null);
                            }

                            adapter.notifyDataSetChanged();

                            int number;
                            if (items.size() - 1 > 0)
                                number = items.size() - 1;
                            else
                                number = 0;
                                titleText.setText(
                                    "上传我的个人图集(" 
                                             
                                    + number + "/" + maxPicNum + ")");
                            Main.getInstance().closePopupPage(alertPage);
                        }
                    });

            Main.getInstance().popupPage(alertPage);
        }

        public void bindPickClick() {
            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickCover(getContext());
                }
            });
            coverImage.setOnLongClickListener(null);
        }

        /**
         * MODE_PREVIEW makes the button do nothing. The adapter always passes MODE_DELETABLE.
         */
        public void bindDeleteClick(final int mode) {
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == MODE_PREVIEW)
                        return;
                    showDeleteConfirm();
                }
            });
        }

        /**
         * Replaces the image's layout params with a 206 by 274 size and no rules, so the bottom
         * alignment set in initView no longer applies.
         */
        public void setImage(Bitmap bitmap) {
            LayoutParams lp = new LayoutParams(Utils.getRealPixel2(206), Utils.getRealPixel2(274));
            coverImage.setLayoutParams(lp);
            coverImage.setImageBitmap(bitmap);
        }

        public void setImageBackground(Drawable drawable) {
            coverImage.setBackgroundDrawable(drawable);
        }

        /**
         * A null bitmap leaves the current image and background untouched. This method hides the
         * view while its item is being dragged and shows it otherwise.
         */
        public void bind(ImageItem item) {
            if (item.bitmap != null) {// 有文件就显示
                coverImage.setImageBitmap(item.bitmap);
                coverImage.setBackgroundDrawable(null);
            }
            this.url = item.url;

            if (item.dragging) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }

        public void hideDelete() {
            deleteButton.setVisibility(View.GONE);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void showDelete() {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private class AddButtonView extends FrameLayout {
        private ImageView addButton;

        public AddButtonView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;

            addButton = new ImageView(getContext());
            addButton.setBackgroundDrawable(Utils.newSelector(getContext(), R.drawable.dw_editpage_add_picture_btn_normal, R.drawable.dw_editpage_add_picture_btn_hover2));
            addButton.setLayoutParams(lp);
            addView(addButton, lp);
            // The whole frame, not only the inner image, starts pickWorks on a tap.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickWorks(getContext());
                }
            });
        }
    }

    /**
     * Two view types let the grid recycle add-button cells and picture cells separately.
     */
    private class WorkAdapter extends BaseAdapter {
        private final int VIEW_TYPE_COUNT = 2;
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_ADD = 1;

        @Override
        public int getCount() {
            if (items != null && items.size() > 0) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Only a null at index 0 is the add cell. Every other position, including index 0 once
            // the list is full, is a picture.
            if (position == 0 && items.get(0) == null) {// 封面
                return VIEW_TYPE_ADD;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View v = convertView;
            if (type == VIEW_TYPE_ITEM) {
                // convertView is checked by class as well as by type, so a cell of the other kind
                // is never rebound.
                if (convertView != null && convertView instanceof WorkItemView) {
                    v = convertView;
                } else {
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Utils.getRealPixel2(190), Utils.getRealPixel2(190));
                    WorkItemView item = new WorkItemView(getContext());
                    item.setLayoutParams(lp);
                    v = item;
                }
                WorkItemView item = (WorkItemView) v;
                // Binding also runs on reused cells, so the position and the delete click always
                // match the current list order.
                item.bind(items.get(position));
                item.bindDeleteClick(WorkItemView.MODE_DELETABLE);
                item.setPosition(position);
            } else if (type == VIEW_TYPE_ADD) {
                // Add cells hold no per-item data, so a reused one is returned unchanged.
                if (convertView == null || !(convertView instanceof AddButtonView)) {
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Utils.getRealPixel2(190), Utils.getRealPixel2(190));
                    AddButtonView item = new AddButtonView(getContext());
                    item.setLayoutParams(lp);
                    v = item;
                }
            }
            return v;
        }
    }
}
