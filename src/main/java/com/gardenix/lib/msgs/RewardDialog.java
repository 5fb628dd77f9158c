/*
 * Builds a reward picker in code and hosts it in its own Dialog: a header image with a close
 * button, an oval avatar on a white ring, the user's nickname, a fixed caption, an icon between
 * two divider lines, and a grid of amount buttons taken from rewardValues. The constructor builds
 * the Dialog first, then the view tree, and then installs this layout as the Dialog's content.
 * Tapping an amount dismisses the Dialog and passes that amount to the registered
 * OnChooseRewardValueListener, while tapping the close button only dismisses. setUser fills in the
 * nickname and avatar, and every dismissal stops DnImg's loads.
 */
package com.gardenix.lib.msgs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.lib.R;

import java.text.DecimalFormat;

public class RewardDialog extends RelativeLayout implements View.OnClickListener {

    public interface OnChooseRewardValueListener {
        void onChooseValue(float value);
    }

    /**
     * One tappable amount button: a rounded outlined box holding the formatted amount and a fixed
     * unit label, with an optional badge drawn over it. It is a non-static inner class because its
     * click handler reads dialog and listener from the enclosing RewardDialog.
     */
    private class RewardOptionView extends RelativeLayout implements View.OnClickListener {

        private LinearLayout container;
        private TextView valueText;
        private TextView unitText;
        /**
         * Amount reported to the listener on click; it is set only through setValue, so an option
         * never given a value reports 0.
         */
        private float value;
        private ImageView hotBadge;

        public RewardOptionView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            int px2 = Utils.getRealPixel2(2);
            // The two backgrounds differ only in stroke alpha (0xff against 0xaa) and are handed
            // to Utils.newSelector together, the same colour pair used for the two text colour
            // lists below.
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setBounds(px2, px2, px2, px2);
            gd1.setColor(0xffffffff);
            gd1.setStroke(px2, 0xfffa4f45);
            gd1.setCornerRadius(Utils.getRealPixel2(35));

            GradientDrawable gd2 = new GradientDrawable();
            gd2.setBounds(px2, px2, px2, px2);
            gd2.setColor(0xffffffff);
            gd2.setStroke(px2, 0xaafa4f45);
            gd2.setCornerRadius(Utils.getRealPixel2(35));

            // The click listener sits on the inner box rather than on this view, so only taps
            // inside the box's 166 by 70 area choose the amount.
            LayoutParams lp = new LayoutParams(Utils.getRealPixel2(166), Utils.getRealPixel2(70));
            lp.addRule(CENTER_VERTICAL);
            container = new LinearLayout(context);
            container.setId(Utils.generateViewId());
            container.setGravity(Gravity.CENTER);
            container.setOnClickListener(this);
            container.setBackgroundDrawable(Utils.newSelector(context, gd1, gd2));
            addView(container, lp);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueText = new TextView(context);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            valueText.setTextColor(Utils.createColorStateList(0xfffa4f45, 0xaafa4f45));
            valueText.setId(Utils.generateViewId());
            container.addView(valueText, llp);

            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.leftMargin = Utils.getRealPixel2(7);
            unitText = new TextView(context);
            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            unitText.setTextColor(Utils.createColorStateList(0xfffa4f45, 0xaafa4f45));
            unitText.setText("元");
            container.addView(unitText, llp);

            // The badge is added after the box, so the RelativeLayout draws it on top; ALIGN_RIGHT
            // on the box's generated id lines up their right edges, and the badge stays hidden
            // until setHot(true).
            lp = new LayoutParams(Utils.getRealPixel2(56), Utils.getRealPixel2(30));
            lp.addRule(ALIGN_RIGHT, container.getId());
            lp.topMargin = Utils.getRealPixel2(5);
            hotBadge = new ImageView(context);
            hotBadge.setImageResource(R.drawable.dw_mycenter_beseller_hot);
            hotBadge.setVisibility(View.GONE);
            addView(hotBadge, lp);

        }

