/*
 * Delegate for plain template rows: it inflates the container_normal layout into a NormalHolder.
 * Binding currently leaves the holder as inflated.
 */
package cn.garmevio.photo.ui.template.normal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;

public class NormalDelegate extends ItemDelegate {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNormalHolder((NormalHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createNormalHolder(parent);
    }


    static class NormalHolder extends RecyclerView.ViewHolder {
        public NormalHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The constructor stores this bean, but neither creating nor binding the holder reads it.
     */
    private TemplateBean templateBean;

    public NormalDelegate(TemplateBean templateBean) {
        this.templateBean = templateBean;
    }

    public NormalHolder createNormalHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the layout params be derived from the
        // parent while the RecyclerView itself attaches the view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_normal, parent, false);
        return new NormalHolder(v);
    }

    public void bindNormalHolder(NormalHolder holder, int position) {
    }

}
