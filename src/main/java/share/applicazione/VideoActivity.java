/*
 * Plays the stream address passed in the LOCATION extra and, when the ptz extra allows it, lets
 * the user move, zoom and recall presets of the camera through numbered OnvifClass requests. On
 * start ChiamateOnvif sends codes 3, 4 and 5 in turn. Only when all three succeed does it copy the
 * camera position into ptzstatus, reveal the zoom and preset buttons and load the profile names
 * for the preset dialog. Flings on the video switcher and the zoom seek bar write a relative move
 * into appState and send code 6 from a new thread, while choosing a preset sends code 7 with that
 * entry's token. The https extra picks the secure or plain request method for every call.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.sicurit.sicu.R;

public class VideoActivity extends Activity {
	String loading="";
	VideoView videoView;
	private int mVideoWidth;
	private int mVideoHeight;
	public static final String LOCATION="location";
	private static final int SWIPE_MIN_DISTANCE = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
   private String[] arr;
   private String mFilePath;
   private static final int VideoSizeChanged = -1;
   private Typeface tf;
   private VideoActivity _this;
   private static final int SWIPE_MIN_DISTANCE_Y = 180;
	private PopupWindow mPopupWindowProgress;
	/**
	 * Set in onPause so onResume knows to reload and restart the stream; false on the first
	 * resume, where onCreate has already started playback.
	 */
	private boolean playbackFermato;
	/**
	 * Index of the entry chosen in the preset dialog, read by gotopreset to look up its token in
	 * appState.
	 */
	int qualepreset;
	ImageButton btpreset;
	ImageButton btzoom;
	
	/**
	 * Profile names from appState, filled only after ChiamateOnvif succeeds; the preset dialog and
	 * printSelectedPlanets need it non-null.
	 */
	protected CharSequence[] _options;
    protected boolean[] _selections;
    
    glob appState;
    TextView tv;
    TextView tvtelecamera;
    
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    ViewSwitcher viewSwitcher;
    Animation slide_in_left, slide_out_right,slide_in_right, slide_out_left,slide_up,slide_down;
    Boolean ptz;
    String indirizzo;
    String porta;
    String utente;
    String password;
    int primavolta;
    String posizionemedia;
    int posizione=0;
    SharedPreferences mypref;
    String daticentrale;
    Boolean https;
    String[] profili;
    OnvifClass metodi_onvif;
    /**
     * Horizontal, vertical and zoom values as decimal strings at indexes 0, 1 and 2; starts as
     * three nulls and is replaced by appState.getposition() after the start-up calls succeed, so
     * index 2 holds a number only from then on.
     */
    String[] ptzstatus=new String[3];
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
       
        _this=this;
       
         appState=((glob)getApplicationContext());
         tf=Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
         
         glob applicationContext = (glob) getApplicationContext();
        
         tv=(TextView)findViewById(R.id.centralestream);
         tv.setText(applicationContext.getDescrizione());
         
         tvtelecamera=(TextView) findViewById(R.id.scenaristream);
         tvtelecamera.setText(applicationContext.getDescrizioneScenario());
         tvtelecamera.setTypeface(tf);
         tv.setText(applicationContext.getDescrizione());
          
         tvtelecamera.setText(applicationContext.getDescrizioneScenario());
         loading=getString(R.string.caricamento);
         primavolta=0;
         
         
         Button btprev=(Button) findViewById(R.id.homestream);
         btprev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(VideoActivity.this,Principale.class));
				
			}
		});
         
        
         Button btnext=(Button) findViewById(R.id.prevstream);
         btnext.setTypeface(tf);
         btnext.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				startActivity(new Intent(VideoActivity.this,telecamera.class));
				
			}
		});
        
       
         gestureDetector = new GestureDetector(new MyGestureDetector());
         gestureListener = new View.OnTouchListener() {
 		@Override
 		public boolean onTouch(View v, MotionEvent event) {
 			if (gestureDetector.onTouchEvent(event)) {
 				return true;
 			}
 			return false;
 		}
 	};
     viewSwitcher = (ViewSwitcher) findViewById(R.id.scorrivideo);
     viewSwitcher.setOnTouchListener(gestureListener);
   
   slide_in_left = AnimationUtils.loadAnimation(this,R.anim.slide_in_left);
    slide_in_right = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
   slide_out_left = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
   slide_out_right = AnimationUtils.loadAnimation(this,R.anim.slide_out_right);
   //for moving up and down animation 
   slide_up = AnimationUtils.loadAnimation(this,R.anim.slide_up);
   slide_down = AnimationUtils.loadAnimation(this,R.anim.slide_down);
         
         
 		// getExtras() and the posizionemedia extra must be present, since a missing bundle or
 		// posizionemedia throws a NullPointerException below; ptz defaults to true and https to
 		// false when absent.
 		final Intent intent=getIntent();
 		mFilePath = intent.getExtras().getString(LOCATION);
 		indirizzo=intent.getStringExtra("UID");
 		porta=intent.getStringExtra("portaonvif");
 		utente=intent.getStringExtra("User");
 		password=intent.getStringExtra("Pw");
 		https=intent.getBooleanExtra("https", false);
 		ptz=intent.getBooleanExtra("ptz", true);
 		posizionemedia=intent.getStringExtra("posizionemedia");
 		
			  videoView = null;
	         videoView = (VideoView) findViewById(R.id.VideoView);
	         
	         MediaController mc = new MediaController(this);
	         mc.setAnchorView(videoView);
	         Uri video = Uri.parse(mFilePath);
	        
	         // No controller is attached, so the stream plays without on-screen controls; start()
	         // before preparation only records the wish to play, and VideoView begins once the
	         // stream is prepared.
	         videoView.setMediaController(null);
	            videoView.setVideoURI(video);
	            videoView.requestFocus();
			videoView.start();
	    
			btpreset=(ImageButton) findViewById(R.id.BtPreset);
			btzoom=(ImageButton) findViewById(R.id.BtZoom);
			
			
			btzoom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The zoom button toggles: a second press dismisses the open popup and clears
					// the field, so the next press builds a fresh one.
					if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing())
				       {
				         mPopupWindowProgress.dismiss();
				         mPopupWindowProgress = null;
				       }
				     else
				    	 setBrightOrContrast(1);
				}
			});
			btpreset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// onCreateDialog runs only the first time dialog 0 is shown, so the option
					// list is taken from _options as it stood at that first press.
					showDialog(0);
				}
			});
			
			// Picks the preference file per control unit: unit 0 uses Dati, unit 2 uses Dati2.
			if (applicationContext.getCentrale() == 0) {

				daticentrale = "Dati";
			} else {
				daticentrale = "Dati" + (int) applicationContext.getCentrale();
			}
			mypref = getSharedPreferences(daticentrale, 0);
			// An empty position falls back to 0, which every later request passes as its last
			// argument.
			if(posizionemedia.equals("")) posizionemedia="0";
			
			metodi_onvif=new OnvifClass(this);
			if (ptz){
			ChiamateOnvif v_chiamatamobotix=new ChiamateOnvif();
			  // From API 11 tasks run one after another by default, so the thread pool executor
			  // keeps this task from queuing behind others.
			  if (Build.VERSION.SDK_INT >= 11) 
				  v_chiamatamobotix.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			   else
			   v_chiamatamobotix.execute((Void[]) null);}
			else{
				// Without ptz both control buttons stay hidden and no start-up calls are made.
				btzoom.setVisibility(View.INVISIBLE);
				btpreset.setVisibility(View.INVISIBLE);
				
			}
    
    }
    
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

    
    @Override
	protected void onResume() {
		super.onResume();
		// Only a resume after a pause reloads the stream, because stopPlayback released the player
		// and start() alone would not play again.
		if (playbackFermato) {
			playbackFermato = false;
			videoView.setVideoURI(Uri.parse(mFilePath));
			videoView.start();
		}
	}
    @Override