        /**
         * Whole amounts print without decimals and fractional ones with exactly two, so 1 shows as
         * 1 and 5.2f as 5.20.
         */
        public void setValue(float value) {

            int wholeValue = (int) value;

            this.value = value;

            // The int cast truncates, and comparing it back to the float detects a whole amount:
            // 8.88f casts to 8, which differs, so it takes the formatted branch.
            if (wholeValue == this.value)
                valueText.setText("" + wholeValue);
            else {
                // The pattern ".00" has no required integer digit, so an amount below one such as
                // 0.5 would show as .50, while 13.14f gives 13.14.
                String precise = new DecimalFormat(".00").format(value);
                valueText.setText("" + precise);
            }
        }

        public void setHot(boolean hot) {
            hotBadge.setVisibility(hot ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Dismissing first also runs the Dialog's dismiss listener, which stops image loads,
            // before the amount is reported; with no listener registered the tap only closes the
            // dialog.
            dialog.dismiss();
            if (listener != null)
                listener.onChooseValue(value);
        }
    }

    private Dialog dialog;
    private RoundedImageView avatarView;
    private TextView nicknameView;
    private ImageView closeButton;
    /**
     * Amounts are laid out row by row, columns per row; initLayout derives the row count from the
     * array length and columns, so the grid follows either one.
     */
    private float[] rewardValues = new float[]{
            1, 5.2f, 8.88f, 13.14f, 66.66f, 88.88f
    };
    private int columns = 3;
    /**
     * Index of the option that shows the hot badge; 1 marks the 5.2 option. It is read only during
     * initLayout.
     */
    private int selectedIndex = 1;
    private OnChooseRewardValueListener listener;
    private User user;
    private DnImg imageLoader;

    public RewardDialog(Context context) {
        super(context);
        initDialog(context);
        initLayout(context);
        // This runs last because it needs both the Dialog from initDialog and the finished view
        // tree; the content is 640 Utils.getRealPixel2 units wide and wraps its height.
        dialog.setContentView(this, new ViewGroup.LayoutParams(Utils.getRealPixel2(640), LayoutParams.WRAP_CONTENT));
    }

