/*
 * Builds the app's dialogs without showing them: a loading dialog with a spinning image,
 * two-button confirm dialogs taking strings or string resources, and single-button edit dialogs
 * taking either. Each builder inflates a layout into a Dialog with the Dialog style, wires button
 * clicks to a DialogActionListener and sizes the window through its layout params. Callers must
 * call show() on the returned Dialog and pass a non-null listener, since every button handler
 * calls it directly.
 */
package cn.garmevio.photo.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class DialogUtil {

    /**
     * Appends three dots to msg, so "Loading" shows as "Loading..." and a null msg shows as
     * "null...". Touches outside do not close it, but setCancelable is left at the Dialog default,
     * so the back key still cancels it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog loadingDialog = new Dialog(context, R.style.Dialog);

        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog_layout, null);

        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        tipTextView.setText(msg + "...");

        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);

        // 设置背景透明度
        v.getBackground().setAlpha(100);
        loadingDialog.setContentView(v); // 设置布局

        loadingDialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window size comes from ViewMeasure applied to the inflated layout rather than from
        // the screen.
        lp.width = ViewMeasure.measureWidth(v);
        lp.height = ViewMeasure.measureHeight(v);

        // 加载转动动画
        spaceshipImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.load_animation));

        return loadingDialog;
    }

    /**
     * Delegates with the arguments shifted. content is shown as the body, ok as the confirm
     * text and cancel as the cancel text. The title row is hidden because "" is passed.
     */
    public static Dialog showConfirmDialog(final Context context, String content, String ok, String cancel, DialogActionListener listener) {
        return showConfirmDialog(context, "", content, ok, cancel, listener);
    }

    /**
     * A null or empty title hides the title row; otherwise it is shown with the text. Confirm
     * calls onConfirm before dismiss, so the listener still sees the dialog showing, and cancel
     * does the same with onCancel. Back-key or outside-touch cancellation does not reach the
     * listener, as no cancel listener is set.
     */
    public static Dialog showConfirmDialog(final Context context, String title, String content, String ok, String cancle, final DialogActionListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        // FEATURE_NO_TITLE has to be requested before setContentView, because window features
        // cannot be changed once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        Button btnOk = (Button) contentView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancle);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(dialog);
                dialog.dismiss();
            }
        });
        btnCancel.setText(cancle);
        btnOk.setText(ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(dialog);
                dialog.dismiss();
            }
        });

        TextView dialogTitleTextView = (TextView) contentView.findViewById(R.id.dialog_title);

        if(TextUtils.isEmpty(title)){
            dialogTitleTextView.setVisibility(View.GONE);
        }else{
            dialogTitleTextView.setVisibility(View.VISIBLE);
            dialogTitleTextView.setText(title);
        }

        TextView dialogContentTV = (TextView) contentView.findViewById(R.id.dialogContent);
        dialogContentTV.setText(content);


        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // windows width
        lp.width = DensityUtils.dpToPx(context, 286);
        // y is a pixel offset from the vertically centered position set by the gravity; it takes
        // effect only through the setAttributes call that follows.
        lp.y = -10;
        dialogWindow.setAttributes(lp);

        return dialog;
    }


    /**
     * contentResid fills the body text view, not the title row, which keeps its layout state. Width
     * is 80% of the screen; for example, 1080 px gives 864.
     */
    public static Dialog showConfirmDialog(final Context context, int contentResid, int okResid, int cancelResid, final DialogActionListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        Button btnOk = (Button) contentView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancle);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(dialog);
                dialog.dismiss();
            }
        });
        // setText with an int looks up a string resource, so each id must name a string or a
        // Resources.NotFoundException is thrown.
        btnCancel.setText(cancelResid);
        btnOk.setText(okResid);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(dialog);
                dialog.dismiss();
            }
        });

        TextView dialogContentTV = (TextView) contentView.findViewById(R.id.dialogContent);
        dialogContentTV.setText(contentResid);


        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // windows width
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        lp.y = -10;
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    /**
     * Builds a one-button dialog that neither the back key nor an outside touch can close, so the
     * button is the only way out. The click dismisses first and then calls onConfirm, the opposite
     * order to the confirm dialogs; onCancel is never called. message and buttonResid are string
     * resource ids.
     */
    public static Dialog showEditDialog(final Context context, int message, int buttonResid, final DialogActionListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button btnOk = (Button) contentView.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm(dialog);
            }
        });

        btnOk.setText(buttonResid);

        TextView dialogContentTV = (TextView) contentView.findViewById(R.id.dialogContent);
        dialogContentTV.setText(message);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // windows width
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        lp.y = -10;
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    /**
     * Same as the resource-id variant, but message and button text are given as strings.
     */
    public static Dialog showEditDialog(final Context context, String message, String buttonText, final DialogActionListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button btnOk = (Button) contentView.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm(dialog);
            }
        });

        btnOk.setText(buttonText);

        TextView dialogContentTV = (TextView) contentView.findViewById(R.id.dialogContent);
        dialogContentTV.setText(message);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // windows width
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        lp.y = -10;
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    /**
     * Callback for the dialog buttons; each method receives the clicked dialog, which the builders
     * dismiss themselves.
     */
    public interface DialogActionListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
