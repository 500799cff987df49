package common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralario.camerascanner.R;

import java.util.ArrayList;
import java.util.List;

/** The result list of a sensor screen: mode 0 Wi-Fi access points, mode 1 Bluetooth devices. */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int mode;
    private final List<Object> items = new ArrayList<>();

    public ResultAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void reset() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setPadding(24, 24, 24, 24);
        row.setTextColor(context.getResources().getColor(R.color.content_text));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String text;
        if (mode == 0) {
            ScanResult ap = (ScanResult) items.get(position);
            text = (ap.SSID == null || ap.SSID.isEmpty() ? "(隐藏网络)" : ap.SSID) + "\n" + ap.BSSID + "  " + ap.level + " dBm";
        } else {
            ScanDevice device = (ScanDevice) items.get(position);
            text = device.name + "\n" + device.address + "  " + device.rssi + " dBm";
        }
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
