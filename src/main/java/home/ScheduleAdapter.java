/*
 * Adapts a list of HashMap rows to a list view. It inflates jadwal_row only when no recycled view
 * is offered, then fills the row's text fields from the map's keys.
 */
package home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasarix.otoreport.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of the schedule list: one HashMap a row, as JadwalTrxActivity.onListResponse fills
 * them, the load-more row included.
 */
public class ScheduleAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList items;

    public ScheduleAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set again below, so nothing from its
        // previous row is left.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.jadwal_row, parent, false);
        HashMap item = (HashMap) items.get(position);
        // The status decides the row's kind: "1" shows the active text and any other non-empty
        // value the inactive one. An empty status, as on the load-more row, shows no status text.
        String status = (String) item.get("status");
        ((TextView) row.findViewById(R.id.jenisjadwal)).setText((String) item.get("jenisjadwal"));
        ((TextView) row.findViewById(R.id.waktujadwal)).setText((String) item.get("waktujadwal"));
        ((TextView) row.findViewById(R.id.keterangan)).setText((String) item.get("keterangan"));
        ((TextView) row.findViewById(R.id.status)).setText(status.equals("") ? "" : context.getString(status.equals("1") ? R.string.aktif : R.string.nonaktif));
        ((TextView) row.findViewById(R.id.ids)).setText((String) item.get("iddata"));
        ((TextView) row.findViewById(R.id.iddata)).setText((String) item.get("iddata"));
        // The more button is hidden only on a row with an empty status.
        row.findViewById(R.id.butmore).setVisibility(status.equals("") ? View.GONE : View.VISIBLE);
        return row;
    }
}
