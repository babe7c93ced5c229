/*
 * Binds one check box per zone and keeps mCarZones, the car's excluded zone ids as strings, in
 * step with the boxes. Each tap edits that shared list and then sends the whole list through
 * SendZonesForCarAsync. The callback does nothing with the answer.
 */
package app.quatatra.com.easytrack.Handlar;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.quatatra.com.easytrack.AsycTask.AbsAsync;
import app.quatatra.com.easytrack.AsycTask.SendZonesForCarAsync;
import app.quatatra.com.easytrack.Classes.ZoneDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One check box per zone, checked when the zone is excluded for the car. A change sends the car's
 * new set of zone ids, joined by '-' as getZonesForCar reads them back.
 */
public class BlockedAreaAdapter extends RecyclerView.Adapter<BlockedAreaAdapter.ViewHolder> {
    private final String mCarId;
    private final List<ZoneDetail> mZones;
    /**
     * Ids are held as strings, so each zone's int id is turned into text before lookups. A null
     * carZones leaves the list empty, so every box starts unchecked.
     */
    private final List<String> mCarZones = new ArrayList<>();

    public BlockedAreaAdapter(String carId, List<ZoneDetail> zones, String[] carZones) {
        mCarId = carId;
        mZones = zones;
        if (carZones != null) {
            mCarZones.addAll(Arrays.asList(carZones));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The check box itself is the row view, so no layout is inflated.
        return new ViewHolder(new CheckBox(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String zoneId = String.valueOf(mZones.get(position).id);
        // The listener is cleared before setChecked so that rebinding a recycled box does not fire
        // the previous zone's listener and send a change nobody made.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(mZones.get(position).name);
        holder.checkBox.setChecked(mCarZones.contains(zoneId));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing first and adding only when checked keeps a checked id from being added
                // a second time.
                mCarZones.remove(zoneId);
                if (isChecked) {
                    mCarZones.add(zoneId);
                }
                // Drops an empty id, such as one carried in from carZones, which would put an
                // empty piece in the joined text; ["", "4"] would join to "-4" instead of "4".
                mCarZones.remove("");
                // Sends the full current set rather than only the change: with zones 3 and 7
                // checked the text is "3-7", and unchecking every box sends an empty string.
                SendZonesForCarAsync.start(mCarId, TextUtils.join("-", mCarZones), new AbsAsync.OnEnd<String>() {
                    @Override
                    public void execute(String result) {
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null zone list shows no rows instead of failing.
        return mZones == null ? 0 : mZones.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
