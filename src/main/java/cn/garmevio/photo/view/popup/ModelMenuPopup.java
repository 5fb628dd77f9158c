/*
 * Shows a full-screen menu over a translucent dark backdrop that switches request handling between
 * two modes. Picking a mode sets the static `HttpUrlUtils.useAppVersion` flag, tells the listener
 * and shows a toast. Every button tap first closes the popup and then acts, and the cancel button
 * only shows a toast. A finger lifted outside the `poco_window` child also closes the menu.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.HttpUrlUtils;

public class ModelMenuPopup extends PopupWindow implements OnClickListener {

    /**
     * Required: the two mode buttons call it without a null check.
     */
    private ModelListener listener;

    public ModelMenuPopup(Context c, ModelListener l){
        super(c);
        this.listener = l;

        LayoutInflater inflater = LayoutInflater.from(c);
        // Final so the anonymous touch listener below can capture it.
        final View view = inflater.inflate(R.layout.exchange_model_menu_layout, null);
        // Buttons are bound before `setContentView`; the order does not matter because the view
        // tree already exists after inflation.
        bindButtons(view);
        setContentView(view);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x66000000));
        // Dismiss when a touch is released outside the poco_window child
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds are read on each event in the child's parent coordinates, while the
                // event is relative to the root view.
                View child = view.findViewById(R.id.poco_window);
                int top=child.getTop();
                int bottom=child.getBottom();
                int left=child.getLeft();
                int right=child.getRight();
                int ty = (int)event.getY();
                int tx = (int)event.getX();

                // Only a release outside the child closes the menu. With the child spanning y 400
                // to 900, a release at y 200 dismisses.
                if (event.getAction()==MotionEvent.ACTION_UP){
                    if(ty<top || ty > bottom||tx<left||tx>right){
                        ModelMenuPopup.this.dismiss();
                    }
                }
                // Consumes every touch, so nothing beneath the root view receives it.
                return true;
            }
        });
    }

    private void bindButtons(View root){
        root.findViewById(R.id.model_stand).setOnClickListener(this);
        root.findViewById(R.id.model_test).setOnClickListener(this);
        root.findViewById(R.id.model_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the menu for every bound button, whichever case
        // follows.
        dismiss();
        switch (v.getId()){
            case R.id.model_stand:
                // The static flag changes for every reader of HttpUrlUtils, and it is set before
                // the listener runs so the listener already sees the new value.
                HttpUrlUtils.useAppVersion = true;
                // A null listener passed to the constructor throws here, after the flag has
                // already changed.
                listener.onModeSwitched(true);
                Toast.makeText(getContentView().getContext(),"正常模式开启",100).show();
                break;
            case R.id.model_test:
                HttpUrlUtils.useAppVersion = false;
                listener.onModeSwitched(false);
                Toast.makeText(getContentView().getContext(),"测试模式开启",100).show();
                break;
            case R.id.model_cancel:
                Toast.makeText(getContentView().getContext(),"取消",100).show();
                break;
        }
    }


    public interface ModelListener {

        /**
         * isNormal is true for `model_stand` and false for `model_test`; cancel never calls it.
         */
        void onModeSwitched(boolean isNormal);

    }

}
