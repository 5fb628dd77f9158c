/*
 * Shows the logged-out warning row and attaches clickListener to its login text on each bind.
 * WranHolder finds that text view once, when the holder is created.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

public abstract class LoginOutWarnModel extends EpoxyModelWithHolder<LoginOutWarnModel.WranHolder> {

    View.OnClickListener clickListener;

    @Override
    public void bind(WranHolder holder) {
        holder.loginView.setOnClickListener(clickListener);
    }

    static class WranHolder extends EpoxyHolder {
        public TextView loginView;

        @Override
        protected void bindView(View itemView) {
            // The cast assumes the layout's model_login_out_in view is a TextView.
            loginView = (TextView) itemView.findViewById(R.id.model_login_out_in);
        }
    }

}
