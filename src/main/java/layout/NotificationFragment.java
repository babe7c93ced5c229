/*
 * Shows the notification messages stored on the device, or an empty layout when there are none.
 * GetNotification first passes the Firebase instance token to ApiHandler.GetNot, then reads
 * messages from DatabaseHelper.GetMsg, all on a background thread. The result is shown on the main
 * thread. The adapter's constructor copies the messages into the fragment's notification_list
 * array, which every adapter method then reads.
 */
package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.MessageInfo;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.DatabaseHelper;
import app.quatatra.com.easytrack.R;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public class NotificationFragment extends Fragment {

    private LinearLayout empty_layout;
    private LinearLayout not_empty_layout;
    private ListView notification_list_view;
    /**
     * Shared between the fragment and its adapter; each new adapter overwrites it in its
     * constructor.
     */
    private MessageInfo[] notification_list;
    private ImageView image_filter;
    View rootview;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_notifications, container, false);
        notification_list_view=(ListView)rootview.findViewById(R.id.listView);
        empty_layout = (LinearLayout) rootview.findViewById(R.id.notification_empty);
        not_empty_layout= (LinearLayout) rootview.findViewById(R.id.notifications_not_empty);

        Log.d("NotificationFragment", "inside");

        // One load runs each time the view is created.
        new GetNotification(rootview).execute();

        return rootview;
    }

    private  void DisplayNotifications(boolean state){
        if(state){
            empty_layout.setVisibility(View.GONE);
            not_empty_layout.setVisibility(View.VISIBLE);}
        else{
            empty_layout.setVisibility(View.VISIBLE);
            not_empty_layout.setVisibility(View.GONE);

        }
    }

    /**
     * Copies the list into an array in the same order; an empty list gives an empty array.
     */
    private MessageInfo[] ConvertData( List<MessageInfo> list) {
        MessageInfo[] list_data=new MessageInfo[list.size()];
        for(int i=0;i<list.size();i++){
            list_data[i]=list.get(i);
        }

        return  list_data;
    }

    class Customize_ListView extends BaseAdapter  {
        Context context;
        LayoutInflater inflater;

        Customize_ListView(Context context, List<MessageInfo> list)
        {
            this.context=context;
            inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The adapter keeps no list of its own: it writes the fragment's field, so the latest
            // adapter's data is what any adapter reads.
            notification_list=ConvertData(list);
        }

        @Override
        public int getCount() {
            return notification_list.length;
        }

        @Override
        public Object getItem(int position) {

            return  notification_list[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            convertView=inflater.inflate(R.layout.list_row_notifications, parent,false);
            TextView n_date=(TextView)convertView.findViewById(R.id.textv_date);
            TextView n_message=(TextView)convertView.findViewById(R.id.textv_message);
           MessageInfo notification=notification_list[position];

            // Shows the day and the hour of the message separated by padding spaces.
            n_date.setText(notification.getMessageDateDay()+"           "+notification.getMessageDateHour());
                    n_message.setText(notification.getMessageInfo());

            return convertView;
        }

    }  // end of cust list
    private class GetNotification  extends AsyncTask<String ,Void ,List<MessageInfo>> {

        private View notificationView;
        private List<MessageInfo> messages;
        private SharedPreferences sharedPreferences;

        public GetNotification( View rootView) {
            this.notificationView=rootView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected  List<MessageInfo>  doInBackground(String... params) {

            try {
                    // The token is sent before the database is read. An exception in any step
                    // skips the read and returns null.
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    Log.d("NotificationFragment", "token retrieved");

                    ApiHandler.GetNot(refreshedToken);

                // getting the messages from the DB

                DatabaseHelper db;
                // The helper is built from getContext() on the background thread.
                db=new DatabaseHelper(getContext());

              messages=db.GetMsg();

                return messages;

            } catch (Exception e) {
                Log.e("GetHistoryForTracking", "Failed to get the data!!: ", e);

            }
            return  null;
        }

        @Override
        protected void onPostExecute(List<MessageInfo> messageInfo) {
            super.onPostExecute(messageInfo);
            // Detached (the user left the screen): there is nothing left to show the result on.
            if (getActivity() == null)
                return;
            // A null result (failure) or an empty list shows the empty layout.
            if(messageInfo != null  && !messageInfo.isEmpty()){
                DisplayNotifications(true);
                notification_list_view.setAdapter(new Customize_ListView(getActivity(),messageInfo));

            }else {

            Toast.makeText(getActivity(), "Failed to get the data!!", Toast.LENGTH_LONG).show();
        DisplayNotifications(false);
            }

        }

    }
}
