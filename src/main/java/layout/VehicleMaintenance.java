/*
 * Shows the maintenance items of the user's selected vehicle in a list and lets the user switch
 * vehicles from a dialog anchored to the bottom of the screen. The Login passed in the arguments
 * supplies the cars and the current selection. The header's click listener builds the dialog. Its
 * radio group fills a wheel with either the user's cars or a driver list that is fetched once and
 * cached. Done then updates the header and, if the header changed, starts GetMaintenance.
 * GetMaintenance and onResume both fetch items in the background and refill the one list the
 * adapter holds, in place and sorted by name. Tapping a row opens MaintenanceItemActivity for that
 * item.
 */
package layout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.AsycTask.AbsAsync;
import app.quatatra.com.easytrack.AsycTask.GetDriversListAsync;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.MaintenanceItem;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.Utils;
import app.quatatra.com.easytrack.MaintenanceItemActivity;
import app.quatatra.com.easytrack.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;

public class VehicleMaintenance extends Fragment
{
    RecyclerView rv_maintenanceitems;
    MaintenanceItemsAdapter maintenanceItemsAdapter;
    ProgressDialog progressDialog;
    ImageView iv_caricon_maintenanceitems;
    TextView tv_carname_maintenanceitems;
    /**
     * Header text captured when the dialog opens; Done compares the new header against it to skip
     * a reload when nothing changed.
     */
    private String previous_car;
    /**
     * True when the dialog last showed drivers. It outlives each dialog, so the next opening
     * checks the same tab, and Done reads the wheel's item as a driver instead of a car.
     */
    boolean driversListChecked = false;
    /**
     * Cached driver list; null means it has not been fetched or the last fetch gave null, and
     * either way choosing the driver tab fetches again.
     */
    private ArrayList<DriverDetail> driverDetails;
    private DriverDetail selectedDriver;
    private Login user;
    private CarDetail selectedVehicle;
    private ArrayList<MaintenanceItem> vehicleMaintenanceItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vehicle_maintenance, container, false);

        // Requires a Serializable Login under "user"; without arguments getArguments() returns
        // null and this line throws.
        user = (Login) getArguments().getSerializable("user");
        // May be null, which is why the header text and onResume are guarded.
        selectedVehicle = user.getSelectedVehicle();

        // One dialog shared by every GetMaintenance run; it cannot be cancelled, so it blocks the
        // screen until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setCancelable(false);

        rv_maintenanceitems = (RecyclerView) view.findViewById(R.id.rv_maintenanceitems);
        iv_caricon_maintenanceitems = (ImageView) view.findViewById(R.id.iv_caricon_maintenanceitems);
        tv_carname_maintenanceitems = (TextView) view.findViewById(R.id.tv_carname_maintenanceitems);

        if (vehicleMaintenanceItems == null)
            vehicleMaintenanceItems = new ArrayList<>();
        maintenanceItemsAdapter = new MaintenanceItemsAdapter(getContext(), vehicleMaintenanceItems);
        rv_maintenanceitems.setAdapter(maintenanceItemsAdapter);
        rv_maintenanceitems.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_maintenanceitems.addItemDecoration(new DividerItemDecoration(rv_maintenanceitems.getContext(),
                DividerItemDecoration.VERTICAL));

        if (selectedVehicle != null)
            tv_carname_maintenanceitems.setText(selectedVehicle.getCarName() + " ▼");

        // Shared by the car icon and the name, so tapping either opens the same switcher.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For example "Car A ▼", taken before the dialog can change the header.
                previous_car = tv_carname_maintenanceitems.getText().toString();

                try
                {
                    // A new dialog is built on each tap; every view and listener below belongs to
                    // this instance only.
                    Dialog dlg = new Dialog(getActivity());
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.dialog_swichcar);
                    dlg.setCancelable(true);

                    Window window = dlg.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    // Anchors the dialog at the bottom and stops the screen behind it from
                    // dimming; the width and height set below make it span the screen and fit its
                    // content.
                    wlp.gravity = Gravity.BOTTOM;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    wlp.copyFrom(window.getAttributes());
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wlp);
                    dlg.show();

                    // The wheel gets its own list holding the user's cars.
                    final ArrayList<CarDetail> cars = new ArrayList<>();
                    cars.addAll(user.getCarsDetails());

                    final WheelView wv_carName = (WheelView) dlg.findViewById(R.id.wv_swichcar);
                    TextView doneView = (TextView) dlg.findViewById(R.id.tv_done_swichcar);

                    wv_carName.setCyclic(false);
                    wv_carName.setSelected(true);
                    wv_carName.setHovered(true);
                    wv_carName.setTextSize(18);
                    doneView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (!driversListChecked)
                            {
                                // The cast holds because vehicle mode sets the wheel's adapter
                                // over cars; the chosen car becomes the user's selected vehicle
                                // and the header shows its name.
                                user.setSelectedVehicle((CarDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem()));
                                selectedVehicle = user.getSelectedVehicle();
                                tv_carname_maintenanceitems.setText(selectedVehicle.getCarName() + " ▼");
                            }
                            else
                            {
                                // Driver mode changes only selectedDriver and the header;
                                // selectedVehicle keeps its earlier value.
                                selectedDriver = (DriverDetail) wv_carName.getAdapter()
                                        .getItem(wv_carName.getCurrentItem());
                                tv_carname_maintenanceitems.setText(selectedDriver.toString() + " ▼");
                            }

                            // Example: with previous_car "Car A ▼", picking Car A again leaves the
                            // text equal and nothing is fetched, while picking Car B gives "Car B
                            // ▼" and a fetch for that car. The fetch always uses selectedVehicle's
                            // id, in driver mode too.
                            if (!tv_carname_maintenanceitems.getText().toString().equals(previous_car))
                                new GetMaintenance(selectedVehicle.getCarId()).execute();

                            dlg.dismiss();
                        }
                    });
                    wv_carName.setOnItemSelectedListener(new OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(int index)
                        {
                        }
                    });

                    final View pg_driver = dlg.findViewById(R.id.pg_drivers);
                    RadioGroup selectorGroup = (RadioGroup) dlg.findViewById(R.id.rg_selector_button);
                    final RadioButton rb_driver = (RadioButton) dlg.findViewById(R.id.rb_driver);
                    final RadioButton rb_vehicles = (RadioButton) dlg.findViewById(R.id.rb_vehicles);

                    // The driver button is hidden but stays in the group, so the listener's driver
                    // branch is still wired.
                    rb_driver.setVisibility(View.INVISIBLE);

                    selectorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
                        {
                            // Both labels are reset to white before the chosen one is turned red
                            // below, so only the active tab is marked.
                            rb_driver.setTextColor(Color.WHITE);
                            rb_vehicles.setTextColor(Color.WHITE);
                            switch (checkedId)
                            {
                                case R.id.rb_driver:

                                    // The spinner shows first and is hidden straight away when a
                                    // cached list exists.
                                    pg_driver.setVisibility(View.VISIBLE);
                                    if (driverDetails != null)
                                    {
                                        pg_driver.setVisibility(View.GONE);
                                        wv_carName.setAdapter(new ArrayWheelAdapter<>(driverDetails, driverDetails
                                                .size()));
                                        // Moves the wheel to the position Utils returns for
                                        // selectedDriver in the cached list.
                                        wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(driverDetails,
                                                selectedDriver));
                                    }
                                    else
                                    {
                                        // Empties the wheel while drivers load so no car from the
                                        // previous adapter can be picked as a driver.
                                        wv_carName.setAdapter(null);
                                        GetDriversListAsync.start(user.getUserId(),
                                                new AbsAsync.OnEnd<ArrayList<DriverDetail>>()
                                                {
                                                    @Override
                                                    public void execute(ArrayList<DriverDetail> data)
                                                    {
                                                        pg_driver.setVisibility(View.GONE);
                                                        // A failed fetch gives null and leaves the
                                                        // wheel empty.
                                                        if (data != null)
                                                            wv_carName.setAdapter(new ArrayWheelAdapter<>(data, data
                                                                    .size()));
                                                        if (data != null && !data.isEmpty())
                                                        {
                                                            // Once the list arrives, the header shows the first
                                                            // driver before the user has picked one.
                                                            tv_carname_maintenanceitems.setText(data.get(0)
                                                                    .toString() + " ▼");
                                                            wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(data, selectedDriver));
                                                        }
                                                        // A null result is stored too, so the next time the
                                                        // driver tab is chosen the fetch runs again.
                                                        driverDetails = data;
                                                    }
                                                });
                                    }

                                    rb_driver.setTextColor(Color.RED);
                                    driversListChecked = true;
                                    break;

                                case R.id.rb_vehicles:

                                    // Going back to vehicles always rebuilds the adapter from cars
                                    // and replaces any driver list.
                                    wv_carName.setAdapter(new ArrayWheelAdapter<>(cars, cars.size()));
                                    // The wheel position is the selected vehicle's getCarId_wheel
                                    // value, used as an index into cars.
                                    wv_carName.setCurrentItem(selectedVehicle.getCarId_wheel());

                                    // Puts the vehicle's name back, replacing a driver name the
                                    // driver tab may have shown.
                                    tv_carname_maintenanceitems.setText(selectedVehicle.getCarName() + " ▼");

                                    rb_vehicles.setTextColor(Color.RED);
                                    driversListChecked = false;
                                    break;
                            }
                        }

                    });
                    // This runs after the listener is set, so when the check changes state the
                    // listener fills the wheel for the restored tab.
                    if (driversListChecked) rb_driver.setChecked(true);
                    else rb_vehicles.setChecked(true);
                }
                catch (Exception e)
                {
                    // Any exception while building the dialog ends here with this toast; the
                    // dialog may already be on screen.
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        iv_caricon_maintenanceitems.setOnClickListener(clickListener);
        tv_carname_maintenanceitems.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from MaintenanceItemActivity, so edits made
        // there are reloaded. With no selected vehicle there is nothing to load.
        if (selectedVehicle != null) new GetMaintenance(selectedVehicle.getCarId()).execute();
    }

    /**
     * Each instance runs once, so callers create a new one for each load. Runs from onResume and
     * from Done may overlap, and each refills the same list, so the last one to finish decides
     * what is shown.
     */
    public class GetMaintenance extends AsyncTask<String, Void, ArrayList<MaintenanceItem>>
    {
        /**
         * The id comes from the constructor; the parameters passed to execute() are ignored.
         */
        private String VehicleId;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes writes in the
         * background step visible to onPostExecute.
         */
        private boolean connectionProblem;

        public GetMaintenance(String vehicleId)
        {
            VehicleId = vehicleId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows the dialog only if it is hidden, so overlapping runs share one dialog and the
            // first to finish dismisses it.
            if (!progressDialog.isShowing()) progressDialog.show();
        }

        @Override
        protected ArrayList<MaintenanceItem> doInBackground(String... params)
        {
            try
            {
                // Runs off the main thread; any exception is turned into connectionProblem with a
                // null result.
                return ApiHandler.getMaintenance(VehicleId);
            }
            catch (Exception e)
            {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<MaintenanceItem> data)
        {
            super.onPostExecute(data);
            // Detached (the user left the screen): its activity and dialog window are gone.
            if (getActivity() == null) return;
            // Checked in this order: a thrown fetch shows the connection toast, a null result
            // without an exception shows "No Data!", and anything else, including an empty list,
            // refills the rows.
            if (connectionProblem) Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            else if (data == null) Toast.makeText(getActivity(), "No Data! ...", Toast.LENGTH_SHORT).show();
            else
            {
                // Cleared instead of reassigned, because the adapter holds this same list; a new
                // list would not reach the adapter.
                if (vehicleMaintenanceItems == null) vehicleMaintenanceItems = new ArrayList<>();
                else vehicleMaintenanceItems.clear();

                for (MaintenanceItem item : data)
                    vehicleMaintenanceItems.add(item);

                // Sorted before the notify call so the rows appear in Sortbyname order.
                Collections.sort(vehicleMaintenanceItems, new MaintenanceItem.Sortbyname());
                maintenanceItemsAdapter.notifyDataSetChanged();
            }
            // Reached on every outcome once the fragment is attached.
            progressDialog.dismiss();
        }
    }

    /**
     * Binds each MaintenanceItem to a row, with the item's name, its on/off state, an icon chosen
     * by name, and a tap that opens its detail screen.
     */
    private class MaintenanceItemsAdapter extends RecyclerView.Adapter<MaintenanceItemsAdapter.ViewHolder>
    {
        LayoutInflater inflater;
        Context context;
        ArrayList<MaintenanceItem> items;

        public MaintenanceItemsAdapter(Context context, ArrayList<MaintenanceItem> items)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Keeps the caller's list itself, so changes GetMaintenance makes appear after
            // notifyDataSetChanged.
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = inflater.inflate(R.layout.list_maintenance_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {
            holder.tv_maintenance_itemName.setText(items.get(position).itemName);
            // Both branches set an image, so a recycled row never keeps the previous item's on/off
            // state.
            if (items.get(position).isActive)
                holder.iv_maintenance_itemIsActive.setImageResource(R.drawable.on);
            else holder.iv_maintenance_itemIsActive.setImageResource(R.drawable.off);

            // The icon is chosen by exact, case-sensitive item name. A name outside this set clears
            // the icon, so a recycled row does not keep the image it had before.
            switch (items.get(position).itemName)
            {
                case "General Service":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.generalservice);
                    break;
                case "Engine Oil":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.engineoil);
                    break;
                case "Brake Pads":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.brakepads);
                    break;
                case "Insurance":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.insuranc);
                    break;
                case "Tires":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.tiers);
                    break;
                case "Battery":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.battery);
                    break;
                case "Wipers":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.wipers);
                    break;
                case "Transmission Fluid":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.transmissionfluid);
                    break;
                case "Radiator Fluid":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.radiatorfluid);
                    break;
                case "Brake Fluid":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.brakefluid);
                    break;
                case "Air Filters":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.airfilters);
                    break;
                case "Micro Filter":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.microfilter);
                    break;
                case "Disks":
                    holder.tv_maintenance_itemIcon.setImageResource(R.drawable.disks);
                    break;
                default:
                    holder.tv_maintenance_itemIcon.setImageDrawable(null);
                    break;
            }

            // A new listener is set on every bind and captures this bind's position.
            holder.ll_maintenance_item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(getActivity(), MaintenanceItemActivity.class);
                    intent.putExtra("Title", items.get(position).itemName);
                    // The item is placed in the intent as an extra, so MaintenanceItem must be
                    // Serializable or Parcelable.
                    intent.putExtra("data", items.get(position));
                    // Sends the id of the vehicle selected when the row is tapped, read at click
                    // time.
                    intent.putExtra("VehicleId", selectedVehicle.getCarId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Follows the shared list, so an empty or just-cleared list shows no rows.
            return items.size();
        }

        /**
         * Looks up each row's views once so binding can reuse them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView tv_maintenance_itemName;
            ImageView iv_maintenance_itemImage, tv_maintenance_itemIcon, iv_maintenance_itemIsActive;
            LinearLayout ll_maintenance_item;

            public ViewHolder(View itemView)
            {
                super(itemView);
                tv_maintenance_itemName = (TextView) itemView.findViewById(R.id.tv_maintenance_itemName);
                iv_maintenance_itemImage = (ImageView) itemView.findViewById(R.id.iv_maintenance_itemImage);
                ll_maintenance_item = (LinearLayout) itemView.findViewById(R.id.ll_maintenance_item);
                tv_maintenance_itemIcon = (ImageView) itemView.findViewById(R.id.tv_maintenance_itemIcon);
                iv_maintenance_itemIsActive = (ImageView) itemView.findViewById(R.id.iv_maintenance_itemIsActive);
            }
        }
    }
}
