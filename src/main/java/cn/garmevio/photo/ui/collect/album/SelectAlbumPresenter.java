/*
 * Drives a pull-to-refresh list of a user's albums for picking one. A refresh requests start 0 and
 * replaces the list; a load-more requests from the current list size and appends, both with 30
 * items per page from the topic_list endpoint. The presenter and its AlbumAdapter share one album
 * list, so updating it and calling notifyDataSetChanged is all the view needs; a private Handler
 * then ends the refresh or load-more state with the latest hasMore flag. A row click passes the
 * album's topic id to OnAlbumClickListener. Without setUserId, user_id is sent as 0.
 */
package cn.garmevio.photo.ui.collect.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.collect.UserAblumSet;
import cn.garmevio.photo.data.model.collect.UserAlbumBean;
import cn.garmevio.photo.data.parse.TopicListParse;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAlbumPresenter
{
    private Context context;
    private PtrWrapListView pullListView;
    private ListView listView;
    /**
     * Starts true and changes only on a successful response; after a failure the previous value is
     * what the list view receives.
     */
    private boolean hasMore = true;
    /**
     * Read by handleResponse at response time to choose appending over replacing.
     */
    private boolean loadingMore;
    private boolean refreshing;
    private AlbumAdapter adapter;
    /**
     * The same list instance is handed to AlbumAdapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<UserAlbumBean> albums;
    private int userId;
    private OnAlbumClickListener listener;

    public SelectAlbumPresenter(Context context, PtrWrapListView pullListView, OnAlbumClickListener listener)
    {
        this.context = context;
        this.pullListView = pullListView;
        this.listView = pullListView.getListView();
        this.listener = listener;
        this.albums = new ArrayList<>();
        this.adapter = new AlbumAdapter(context, albums);
        listView.setAdapter(adapter);

        // onRefresh reloads the first page and onLoadMore fetches the next one.
        this.pullListView.setLoadingMoreEnabled(true);
        this.pullListView.setRefreshListener(new RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadAlbums(false);
            }

            @Override
            public void onLoadMore()
            {
                loadAlbums(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // AlbumAdapter.getItemId returns the position itself, so pos is the index into
                // albums.
                int pos = (int) parent.getAdapter().getItemId(position);
                String title = albums.get(pos).getTitle();
                int topicId = albums.get(pos).getTopicId();
                // Clicks are ignored when no listener was given.
                if (SelectAlbumPresenter.this.listener != null)
                {
                    SelectAlbumPresenter.this.listener.onAlbumClick(topicId);

                }
            }
        });
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public AlbumAdapter getAdapter()
    {
        return adapter;
    }

    public void finishRefresh()
    {
        pullListView.autoRefresh();
    }

    public void loadAlbums(boolean loadMore)
    {
        refreshing = !loadMore;
        loadingMore = loadMore;
        // For load-more the offset is the number of albums already held, including any inserted
        // through addAlbum; e.g. 30 loaded albums give start 30, and one added album makes it 31.
        int start = loadMore ? albums.size() : 0;

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("user_id", userId);
        paramsMap.put("start", start);
        // Fixed page size of 30.
        paramsMap.put("length", 30);

        RequestHelper.get("http://gallery.example/mobile/v3.0/collect/topic_list.php", MyApplication.getRequestQueue(), responseListener, errorListener, paramsMap);

    }

    private Response.Listener<String> responseListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            handleResponse(response);
        }
    };

    private void handleResponse(String response)
    {
        try
        {
            EventLogger.logWarning("SelectAlbumViewModel", "onResponse:" + response);
            // A null set or null list counts as failure and leaves albums unchanged.
            UserAblumSet userAblumSet = TopicListParse.parseJson(response);
            if (userAblumSet != null && userAblumSet.getList() != null)
            {
                if (loadingMore)
                {
                    albums.addAll(userAblumSet.getList());
                }
                else
                {
                    // A refresh replaces the whole list rather than merging into it.
                    albums.clear();
                    albums.addAll(userAblumSet.getList());
                }
                hasMore = userAblumSet.isHasMore();
                adapter.notifyDataSetChanged();
                // The adapter is notified before the Handler message, so the rows are current when
                // the refresh state ends.
                handler.sendEmptyMessage(100);
            }
            else
            {
                handler.sendEmptyMessage(101);
            }
        } catch (NullPointerException e)
        {
            // Any NullPointerException during parsing or the list update is reported as failure.
            e.printStackTrace();
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Created with the presenter, so it posts to the Looper of the constructing thread; 100 and
     * 101 end the pull state the same way and differ only in whether hasMore was updated first.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 100:
                pullListView.onRefreshComplete(hasMore);
                break;
            case 101:
                pullListView.onRefreshComplete(hasMore);
                break;
            default:

            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Network errors take the failure path without touching albums or hasMore.
            handler.sendEmptyMessage(101);
        }
    };

    public static class AlbumAdapter extends BaseAdapter
    {
        private Context context;
        private List<UserAlbumBean> albums;

        public AlbumAdapter(Context context, List<UserAlbumBean> albums)
        {
            this.context = context;
            this.albums = albums;
        }

        /**
         * Inserts at the front of the shared list, so the new album appears first and the next
         * load-more offset grows by one.
         */
        public void addAlbum(UserAlbumBean albumBean)
        {
            albums.add(0, albumBean);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return albums.size();
        }

        @Override
        public Object getItem(int position)
        {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The item click handler relies on this returning the position to index albums.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is given; recycled views reuse the
            // ViewHolder stored in their tag.
            if (convertView == null)
            {
                view = View.inflate(context, R.layout.item_select_album, null);
                holder = new ViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.title_tv);
                holder.countView = (TextView)view.findViewById(R.id.count_tv);
                holder.clickView = (RelativeLayout) view.findViewById(R.id.click_item);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }
            holder.titleView.setText(albums.get(position).getTitle());
            // Concatenation turns the total into text; passing an int to setText would be taken as
            // a string resource id.
            holder.countView.setText(albums.get(position).getTotal() + "");

            return view;
        }

        private class ViewHolder
        {
            public TextView titleView;
            public TextView countView;
            public RelativeLayout clickView;
        }
    }

    /**
     * Receives the topic id of the clicked album.
     */
    public interface OnAlbumClickListener
    {
        void onAlbumClick(int albumId);
    }
}
