/*
 * Shows the signed-in user's own news, events and media in one sectioned list, or first asks an
 * unregistered user for a name, email and password. onStart chooses the path from the
 * application's registered flag. Launching fetches three author listings off the main thread and
 * hands the merged items and per-section counts to the adapter. ShowDialog collects details, and
 * Start checks the email, adds the author on the server and saves the details to a private file
 * and to the shared application object. Tapping a row opens a detail screen chosen by the row's
 * runtime type, with the item's fields in a bundle.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.SectionedListArrayAdapter;
import com.renronor.indyact.classes.Connection;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.News;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class MyEntriesActivity extends Activity {
    MyApplication app;
    ListView myList;
    ArrayList<News> news;
    ArrayList<Event> events;
    ArrayList<Media> media;

    ProgressBar mProgressBar;
    View mainBar;

    /**
     * When true, Launching.onPreExecute makes the main bar visible before a load; it is only read
     * in this class, never assigned, so it keeps its default of false.
     */
    boolean launching;

    /**
     * Id of the footer button marked as current. It comes from the launching intent, defaulting to
     * my_entries, and is passed on to Actions.loadPage when the user toggles pages.
     */
    int footerButton;

    /**
     * Base query URLs ending in "?": Launching appends "authorEmail=" plus the URL-encoded user
     * email to each of them.
     */
    private final String getNews = "http://203.0.113.10/indyact/IndyAct.WebServices/NewsServices.asmx/GetAuthorNewsListing?";
    private final String getEvents = "http://203.0.113.10/indyact/IndyAct.WebServices/eventservices.asmx/GetAuthorEventsListing?";
    private final String getMedia = "http://203.0.113.10/indyact/IndyAct.WebServices/mediaservices.asmx/GetAuthorMediaListing?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.myentries);

        // Holds the registration flag and user details shared across screens; the cast relies on
        // the application class being MyApplication.
        app = (MyApplication) getApplicationContext();

        mainBar = this.findViewById(R.id.mainbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Wires the row click listener now, so it is ready before Launching sets an adapter.
        myList();

        footerButton = getIntent().getIntExtra("footerButton", R.id.my_entries);
        Actions.setFooterButtonState(this, footerButton);

        ViewResizing.setPageTextResizing(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible, so the list is fetched again on every
        // return and an unregistered user is asked again. No load runs on this branch, so the
        // progress bar is hidden.
        if (!app.registered) {
            mProgressBar.setVisibility(ProgressBar.GONE);
            ShowDialog();
        } else {
            // An AsyncTask instance can execute only once, so each start builds a new one.
            Launching fillEntriesList = new Launching();
            fillEntriesList.execute();
        }

    }

    private void myList() {
        myList = (ListView) findViewById(R.id.list);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                // Rows are the News, Event and Media objects the adapter was built from, so the
                // runtime type picks both the target screen and the extras.
                Object object = myList.getItemAtPosition(position);
                if (object instanceof News) {
                    intent = new Intent(getApplicationContext(),
                            NewsDetailsActivity.class);
                    bundle.putInt("categoryPosition", -1);
                    bundle.putInt("newsId",
                            ((News) (object)).getId());
                    bundle.putString(
                            "newsTitle",
                            ((News) (object)).getTitle());
                    bundle.putString(
                            "newsBody",
                            ((News) (object)).getBody());
                    bundle.putString("newsDate",
                            ((News) (object)).getDate());
                    bundle.putString("caller", "newslist");
                    bundle.putStringArrayList("newsImageUrl", ((News) (object)).getImageUrlToDisplay());
                    bundle.putString("activity", "MyEntriesActivity");
                } else if (object instanceof Event) {
                    intent = new Intent(getApplicationContext(),
                            EventsDetailsActivity.class);
                    bundle.putInt("eventId", ((Event) (object)).getId());
                    bundle.putString("eventName",
                            ((Event) (object)).getName());
                    bundle.putString(
                            "eventDescription",
                            ((Event) (object)).getDescription());
                    bundle.putString("eventDate",
                            ((Event) (object)).getDate());
                    bundle.putString("caller", "eventslist");
                    bundle.putString("eventLocation",
                            ((Event) (object)).getLocation());
                    bundle.putStringArrayList("eventImageUrl", ((Event) (object)).getImageUrlToDisplay());
                    bundle.putString("activity", "MyEntriesActivity");
                } else if (object instanceof Media) {
                    intent = new Intent(getApplicationContext(),
                            DisplayActivity.class);
                    bundle.putString("caption", ((Media) (object)).getcaption());
                    bundle.putString("date", ((Media) (object)).getpublishingDate());
                    bundle.putString("imageUrl", ((Media) (object)).getImageUrl());
                    bundle.putString("activity", "MyEntriesActivity");
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the registration dialog from the dialog_attend layout. The three fields are read only
     * when submit is pressed, and the clicked-button value Android passes to onClick is handed to
     * Start as its id.
     */
    public void ShowDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View textEntryView = inflater.inflate(R.layout.dialog_attend,
                null);
        final EditText name = (EditText) textEntryView.findViewById(R.id.name);
        final EditText email = (EditText) textEntryView
                .findViewById(R.id.email);
        final EditText password = (EditText) textEntryView
                .findViewById(R.id.password);
        builder.setView(textEntryView).setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String userEmail = email.getText().toString();
                        String userName = name.getText().toString();
                        String userPassword = password.getText().toString();
                        // The dialog is closed before the network task starts, so it does not stay
                        // on screen while the request runs.
                        dialog.dismiss();
                        Start start = new Start(id, userName, userEmail, userPassword);
                        start.execute();
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel action
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Registers the author off the main thread. The inputs are captured in the constructor because
     * doInBackground ignores its varargs. conn is kept as a field so onPostExecute can read its
     * error message for codes 4 and 5.
     */
    public class Start extends AsyncTask<String, Void, Integer> {
        String userEmail;
        String userName;
        String userPassword;
        int id;
        Connection conn;

        public Start(int id, String userName, String userEmail, String userPassword) {
            this.userEmail = userEmail;
            this.userName = userName;
            this.userPassword = userPassword;
            this.id = id;
        }

        // Result codes: 1 email not unique, 2 empty field, 3 author added,
        // 4 sending failed, 5 connection failed
        @Override
        protected Integer doInBackground(String... email) {
            Integer result;

            // All three fields must be non-empty, otherwise code 2. The password is never put in a
            // request URL; it is only checked here and stored locally.
            if (!userName.equals("") && !userEmail.equals("") && !userPassword.equals("")) {
                // isUnique makes a network call, which is allowed here because doInBackground runs
                // off the main thread.
                if (isUnique(userEmail)) {
                    String myUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/AddAuthor?name="
                            + android.net.Uri.encode(userName) + "&email=" + android.net.Uri.encode(userEmail);
                    conn = new Connection(myUrl);
                    // The Connection may already record an error when it is built, giving code 5
                    // before anything is sent. After send, an error gives 4; otherwise the result
                    // is 3.
                    if (conn.getError().getState()) {
                        result = 5;
                    } else {
                        String s = conn.send();
                        // The server's reply is only logged: success is decided by the
                        // connection's error state, not by the reply text.
                        Log.d("result", s);
                        if (conn.getError().getState()) {
                            result = 4;
                        } else {
                            result = 3;
                        }
                    }
                    // the account is kept once the server has added the author
                    if (result == 3) try {
                        // MODE_PRIVATE replaces any earlier file. The lines are name, email and
                        // password, in that order. The in-memory fields are set before the write,
                        // so the app counts as registered for this run even if the write throws.
                        FileOutputStream fos = openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE);
                        app.userEmail = userEmail;
                        app.userName = userName;
                        app.userPassword = userPassword;
                        app.registered = true;
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
                        bw.write(userName);
                        bw.newLine();
                        bw.write(userEmail);
                        bw.newLine();
                        bw.write(userPassword);
                        bw.newLine();
                        // Closing the BufferedWriter flushes the three lines to the stream.
                        bw.close();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }

            return result;
        }

        /**
         * Runs on the UI thread, which is why the dialogs and startActivity calls are made here
         * rather than in doInBackground.
         */
        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case 1:
                    try {
                        // For code 1, the entered details are stored exactly as after a successful
                        // add, and then the user is told the email already exists.
                        FileOutputStream fos = openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE);
                        app.userEmail = userEmail;
                        app.userName = userName;
                        app.userPassword = userPassword;
                        app.registered = true;
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
                        bw.write(userName);
                        bw.newLine();
                        bw.write(userEmail);
                        bw.newLine();
                        bw.write(userPassword);
                        bw.newLine();
                        bw.close();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                    Actions.onCreateDialog(MyEntriesActivity.this, "This E-mail already exist!", false);
                    break;
                case 2:
                    Actions.onCreateDialog(MyEntriesActivity.this, "Username, email and password can't be empty!", false);
                    break;
                case 3:
                    // The stored id picks which creation screen opens; when it matches none of the
                    // three bar ids, no screen is opened.
                    if (id == R.id.start_event_bar) {
                        Intent intent = new Intent(MyEntriesActivity.this, StartEventActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.tell_story_bar) {
                        Intent intent = new Intent(MyEntriesActivity.this, TellStoryActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.upload_bar) {
                        Intent intent = new Intent(MyEntriesActivity.this, UploadMediaActivity.class);
                        startActivity(intent);
                    }

                    break;
                case 4:
                    // error
                    Actions.onCreateDialog(MyEntriesActivity.this, conn.getError().getMessage(), false);
                    break;
                case 5:
                    // error
                    Actions.onCreateDialog(MyEntriesActivity.this, conn.getError().getMessage(), false);
                    break;

            }
        }
    }

    /**
     * Asks the server whether the email is unused. Parser and IO exceptions are caught, leaving
     * result empty. Traced: a reply of "false" returns false, "true" returns true, and an empty
     * result returns true.
     */
    public boolean isUnique(String email) {

        String url = "http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/IsAuthorEmailUnique?email=" + android.net.Uri.encode(email);
        String result = "";
        try {
            result = Actions.readEmail(url);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // only the server's "false" means taken: a failed check leaves it to AddAuthor, which fails too and says why
        return !result.equals("false");
    }

    /**
     * Layout click handlers take a View: backTo closes this screen, onToggle hands the tapped
     * footer view to Actions.loadPage, and search opens the system search UI.
     */
    public void backTo(View v) {
        finish();
    }

    public void onToggle(View v) {
        Actions.loadPage(v, this, footerButton);
    }

    public void search(View v) {
        this.onSearchRequested();
    }

    /**
     * Loads the author's three listings. The arrays, counts and merged list are written in
     * doInBackground and read in onPostExecute, and AsyncTask makes those writes visible on the UI
     * thread.
     */
    protected class Launching extends AsyncTask<Void, Void, Integer> {

        News[] n = null;
        Event[] e = null;
        Media[] m = null;
        int nC = 0;
        int eC = 0;
        int mC = 0;

        /**
         * error1 to error3 hold the result of each listing read; error is the one shown.
         */
        com.renronor.indyact.classes.Error error, error1, error2, error3;

        ArrayList<Object> objects = new ArrayList<Object>();

        @Override
        protected void onPreExecute() {
            if (launching) {
                mainBar.setVisibility(View.VISIBLE);
            }
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.bringToFront();
        }

        @Override
        protected Integer doInBackground(Void... arg) {

            Log.d("email=", app.userEmail);
            // Each AtomicReference serves as an out-parameter: the Actions.read* call stores the
            // parsed array in it and returns an Error object.
            AtomicReference<News[]> refN = new AtomicReference<News[]>(null);
            AtomicReference<Event[]> refE = new AtomicReference<Event[]>(null);
            AtomicReference<Media[]> refM = new AtomicReference<Media[]>(null);

            try {

                // The three requests run one after another with the same encoded email, so the
                // load time is the sum of all three.
                error1 = Actions.readNews(refN, getNews + "authorEmail=" + android.net.Uri.encode(app.userEmail));
                Log.d("passed after news", "events");
                error2 = Actions.readEvents(refE, getEvents + "authorEmail=" + android.net.Uri.encode(app.userEmail));
                Log.d("passed after events", "events");
                error3 = Actions.readMedia(refM, getMedia + "authorEmail=" + android.net.Uri.encode(app.userEmail));
                // the first of the three that failed is shown
                error = error1.getState() ? error1 : error2.getState() ? error2 : error3;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }

            n = refN.get();
            e = refE.get();
            m = refM.get();

            // The counts tell the adapter where each section starts. For example, 2 news, 1 event
            // and 3 media give positions 0 and 1 for news, 2 for the event, 3 to 5 for media, with
            // counts 2, 1 and 3.
            nC = n.length;
            eC = e.length;
            mC = m.length;

            // The order news, events, media must match the order of the counts passed to the
            // adapter.
            objects.addAll(new ArrayList<Object>(Arrays.asList(n)));
            objects.addAll(new ArrayList<Object>(Arrays.asList(e)));
            objects.addAll(new ArrayList<Object>(Arrays.asList(m)));

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // On error, a dialog is shown and the current adapter is left as it is.
            if (error.getState()) {
                mProgressBar.setVisibility(ProgressBar.GONE);
                Actions.onCreateDialog(MyEntriesActivity.this, error.getMessage(), false);
            } else {
                SectionedListArrayAdapter adapter =
                        new SectionedListArrayAdapter(MyEntriesActivity.this, objects.toArray(new Object[objects.size()]), nC, eC, mC);
                myList.setAdapter(adapter);
            }

            // Hides the progress bar after either branch.
            mProgressBar.setVisibility(ProgressBar.GONE);
        }
    }
}
