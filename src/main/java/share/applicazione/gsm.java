/*
 * Shows GSM module readings for the device chosen in appState: voltage, operator, credit,
 * firmware, a signal icon and fault texts. onCreate builds the views, opens the per-device
 * preferences in sfondo, then starts one of three background reads: leggigsm over Comm,
 * LeggiGsmPrime through appState.GetGsmJava, or leggigsmCloud through appState.GetPeriferica, the
 * last preceded by Authenticateclass when no cloud user code is stored. Each read stores its
 * result in the shared field myinfo and then calls compilo_campi on the UI thread, which copies it
 * into the views. A failed read leaves myinfo as it was. Rotation rebuilds the layout and refills
 * it from myinfo.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @class gsm
 * Mostra Schermata Modulo GSM. i parametri sono letti con una classe in Comm
 *
 */
public class gsm extends Activity
{
    String Api_Token, DeviceId;
    /**
     * mypref is the per-device store opened by sfondo and read by onCreate and the background
     * tasks; generale is the app-wide store holding the selected device index as text.
     */
    SharedPreferences mypref,generale;
	String daticentrale,centrale,codut;
	/**
	 * IndiceCentrale is the device id sent to the cloud calls; firm is the major firmware number;
	 * both fall back to 0 when the stored text is not a number.
	 */
	int IndiceCentrale,firm;
	private String Caric = "";
	/**
	 * Written by the background tasks and read by compilo_campi; null until a read succeeds, and
	 * compilo_campi does nothing while it is null.
	 */
	Comm.infogsm myinfo;
	String titoloCodice,testoCodice,codiceerrato,ok;
	TextView tvgsm,tvgsmtitle,tvscenariogsm;
	TextView tvtensione,tvfirmware,tvoperatore,tvcredito,tvguasti,tvsegnale;
	TextView textTensione,textFirmware,txoperatore,txcredito,txguasti,text1,text2,text3,text4,text5,text6;
	ImageView myimgv;
	Button bthomeg,btprevg;
	Map mapparam=new Map();
	private Typeface typeface,typefaceBold;
	glob appState;
	ItemDatiCentraleCloud DatiCentrale;
	/**
	 * Must run before carico_oggetti and sfondo, because it loads the typefaces those views use
	 * and sets appState, which sfondo reads.
	 */
	public void carico_stringhe()
	{
		Caric=getString(R.string.caricamento);

		typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro-Bold.otf");
		typeface = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		appState = ((glob)getApplicationContext());

		tvgsm=(TextView)findViewById(R.id.centralegsm);
		tvgsm.setText(appState.getDescrizione());
		tvgsm.setTypeface(typeface);
		tvscenariogsm=(TextView)findViewById(R.id.scenarigsm);
		tvscenariogsm.setText(appState.getDescrizioneScenario());
		tvscenariogsm.setTypeface(typeface);
		titoloCodice=getString(R.string.coduten);
		testoCodice=getString(R.string.testocod);
		codiceerrato=getString(R.string.codiceerrato);
		ok=getString(R.string.ok);

	}
	/**
	 * Rebinds every view, so it is called again after each setContentView; the fault lines start
	 * empty so that stale texts never show.
	 */
	public void carico_oggetti()
	{
	    tvtensione=(TextView)findViewById(R.id.labeltensione);
	    tvtensione.setTypeface(typefaceBold);
	    textTensione=(TextView)findViewById(R.id.txtensione);
	    textTensione.setTypeface(typeface);
	    tvfirmware=(TextView)findViewById(R.id.labelfirmware);
	    tvfirmware.setTypeface(typefaceBold);
	    textFirmware=(TextView)findViewById(R.id.txfirmware);
	    textFirmware.setTypeface(typeface);
	    tvoperatore=(TextView)findViewById(R.id.labeloperatore);
	    tvoperatore.setTypeface(typefaceBold);
	    txoperatore=(TextView)findViewById(R.id.txoperatore);
	    txoperatore.setTypeface(typeface);
	    tvcredito=(TextView)findViewById(R.id.labelcredito);
	    tvcredito.setTypeface(typefaceBold);
	    txcredito=(TextView)findViewById(R.id.txcredito);
	    txcredito.setTypeface(typeface);
	    tvguasti=(TextView)findViewById(R.id.labelguasti);
	    tvguasti.setTypeface(typefaceBold);
	    txguasti=(TextView)findViewById(R.id.txguasti);
	    txguasti.setTypeface(typeface);
	    txguasti.setText("");
	    text1=(TextView)findViewById(R.id.TextView01);
	    text1.setTypeface(typeface);
	    text1.setText("");
	    text2=(TextView)findViewById(R.id.TextView02);
		text2.setTypeface(typeface);
		text2.setText("");
		text3=(TextView)findViewById(R.id.TextView03);
		text3.setTypeface(typeface);
		text3.setText("");
		text4=(TextView)findViewById(R.id.TextView04);
		text4.setTypeface(typeface);
		text4.setText("");
		text5=(TextView)findViewById(R.id.TextView05);
		text5.setTypeface(typeface);
		text5.setText("");
		text6=(TextView)findViewById(R.id.TextView06);
		text6.setTypeface(typeface);
		text6.setText("");
	    tvsegnale=(TextView)findViewById(R.id.labelsegnale);
	    tvsegnale.setTypeface(typefaceBold);
	    bthomeg=(Button)findViewById(R.id.homegsm);
	    bthomeg.setTypeface(typeface);
	    bthomeg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(gsm.this, Principale.class));
			}
		});
	    btprevg=(Button)findViewById(R.id.prevgsm);
	    btprevg.setTypeface(typeface);
	    btprevg.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				startActivity(new Intent(gsm.this, sistema.class));
			}
		});
	    myimgv=(ImageView)findViewById(R.id.imgsign);
	    tvgsmtitle=(TextView)findViewById(R.id.titologsm);
	    tvgsmtitle.setTypeface(typeface);
	}
	/**
	 * Opens the preferences named after the device index, for example "Dati" for index 0 and
	 * "Dati3" for index 3, then reads the firmware and id and sets the background; any value of
	 * "sfondo" outside 0 to 4 keeps the layout's own background.
	 */
	public void sfondo() /** setta lo sfondo centrale**/
	{
		if (appState.getCentrale() == 0)
		{
			daticentrale = "Dati";
		}
		else
		{
			int valore = appState.getCentrale();
			daticentrale = "Dati" + valore;
		}
		mypref = getSharedPreferences(daticentrale, 0);
		// A parse failure in either value resets both to 0, so they never mix a read value with a
		// default.
		try
		{
			firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
			IndiceCentrale = Integer.parseInt(mypref.getString("Id","0"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			firm = 0;
			IndiceCentrale = 0;
		}
		RelativeLayout myview =(RelativeLayout)findViewById(R.id.relativelayoutgsm);
		int sfondo = mypref.getInt("sfondo", 0);
		// Below API 16 only setBackgroundDrawable exists, so the two branches set the same
		// drawables by different calls.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
		{ switch(sfondo) {
			case 0:
				myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
				break;
			case 1:
				myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
				break;
			case 2:
				myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
				break;
			case 3:
				myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
				break;
			case 4:
				myview.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
				break;
		}
		}
		else
		{ switch(sfondo) {
			case 0:
				myview.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
				break;
			case 1:
				myview.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
				break;
			case 2:
				myview.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
				break;
			case 3:
				myview.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
				break;
			case 4:
				myview.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
				break;
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gsm);
		// Order matters: sfondo sets mypref, which the Type and Famiglia checks below read.
		carico_stringhe();
		carico_oggetti();
		sfondo();
		generale = getSharedPreferences("Generale", 0);
		centrale=generale.getString("centrale", "0");
		DeviceId=appState.DeviceID;
		Api_Token=appState.Api_token;
		// Type 0 reads the device locally, with Famiglia "0" choosing the Comm protocol and any
		// other value the GetGsmJava path; any other Type goes through the cloud.
		if (mypref.getInt("Type", 0)==0)
		{
			codut=mypref.getString("CodUtente", "");
			if(mypref.getString("Famiglia", "0").matches("0"))
			{
				leggigsm leggi = new leggigsm();
				// Before API 11 execute already runs tasks in parallel; later it runs them one at
				// a time, so the thread pool is asked for explicitly.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					leggi.execute((Void[])null);
				else
					leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void [])null);
			}
			else
			{
				LeggiGsmPrime leggiprime=new LeggiGsmPrime();
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					leggiprime.execute((Void[])null);
				else
					leggiprime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void [])null);
			}
		}
		else
		{
			ArrayList<ItemDatiCentraleCloud> al = appState.getDatiCentrale();
			try
			{
				DatiCentrale = al.get(appState.getCentrale());
				appState.setRevisioneFirmware(firm);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{

				if(appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals("")){

					leggigsmCloud leggi=new leggigsmCloud();
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						leggi.execute((Void[])null);
					else
						leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void [])null);
				}
				else{
					// With no stored cloud user code, asks for one in a masked numeric field
					// before any cloud read.
					final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    input.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus)
                        {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    });
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(titoloCodice);
					builder.setMessage(testoCodice);
					builder.setView(input);
					builder.setPositiveButton(ok,new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							input.clearFocus();
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							// A code shorter than 4 characters only shows a toast and closes the
							// dialog; nothing is loaded until the screen is opened again.
							if(input.length()< 4)
								Toast.makeText(getApplicationContext(),codiceerrato,Toast.LENGTH_SHORT).show();
							else
							{
								// The code is stored as typed, while codut gets the trimmed text
								// that Authenticateclass sends.
								appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());
								codut = input.getText().toString().trim();
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
									new Authenticateclass().execute((Void[]) null);
								else
									new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
							}
						}
					});
					builder.show();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Maps a fault bit index 0 to 7 to its text; any other index gives the empty string, which
	 * compilo_campi skips.
	 */
	private String CodificaGuastiNexus(int i)
	{
		String hex="";
		switch(i)
		{
			case 0:
				hex=getString(R.string.faultgsm1);
				break;
			case 1:
				hex=getString(R.string.g2);
				break;
			case 2:
				hex=getString(R.string.faultgsm2);
				break;
			case 3:
				hex=getString(R.string.faultgsm3);
				break;
			case 4:
				hex=getString(R.string.faultgsm4);
				break;
			case 5:
				hex=getString(R.string.faultgsm5);
				break;
			case 6:
				hex=getString(R.string.faultgsm6);
				break;
			case 7:
				hex=getString(R.string.faultgsm7);
				break;
		}
		return hex;
	}
	/**
	 * Turns len ints starting at offset into one char each, for example offset 2 and len 4 read
	 * a[2] to a[5]; it throws if the range runs past the array.
	 */
	public String byteToStrdaa(int[] a,int offset,int len)
	{

		char[] charArray= new char[len];
		int count=0;
		String Str_return="";
		for(int p=offset;p<len+offset;p++)
		{
			charArray[count]=(char)a[p];
			Str_return=Str_return+String.valueOf(charArray[count]);
			count++;
		}
		return Str_return;
	}
	public void compilo_campi()
	{
		if(myinfo!=null)
		{
			tvgsm.setText(appState.getDescrizione());
			tvscenariogsm.setText(appState.getDescrizioneScenario());
			txoperatore.setText(myinfo.Operatore);
			txcredito.setText(myinfo.Credito);
			textFirmware.setText(myinfo.FW);
			textTensione.setText(myinfo.Voltage);
			// An empty operator always shows the no-signal icon; otherwise Campo picks the icon by
			// range, and a value above 100 or below 0 leaves the image unchanged.
			if(!"".equals(myinfo.Operatore))
			{
				if (myinfo.Campo == 0)
					myimgv.setImageResource(R.drawable.signno);
				else if ((myinfo.Campo >= 1) & (myinfo.Campo <= 55))
					myimgv.setImageResource(R.drawable.sign2);
				else if ((myinfo.Campo >= 56) & (myinfo.Campo <= 75))
					myimgv.setImageResource(R.drawable.sign1);
				else if ((myinfo.Campo >= 76) & (myinfo.Campo <= 100))
					myimgv.setImageResource(R.drawable.sign);
			}
			else
				myimgv.setImageResource(R.drawable.signno);
			// Checks bits 0 to 6 of the fault byte and writes each set bit's text into the next
			// free line, in order txguasti, text1 to text6. For example 5 sets bits 0 and 2, so
			// faultgsm1 goes into txguasti and faultgsm2 into text1.
			if(myinfo.Gustigsm!=0)
			{
				int n=0;
				for(int i=0;i<7;i++)
				{
					if(Comm.IsBitSet((byte)myinfo.Gustigsm,(byte)i))
					{
						String hex=CodificaGuastiNexus(i);
						if(hex!="")
						{
							switch(n)
							{
								case 0:
									txguasti.setText(hex);
									n++;
									break;
								case 1:
									text1.setText(hex);
									n++;
									break;
								case 2:
									text2.setText(hex);
									n++;
									break;
								case 3:
									text3.setText(hex);
									n++;
									break;
								case 4:
									text4.setText(hex);
									n++;
									break;
								case 5:
									text5.setText(hex);
									n++;
									break;
								case 6:
									text6.setText(hex);
									n++;
									break;
							}
						}
					}
				}
			}

		}
	}
	/**
	 * Both orientations redo the full setup because setContentView replaces every view; the refill
	 * comes from myinfo, so no new read is made.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.gsm);
			carico_stringhe();
			carico_oggetti();
			sfondo();
			compilo_campi();
		}
		else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.gsm);
			carico_stringhe();
			carico_oggetti();
			sfondo();
			compilo_campi();
		}
	}
	/**
	 * Reads over a direct connection using the host, port, credentials and user code stored in
	 * mypref.
	 */
	private class leggigsm extends AsyncTask<Void,Void,Void>
	{
		private ProgressDialog Dialog = new ProgressDialog(gsm.this);
		private Comm mycomm=new Comm(getApplicationContext());
		String host;
		String porta,utente,password;
		byte lan;
		ArrayList<Comm.infogsm> arrinfo= new ArrayList<Comm.infogsm>();
		@Override
		protected void onPreExecute()
		{
			Dialog.setMessage(Caric);
			Dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			host=mypref.getString("Host", "");
			mycomm.setHost(host);
			porta=mypref.getString("Porta", "5004");
			// An empty or non-numeric port ends the task early; onPostExecute still runs, so the
			// dialog closes and the fields keep their values.
			if(porta.equals(""))
				return null;
			else
			{
				int tmpport;
				try{
					tmpport=Integer.parseInt(porta);
				}catch(NumberFormatException e){ return null; }
				mycomm.setPorta(tmpport);
				lan=(byte)mypref.getInt("Lan", 0);
				mycomm.setLan(lan);
				utente=mypref.getString("Utente", "admin");
				mycomm.setuser(utente);
				password = mypref.getString("Password", "pass");
				mycomm.setpass(password);
				codut=mypref.getString("CodUtente", "");
				mycomm.setcodeute(codut);
				int portalan=Integer.parseInt(mypref.getString("Porta", "5004"));
				int resp=0;
				try
				{
					// Lan 0 opens the link with the password bytes, any other value opens it with
					// user, password and user code.
					if(lan ==0)
						resp= mycomm.open_wiznet(host,password.getBytes(),tmpport);
					else
						resp=mycomm.net_sl_open(host,portalan,utente,password,codut);
					// The three reads are chained: each runs only if the one before succeeded, and
					// myinfo is set only when LeggiInfoNexus returns 0.
					if(resp==0)
					{
						if(mycomm.leggipersonalizzazione())
						{
							if(mycomm.LeggiRevisioneFirmwareNoMsg())
							{
								if(mycomm.LeggiInfoNexus(arrinfo) ==0)
									myinfo=arrinfo.get(0);
							}
						}
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// The link is closed after the reads whether or not the open succeeded.
				if(lan ==0)
					mycomm.close_wiznet();
				else
					mycomm.net_sl_close();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			Dialog.dismiss();
			compilo_campi();
		}
	}
	/**
	 * Reads the raw GSM record through appState.GetGsmJava and decodes it into a Comm.infogsm
	 * here.
	 */
	private class LeggiGsmPrime extends AsyncTask<Void,Void,Void>
	{
		private ProgressDialog Dialog = new ProgressDialog(gsm.this);
		ArrayList<Comm.infogsm> arrinfo= new ArrayList<Comm.infogsm>();
		String host,porta,password;
		byte lan;
		@Override
		protected void onPreExecute()
		{
			Dialog.setMessage(Caric);
			Dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			host=mypref.getString("Host", "");
			porta=mypref.getString("Porta", "5004");
			if(porta.equals(""))
				return null;
			else
			{
				// 6004 is used only when the stored port text is not a number.
				int tmpport=6004;
				try
				{
					tmpport=Integer.parseInt(porta);
				}
				catch(Exception ex){}
				lan=(byte)mypref.getInt("Lan", 0);
				password = mypref.getString("Password", "pass");
				int[] gsm=appState.GetGsmJava(host,lan ,tmpport , password,codut);
				// A failed read gives null: the fields stay as they were.
				if (gsm==null)
					return null;
				int myLong;
				String Tensione;
				// Bytes arrive signed, so adding 256 turns -16 into 240 before the two are joined
				// low byte first.
				if (gsm[0]<0)
					gsm[0]+=256;
				if (gsm[1]<0)
					gsm[1]+=256;
				myLong=(int)(gsm[1])*256+gsm[0];
				// For example myLong 13824 gives about 209.55, plus 0.5 about 210.05, cut to
				// "210.0 V"; myLong 0 gives "0.5", which is no longer than 3 characters and keeps
				// no unit.
				double intermedio=419.09999999999997*myLong/27648;
				Tensione=Double.toString(intermedio+0.5);
				if(Tensione.length()>3)
					Tensione=Tensione.substring(0,5)+(" V");
				// Operator text is held in gsm[2] to gsm[5] and credit in gsm[6] to gsm[15].
				String Operatore=byteToStrdaa(gsm,2,4);
				String Credito=byteToStrdaa(gsm,6,10);
				// Scales the unsigned byte to 0 to 100, for example 255 gives 100 and 128 gives
				// 50, which compilo_campi shows with sign2.
				int Campo=((int)gsm[16]&0x000000FF)*100/255;
				String Intensita="?";
				// -1 or any value of 99 or above keeps "?".
				if(gsm[17]!=-1)
				{
					if(gsm[17]<99)
						Intensita=Integer.toString(gsm[17]);
				}
				int FW=gsm[18];
				arrinfo.add(new Comm.infogsm(Tensione,Operatore,Credito,Campo,Intensita,FW,0,true));
				myinfo=arrinfo.get(0);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			Dialog.dismiss();
			compilo_campi();
		}
	}
	/**
	 * Reads the GSM peripheral from the cloud; it returns false on a null reply or any exception,
	 * and then the fields are not refilled.
	 */
	private class leggigsmCloud extends AsyncTask<Void,Void,Boolean>
	{
		private Comm myComm=new Comm(getApplicationContext());
		private ProgressDialog Dialog = new ProgressDialog(gsm.this);
		ArrayList<Comm.infogsm> arrinfo= new ArrayList<Comm.infogsm>();
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.setMessage(Caric);
			Dialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				int codicePeriferica=32768;
				JSONObject objReturnJson=appState.GetPeriferica(DeviceId,Api_Token,IndiceCentrale,codicePeriferica);
				if(objReturnJson!=null){
					String FW=objReturnJson.get("Firmware").toString();
					double tens=Double.parseDouble(objReturnJson.get("Voltage").toString());
					// "###.##" drops trailing zeros, so 12.5 becomes "12.5" and 12.0 becomes "12";
					// the decimal separator follows the default locale.
					DecimalFormat df = new DecimalFormat("###.##");
					String tensione=df.format(tens);
					String tipo=objReturnJson.get("PeripheralType").toString();
					// Removes braces, commas and colons, then splits on quotes. For example
					// {"k1":"ab","k2":3,"k3":40,"k4":7} becomes ["", "k1", "", "ab", "", "k2",
					// "3", "k3", "40", "k4", "7"], so arr[3] is "ab", arr[6] is "3", arr[8] is
					// "40" and arr[10] is "7"; commas or colons inside values are lost.
					String[] arr=(objReturnJson.get("Data").toString().replace("{","").
							replace("}","").replace(",", "").replace(":", "")).split("\"");
					String operatore=arr[3];
					String campo= arr[8].equals("255") ? "?" : arr[8];
					int credito=Integer.parseInt(arr[10]);
					int guasti=Integer.parseInt(arr[6]);
					// Same field order as the Prime path; a field of 255 (above 100) leaves the signal
					// icon unchanged.
					arrinfo.add(new Comm.infogsm(tensione,operatore,Integer.toString(credito),Integer.parseInt(arr[8]),campo,0,guasti,true));
					myinfo=arrinfo.get(0);
					// FW is set after construction to the firmware text from the reply.
					myinfo.FW=FW;
				}else
					return false;
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			Dialog.dismiss();
			if(result){
				compilo_campi();
			}
		}
	}
 	/**
 	 * Checks the entered user code with the cloud; success starts leggigsmCloud, failure clears
 	 * the stored code so the next visit asks again.
 	 */
 	private class Authenticateclass extends AsyncTask<Void,Void,Boolean>
	{
		private ProgressDialog Dialog = new ProgressDialog(gsm.this);
		String result=null;
		String codifica;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.setMessage(Caric);
			Dialog.show();
		}
		@SuppressWarnings("unused")
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				result=appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, codut,"1");
				// Only the reply "0" counts as success; any other code is mapped to a text from
				// the Codici_Errore array.
				if(result.equals("0"))
					return true;
				else
				{
					Resources res = getApplicationContext().getResources();
					String [] errori = res.getStringArray(R.array.Codici_Errore);
					codifica = appState.Codifica_Errore(result,errori);
					return false;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Resources res = getApplicationContext().getResources();
				String [] errori = res.getStringArray(R.array.Codici_Errore);
				codifica = appState.Codifica_Errore(result, errori);
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			Dialog.dismiss();
			if(result)
			{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					new leggigsmCloud().execute((Void[])null);
				else
					new leggigsmCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			}else{
				appState.setCodiceUtenteCloud("",Integer.parseInt(centrale));
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
