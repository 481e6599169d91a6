/*
 * Shows a list of bundled sounds that the user can preview or install as the default ringtone, the
 * default notification sound or one contact's ringtone. Row positions index the parallel titles
 * and sound arrays. Tapping a row or its menu icon slides in one shared action panel; its buttons
 * first copy the chosen raw resource to external storage through saveAs, which sets soundFile,
 * then either register that file with MediaStore and RingtoneManager or open the contact picker,
 * whose answer arrives in onActivityResult. Play icons drive one shared MediaPlayer through index,
 * tempIndex, isSame and tempview. Startup also checks connectivity, runs a background XML parse,
 * loads an interstitial and adds a banner on each resume; back opens a custom exit dialog filled
 * from the static appsList.
 */
package com.daltevo.ringtones;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ListDisplay extends Activity {
	/**
	 * Request code passed to startActivityForResult for the contact picker; onActivityResult acts
	 * only when the returned code equals it.
	 */
	public static final int PICK_CONTACT = 72*1024+1;

	/**
	 * Ad unit id read by displayAds each time it builds a banner.
	 */
	public static String Banner_Ad_id="YOUR_BANNER_AD_UNIT_ID";
	/**
	 * Display names shown by the adapter; order must match sound[], since one row position indexes
	 * both arrays.
	 */
	String[] titles = { 
			"River",
			"Ocean",
			"Orchestral",
			"Water Fall sound",
			"Rain",
			"Nature Sound1",
			"Nature Sound2",
			"Rain On Green House",
			"Thunder",
			"Silencer",
			"Minigun",
			"WaterFall Sound1",
			"WaterFall Sound2",
			"Baby Laugh",
			"Kiss",
			"Whistle",
			"Baby Girl Cry",
			"Car Alarm",
			"Police",
			"Siren",
			"Music",
			"Zen",
			"Coyote1",
			"Coyote2",
			"Beep",
			} ;
	/**
	 * Raw resources parallel to titles; a row position indexes both arrays directly.
	 */
	int sound[]={
			R.raw.sound1,
			R.raw.sound2,
			R.raw.sound10,
			R.raw.s8,
			R.raw.s10,
			R.raw.s7,
			R.raw.s9,
			R.raw.greenhouse,
			R.raw.thunder,
			R.raw.silencer,
			R.raw.minigun,
			R.raw.s3,
			R.raw.s4,
			R.raw.babylaugh,
			R.raw.kiss,
			R.raw.whistle,
			R.raw.babygirlcry,
			R.raw.caralarm,
			R.raw.police,
			R.raw.siren,
			R.raw.sound16,
			R.raw.sound13,
			R.raw.coyote1,
			R.raw.coyote2,
			R.raw.beep,
	};
	ListView list;
	/**
	 * Shared action panel holding the ringtone, contact, notification and close buttons; hidden
	 * until a row or menu icon is tapped.
	 */
	RelativeLayout pannel;

	/**
	 * Row position of the most recent play tap; soundPlay reads it to choose sound[index].
	 */
	int index=0;
	/**
	 * Set to true at the end of every play tap, so from the second tap on the previous-player
	 * branch always resets it first.
	 */
	boolean click=false;

	/**
	 * Screen size in pixels, used by onBackPressed to scale the exit dialog from a 480x800
	 * reference layout.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * Pulsing scale animation shared by the four app icons in the exit dialog.
	 */
	private Animation animation; 
	/**
	 * Single preview player; soundPlay replaces it and onDestroy releases it.
	 */
	MediaPlayer mPlayer;
	/**
	 * Folder that saveAs writes into, rebuilt on every call.
	 */
	String dataPath;
	/**
	 * File written by the last successful saveAs; the ringtone, notification and contact actions
	 * all read it.
	 */
	File soundFile;
	/**
	 * Play icon tapped last, kept so its icon can be reset to play when another tap stops the
	 * sound.
	 */
	ImageView tempview;
	/**
	 * Together with tempIndex, decides whether a repeated tap on the same row stops or restarts
	 * its sound.
	 */
	private boolean isSame=false;
	/**
	 * Row whose sound was last started; -1 means none yet, so the first tap on any row always
	 * plays.
	 */
	int tempIndex=-1;
	private Dialog customDialog;
	/**
	 * Connectivity result taken once in onCreate; it gates the background load and the exit
	 * dialog's app icon layout and clicks.
	 */
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	/**
	 * Static list read by the exit dialog; its entries are used only when it holds at least four.
	 */
	public static List<App> appsList;

	/**
	 * Set to null in onBackPressed, which makes the onAdLoaded check skip showing an ad that
	 * finishes loading later.
	 */
	private InterstitialAd interstitialAd;

	private String Interstitial_Ad_id="YOUR_INTERSTITIAL_AD_UNIT_ID";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.listdisplay);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;


		// The adapter receives the same titles array, so its rows line up with sound[].
		CustomList adapter = new CustomList(ListDisplay.this, titles);

		pannel=(RelativeLayout) findViewById(R.id.pannel);
		// Hidden at start; only the item click or the menu icon makes it visible.
		pannel.setVisibility(View.INVISIBLE);
		list=(ListView)findViewById(R.id.list);
		list.setAdapter(adapter);

		// A tap anywhere on a row slides the panel in and rebinds its three action buttons to this
		// row's position, replacing any listeners from an earlier row.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Animation anim = AnimationUtils.loadAnimation(ListDisplay.this, R.anim.slide_in_up);
				pannel.startAnimation(anim);
				pannel.setVisibility(View.VISIBLE);
				ImageView ringlayout = (ImageView) findViewById(R.id.callerringtone);
				ImageView contactlayout = (ImageView) findViewById(R.id.contact);
				ImageView notifylayout = (ImageView) findViewById(R.id.notification);
				// The close button only slides the panel out; it does not stop a preview.
				ImageView close=(ImageView) findViewById(R.id.close);
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Animation anim = AnimationUtils.loadAnimation(ListDisplay.this, R.anim.slide_out_up);
						pannel.startAnimation(anim);
						pannel.setVisibility(View.INVISIBLE);

					}
				});
				ringlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// saveAs must run first: it assigns soundFile, which every line below
						// reads; when the copy fails, nothing below runs.
						if(!saveAs(sound[position])) return;
						pannel.setVisibility(View.INVISIBLE);
						// MediaStore row flagged only as a ringtone, with TITLE and DATA taken
						// from the freshly copied file.
						final ContentValues content = new ContentValues();              
						content.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());         
						content.put(MediaStore.MediaColumns.TITLE, soundFile.getName());                 
						content.put(MediaStore.MediaColumns.SIZE, soundFile.length());
						content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");           
						content.put(MediaStore.Audio.Media.ARTIST, "artist");          
						content.put(MediaStore.Audio.Media.DURATION, soundFile.length());             
						content.put(MediaStore.Audio.Media.IS_RINGTONE, true);          
						content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);           
						content.put(MediaStore.Audio.Media.IS_ALARM, false);               
						content.put(MediaStore.Audio.Media.IS_MUSIC, false);                  
						//Insert it into the database
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(ListDisplay.this.soundFile.getAbsolutePath());
						// Removes any existing MediaStore row for the same path before inserting,
						// so the path maps to one row.
						getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + ListDisplay.this.soundFile.getAbsolutePath() + "\"", null);
						Uri newUri = getApplicationContext().getContentResolver().insert(uri, content);
						// The URI returned by insert becomes the phone's default ringtone.
						RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
						Toast.makeText(getApplicationContext(), "set the ringtone sucessfully", Toast.LENGTH_LONG).show();


					}
				});
				// The chosen sound is copied now, before the picker opens.
				contactlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The copy is made before the picker opens, and the picker opens only when
						// it succeeds; onActivityResult later assigns whatever soundFile points to
						// at that moment.
						if(!saveAs(sound[position])) return;
						pannel.setVisibility(View.INVISIBLE);
						final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

						startActivityForResult(intent, PICK_CONTACT);	



					}
				});
				// Same sequence as the ringtone action, but the row is flagged as a notification
				// and set as the default notification sound.
				notifylayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!saveAs(sound[position])) return;
						pannel.setVisibility(View.INVISIBLE);
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
						values.put(MediaStore.MediaColumns.TITLE, soundFile.getName());
						values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
						values.put(MediaStore.Audio.Media.ARTIST, "artist");
						values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
						values.put(MediaStore.Audio.Media.IS_ALARM, false);
						values.put(MediaStore.Audio.Media.IS_MUSIC, false);

						Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
						getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + soundFile.getAbsolutePath() + "\"", null);

						Uri newUri = getApplicationContext().getContentResolver().insert(uri, values);

						RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);	
						Toast.makeText(getApplicationContext(), "set the notification sucessfully", Toast.LENGTH_LONG).show();


					}
				});

			}
		});

		// Same metrics as read earlier; these values stay in the fields for onBackPressed.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// Scales from 100% to 90% around the view's centre over 300 ms and reverses forever,
		// giving a steady pulse.
		animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();


		// Without connectivity the background parse is never started.
		if (isInternetPresent){
			new LoadApps().execute("");
		}

		interstitialAd= new InterstitialAd(this);
		interstitialAd.setAdUnitId(Interstitial_Ad_id);

		// Shows the interstitial as soon as it loads; a failed load does nothing.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialRequest);
	}

	@Override
	public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT) :
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri contactData = data.getData();
					// The last path segment of the picked contact URI is stored as RAW_CONTACT_ID
					// in the update values.
					String rawContactId = contactData.getLastPathSegment();
					final String[] PROJECTION = new String[] {ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.Contacts.HAS_PHONE_NUMBER};
					// Reads the picked contact's id and display name; an empty cursor makes
					// getString throw, which the catch turns into a toast.
					Cursor c =  getContentResolver().query(contactData, PROJECTION, null, null, null);
					c.moveToFirst();
					int idx = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID);			    
					String id = c.getString(idx);
					int columnIndex = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
					final String name = c.getString(columnIndex);
					// Update target is the contact row built from the queried id.
					Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
					c.close();
					ContentValues values = new ContentValues();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
					// Uses whatever soundFile holds now, which is the copy made just before the
					// picker opened.
					values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,soundFile.getAbsolutePath());

					getContentResolver().update(uri, values, null, null);

					Toast.makeText(this, "Ringtone assigned to: "+name, Toast.LENGTH_LONG).show();
				}
				catch(Exception ex) {
					Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
					Log.e("exception", ex.getMessage());
				}            
			}
		}
	}



	/**
	 * Adapter that builds each row and attaches its play and menu listeners, which act on
	 * ListDisplay's shared fields.
	 */
	public class CustomList extends ArrayAdapter<String>{
		private final Activity context;
		private final String[] titles;



		public CustomList(Activity context,
				String[] titles) {
			// Passing the same array to ArrayAdapter makes the row count equal titles.length.
			super(context, R.layout.list_row, titles);
			this.context = context;
			this.titles = titles;


		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView= inflater.inflate(R.layout.list_row, null, true);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.title);

			final ImageView play = (ImageView) rowView.findViewById(R.id.imageView2);
			final ImageView list_img = (ImageView) rowView.findViewById(R.id.menu);


			play.setImageResource(R.drawable.av_play);
			list_img.setImageResource(R.drawable.menu_normal);
			txtTitle.setText(titles[position]);
			// Menu icon opens the same shared panel as a row tap and rebinds the three actions to
			// this row's position.
			list_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(ListDisplay.this, R.anim.slide_in_up);
					pannel.startAnimation(anim);
					pannel.setVisibility(View.VISIBLE);
					ImageView ringlayout = (ImageView) findViewById(R.id.callerringtone);
					ImageView contactlayout = (ImageView) findViewById(R.id.contact);
					ImageView notifylayout = (ImageView) findViewById(R.id.notification);

					ImageView close=(ImageView) findViewById(R.id.close);
					close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Animation anim = AnimationUtils.loadAnimation(ListDisplay.this, R.anim.slide_out_up);
							pannel.startAnimation(anim);
							pannel.setVisibility(View.INVISIBLE);

						}
					});


					ringlayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A failed copy leaves the panel open and changes no setting.
							if(!saveAs(sound[position])) return;
							pannel.setVisibility(View.INVISIBLE);
							final ContentValues content = new ContentValues();              
							content.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());         
							content.put(MediaStore.MediaColumns.TITLE, soundFile.getName());                 
							content.put(MediaStore.MediaColumns.SIZE, soundFile.length());
							content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");           
							content.put(MediaStore.Audio.Media.ARTIST, "artist");          
							content.put(MediaStore.Audio.Media.DURATION, soundFile.length());             
							content.put(MediaStore.Audio.Media.IS_RINGTONE, true);          
							content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);           
							content.put(MediaStore.Audio.Media.IS_ALARM, false);               
							content.put(MediaStore.Audio.Media.IS_MUSIC, false);                  
							//Insert it into the database
							Uri uri = MediaStore.Audio.Media.getContentUriForPath(ListDisplay.this.soundFile.getAbsolutePath());
							getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + ListDisplay.this.soundFile.getAbsolutePath() + "\"", null);
							Uri newUri = getApplicationContext().getContentResolver().insert(uri, content);
							RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
							Toast.makeText(getApplicationContext(), "set the ringtone sucessfully", Toast.LENGTH_LONG).show();


						}
					});
					contactlayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if(!saveAs(sound[position])) return;
							pannel.setVisibility(View.INVISIBLE);
							//set to contact
							final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

							startActivityForResult(intent, PICK_CONTACT);	

						}
					});

					notifylayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if(!saveAs(sound[position])) return;
							pannel.setVisibility(View.INVISIBLE);

							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
							values.put(MediaStore.MediaColumns.TITLE, soundFile.getName());
							values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
							values.put(MediaStore.Audio.Media.ARTIST, "artist");
							values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
							values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
							values.put(MediaStore.Audio.Media.IS_ALARM, false);
							values.put(MediaStore.Audio.Media.IS_MUSIC, false);

							Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
							getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + soundFile.getAbsolutePath() + "\"", null);

							Uri newUri = getApplicationContext().getContentResolver().insert(uri, values);

							RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);	
							Toast.makeText(getApplicationContext(), "set the notification sucessfully", Toast.LENGTH_LONG).show();


						}
					});
				}

			});

			// Toggles preview playback. Trace: first tap on row 3 plays it and sets tempIndex to
			// 3; a second tap on row 3 stops it, finds tempIndex equal to index and sets isSame; a
			// third tap clears isSame and plays again. A tap on row 5 while row 3 plays stops row
			// 3 and, since 3 differs from 5, plays row 5.
			play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView imgView=(ImageView)v;
					// Position is looked up from the list at click time rather than taken from
					// getView's argument.
					int position=list.getPositionForView((View) v.getParent());
					index=position;
					// Any earlier tap means a player may be running; it is stopped and the old
					// icon reset before deciding what to do.
					if(tempview!=null){
						if(mPlayer!=null){
							mPlayer.stop();
							tempview.setImageResource(R.drawable.av_play);
						}
						if(click){
							mPlayer.stop();
							imgView.setImageResource(R.drawable.av_play);
							click=false;
						}
					}
					// Always entered, because the branch above clears click whenever it was set.
					if(!click){
						tempview=(ImageView)v;
						imgView.setImageResource(R.drawable.av_pause);
						if(!isSame){
							if(tempIndex!=index){
								soundPlay();
								tempIndex=index;
							}
							else{
								isSame=true;
								tempview.setImageResource(R.drawable.av_play);
							}
						}
						else{
							isSame=false;
							soundPlay();
							tempIndex=index;
						}
						click=true;
					}
				}
			});
			return rowView;
		}
	}
	@Override
	protected void onResume() {
		displayAds();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the preview player, so a sound playing when the activity ends stops with it.
		if(mPlayer!=null){
			mPlayer.release();
			mPlayer=null;
		}
		super.onDestroy();
	}

	private void displayAds() {
		// Each call creates a new AdView and appends it to the banner layout; any failure is
		// swallowed and no banner is added.
		try {

			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(Banner_Ad_id);
			LinearLayout layout = (LinearLayout)findViewById(R.id.banner); 
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * Plays sound[index] from the start, releasing the previous player first so only one plays at
	 * a time.
	 */
	private void soundPlay() {
		if(mPlayer==null){
			// create is static and returns a prepared player.
			mPlayer=MediaPlayer.create(this, sound[index]);
		}
		else{
			mPlayer.stop();
			mPlayer.release();
			mPlayer=MediaPlayer.create(this, sound[index]);
		}
		mPlayer.start();

	}

	private boolean saveAs(int resSound)
	{
		InputStream fIn = getBaseContext().getResources().openRawResource(resSound);
		int size = 0;
		byte[] buffer=null;
		try
		{
			// Sizes the buffer from available() and fills it with one read call.
			size = fIn.available();
			buffer = new byte[size];
			fIn.read(buffer);
			fIn.close();
		}
		catch (IOException e) {return false;}
		// For this package the path is the external storage root plus com.daltevo.ringtones/ and
		// Adventure followed by the current time in milliseconds and .ogg, so each call makes a
		// new file.
		String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		dataPath = path+getClass().getPackage().getName() + "/";
		String fileName = "Adventure"+new java.util.Date().getTime()+".ogg";
		boolean exists = (new File(dataPath)).exists();
		// Creates the folder, including parents, on first use.
		if (!exists){new File(dataPath).mkdirs();}

		FileOutputStream save = null;
		try
		{
			save = new FileOutputStream(dataPath+fileName);
			save.write(buffer);
			save.flush();
			save.close();
		}
		catch (FileNotFoundException e){return false;}
		catch (IOException e){
			// Write failed after opening, so the stream is closed before reporting failure.
			try {save.close();} catch (IOException closeFailed) {}
			return false;
		}
		// Asks the media scanner to index the new file.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dataPath+fileName))); 
		// Set only after the file is written and closed.
		soundFile=new File(dataPath,fileName);
		return true;
	}


	/**
	 * Runs the XML parse off the main thread; its true or false result is not used afterwards.
	 */
	class LoadApps extends AsyncTask<String, Void, Boolean> {


		@Override
		protected Boolean doInBackground(String... args) {

			try {
				XmlDataParser parser = new XmlDataParser();
				parser.parseXmlData("http://appcatalog.example/apps.xml");
				return true;
			} catch (Exception e) {
				return false;
			}	
		}
		@Override
		protected void onPostExecute(Boolean res){
			super.onPostExecute(res);

		}  
	};
	@Override
	public void onBackPressed() {
		try {
			interstitialAd=null;
			customDialog = new Dialog(this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.exit_layout);
			// Not cancelable, so back or outside taps cannot close it; only cancel or exit do.
			customDialog.setCancelable(false);
			customDialog.show();
			RelativeLayout root = (RelativeLayout) customDialog.findViewById(R.id.rootLayout);
			LinearLayout appsbg=(LinearLayout)customDialog.findViewById(R.id.appsbg);
			ImageView cancel = (ImageView)customDialog.findViewById(R.id.cancel);
			ImageView exit = (ImageView)customDialog.findViewById(R.id.exit);
			ImageView app1 = (ImageView)customDialog.findViewById(R.id.app1);
			ImageView app2 = (ImageView)customDialog.findViewById(R.id.app2);
			ImageView app3 = (ImageView)customDialog.findViewById(R.id.app3);
			ImageView app4 = (ImageView)customDialog.findViewById(R.id.app4);
			TextView app1name=(TextView)customDialog.findViewById(R.id.app1name);
			TextView app2name=(TextView)customDialog.findViewById(R.id.app2name);
			TextView app3name=(TextView)customDialog.findViewById(R.id.app3name);
			TextView app4name=(TextView)customDialog.findViewById(R.id.app4name);
			// App names are filled only when at least four entries are present; otherwise the
			// labels keep their layout text.
			if(appsList!=null && appsList.size()>=4){
				app1name.setText(appsList.get(0).getAppName());
				app2name.setText(appsList.get(1).getAppName());
				app3name.setText(appsList.get(2).getAppName());
				app4name.setText(appsList.get(3).getAppName());
			}			
			// Sizes scale from a 480x800 layout, multiplying before dividing to limit integer
			// truncation; on a 1080x1920 screen the root is 450*1080/480 = 1012 by 750*1920/800 =
			// 1800 pixels.
			FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(450*screenWidth/480, 750*screenHeight/800);
			root.setLayoutParams(relativeParams);

			// On 1080x1920 the exit button is 675x276 with margins 135 left and 1080 top; cancel
			// sits below it at 1320 top.
			RelativeLayout.LayoutParams exitlayoutparams = new RelativeLayout.LayoutParams(300*screenWidth/480, 115*screenHeight/800);
			exitlayoutparams.setMargins(60*screenWidth/480, 450*screenHeight/800, 0,0);
			exit.setLayoutParams(exitlayoutparams);
			RelativeLayout.LayoutParams cancellayoutparams = new RelativeLayout.LayoutParams(300*screenWidth/480, 125*screenHeight/800);
			cancellayoutparams.setMargins(60*screenWidth/480, 550*screenHeight/800, 0,0);
			cancel.setLayoutParams(cancellayoutparams);
			// Height is width divided by 1.1, cast to int: 1080/1.1 truncates to 981.
			RelativeLayout.LayoutParams appsbglayoutparams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth/1.1));
			appsbglayoutparams.setMargins(screenWidth/50, 0, screenWidth/50,  0);
			appsbg.setLayoutParams(appsbglayoutparams);
			// Lays the four icons out in a 2x2 grid: columns at width/20 and width/20+width/2,
			// rows at width/9 and width/9+height/5; on 1080x1920 that gives x 54 and 594, y 120
			// and 504.
			if (isInternetPresent){
				RelativeLayout.LayoutParams app1layoutparams = new RelativeLayout.LayoutParams(screenWidth/3,screenHeight/5);
				app1layoutparams.setMargins(screenWidth/20, screenWidth/9, 0,0);
				app1.setLayoutParams(app1layoutparams);
				RelativeLayout.LayoutParams  app2layoutparams= new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
				app2layoutparams.setMargins(screenWidth/20+screenWidth/2, screenWidth/9, 0,0);
				app2.setLayoutParams(app2layoutparams);
				RelativeLayout.LayoutParams app3layoutparams = new RelativeLayout.LayoutParams(screenWidth/3,screenHeight/5);
				app3layoutparams.setMargins(screenWidth/20, screenWidth/9+screenHeight/5, 0,0);
				app3.setLayoutParams(app3layoutparams);
				RelativeLayout.LayoutParams app4layoutparams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
				app4layoutparams.setMargins(screenWidth/20+screenWidth/2, screenWidth/9+screenHeight/5, 0,0);
				app4.setLayoutParams(app4layoutparams);
			}
			// Name labels use columns at width/25 and width/25+width/2, with rows at 15 pixels and
			// height/2.1; on 1080x1920 the second row is at 914.
			RelativeLayout.LayoutParams app1namelayoutparams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
			app1namelayoutparams.setMargins(screenWidth/25, 15, 0,0);
			app1name.setLayoutParams(app1namelayoutparams);
			RelativeLayout.LayoutParams app2namelayoutparams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
			app2namelayoutparams.setMargins(screenWidth/25+screenWidth/2, 15, 0,0);
			app2name.setLayoutParams(app2namelayoutparams);
			RelativeLayout.LayoutParams app3namelayoutparams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
			app3namelayoutparams.setMargins(screenWidth/25, (int) (screenHeight/2.1), 0,0);
			app3name.setLayoutParams(app3namelayoutparams);
			RelativeLayout.LayoutParams app4namelayoutparams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
			app4namelayoutparams.setMargins(screenWidth/25+screenWidth/2, (int) (screenHeight/2.1), 0,0);
			app4name.setLayoutParams(app4namelayoutparams);
			// Icon images are set only under the same four-entry condition as the names.
			if(appsList!=null && appsList.size()>=4){
				app1.setImageBitmap(appsList.get(0).getImage());
				app2.setImageBitmap(appsList.get(1).getImage());
				app3.setImageBitmap(appsList.get(2).getImage());
				app4.setImageBitmap(appsList.get(3).getImage());
			}
			// All four icons pulse whether or not apps were loaded.
			app1.startAnimation(animation);
			app2.startAnimation(animation);
			app3.startAnimation(animation);
			app4.startAnimation(animation);			
			// Icons open their app links only when online and four entries exist; otherwise
			// tapping them does nothing.
			if(isInternetPresent){
				if(appsList!=null && appsList.size()>=4){
					app1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appsList.get(0).getAppUrl())));
						}
					});
					app2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appsList.get(1).getAppUrl())));
						}
					});
					app3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appsList.get(2).getAppUrl())));
						}
					});
					app4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appsList.get(3).getAppUrl())));
						}
					});

				}
			}
			// Cancel closes the dialog and keeps the activity running.
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			// Exit closes the dialog and then finishes the activity.
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					customDialog.dismiss();
					finish();
				}
			});

		} catch (Exception e) {
		}
	}
}
