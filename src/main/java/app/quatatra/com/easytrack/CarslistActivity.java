/*
 * Shows the signed-in user's cars in a scrolling list and narrows that list as the user types in a
 * toolbar search box. start() puts the Login into the launching Intent, and onCreate reads it back
 * and copies its car details into carsList, which stays the full, unfiltered source. Each
 * keystroke filters carsList by car name into a new list that is handed to the adapter. Opening
 * the search box hides the toolbar's up arrow and closing it restores the arrow.
 */
package app.quatatra.com.easytrack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Handlar.CarListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarslistActivity extends AppCompatActivity
{
    private CarListAdapter mAdapter;
    private Login user;
    private ArrayList<CarDetail> carsList;
    private ArrayList<String> cars_name;
    private ArrayList<String> cars_id;


    /**
     * Use this to open the screen: onCreate reads the "user" extra without a null check and fails
     * if the activity starts without it.
     */
    public static void start(Context context, Login user) {
        Intent starter = new Intent(context, CarslistActivity.class);
        starter.putExtra("user", user);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_list);
        user=(Login)getIntent().getExtras().getSerializable("user");
        carsList=new ArrayList<>();
        cars_name=new ArrayList<>();
        cars_id=new ArrayList<>();
        // Copying the cars into a separate list keeps carsList as the complete set that search
        // filters from, apart from whatever list the adapter holds.
        for(int i=0;i<user.getCarsDetails().size();i++)
        {
            carsList.add(user.getCarsDetails().get(i));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_car_list);
        mAdapter = new CarListAdapter(this, carsList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Turns the toolbar up arrow and its clickability on or off together; onCreate turns it on and
     * the search box turns it off while open.
     */
    void backButton(boolean flag)
    {
        getSupportActionBar().setHomeButtonEnabled(flag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(flag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                CarslistActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.car_list, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering always starts from the full carsList, so deleting characters widens
                // the results again. An empty query matches every car because every string
                // contains the empty string.
                final List<CarDetail> filteredModelList = filter2(carsList, newText);
                List<CarDetail> temp = new ArrayList<CarDetail>();
                for (CarDetail d : filteredModelList) {
                    temp.add(d);
                }
                // The adapter gets a fresh list on each change, and notifyDataSetChanged redraws
                // all rows.
                mAdapter.setList(temp);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton(false);

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                backButton(true);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Same case-insensitive substring match as filter2, applied to plain strings.
     */
    private static List<String> filter(ArrayList<String> models, String query) {
        query = query.toLowerCase();

        final List<String> filteredModelList = new ArrayList<>();
        for (String model : models) {
            final String text = model.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }


        return filteredModelList;
    }


    /**
     * Keeps cars whose name contains the query, ignoring case and keeping the original order. For
     * example, names Corolla and Civic with query "CO" become "co", which only "corolla" contains,
     * so only Corolla is kept. A car with a null name would throw here.
     */
    private static List<CarDetail> filter2(ArrayList<CarDetail> models, String query) {
        query = query.toLowerCase();

        final List<CarDetail> filteredModelList = new ArrayList<>();
        for (CarDetail model : models) {
            final String text = model.getCarName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }


        return filteredModelList;
    }
}
