/*
 * Horizontally scrolling list of best-poco items inside an inflated layout. init sets the
 * horizontal layout manager and spacing decoration once; setModels creates the Epoxy controller on
 * its first call, attaches its adapter, and hands every later list and more-model to that same
 * controller.
 */
package cn.garmevio.photo.ui.feed.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.feed.adapter.bestpoco.BestPocoController;
import cn.garmevio.photo.ui.feed.adapter.bestpoco.MoreModel;
import cn.garmevio.photo.ui.feed.adapter.bestpoco.RvItemDecoration;

import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

/**
 * 单个子列表的最佳顾问，横向滚动
 */
public class BestPocoView extends RelativeLayout{
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BestPocoController mController;

    public BestPocoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.model_best_poco_view,this);
        recyclerView = (RecyclerView) findViewById(R.id.model_best_poco_rv);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RvItemDecoration(getContext()));

    }
    public void setModels(List<? extends EpoxyModel<?>> models,MoreModel moreModel){
        // Because the controller is created lazily, the adapter is attached only once and later
        // calls update the existing list; until the first call the list has no adapter.
        if(mController==null){
            mController = new BestPocoController();
            recyclerView.setAdapter(mController.getAdapter());
        }
        mController.setModels(models,moreModel);
    }
}
