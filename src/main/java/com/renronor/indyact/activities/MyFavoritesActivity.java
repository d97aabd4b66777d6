/*
 * Lists the favorite news and events stored in the local database in a sectioned list, opens
 * details on tap, and deletes an entry from a long-press context menu. Launching reads all news
 * and events through IndyactDbAdapter on a background thread and builds the adapter with section
 * counts; the media count stays zero because no media is read. Deleting removes one row by id and,
 * on success, reruns Launching through refreshListView so the list matches the database. Each task
 * opens its own adapter, assigns it to the shared datasource field, and closes it before
 * returning.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renronor.indyact.Actions;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.IndyactDbAdapter;
import com.renronor.indyact.adapters.SectionedListArrayAdapter;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.News;

import java.util.ArrayList;

public class MyFavoritesActivity extends Activity {
    /**
     * Replaced by each task with a fresh instance and closed at the end of that task, so it is not
     * held open between loads.
     */
    private IndyactDbAdapter datasource;

    ListView favoriteList;

    View mainBar;
    View footer;

    TextView title;

    ProgressBar mProgressBar;

    int footerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfavorites);

        mainBar = this.findViewById(R.id.mainbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        favoritesList();

        footerButton = getIntent().getIntExtra("footerButton", R.id.my_favorites);

        ViewResizing.setPageTextResizing(this);

        Actions.setFooterButtonState(this, footerButton);

        // Favorites load once here, not in onStart; later reloads come only from refreshListView,
        // including the one after a delete.
        Launching fillFavoritesList = new Launching();
        fillFavoritesList.execute();
    }

    private void favoritesList() {

        favoriteList = (ListView) findViewById(R.id.list);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                // The row object is the News, Event or Media the adapter was built from, and its
                // type picks the detail screen and the extras.
                Object object = favoriteList.getItemAtPosition(position);
                if (object instanceof News) {
                    intent = new Intent(getApplicationContext(),
                            NewsDetailsActivity.class);
                    bundle.putInt("categoryPosition", -1);
                    bundle.putInt("newsId", ((News) (object)).getId());
                    bundle.putString("newsTitle", ((News) (object)).getTitle());
                    bundle.putString("newsBody", ((News) (object)).getBody());
                    bundle.putString("caller", "MyFavoritesActivity");
                    bundle.putString("newsDate", ((News) (object)).getDate());
                    bundle.putStringArrayList("newsImageUrl", ((News) (object)).getImageUrlToDisplay());
                    bundle.putString("activity", "MyFavoritesActivity");
                } else if (object instanceof Event) {
                    intent = new Intent(getApplicationContext(),
                            EventsDetailsActivity.class);
                    bundle.putInt("eventId", ((Event) (object)).getId());
                    bundle.putString("eventName", ((Event) (object)).getName());
                    bundle.putString("eventDescription",
                            ((Event) (object)).getDescription());
                    bundle.putString("eventDate", ((Event) (object)).getDate());
                    bundle.putString("caller", "MyFavoritesActivity");
                    bundle.putString("eventLocation",
                            ((Event) (object)).getLocation());

                    bundle.putStringArrayList("eventImageUrl", ((Event) (object)).getImageUrlToDisplay());

                    bundle.putString("activity", "MyFavoritesActivity");
                } else if (object instanceof Media) {
                    intent = new Intent(getApplicationContext(),
                            DisplayActivity.class);
                    bundle.putString("caption", ((Media) (object)).getcaption());
                    bundle.putString("caller", "MyFavoritesActivity");
                    bundle.putString("date",
                            ((Media) (object)).getpublishingDate());
                    bundle.putString("imageUrl",
                            ((Media) (object)).getImageUrl());
                    bundle.putString("activity", "MyFavoritesActivity");
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Registering the list makes a long press build the context menu from fav_context_menu.
        registerForContextMenu(favoriteList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fav_context_menu, menu);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the adapter position of the long-pressed row, so getItem returns the
        // object to delete.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Log.d("groupId", "" + info.position);
        switch (item.getItemId()) {

            case R.id.delete:
                Object object = favoriteList.getAdapter().getItem(info.position);
                Deleting delete = new Deleting();
                // The database delete runs off the main thread.
                delete.execute(object);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void backTo(View v) {
        this.finish();
    }

    /**
     * Takes a View so it can act as a layout click handler; Deleting also calls it directly after
     * a successful delete.
     */
    public void refreshListView(View v) {
        Launching fillFavoritesList = new Launching();
        fillFavoritesList.execute();
    }

    public void onToggle(View v) {
        Actions.loadPage(v, this, footerButton);
    }

    public void search(View v) {
        this.onSearchRequested();
    }

    protected class Launching extends AsyncTask<Void, Void, Integer> {

        ArrayList<Object> objects = new ArrayList<Object>();

        int nC = 0;
        int eC = 0;
        int mC = 0;

        @Override
        protected void onPreExecute() {

            // The main bar is made visible before every load.
            mainBar.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.bringToFront();
        }

        @Override
        protected Integer doInBackground(Void... a) {

            datasource = new IndyactDbAdapter(MyFavoritesActivity.this);
            datasource.open();

            ArrayList<News> newsList = datasource.getAllNews();

            ArrayList<Event> eventList = datasource.getAllEvents();

            // nC stays 0 when there are no stored news; events are skipped only when the list is
            // null, so an empty event list leaves eC at 0.
            if (newsList.size() != 0) {
                nC = newsList.size();
                objects.addAll(newsList);
            }

            if (eventList != null) {
                eC = eventList.size();
                objects.addAll(eventList);
            }
            Log.d("objects size", objects.size() + "");
            datasource.close();

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // mC is never raised in this task, so only the news and event counts decide whether an
            // adapter is built.
            if (nC != 0 || eC != 0 || mC != 0) {
                SectionedListArrayAdapter adapter =
                        new SectionedListArrayAdapter(MyFavoritesActivity.this,
                                objects.toArray(new Object[objects.size()]), nC, eC, mC);
                favoriteList.setAdapter(adapter);
            } else {
                // No favorites left: drop the items still shown
                favoriteList.setAdapter(null);
            }

            mProgressBar.setVisibility(ProgressBar.GONE);
        }

    }

    /**
     * Deletes one favorite by id. Only News and Event are handled; any other object leaves the
     * result false, which shows the not-deleted dialog.
     */
    protected class Deleting extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Object... object) {
            Boolean result = false;
            datasource = new IndyactDbAdapter(MyFavoritesActivity.this);
            datasource.open();
            if (object[0] instanceof News) {
                result = datasource.deleteNews(((News) object[0]).getId());
            } else if (object[0] instanceof Event) {
                result = datasource.deleteEvent(((Event) object[0]).getId());
            }

            datasource.close();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, the whole list is reloaded from the database instead of removing just
            // one row.
            if (result) {
                refreshListView(favoriteList);
            } else {
                Actions.onCreateDialog(MyFavoritesActivity.this, "Item was not deleted!", false);
            }
            mProgressBar.setVisibility(ProgressBar.GONE);
        }
    }

}