    /**
     * The window spans the full screen width, is drawn at 0.97 alpha, dims what lies behind it by
     * 0.7 and is centred horizontally.
     */
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.dw_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Utils.getScreenW();
        lp.alpha = 0.97f;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER_HORIZONTAL);

        // Runs on every dismissal, whether from the close button, an amount tap or the system;
        // imageLoader stays null until setUser has to download an avatar, hence the check.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (imageLoader != null) {
                    imageLoader.stopAll();
                }
            }
        });
    }

    /**
     * The header image, close button, halo and avatar are placed in the RelativeLayout panel by
     * rules and top margins alone, while everything from the nickname down stacks in a vertical
     * LinearLayout placed below the avatar.
     */
    private void initLayout(Context context) {
        setBackgroundColor(0x00000000);

        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        RelativeLayout contentPanel = new RelativeLayout(context);
        addView(contentPanel, lp);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Utils.getRealPixel2(12));
        gd.setColor(0xffffffff);
        contentPanel.setBackgroundDrawable(gd);

        // The header is 262 units tall and the avatar starts at 212, so the avatar overlaps the
        // header's bottom 50 units.
        lp = new LayoutParams(Utils.getRealPixel2(640), Utils.getRealPixel2(262));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.dw_chat_group_reward_image);
        contentPanel.addView(imageView, lp);

        lp = new LayoutParams(Utils.getRealPixel2(44), Utils.getRealPixel2(44));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.topMargin = Utils.getRealPixel2(24);
        lp.rightMargin = Utils.getRealPixel2(24);
        closeButton = new ImageView(context);
        closeButton.setOnClickListener(this);
        closeButton.setImageResource(R.drawable.dw_chat_group_reward_close_icon);
        contentPanel.addView(closeButton, lp);

        gd = new GradientDrawable();
        gd.setCornerRadius(Utils.getRealPixel2(55));
        gd.setColor(0xffffffff);
        // A white circle 10 units wider than the avatar and starting 5 units higher (207 against
        // 212), both centred, shows as a 5-unit ring; it is added before the avatar so that it is
        // drawn behind it.
        lp = new LayoutParams(Utils.getRealPixel2(110), Utils.getRealPixel2(110));
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = Utils.getRealPixel2(207);
        View halo = new View(context);
        halo.setBackgroundDrawable(gd);
        contentPanel.addView(halo, lp);

        lp = new LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(100));
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = Utils.getRealPixel2(212);
        avatarView = new RoundedImageView(context);
        avatarView.setOval(true);
        avatarView.setId(Utils.generateViewId());
        contentPanel.addView(avatarView, lp);

        // BELOW refers to the avatar's generated id, which is why the avatar was given one.
        lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, avatarView.getId());
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentPanel.addView(mainLayout, lp);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = Utils.getRealPixel2(26);
        nicknameView = new TextView(context);
        nicknameView.setTextColor(0xffaaaaaa);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nicknameView.getPaint().setFakeBoldText(true);
        mainLayout.addView(nicknameView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = Utils.getRealPixel2(20);
        TextView textView = new TextView(context);
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setText("打赏是对我最大的认可");
        mainLayout.addView(textView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = Utils.getRealPixel2(48);
        RelativeLayout line = new RelativeLayout(context);
        mainLayout.addView(line, llp);

        lp = new LayoutParams(Utils.getRealPixel2(36), Utils.getRealPixel2(36));
        lp.addRule(CENTER_IN_PARENT);
        ImageView iconView = new ImageView(context);
        iconView.setId(Utils.generateViewId());
        iconView.setImageResource(R.drawable.dw_chat_group_reward_icon);
        line.addView(iconView, lp);

        // Each divider is 1 pixel high and fills the space on its side of the icon through LEFT_OF
        // or RIGHT_OF on the icon's generated id.
        lp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(LEFT_OF, iconView.getId());
        lp.leftMargin = Utils.getRealPixel2(40);
        lp.rightMargin = Utils.getRealPixel2(30);
        View divider = new View(context);
        divider.setBackgroundColor(0xffe6e6e6);
        line.addView(divider, lp);

        lp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(RIGHT_OF, iconView.getId());
        lp.leftMargin = Utils.getRealPixel2(30);
        lp.rightMargin = Utils.getRealPixel2(40);
        divider = new View(context);
        divider.setBackgroundColor(0xffe6e6e6);
        line.addView(divider, lp);

        // Ceiling division: 6 amounts in 3 columns give 2 rows, while 7 amounts would give 3 rows
        // with one option in the last row.
        int rows = rewardValues.length / columns + (rewardValues.length % columns == 0 ? 0 : 1);
        for (int i = 0; i < rows; i++) {
            llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.getRealPixel2(100));
            llp.leftMargin = Utils.getRealPixel2(10);
            LinearLayout row = new LinearLayout(context);

            // With a single row, both the top margin and the bottom margin land on that same row.
            if (i == 0)
                llp.topMargin = Utils.getRealPixel2(35);

            if (i == rows - 1)
                llp.bottomMargin = Utils.getRealPixel2(85);

            mainLayout.addView(row, llp);
            for (int j = 0; j < columns; j++) {
                // Cells past the end of rewardValues are skipped, so a short last row is
                // left-aligned rather than padded.
                if (columns * i + j < rewardValues.length) {
                    LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(100));
                    itemLp.leftMargin = Utils.getRealPixel2(30);
                    RewardOptionView rewardOptionView = new RewardOptionView(context);
                    rewardOptionView.setValue(rewardValues[columns * i + j]);
                    rewardOptionView.setHot(columns * i + j == selectedIndex);
                    row.addView(rewardOptionView, itemLp);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton)
            dialog.dismiss();
    }

    public void setOnChooseRewardValueListener(OnChooseRewardValueListener listener) {
        this.listener = listener;
    }

    /**
     * A null user leaves the nickname and avatar unchanged. A supplied bitmap is shown directly;
     * otherwise user_icon is fetched through a DnImg reused across calls, and onFinish sets
     * whatever bitmap it receives.
     */
    public void setUser(User user, Bitmap image) {
        this.user = user;
        if (this.user != null) {
            nicknameView.setText(this.user.nickname);
            if (image != null) {
                avatarView.setImageBitmap(image);
            } else {
                if (imageLoader == null)
                    imageLoader = new DnImg();
                imageLoader.dnImg(this.user.user_icon, Utils.getRealPixel2(100), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String url, int curSize, int totalSize) {

                    }

                    @Override
                    public void onFinish(String url, String path, Bitmap bmp) {
                        avatarView.setImageBitmap(bmp);
                    }
                });
            }
        }
    }

    public void show() {
        dialog.show();
    }
}