protected void onPause() {
	super.onPause();
	videoView.stopPlayback();
	playbackFermato = true;
}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	videoView.stopPlayback();
    	// Dismissing the popup here keeps it from outliving the window it is shown over.
    	if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
    		mPopupWindowProgress.dismiss();
    		mPopupWindowProgress = null;
    	}
    }		  
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
  	// Touches that no child view consumes reach the same detector the video switcher's listener
  	// uses.
  	return gestureDetector.onTouchEvent(event);
  }
    
    /**
     * Turns a fling into one fixed camera step: a mostly vertical fling tilts and a mostly
     * horizontal one pans.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

  	@Override
  	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
  			float velocityY) {
  		try {
  			
  			SharedPreferences mypref = getSharedPreferences("Generale", 0);
  			String numerosecondi=mypref.getString("num","");
  		// tengo in gestione lo scroll
 	        float distance=e2.getX() - e1.getX();
 	       // Vertical wins only when the Y travel exceeds the X travel, so a diagonal fling of 300
 	       // px right and 250 px up is treated as a pan to the right, if it is fast enough.
 	       if(Math.abs(e2.getY() - e1.getY())>Math.abs(distance)) {
 	    	 
 	    	   
 	    	    	 // An upward fling longer than 180 dp (360.5 px at density 2.0) writes -0.10
 	    	    	 // to index 1. A downward fling writes 0.10; a shorter upward fling sends
 	    	    	 // nothing.
 	    	    	 if((e1.getY() - e2.getY())>dp2px(SWIPE_MIN_DISTANCE_Y) ) {
 	    	    		 ptzstatus[1]="-0.10";
 	    	    		 ptzstatus[0]="0";
 	    	    		 // Each branch stores the move, with zoom 0, in appState before calling with
 	    	    		 // code 6, over https only when the https extra was true.
 	    	    		 appState.setposition(new String[]{ptzstatus[0], ptzstatus[1], "0"});
 	    	    		 muovi();
 	    	    		  
 				} else if (e2.getY() > e1.getY()) {
 			        ptzstatus[1]="0.10";
 			        ptzstatus[0]="0";
 			        appState.setposition(new String[]{ptzstatus[0], ptzstatus[1], "0"});
 			        muovi();
 	    	    		  
 				}  
 	    	} else  if(Math.abs(distance) > SWIPE_MIN_DISTANCE
  				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
  			
  		// A leftward fling, with negative X travel, pans by -0.10 and a rightward one by 0.10,
  		// both with no tilt.
  		if (distance< 0) {
  				ptzstatus[0]="-0.10";
  				ptzstatus[1]="0.00";
  				appState.setposition(new String[]{ptzstatus[0], ptzstatus[1], "0"});
  				muovi();
  	    		  
  				
  			} else {
  				 ptzstatus[0]="0.10";
  				ptzstatus[1]="0.00";
  				appState.setposition(new String[]{ptzstatus[0], ptzstatus[1], "0"});
  				muovi();
  	    		 
  			}
  		}
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  	return false;
  }

  }
    
    /** Command 6 with the position stored in appState; ONVIF calls block, so off the UI thread. */
    private void muovi() {
        new Thread(new Runnable() {
            public void run() {
                if (!https) metodi_onvif.Getonvif(indirizzo, porta, password, utente, 6, 0, posizionemedia);
                else metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 6, 0, posizionemedia);
            }
        }).start();
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 without rounding, so 180 dp at density 1.5
     * gives 270.5 px.
     */
    public float dp2px(int dp) {
		float scale = getResources().getDisplayMetrics().density;
	                float px = (float) (dp * scale + 0.5f);
	                return px;
	                
			} 
    
    
    
    
    /**
     * Opens the zoom popup: a 0 to 100 seek bar started at the current zoom, so a stored 0.4
     * starts at 40, half the screen wide and 180 px tall, 30 px below the top of the video frame;
     * Float.parseFloat throws if ptzstatus[2] is still null.
     */
    private void setBrightOrContrast(int selected){
        
        int screenWidth=getWindowManager().getDefaultDisplay().getWidth();   
        
            LinearLayout layout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.brightprogress, null);
            SeekBar seekBar  = (SeekBar) layout.findViewById(R.id.brightseekBar1);
            
            seekBar.setMax(100);
            
            final int quanto=(int)(100*Float.parseFloat(ptzstatus[2]));
            
            seekBar.setProgress(quanto);
            
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                  
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	int progress=seekBar.getProgress();
            	// Index 2 keeps the chosen zoom; the move sent is the change from the last one
            	// (progress 40 to 25 sends -0.15), zoom only.
            	float prima=Float.parseFloat(ptzstatus[2]);
            	ptzstatus[2]=String.valueOf(progress/100f);
            	appState.setposition(new String[]{"0.0", "0.0", String.valueOf(progress/100f-prima)});
            	muovi();
            
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            }});
            
            mPopupWindowProgress = new PopupWindow(layout, screenWidth/2,180);
        mPopupWindowProgress.showAtLocation((View) findViewById(R.id.framevideo),Gravity.TOP,0,30);
    }
     
    /**
     * Recalls the chosen preset with request code 7 behind a progress dialog; the token stored for
     * qualepreset must be a decimal integer or parseInt throws on the worker thread, and a false
     * result shows the socker toast.
     */
    private class gotopreset extends AsyncTask<Void, Void, Boolean> {
		    private ProgressDialog Dialog = new ProgressDialog(
					VideoActivity.this);
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        Dialog.setMessage(loading);
		        Dialog.show();
		    }

		    @Override 
		    protected Boolean doInBackground(Void... params) {
				if (https) return metodi_onvif.getOnvifhttps( indirizzo, porta, password, utente, 7,Integer.parseInt(appState.getToken(qualepreset)),posizionemedia);
				return metodi_onvif.Getonvif( indirizzo, porta, password, utente, 7,Integer.parseInt(appState.getToken(qualepreset)),posizionemedia);
		    }

		    @SuppressWarnings("ResourceAsColor")
			@Override
		    protected void onPostExecute(Boolean result) {
		        super.onPostExecute(result);
		        Dialog.dismiss();

		        if (!result) {
		        	Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),
							Toast.LENGTH_SHORT).show();
		        }
		    }
		}
    
    
    
    
	  /**
	   * Sends codes 3, 4 and 5 in that order behind a progress dialog, stopping at the first false
	   * so later codes are never sent; the https branch repeats the same chain with the secure
	   * method.
	   */
	  private class ChiamateOnvif extends AsyncTask<Void, Void, Boolean> {
		    private ProgressDialog Dialog = new ProgressDialog(
					VideoActivity.this);
		    Boolean esito=false;
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        Dialog.setMessage(loading);
		        Dialog.show();
		    }

		    @Override 
		    protected Boolean doInBackground(Void... params) {
				// The position is read from appState only after code 5 succeeds, on the worker
				// thread, before onPostExecute reveals the zoom button whose popup parses it.
				if (!https){  if (metodi_onvif.Getonvif( indirizzo, porta, password, utente, 3,0,posizionemedia)){
				if (metodi_onvif.Getonvif( indirizzo, porta, password, utente, 4,0,posizionemedia)){	
				if (metodi_onvif.Getonvif( indirizzo, porta, password, utente, 5,0,posizionemedia)){	
					ptzstatus=appState.getposition();
					return true;
				} else return false;} else return false;} else return false;} else
				{if (metodi_onvif.getOnvifhttps( indirizzo, porta, password, utente, 3,0,posizionemedia)){
					if (metodi_onvif.getOnvifhttps( indirizzo, porta, password, utente, 4,0,posizionemedia)){
						if (metodi_onvif.getOnvifhttps( indirizzo, porta, password, utente, 5,0,posizionemedia)){
							ptzstatus=appState.getposition();
							return true;
						} else return false;
						
					}
					else return false;
				} else return false;} 
		    }

		    @SuppressWarnings("ResourceAsColor")
			@Override
		    protected void onPostExecute(Boolean result) {
		        super.onPostExecute(result);
		        Dialog.dismiss();

		        // Success shows both controls and sizes _selections to match the profile list;
		        // failure hides them, so zoom and presets stay out of reach without the start-up
		        // data.
		        if (result) {
		        	btzoom.setVisibility(View.VISIBLE);
			        btpreset.setVisibility(View.VISIBLE);
			        
			        
			     _options=appState.getProfili();
			     _selections= new boolean[_options.length];
		        
		        } else {
		        	btzoom.setVisibility(View.INVISIBLE);
			        btpreset.setVisibility(View.INVISIBLE);
		        }
		    }
	    
}
	  
	  /**
	   * Single-choice list of profile names with the first entry checked; a tap stores its index,
	   * starts gotopreset and closes the dialog with no confirm step.
	   */
	  @Override
	 protected Dialog onCreateDialog(int id) {
		  return new AlertDialog.Builder(this)
		  .setTitle("Planets")
		  .setSingleChoiceItems(_options, 0,
		    new DialogInterface.OnClickListener() {

		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 qualepreset=which;
		    	 gotopreset v_chiamatamobotix=new gotopreset();
		    	 if (Build.VERSION.SDK_INT >= 11) 
		    		 v_chiamatamobotix.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					   else
						   v_chiamatamobotix.execute((Void[]) null);
		      dialog.dismiss(); 
		          } 
		  }) 
		  .create(); 
		 } 
		
		 /**
		  * Logs each profile name with its selection flag; _options must already have been filled
		  * by a successful ChiamateOnvif.
		  */
		 protected void printSelectedPlanets() {
		  for (int i = 0; i < _options.length; i++) {
		    Log.i("ME", _options[i] + " selected: " + _selections[i]);
		  }
		 }

}
