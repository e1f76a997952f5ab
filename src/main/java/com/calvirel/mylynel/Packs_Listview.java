/*
 * Lists the practice packs for the technique named in the launching intent and sells or restores
 * them through in-app billing. onCreate starts the billing helper asynchronously, then
 * initializeArray fills the parallel title and ID lists, which _initMenu needs before it builds
 * the adapter. A bought pack is a true boolean in default SharedPreferences under its pack ID, and
 * clicks on a bought row open Drill_ListView. A purchase runs buyPack, purchaseItemOnClick for a
 * nonce, the billing flow, onActivityResult, mPurchaseFinishedListener, then a Verify_download
 * task whose outcome reaches verifyPurchase. A restore runs the menu action, a confirm dialog, an
 * inventory query and a restoreTransaction task, ending in finishedRestoring.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.calvirel.mylynel.classes.GetNonceFromServer;
import com.calvirel.mylynel.classes.Packs_MenuItemModel;
import com.calvirel.mylynel.classes.Packs_Menu_Adapter;
import com.calvirel.mylynel.classes.Verify_download;
import com.calvirel.mylynel.classes.restoreTransaction;
import com.calvirel.mylynel.interfaces.AfterPurchaseInterface;
import com.calvirel.mylynel.interfaces.PackInterface;
import com.calvirel.mylynel.interfaces.RestoreInterface;
import com.calvirel.speakap.util.IabHelper;
import com.calvirel.speakap.util.IabResult;
import com.calvirel.speakap.util.Inventory;
import com.calvirel.speakap.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Packs_Listview extends ListActivity implements PackInterface, AfterPurchaseInterface,RestoreInterface{

	
	public Packs_Listview() {
	}
	
	static final String TAG = "ListView";
    
    /**
     * Pack titles, index-aligned with packListID; both are rebuilt by initializeArray and read by
     * _initMenu, onListItemClick and buyPack.
     */
    public ArrayList<String> packList;
    public ArrayList<String> packListID;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	public boolean resultfromverification ;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Filled by purchaseItemOnClick and read by checkNonceandExecutePurchaseFlow, together with
     * selectedSKU.
     */
    String resultNonce = null;
    IabHelper mHelper;
    
    String selectedSKU = null;
    /**
     * Starts true and only turns false when billing setup reports failure; buyPack and the restore
     * dialog both check it.
     */
    boolean ifHelperSuccuess  = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this call has
        // to stay above it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.pack_techniques_listview);
		ActionBar bar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
		getActionBar().setTitle(getString(R.string.packs_title));
		// Setup finishes later in its listener, so ifHelperSuccuess keeps its initial true until
		// then; initializeArray must run before _initMenu, which loops over packList.
		initializeIABHelper();
		initializeArray();
		_initMenu();
	}
	
	public void initializeIABHelper()
	{
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					ifHelperSuccuess= false;
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up.
				ifHelperSuccuess= true;
			}
		});
	}
	
	
	private void _initMenu() {

		Intent intent = getIntent();
		// The technique name picks both the free pack's title and which description array the paid
		// packs use.
		String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
		
		Packs_Menu_Adapter mAdapter = new Packs_Menu_Adapter(this,this);
		 String headerTitle;
		 // Rows are added in order: this header at position 0, the free pack at 1, the "Paid"
		 // header at 2 and the packs from 3 on, which is why onListItemClick and buyPack subtract
		 // 3.
		 mAdapter.addHeader(selectedTechnique + " Practice Drills");

		 if(selectedTechnique.equals(getResources().getString(R.string.gentle)))
		 {
			 headerTitle = getResources().getString(R.string.gentleF);
		 }
		 else if(selectedTechnique.equals(getResources().getString(R.string.conti)))
		 {
			 headerTitle = getResources().getString(R.string.contiF);
		 }
		 else if(selectedTechnique.equals(getResources().getString(R.string.speaking)))
		 {
			 headerTitle = getResources().getString(R.string.speakingF);
		 }
		 else if(selectedTechnique.equals(getResources().getString(R.string.stretching)))
		 {
			 headerTitle = getResources().getString(R.string.stretchingF);
		 }
		 else if(selectedTechnique.equals(getResources().getString(R.string.syllable)))
		 {
			 headerTitle = getResources().getString(R.string.syllableF);
		 }
		 else
		 {
			 // An unknown technique gets the title "Empty", and onListItemClick does not open a
			 // drill for that title.
			 headerTitle = "Empty";
		 }
		 
		 // The free pack carries an empty pack ID and type 0, while paid packs use type 1.
		 Packs_MenuItemModel mItem = new Packs_MenuItemModel(headerTitle, "", "",0, false);
		 mAdapter.addItem(mItem);
		 
		 mAdapter.addHeader("Paid");
		 
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 
		 String[] Gdesc = this.getResources().getStringArray(R.array.GentleDesc);
		 String[] Odesc = this.getResources().getStringArray(R.array.otherDesc);
		 
		 // res always equals i, so pack i takes description i; the chosen description array needs
		 // at least packList.size() entries or indexing throws ArrayIndexOutOfBoundsException.
		 int res = 0;
		 Packs_MenuItemModel mItem1;
		 
		 for(int i=0; i< packList.size(); i++)
		 {
			 String Title = packList.get(i);
			 String ID = packListID.get(i);
			 // Unset keys default to false, so a pack counts as not bought until true is stored
			 // under its ID.
			 boolean ifBought = prefs.getBoolean(packListID.get(i).toString(), false);
			 if(ifBought)
			 {
				 if(selectedTechnique.equals(getResources().getString(R.string.gentle)))
				 {
					 mItem1  = new Packs_MenuItemModel(Title,Gdesc[res],ID, 1, true);
				 }
				 else
				 {
					 mItem1 = new Packs_MenuItemModel(Title,Odesc[res],ID, 1, true);
				 }
			 }
			 else
			 {
				 if(selectedTechnique.equals(getResources().getString(R.string.gentle)))
				 {
					 mItem1  = new Packs_MenuItemModel(Title,Gdesc[res],ID, 1, false);
				 }
				 else
				 {
					 mItem1  = new Packs_MenuItemModel(Title,Odesc[res],ID, 1, false);
				 }
			 }
			 mAdapter.addItem(mItem1);
			 res++;
			
		 }
		
		// Setting a new adapter replaces the list, which is how verifyPurchase and
		// finishedRestoring refresh the bought flags.
		setListAdapter(mAdapter);
	}
	
    public void initializeArray(){
		
		// New lists are made on every call, so finishedRestoring can call this again without
		// duplicate entries.
		packList = new ArrayList<String>();
		packListID = new ArrayList<String>();
		
		Intent intent = getIntent();
		String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
		
		String[] techMenu;
		String[] idMenu;
		// Only this name is matched literally; other names go through resource lookup by name.
		if(selectedTechnique.equals("Gentle-onsets"))
		{
			techMenu = getResources().getStringArray(R.array.Gentle);
			idMenu = getResources().getStringArray(R.array.GentleID);
		}
		else
		{
			// the pack arrays are named after the first word of the technique, the id arrays add "ID"
			String[] split = selectedTechnique.split(" ");
			// For example a technique "Stretching drills" looks up the arrays "Stretching" and
			// "StretchingID"; a missing name gives identifier 0 and getStringArray then throws
			// Resources.NotFoundException.
			int idTech = getResources().getIdentifier(split[0], "array", getPackageName());
			techMenu = getResources().getStringArray(idTech);
			idTech = getResources().getIdentifier(split[0] + "ID", "array", getPackageName());
			idMenu = getResources().getStringArray(idTech);
		}
		
		for(String techItem : techMenu)
		{
			packList.add(techItem);
		}
		
		for(String techItem : idMenu)
		{
			packListID.add(techItem);
		}
		
	}
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

    	Intent intent = getIntent();
		String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
		String packID;
		
		Packs_MenuItemModel item = (Packs_MenuItemModel) l.getItemAtPosition(position);
        String title = item.title;
        packID = item.pack_id;  //gets the ID from the body of listpack
       
		// Position 1 is the free pack; its title is sent as both the technique ID and the pack
		// name because it has no pack ID.
		if(position == 1)
		{
			if(!title.equals("Empty"))
			{
				Intent myIntent = new Intent(this,Drill_ListView.class);
			
				myIntent.putExtra(getResources().getString(R.string.selected_techID), title);
				myIntent.putExtra(getResources().getString(R.string.selected_packName), title);
				myIntent.putExtra(getResources().getString(R.string.selected_tech), selectedTechnique);
				startActivity(myIntent);
			}
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Paid rows start at position 3, so for example position 5 maps to packListID index 2.
			boolean ifBought = prefs.getBoolean(packListID.get(position-3).toString(), false);
			if(ifBought)
			{
				Intent myIntent = new Intent(this,Drill_ListView.class);
				myIntent.putExtra(getResources().getString(R.string.selected_techID), packID);
				myIntent.putExtra(getResources().getString(R.string.selected_packName), title);
				myIntent.putExtra(getResources().getString(R.string.selected_tech), selectedTechnique);
				
				startActivity(myIntent);	
			}
		}
		
	}
    
    @Override
	public void buyPack(View v) {
		
			//get the position
			int position = getListView().getPositionForView(v)-3 ;
		 
			 //get the shared preference
			//checks for the buying condition
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean ifBought = prefs.getBoolean(packListID.get(position).toString(), false);
			
			// A pack already marked bought, or a helper whose setup failed, makes the tap do
			// nothing.
			if(!ifBought && ifHelperSuccuess )
			{
				//End of initial checks
				//*****************INAPP PURCHASE****************
				//Check netwrork connection
				boolean isNetworkavail = this.isNetworkAvailable();
				if(isNetworkavail)
				{
					purchaseItemOnClick(packListID.get(position));
				}
				else
				{
					alertNetworkError();
				}
			}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // After the helper is gone, results are not passed on to the superclass either.
	    if (mHelper == null) return;

	    // Pass on the activity result to the helper for handling
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	public void purchaseItemOnClick( String selectedProdID)
	{
		
		try 
		{
			// get() makes this thread wait for the task's result; if it throws, the exception is
			// printed and resultNonce keeps whatever value it had before.
			resultNonce = (String) new GetNonceFromServer().execute(selectedProdID).get();

		} 
		catch (InterruptedException e) 
		{

			e.printStackTrace();

		} catch (ExecutionException e) 
		{

			e.printStackTrace();
		}	
		selectedSKU = selectedProdID;
		checkNonceandExecutePurchaseFlow();
	}
	
	public void checkNonceandExecutePurchaseFlow()
	{
		if(resultNonce != null)
		{
			// RC_REQUEST ties the result that comes back through onActivityResult to this flow;
			// the nonce goes in as the last argument.
			mHelper.launchPurchaseFlow(this, selectedSKU, RC_REQUEST, mPurchaseFinishedListener,resultNonce);
		}
	}
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) 
            {
                complain("Error purchasing: " + result);
                return;
            }
           
            // The return value is not used here; the verification outcome reaches verifyPurchase
            // instead.
            verifyDeveloperPayload(purchase);
        }
    };
    
    /** Starts the verification of a purchase and returns the last known verification result. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
     	// The purchase's raw JSON, signature and SKU go to the task, with this activity passed as
     	// both of its arguments.
     	new Verify_download(this,this).execute(p.getOriginalJson(),p.getSignature(),p.getSku());
		return resultfromverification;
    }
  
    /** Checks whether a network connection is available. */
    public boolean isNetworkAvailable() 
    {
        ConnectivityManager cm = 
            (ConnectivityManager) getApplicationContext().getSystemService(MainActivity.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    //alert box : complain dialog box
    void complain(String message) 
    {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        // Each failure both logs at error level and shows a dialog, so it is visible without a log
        // viewer.
        alert("Error: " + message);
    }

    //alert box : show dialog box
    void alert(String message) 
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener leaves the neutral button with its default dismiss behavior.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
    
    public void alertNetworkError()
   	{
		// The dialog cannot be cancelled with the back button; only Ok closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Packs_Listview.this);
		
		// set title
		alertDialogBuilder.setTitle("Network Error!!");
	
		// set dialog message
		alertDialogBuilder
			.setMessage("Please enable WiFi or Mobile Data to download the pack contents.")
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});	
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();	
			// show the alert dialog
			alertDialog.show();
   	}
    
    public void restoreTransaction()
    {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Packs_Listview.this);
		
		// set title
		alertDialogBuilder.setTitle("Warning!!");
	
		// set dialog message
		alertDialogBuilder
			.setMessage("Press OK if you want to Restore all your previously downloaded packs")
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Checks run in order: billing setup first, then network, and only then is the
					// inventory queried.
					if(ifHelperSuccuess)
					{
						//Check netwrork connection
						boolean isNetworkavail = isNetworkAvailable();
						if(isNetworkavail)
						{
							// Completion arrives in mGotInventoryListener.
							mHelper.queryInventoryAsync(false,mGotInventoryListener);
						}
						else
						{
							alertNetworkError();
						}
					}
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Packs_Listview.this);
						
						// set title
						alertDialogBuilder.setTitle("Billing Account Error!!");
					
						// set dialog message
						alertDialogBuilder
							.setMessage("Please setup your biling account")
							.setCancelable(false)
							.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
							}
						});	
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();	
						// show the alert dialog
						alertDialog.show();
					}
				}
			});	
		alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{	
			public void onClick(DialogInterface dialog,int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();	
		alertDialog.show();
    }
    
 // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            List<Purchase> ownedList = inventory.getAllPurchases();
            
            // Every owned purchase is passed in one list to the restore task, with this activity
            // as both of its arguments; when it ends, finishedRestoring rebuilds the screen.
            if(ownedList.size()>0)
            {
            	new restoreTransaction(Packs_Listview.this,Packs_Listview.this).execute(ownedList); 
            }
            else
            {
            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Packs_Listview.this);
				
				// set title
				alertDialogBuilder.setTitle("Error!!");
			
				// set dialog message
				alertDialogBuilder
					.setMessage("No itmes owned!!")
					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
					}
				});	
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();	
				// show the alert dialog
				alertDialog.show();
            }
        }
    };
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pack_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_homepage:
            	Intent homeIntent = new Intent(this,MainActivity.class);
            	// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity
            	// instead of stacking a new one.
            	homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(homeIntent);
                break;

            case R.id.action_restore:
            	restoreTransaction();
            	break;
                
            case android.R.id.home: 
            	// The action bar's up arrow, enabled in onCreate, acts like the back button here.
            	onBackPressed();
            	break;
                
            default:
                return super.onOptionsItemSelected(item);
        }

        // Returning true marks the item as handled; unknown items fall through to the superclass.
        return true;
    }
	
	//Callback method executed - After trans is complete
	/*the listener will be called with the verification result after server verifies the token*/
	@Override
	public void verifyPurchase(boolean result) 
	{
		if (result) 
		{
            alert("Thank you for buying");
            // _initMenu rereads the bought flags from preferences, so the rebuilt list shows the
            // pack's current state.
            _initMenu();
        }
        else 
        {
            complain("Error purchasing. Authenticity verification failed.");
        }
	}

	//Callback method executed - After the trans is restored
	@Override
	public void finishedRestoring() 
	{
		// Both steps are needed and in this order: the arrays are reloaded first, then the list is
		// rebuilt from them.
		initializeArray();
		_initMenu();
	}

	
}
