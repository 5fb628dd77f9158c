/*
 * Shows a centered report popup with a list of four fixed reasons, a selection icon on each row,
 * and confirm and cancel buttons. Tapping a row stores its position in `selectedIndex` and
 * invalidates the adapter so only that row shows the selected icon. On confirm, a valid selection
 * goes to `onReasonSelected` with the code at the same position; with no selection, confirm sends
 * `confirmCode` to `onReportAction`. Cancel sends `cancelCode`. `showAtCenter` clears the
 * selection before each show, and the popup never closes itself; the listener decides.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.view.CornerListView;

import java.util.ArrayList;
import java.util.List;

public class ReportPopup extends PopupWindow implements OnClickListener {

    private Context context;
    /**
     * -1 means no reason chosen; valid values run from 0 to reasons.size() - 1.
     */
    private int selectedIndex = -1;
    private CornerListView listView;
    /**
     * Displayed labels; must stay the same length and order as `reasonCodes`, since one index is
     * used for both.
     */
    private ArrayList<String> reasons;
    private ArrayList<String> reasonCodes;
    private ReportAdapter adapter;
    private ReportListener listener;
    /**
     * Action codes for `onReportAction`: 1 is confirm with no reason chosen, 2 is cancel.
     */
    private final int confirmCode = 1;
    private final int cancelCode = 2;

    public ReportPopup(Context c, int width, int height){
        super(c);
        this.context = c;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        this.setWidth(width);
        this.setHeight(height);
        // Black at alpha 0x66, so the screen behind shows through, darkened.
        this.setBackgroundDrawable(new ColorDrawable(0x66000000));

        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_report, null));

        initViews();
    }

    private void initViews(){

        Button cancel = (Button)getContentView().findViewById(R.id.report_cancel_btn);
        cancel.setOnClickListener(this);

        Button confirm = (Button)getContentView().findViewById(R.id.report_confirm_btn);
        confirm.setOnClickListener(this);

        listView = (CornerListView)getContentView().findViewById(R.id.report_listview);

        reasons = new ArrayList<String>();
        reasons.add("色情");
        reasons.add("广告");
        reasons.add("版权");
        reasons.add("其他原因");

        reasonCodes = new ArrayList<String>();
        reasonCodes.add("porn");
        reasonCodes.add("advertising");
        reasonCodes.add("copyright");
        reasonCodes.add("other");

        adapter = new ReportAdapter(context, reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter position equals the index into both lists.
                selectedIndex = i;
                // Invalidating makes the list rebuild its rows, so `getView` re-checks every icon
                // against the new index.
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    public void showAtCenter(View parent){
        // Resetting first stops a reason chosen in an earlier showing from being sent on this one.
        selectedIndex = -1;
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_cancel_btn){
            if (listener != null){
                listener.onReportAction(cancelCode);
            }
        }
        else if (v.getId() == R.id.report_confirm_btn){
            if (listener != null){
                if (selectedIndex >= 0 && selectedIndex < reasons.size()){
                    // Passes the entry from reasonCodes, not the displayed text, as the argument.
                    listener.onReasonSelected(reasonCodes.get(selectedIndex));
                }
                else {
                    listener.onReportAction(confirmCode);
                }
            }
        }
    }

    /**
     * Reads the outer `selectedIndex` so each row's icon reflects the current choice.
     */
    private class ReportAdapter extends BaseAdapter{

        private Context context;
        private List<String> items;

        public ReportAdapter(Context ctx, List<String> items){

            super();
            this.context = ctx;
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, since the list is fixed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            String item = items.get(i);
            ReportViewHolder holder;

            // Recycled rows reuse their holder, so the child views are looked up only once per row
            // view.
            if (view == null){
                holder = new ReportViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_report, null);

                holder.title = (TextView)view.findViewById(R.id.report_title);
                holder.icon = (ImageView)view.findViewById(R.id.report_icon);
                view.setTag(holder);
            }
            else {
                holder = (ReportViewHolder)view.getTag();
            }

            holder.title.setText(item);
            // The icon is set in both branches because a recycled row keeps the previous row's
            // image otherwise.
            if (i == selectedIndex){
                holder.icon.setImageResource(R.drawable.report_selected);
            }
            else {
                holder.icon.setImageResource(R.drawable.report_normal);
            }

            return view;
        }

        /**
         * Holds the row's child views, stored as the row's tag.
         */
        class ReportViewHolder {
            TextView title;
            ImageView icon;
        }

    }

    public interface ReportListener {
        public void onReportAction(int action);
        /**
         * Receives a code such as "porn" or "other" from `reasonCodes`.
         */
        public void onReasonSelected(String code);
    }

}
