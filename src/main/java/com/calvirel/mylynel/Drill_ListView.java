/*
 * Shows the drills for the technique named in the launching intent, rates the rows with zero to
 * three stars from saved attempt scores, and opens a new practice session when a drill is tapped.
 * initializeArray fills drillList, starCountLogic reads saved JSON score lists for the first three
 * drills from the default SharedPreferences into starsArray and sets the progress message, and
 * _initMenu pairs both lists by index into adapter rows. That order is required because each step
 * reads what the one before built. createFiles bumps a persistent session counter, makes a
 * numbered session folder holding a score file, and starts TherapyContainer with the selection
 * plus the session path and number.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.mylynel.classes.Drill_MenuItemModel;
import com.calvirel.mylynel.classes.Drill_Menu_Adapter;
import com.calvirel.mylynel.classes.FileOperationClass;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Drill_ListView extends ListActivity{

    private TextView selected_tv, date_tv, selectedpack_tv,stars_msg_tv;
    /**
     * Drill titles in display order; entry i lines up with starsArray entry i when _initMenu
     * builds the rows.
     */
    public  ArrayList<String> drillList;
    private String pathPrac;
    /**
     * Last issued practice session number, read from and written back to preferences in
     * createFiles.
     */
    private int globalRecordingCountPractice;
    /**
     * Summed scores as decimal strings, one per each of the first three drills, "0" where nothing
     * is stored.
     */
    public  ArrayList<String> starsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, or Android throws once content has been
        // added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.drill_listview);

        //Customize ActionBar
        ActionBar bar=getActionBar();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        bar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_bg));
        getActionBar().setTitle(this.getString(R.string.drill_title));

        Calendar c = Calendar.getInstance();
        // Day, abbreviated month name and four-digit year, formatted in the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());

        selected_tv     =  (TextView)findViewById(R.id.tech_tv);
        selectedpack_tv =  (TextView)findViewById(R.id.pack_tv);
        date_tv         =  (TextView)findViewById(R.id.date_tv);
        stars_msg_tv = (TextView)findViewById(R.id.stars_msg_tv);

        Intent intent = getIntent();
        String selectedPackName = intent.getStringExtra(getResources().getString(R.string.selected_packName));
        String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));

        date_tv.setText(formattedDate);
        selected_tv.setText(selectedTechnique);
        selectedpack_tv.setText(selectedPackName);

        // starCountLogic reads drillList entries 0 to 2, and _initMenu indexes starsArray by drill
        // position, so these three calls must stay in this order.
        initializeArray();
        starCountLogic();
        //initialize Menu after all the Layout,TextView and Intents are over
        _initMenu();
    }

    /**
     * Builds one adapter row per drill, turning each summed score into a star level.
     */
    private void _initMenu() {

        Intent intent = getIntent();
        intent.getStringExtra(getResources().getString(R.string.selected_tech));

        Drill_Menu_Adapter mAdapter = new Drill_Menu_Adapter(this);
        for(int i=0;i<drillList.size();i++) {
            int starCount=0;
            int count = Integer.parseInt(starsArray.get(i));

            // A sum of 0 gives no stars, 1 to 3 gives one, 4 to 6 gives two, and 7 or more gives
            // three; for example a sum of 5 shows two stars.
            if (count < 4 && count!= 0) {
                starCount = 1;
            } else if (count >= 4 && count < 7) {
                starCount = 2;
            } else if (count >= 7 && count!=0) {
                starCount = 3;
            }
            Drill_MenuItemModel mItem = new Drill_MenuItemModel(drillList.get(i),starCount);
            mAdapter.addItem(mItem);
        }

        // Initially assign Adapter
        setListAdapter(mAdapter);
    }

    /**
     * Each drill's key is the pack name joined directly to the drill title, so pack "A" with drill
     * "B" is read from key "AB"; its value is a JSON list that countStars sums.
     */
    private void starCountLogic() {
        starsArray = new ArrayList<String>();
        //Count Stars
        Intent intent = getIntent();
        intent.getStringExtra(getResources().getString(R.string.selected_techID));
        String selectedPackname = intent.getStringExtra(getResources().getString(R.string.selected_packName));
        //Row 1
        String key1 = selectedPackname+drillList.get(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String wrdAttempt1 = prefs.getString(key1, null);

        List<String> attempted;
        Gson gson = new Gson();
        int row1 =0;
        //if previous practice words attempted are present,add the Count.
        if(wrdAttempt1!=null) {
            // Gson yields a raw List here, and countStars relies on each entry being an integer
            // string.
            attempted = gson.fromJson(wrdAttempt1, List.class);
            row1 = countStars(attempted);
            starsArray.add(String.valueOf(row1));
        }
        else
            starsArray.add(String.valueOf(0));

        //Row 2
        String key2= selectedPackname+drillList.get(1);
        String wrdAttempt2 = prefs.getString(key2, null);
        int row2 =0;
        if(wrdAttempt2!=null) {
            attempted = gson.fromJson(wrdAttempt2, List.class);
            row2 = countStars(attempted);
            starsArray.add(String.valueOf(row2));
        }
        else
            starsArray.add(String.valueOf(0));

        //Row 3
        String key3= selectedPackname+drillList.get(2);
        String wrdAttempt3 = prefs.getString(key3, null);
        int row3 =0;
        if(wrdAttempt3!=null) {
            attempted = gson.fromJson(wrdAttempt3, List.class);
            row3 = countStars(attempted);
            starsArray.add(String.valueOf(row3));
        }
        else
            starsArray.add(String.valueOf(0));

        // The master message needs all three sums at 7 or more, which is three stars on every row;
        // the weaker message needs each sum at 1 or more. When neither holds, setText is not
        // called, so any text already in the view stays.
        if((Integer.parseInt(starsArray.get(0)) >= 7) &&
                (Integer.parseInt(starsArray.get(1)) >= 7)
                && (Integer.parseInt(starsArray.get(2)) >= 7)){

            stars_msg_tv.setText(getResources().getString(R.string.master_msg));
            stars_msg_tv.setTextColor(getResources().getColor(R.color.yellowColor));
        }
        else if((Integer.parseInt(starsArray.get(0)) >= 1) &&
                (Integer.parseInt(starsArray.get(1)) >= 1)
                && (Integer.parseInt(starsArray.get(2)) >= 1)){
            stars_msg_tv.setText(getResources().getString(R.string.almost_msg));
            stars_msg_tv.setTextColor(getResources().getColor(R.color.LightGreyColor));
       }
    }


    /**
     * Adds up the entries with Integer.parseInt; an empty list gives 0, and ["2","3","1"] gives 6,
     * which _initMenu shows as two stars.
     */
    private int countStars(List<String> attempted) {
        //Count stars from the attempted arrayList
        int wordsAttempt = 0;
        if (attempted.size() > 0) {
            for (int i = 0; i < attempted.size(); i++) {
                wordsAttempt += Integer.parseInt(attempted.get(i));
            }
            return wordsAttempt;
        } else
            return wordsAttempt;

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        Drill_MenuItemModel item = (Drill_MenuItemModel) l.getItemAtPosition(position);
        String title = item.title;

        // Rows whose title ends with "Empty" do nothing when tapped.
        if(!title.endsWith("Empty"))
            createFiles(title);
    }

    public void createFiles(String drill){

        // Counts the sessions already stored under the app's practice folder; at 20 or more no new
        // session is made.
        int  totalSessions = FileOperationClass.checkTotalSessionLimit(getFilesDir().getAbsolutePath() + "", "practice");
        Log.i("Session count = ",String.valueOf(totalSessions));

        if(totalSessions >= 20){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so its only exit is OK, which opens the screen for
            // deleting saved sessions.
            builder.setTitle("Maximum saved session limit reached").setMessage("Please delete an old session")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent myIntent = new Intent(getApplicationContext(), Therapy_delete_listview.class);
                            startActivity(myIntent);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        else{
            SharedPreferences prefs              = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The counter survives restarts and is committed before the folder is made, so a
            // number is used up even if later steps fail and no new folder reuses an earlier
            // number.
            globalRecordingCountPractice         = prefs.getInt(getResources().getString(R.string.GLOBALRECORDINGCOUNTPRACTICE), 0);

            globalRecordingCountPractice++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(getResources().getString(R.string.GLOBALRECORDINGCOUNTPRACTICE), globalRecordingCountPractice);
            editor.commit();

            // With a stored counter of 6 this becomes <files dir>/practice/session_7.
            pathPrac = getFilesDir().getAbsolutePath()+"/practice/session_"+String.valueOf(globalRecordingCountPractice);

            boolean dirExists = FileOperationClass.createDir(pathPrac);
            Intent intent            = getIntent();
            String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
            String selectedTechID    = intent.getStringExtra(getResources().getString(R.string.selected_techID));
            String selectedPackname  = intent.getStringExtra(getResources().getString(R.string.selected_packName));

            // When the folder cannot be made, the method ends with no message and no navigation.
            if(dirExists){
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = df.format(c.getTime());

                // The header has five lines: "Date <date>", "SessionNumber 7", the technique, the
                // drill, and the pack name and technique id joined by a semicolon.
                String dataToWrite = "Date "+formattedDate+"\n"+"SessionNumber "+globalRecordingCountPractice+"\n"+
                        selectedTechnique+"\n"+ drill+"\n"+ selectedPackname+";"+selectedTechID  ;

                File scoreFile = FileOperationClass.createFile(pathPrac, getResources().getString(R.string.prac_score_file));

                if(scoreFile.exists()){

                    boolean fileWritten = FileOperationClass.writeFile(scoreFile,dataToWrite);

                    // On a failed write the user sees a toast and the score file is deleted, but
                    // the session folder stays and the counter is not rolled back.
                    if(!fileWritten){
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));

                        TextView text = (TextView) layout.findViewById(R.id.text);
                        text.setText("File Writing failed");

                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast.setView(layout);
                        toast.show();

                        boolean deleteFlag = FileOperationClass.deleteFile(scoreFile);
                        Log.i("delete Flag",String.valueOf(deleteFlag));
                    }

                    else {

                        // Passes on the same selection plus the drill, folder and session number,
                        // so the next screen can add to this session.
                        Intent myIntent = new Intent( this , TherapyContainer.class);
                        myIntent.putExtra(getResources().getString(R.string.selected_techID),selectedTechID);
                        myIntent.putExtra(getResources().getString(R.string.selected_packName),selectedPackname);
                        myIntent.putExtra(getResources().getString(R.string.selected_tech),selectedTechnique);
                        myIntent.putExtra(getResources().getString(R.string.selected_drill),drill);
                        myIntent.putExtra(getResources().getString(R.string.session_path),pathPrac);
                        myIntent.putExtra(getResources().getString(R.string.session_number), String.valueOf(globalRecordingCountPractice));
                        startActivity(myIntent);
                    }

                    Log.i("Questionairre", dataToWrite);
                }

                else{
                    // Shown when the score file is missing after the create call; no session is
                    // started.
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));

                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText("File Creation failed");

                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.setView(layout);
                    toast.show();
                }
            }
        }
    }

    /**
     * Picks the GentleDrill array when the technique extra equals the GENTLE string and OtherDrill
     * for any other value, so that extra must be present in the intent.
     */
    public void initializeArray() {

        drillList = new ArrayList<>();
        Intent intent = getIntent();
        String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));

        if(selectedTechnique.equals(getResources().getString(R.string.GENTLE))){
            String[] techMenu = getResources().getStringArray(R.array.GentleDrill);
            for (String item : techMenu) {
                drillList.add(item);
            }

        }else {
            String[] techMenu = getResources().getStringArray(R.array.OtherDrill);
            for (String item : techMenu) {
                drillList.add(item);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //its used to convert xml to java Objects
        MenuInflater menuInflater=getMenuInflater();
        // Adds the drill menu's items, such as the home page action handled below, to the action
        // bar.
        menuInflater.inflate(R.menu.drill_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent homeIntent;
        switch(item.getItemId()){
            // The up arrow acts like Back and returns to the previous screen.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_homepage:
                //intent to homepage
                homeIntent =new Intent(this,MainActivity.class);
                // With CLEAR_TOP, any activities above an existing MainActivity in the task are
                // finished, so the user lands on the home screen.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Rebuilds the list so the stars reflect scores saved during a session just finished; since
     * onResume also follows onCreate, this work runs twice on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initializeArray();
        starCountLogic();
        _initMenu();
    }

}
