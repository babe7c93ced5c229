/*
 * Shows each CarDetail of the list in a built-in two-line row, with the car name above its type.
 * setList only replaces the list reference. The rows change once the caller notifies the adapter.
 */
package app.quatatra.com.easytrack.Handlar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quatatra.com.easytrack.Classes.CarDetail;

import java.util.List;

/**
 * Lists the user's cars, each with its name and type.
 */
public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private List<CarDetail> mCars;

    public CarListAdapter(Context context, List<CarDetail> cars) {
        mInflater = LayoutInflater.from(context);
        mCars = cars;
    }

    public void setList(List<CarDetail> cars) {
        mCars = cars;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The built-in two-line layout provides the text1 and text2 views that the ViewHolder
        // looks up.
        return new ViewHolder(mInflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarDetail car = mCars.get(position);
        holder.name.setText(car.getCarName());
        // A null type shows as empty text rather than being passed to setText.
        holder.type.setText(car.getType() == null ? "" : car.getType());
    }

    @Override
    public int getItemCount() {
        // Unlike the zone adapter, a null list is not checked here, so mCars must be set before
        // the list is laid out.
        return mCars.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView type;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
            type = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
