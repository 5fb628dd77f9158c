/*
 * Base fragment that builds a RecyclerView from fragment_recycler and takes its layout manager,
 * item decoration and WallPhotoAdapter from three abstract factory methods. onCreateView calls
 * them in that order, so layoutManager is already set when createAdapter runs.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.discover.adapter.WallPhotoAdapter;

/**
 * 列表Fragment基类，由子类提供管理器、列表样式与适配器
 */
public abstract class RecyclerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private RecyclerView recyclerView; // 列表
    /**
     * Built by createAdapter in onCreateView, so it stays null until the view exists.
     */
    protected WallPhotoAdapter adapter; // 数据接口器
    protected RecyclerView.LayoutManager layoutManager; // 管理器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.section_list);
        // 设置RecyclerView管理器
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // 设置RecyclerView其他组件
        recyclerView.addItemDecoration(createItemDecoration());
        // All four item animations run for 1000 ms each.
        recyclerView.getItemAnimator().setAddDuration(1000L);
        recyclerView.getItemAnimator().setChangeDuration(1000L);
        recyclerView.getItemAnimator().setMoveDuration(1000L);
        recyclerView.getItemAnimator().setRemoveDuration(1000L);

        // 设置适配器
        adapter = createAdapter();
        adapter.notifyDataSetChanged();
        // The fragment itself receives item clicks, and subclasses may override onItemClick.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the adapter position next to the view's index among the RecyclerView's children;
        // the two differ once the list has scrolled.
        Toast.makeText(getActivity(), "Clicked: " + position + ", index " + recyclerView.indexOfChild(view), Toast.LENGTH_SHORT).show();
    }

    /**
     * 创建RecyclerView列表管理器
     *
     * @return 返回RecyclerView列表管理器
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * 创建RecyclerView列表样式对象
     */
    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    /**
     * 创建适配器对象
     *
     * @return 返回适配器对象
     */
    protected abstract WallPhotoAdapter createAdapter();
}
