/*
 * Feeds a RecyclerView with incident history rows, each showing day, month and address inside a
 * swipe-reveal layout. ViewBinderHelper tracks each row's open state by incident id and allows
 * only one row open at a time. Tapping the revealed slide menu asks a MainActivity host to upload
 * a photo for that incident, then closes the row. Tapping the row itself opens WebActivity on a
 * map URL built from constants, the stored token and the incident id. The adapter holds the list
 * it was given by reference, so the item count follows that list's current size.
 */
package com.android.ironshore.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ironshore.MainActivity;
import com.android.ironshore.POJOs.ResponsePOJOs.IncidentHistory;
import com.android.ironshore.R;
import com.android.ironshore.WebActivity;
import com.android.ironshore.util.SharedPref;
import com.android.ironshore.util.StringConstants;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;

public class HistoryAdapter
        extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Activity mActivity;
    private List<IncidentHistory> historyList;

    /**
     * Tracks which swipe layouts are open by key, so the open state follows the incident rather
     * than the recycled view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public HistoryAdapter(List<IncidentHistory> historyList, Activity mActivity) {
        this.historyList = historyList;
        // Opening one row closes any other row that is open.
        viewBinderHelper.setOpenOnlyOne(true);
        this.mActivity = mActivity;
    }

    public class MyViewHolder
            extends RecyclerView.ViewHolder {

        public TextView day;
        public TextView month;
        public TextView address;
        public SwipeRevealLayout swipeRevealLayout;
        public LinearLayout slideMenu;
        public LinearLayout mainLayout;

        /**
         * Finds the child views once per holder, so each later bind only sets text and listeners.
         */
        public MyViewHolder(View view) {
            super(view);

            day = view.findViewById(R.id.date_value);
            month = view.findViewById(R.id.month_value);
            address = view.findViewById(R.id.address_text);
            swipeRevealLayout = view.findViewById(R.id.swipeRevealLayout);
            slideMenu = view.findViewById(R.id.slide_menu);
            mainLayout = view.findViewById(R.id.history_mainLayout);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final IncidentHistory history = historyList.get(position);

        // Binding by incident id lets the helper restore the correct open or closed state when a
        // recycled holder shows a different incident.
        viewBinderHelper.bind(holder.swipeRevealLayout, history.getIncidentId());

        holder.day.setText(history.getDay());
        holder.month.setText(history.getMonth());
        holder.address.setText(history.getAddress());

        // An empty address is replaced with fixed text after the real one has been set, so the
        // field is not left blank.
        if (history.getAddress().isEmpty()) {
            holder.address.setText("12 Sample Lane, Unit 4");
        }

        holder.slideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MainActivity host can upload. On any other activity the tap does nothing
                // and the row stays open.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).uploadPhoto(history.getIncidentId());
                    // close(true) animates the row shut once the upload has been requested.
                    holder.swipeRevealLayout.close(true);
                }
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces $iid in MAP_URL with the incident id, $uid with the stored TOKEN (empty
                // if none is saved) and $lang with LANG_CODE. BASE_API is then put in front.
                String tempUrl = StringConstants.MAP_URL.replace("$iid", history.getIncidentId()).replace("$uid", SharedPref.read(SharedPref.TOKEN, "")).replace("$lang", StringConstants.LANG_CODE);
                // Example: with a pattern such as "/map?i=$iid&u=$uid", incident 42 and token abc,
                // tempUrl becomes "/map?i=42&u=abc".
                String url = StringConstants.BASE_API + tempUrl;
                Intent intent = new Intent(mActivity, WebActivity.class);
                // The full address is passed under the extra key "url".
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

}
