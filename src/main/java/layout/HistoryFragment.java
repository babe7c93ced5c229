/*
 * Shows the selected vehicle's visit history in a swipeable list, where the user can filter it by
 * date, delete a record by swiping, or tap a record to see its track. On creation
 * GetHistoryForTracking loads the full array into historyListData and fills the list. The date
 * dialog builds filterhistoryListData from that array, and GetFilterHistoryForTracking then shows
 * it. A swipe-delete sends the record id and, on success, drops the record from both
 * historyListData and the filter list. A tap fetches positions for that record's time span through
 * GetTrackHistory and swaps in a TrackingFragment. Every task shares the one progressDialog.
 */
package layout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.HistoryListData;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.PositionInfo;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.ConnectionHandler;
import app.quatatra.com.easytrack.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HistoryFragment extends Fragment {


    private SwipeMenuListView list;
    /**
     * Holds the full history from the last successful load, less any records deleted since.
     * Filtering and deleting both index into this array, so it must stay in step with the server's
     * list.
     */
    private HistoryListData [] historyListData;
    private Dialog filterDialog;
    private ConnectionHandler connectionHandler;
    private ProgressDialog progressDialog;
    Login user;
    private LinearLayout empty_layout;
    private LinearLayout not_empty_layout;

    View rootview;
    private ImageView image_filter;

    /**
     * Filtered records. This list is recreated each time the filter dialog opens, filled by
     * FilterDisplayHistory, and shrunk by a successful delete.
     */
    private ArrayList<HistoryListData> filterhistoryListData=new ArrayList<>();
    private DatePicker dp_checkin ,dp_checkout;
    /**
     * Positions parsed from the track response, which are handed to the TrackingFragment.
     */
    private PositionInfo [] histoyArray;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

         rootview = inflater.inflate(R.layout.fragment_history, container, false);

        list = (SwipeMenuListView) rootview.findViewById(R.id.listView);
        empty_layout = (LinearLayout) rootview.findViewById(R.id.history_empty);
        not_empty_layout= (LinearLayout) rootview.findViewById(R.id.history_not_empty);
        // The filter icon is looked up in the host activity's view, not in this fragment's layout.
        image_filter=(ImageView) getActivity().findViewById(R.id.imageView_filter);

        // The fragment needs arguments that carry a Login under "user"; the car id for every
        // request comes from its selected vehicle.
        user = (Login) getArguments().getSerializable("user");
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setCancelable(false);

        // The history load starts before the connection check, so it runs even when
        // CheckConnection fails.
        new GetHistoryForTracking(rootview,HistoryFragment.this).execute();
        connectionHandler=new ConnectionHandler(getActivity(), new Handler());
        // Row taps and the filter icon get listeners only if there is a connection at creation
        // time; otherwise they stay inert for this view's lifetime.
        if(CheckConnection()){
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item comes from the current adapter, which may hold the filtered list rather
                // than the full one.
                HistoryListData historyData=(HistoryListData) parent.getItemAtPosition(position);

             // The row's check-in and check-out strings become the time range of the track
             // request; onPreExecute reformats them.
             new GetTrackHistory(user.getSelectedVehicle().getCarId(),  historyData.GetCheckIn(),historyData.GetCheckout()).execute();
            }
        });




            image_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWindow();
                }
            });
        }
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem item = new SwipeMenuItem(getActivity());

                item.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));

                // set item width
                item.setWidth(200);
                // set a icon
                item.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(item);
            }
        };
        // set creator
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        Log.w("Historyfragment",position+"");
                       // The shown list may be filtered, so the swiped record is looked up in
                       // historyListData, the array kept from the last full load or delete.
                       int i = Arrays.asList(historyListData).indexOf(list.getAdapter().getItem(position));
                       // Only the record id goes to the server. The task keeps i so it can remove
                       // the same entry from historyListData once the delete succeeds.
                       new SendDeleteHistoryRecord(historyListData[i].GetRecordId(),i).execute();
                    case 1:
                        break;
                }

                return false;
            }
        });

        list.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);

        // This second call replaces the first, so left is the direction in effect.
        list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        return rootview;
    }



    /**
     * Returns a copy one element shorter that skips index i. For example, with length 4 and i = 1,
     * the new array's entries 0, 1 and 2 come from old entries 0, 2 and 3. i must lie within the
     * array, and historyListData must be non-empty, or the new size is negative.
     */
    private HistoryListData [] deleteItem(int i) {

        HistoryListData [] newhistoryListData=new HistoryListData[historyListData.length-1];

        for(int j=0;j<=historyListData.length-1;j++){
       if(j < i)   {
        newhistoryListData[j]=historyListData[j] ;
       }else if(j > i ){
        newhistoryListData[j-1]=historyListData[j];
        }
       }
        return  newhistoryListData;
    }

    /**
     * Shows the error message and returns false when the ConnectionHandler reports no active
     * internet connection; otherwise it returns true.
     */
    private boolean CheckConnection() {
        boolean status=true;
        if (!connectionHandler.hasActiveInternetConnection()) {
            connectionHandler.showErrorMessage("The device is not connected to the internet");
            status=false;
        }
        return  status;
    }

    private void showWindow(){
        // Resetting the list here keeps results from earlier filter runs from piling up.
        filterhistoryListData=new ArrayList<>();
        filterDialog=new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_filter_history);
        filterDialog.setCancelable(true);
        TextView dismiss=(TextView)filterDialog.findViewById(R.id.tv_dismiss);
        TextView submit=(TextView)filterDialog.findViewById(R.id.tv_submit);
     dp_checkin=(DatePicker)filterDialog.findViewById(R.id.datePick_CheckIn);
      dp_checkout=(DatePicker)filterDialog.findViewById(R.id.datePick_CheckOut);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The filter runs synchronously before the task starts, because the task only
                // hands back the list this call has just filled.
                FilterDisplayHistory(dp_checkin,dp_checkout);
                new GetFilterHistoryForTracking(rootview).execute();
                filterDialog.dismiss();
            }
        });
        filterDialog.show();
    }


    /**
     * Copies the list into an array in the same order; an empty list gives an empty array.
     */
    private HistoryListData[] ConvertData(ArrayList<HistoryListData>historyListData) {
        HistoryListData[] historyListData1=new HistoryListData[historyListData.size()];

        for(int i=0;i<historyListData.size();i++){
            historyListData1[i]=historyListData.get(i);
        }
        return historyListData1;
    }
    /**
     * Keeps records whose check-in day falls on or after the "from" day and whose check-out day
     * falls on or before the "to" day, comparing only at day granularity.
     */
    private void FilterDisplayHistory(DatePicker dp_checkin, DatePicker dp_checkout) {
        DateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date fromDay = getDateFromDatePicket(dp_checkin);
        Date toDay = getDateFromDatePicket(dp_checkout);
        try {


            for (HistoryListData history : historyListData) {
                // A record's date parses as midnight, while the picker dates carry the current
                // time of day. A check-in on the "from" day is therefore not after it, so the
                // formatted day strings are also compared for equality, which keeps same-day
                // records on both ends.
                if ((dayFormat.parse(history.GetCheckIn()).after(fromDay) || dayFormat.format(dayFormat.parse(history.GetCheckIn())).equals(dayFormat.format(fromDay))) && (dayFormat.parse(history.GetCheckout()).before(toDay) || dayFormat.format(dayFormat.parse(history.GetCheckout())).equals(dayFormat.format(toDay)))) {
                    filterhistoryListData.add(history);
                }
            }
        } catch (Exception e){}
    }

    /**
     * True shows the list layout and hides the empty one; false does the reverse.
     */
    private  void DisplayHistory(boolean state){
        if(state){
        empty_layout.setVisibility(View.GONE);
        not_empty_layout.setVisibility(View.VISIBLE);}
         else{
            empty_layout.setVisibility(View.VISIBLE);
            not_empty_layout.setVisibility(View.GONE);

        }
    }
    //FUNCTION TO CONVERT DATE PICKER TO DATE
    public static Date getDateFromDatePicket(DatePicker datePicker){
        // Only year, month and day are set on a Calendar that starts at the current time, so the
        // result keeps today's hour, minute and second. DatePicker months are zero-based, as
        // Calendar expects.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Fetches the recorded positions for one car between two times and opens them in a
     * TrackingFragment.
     */
    private class GetTrackHistory extends AsyncTask<String ,Void ,String> {
        String fromDate="";
        String toDate="";
        String carId="";



        public GetTrackHistory(String carId,String fromDate,String toDate) {
            this.carId=carId;
            this.fromDate=fromDate;
            this.toDate=toDate;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            try {
                //format time
             SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date d1 = sdf.parse(fromDate);
                Date d2 = sdf.parse(toDate);

                sdf.applyPattern("yyyyMMdd HH:mm:ss");

                fromDate=sdf.format(d1);
                toDate=sdf.format(d2);

            }catch (Exception e){
                // If either string fails to parse, both ends of the range get the same value from
                // ApiHandler.getDateTimeString().
                toDate=ApiHandler.getDateTimeString();
                fromDate=ApiHandler.getDateTimeString();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            TimeZone tz = TimeZone.getDefault();
            int utcTo = tz.getRawOffset();
            // convert truncates, so a raw offset of five and a half hours in milliseconds becomes
            // "5".
            String timeZone= String.valueOf( TimeUnit.HOURS.convert(utcTo, TimeUnit.MILLISECONDS) );

        return ApiHandler.getTrackHistory(carId,fromDate,toDate);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // this response to check the status code from the server
            if(result.length() == 0){
                Toast.makeText(getActivity(), "Connection problem!",Toast.LENGTH_SHORT).show();
            }
           else  if(result.split("<")[0].equals("NODATA")){
                Toast.makeText(getActivity(), "No data!",Toast.LENGTH_SHORT).show();
            }
            else if(result.split("<")[0].equals("-1")){
                Toast.makeText(getActivity(), "Server error!",Toast.LENGTH_SHORT).show();
            }else {
                histoyArray = PositionInfo.parseFromRespone(result);
                Log.w("HistoryFragment","histoyArray:"+histoyArray.length);

                // The new fragment gets the parsed positions, the same user, and "BackTo" set to
                // "HistoryFragment", then replaces this fragment in fragment_container.
                TrackingFragment trackingFragment = new TrackingFragment();
                trackingFragment.intializingTrackingFragment(histoyArray);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                bundle.putString("BackTo","HistoryFragment");
                trackingFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, trackingFragment).commit();
            }


        }


    }

    /**
     * The background step only returns the list that FilterDisplayHistory built; the task shows
     * the progress dialog and updates the list on the main thread.
     */
    private class GetFilterHistoryForTracking  extends AsyncTask<String ,Void ,ArrayList<HistoryListData>> {
        private View rootView;
        private HistoryFragment fragment;
        public GetFilterHistoryForTracking(){}
        public GetFilterHistoryForTracking( View rootView) {
            this.rootView=rootView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected  ArrayList<HistoryListData> doInBackground(String... params) {



            return filterhistoryListData;
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryListData> historyListData) {
            super.onPostExecute(historyListData);
            progressDialog.dismiss();

            // An empty filter result shows the empty layout without a toast.
            if(!historyListData.isEmpty() ){
                HistoryListData []   data= ConvertData(historyListData);
                DisplayHistory(true);

                list.setAdapter(new Customize_ListView(getActivity(),data));

            }else {

                DisplayHistory(false);
            }

        }

    }
    /**
     * Loads the full history for the user's selected vehicle and keeps it as historyListData.
     */
    private class GetHistoryForTracking extends AsyncTask<String ,Void ,HistoryListData[]> {
      private View rootView;
      private HistoryFragment fragment;
        public GetHistoryForTracking( View rootView,HistoryFragment fragment) {
            this.rootView=rootView;
            this.fragment=fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected  HistoryListData[] doInBackground(String... params) {

            try {
                return ApiHandler.getHistoryList(user.getSelectedVehicle().getCarId());

            } catch (Exception e) {

                Log.e("GetHistoryForTracking", "Failed to get the data!!: ", e);

            }
            // Any exception becomes an empty array, which onPostExecute treats as a failure.
            return  new HistoryListData[0];
        }

        @Override
        protected void onPostExecute( HistoryListData[]historyListData) {
            super.onPostExecute(historyListData);
            // Only a non-empty result replaces historyListData; on failure the earlier array, if
            // any, is kept.
            if(historyListData.length != 0 ) {
                HistoryFragment.this.historyListData=historyListData;
                DisplayHistory(true);
                       list.setAdapter(new Customize_ListView(getActivity(),historyListData));
            }
            else {
                Toast.makeText(getActivity(), "Failed to get the data!!", Toast.LENGTH_LONG).show();
                DisplayHistory(false);

            }

                progressDialog.dismiss();

        }

    }

    /**
     * Every item id is 0, and getView inflates a new row on each call instead of reusing
     * convertView.
     */
    class Customize_ListView extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        HistoryListData[] list;
        ArrayList <HistoryListData> list_filter;

        Customize_ListView(Context context, HistoryListData[] list)
        {
            this.context=context;
            inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {

            return  list[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            convertView=inflater.inflate(R.layout.list_row_history, parent,false);
            TextView place_value=(TextView)convertView.findViewById(R.id.textv_placeValue);
            TextView company_value=(TextView)convertView.findViewById(R.id.textv_companyValue);
            TextView checkIn_value=(TextView)convertView.findViewById(R.id.textv_checkinValue);
            TextView checkout_value =(TextView)convertView.findViewById(R.id.textv_checkoutValue);

            HistoryListData history=list[position];
            place_value.setText(history.Getplace());
            company_value.setText("Company:                      "+history.GetCompany());
            checkIn_value.setText(history.GetCheckIn());
            checkout_value.setText(history.GetCheckout());

            return convertView;
        }

    }
    /**
     * Asks the server to delete one history record and, if it succeeds, removes that record from
     * the local arrays.
     */
    private class SendDeleteHistoryRecord extends AsyncTask<String,Void,Boolean>
    {
      String id="";
      int position;

        public SendDeleteHistoryRecord(String id, int i) {
            this.id=id;
            this.position=i;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            return ApiHandler.sendDeleteHistoryRecord(id);
        }

        @Override
        protected void onPostExecute(Boolean sucess) {
            super.onPostExecute(sucess);
            progressDialog.dismiss();
            if(!sucess) {
                Toast.makeText(getActivity(), "Server error!", Toast.LENGTH_SHORT).show();
            }else {
                    // The record is read before the array shrinks so it can still be matched in
                    // the filter list.
                    HistoryListData deleted = historyListData[position];
                    historyListData= deleteItem(position);
                    // A filtered list stays filtered, less the deleted record.
                    list.setAdapter(new Customize_ListView(getActivity(),
                            filterhistoryListData.remove(deleted) ? ConvertData(filterhistoryListData) : historyListData));
                    // Forces the visible rows to redraw from the new adapter.
                    list.invalidateViews();



            }
        }
    }

}
