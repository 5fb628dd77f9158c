/*
 * Shows a post's photos as a grid of square thumbnails and returns the tapped index to the screen
 * that opened it. onCreate sizes the cells from the screen width, reads the two URL lists from the
 * Intent and attaches GroupAdapter. Tapping a cell sets RESULT_OK with the position, while the
 * back arrow and the back key both cancel through goBack.
 */
package cn.garmevio.photo.ui.photo.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图组缩略图
 */
public class ViewGroupActivity extends BaseActivity {
    private GridView gridView;
    private GroupAdapter adapter;

    private int itemSize;//gridview gridcell边长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any cell asks ImageLoader to load.
        ImageLoader.init();
        setContentView(R.layout.activity_view_group);
        // Sized so that three cells plus two 1dp gaps span the screen: a 1080px-wide screen with
        // 1dp equal to 3px gives (1080 - 6) / 3 = 358px per side.
        itemSize = (int) Math.ceil((ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 1.0F) * 2) / 3);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.view_group_title);

        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        gridView = (GridView) findViewById(R.id.poco_base_gridview_gv);
        List<String> urls = getIntent().getStringArrayListExtra("imgUrls");
        // With no imgUrls, or an empty list, neither an adapter nor a click listener is set,
        // leaving an empty grid that can only be left by going back.
        if (urls != null && urls.size() != 0) {
            ArrayList<String> afterBadUrls;
            // Without a second list, the thumbnails double as the fallback URLs, so each position
            // has an entry.
            if (getIntent().getStringArrayListExtra("afterBadUrls") == null) {
                afterBadUrls = getIntent().getStringArrayListExtra("imgUrls");
            } else {
                afterBadUrls = getIntent().getStringArrayListExtra("afterBadUrls");
            }
            adapter = new GroupAdapter(this, urls, afterBadUrls);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent(ViewGroupActivity.this, ViewBlogPhotoActivity.class);
                    // The grid index is returned as is; it lines up with the viewer's pages
                    // because the viewer built imgUrls from its own thumbnail list.
                    data.putExtra("position", position);
                    setResult(RESULT_OK, data);
                    ViewGroupActivity.this.finish();
                    ViewGroupActivity.this.overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                }
            });
        }
    }

    @Override
    public void onResume() {
        setPageName("viewPhoto.ViewGroupActivity");
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back arrow, so both return
        // RESULT_CANCELED with the same animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBack() {
        // The canceled result still carries an Intent, but the viewer only reads position on
        // RESULT_OK.
        Intent data = new Intent(ViewGroupActivity.this, ViewBlogPhotoActivity.class);
        setResult(RESULT_CANCELED, data);
        ViewGroupActivity.this.finish();
        ViewGroupActivity.this.overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }
    /**
     * Reads one URL from each list at the same position, so afterBadUrls must hold at least as
     * many entries as urls; getCount follows urls alone.
     */
    private class GroupAdapter extends BaseAdapter {

        private Context context;
        private List<String> urls;
        private List<String> afterBadUrls;

        public GroupAdapter(Context context, List<String> urls, List<String> afterBadUrls) {
            this.context = context;
            this.urls = urls;
            this.afterBadUrls = afterBadUrls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The layout params are fixed to itemSize only when a view is first inflated;
                // recycled views keep them and just get a new image.
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_view_group, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
                convertView.setLayoutParams(params);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.view_group_imgview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = (String) getItem(position);
            String afterBadItem = afterBadUrls.get(position);

            ImageLoader.load(holder.imageView, item, afterBadItem, itemSize, itemSize);

            return convertView;
        }
    }

    /**
     * Cached on each cell's tag so that a recycled cell skips findViewById.
     */
    public static class ViewHolder {
        SimpleDraweeView imageView;
    }
}
