/*
 * Binds each camera row of a list. It reads that camera's settings from a shared-preferences file
 * chosen in the constructor and labels the row's buttons by camera type and stream mode. On click
 * it builds an Intent carrying address, credentials and options for one of several viewer
 * activities. Row 0 reads plain preference keys and row n reads the same keys with n appended, so
 * settings stored per camera must follow that naming. A Handler answers native connection messages
 * by requesting parameters or stopping the connection, and the bridge-service callbacks have empty
 * bodies.
 */
package share.applicazione;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class ItemTelecameraAdapter extends ArrayAdapter<ItemTelecamera> implements BridgeService.IpcamClientInterface, BridgeService.AddCameraInterface {
    /**
     * Bundle keys that PPPPMsgHandler reads from each message's data: the numeric parameter and
     * the device id.
     */
    private static final String STR_MSG_PARAM = "msgparam";
    private static final String STR_DID = "did";

    private LayoutInflater inflater;
    public String CodiceUtente;
    private int resource;
    Context myContext;
    byte lann;
    private int option = 0xFFFF;
    private int CameraType = 1;
    SharedPreferences mypref;
    Typeface tf;
    String comexe = "";
    String daticentrale;

    Comm mycomm;

    /**
     * Localized labels loaded once in the constructor; getView uses onbutton and onvideo as button
     * captions.
     */
    public String qualescenariodescrizione;
    public String titoloCodice;
    public String testoCodice;
    public String codiceerrato;
    public String executed;
    public String onbutton;
    public String onvideo;
    public String caricamento;
    public String ok;

    public ItemTelecameraAdapter(Context context, int resource, List<ItemTelecamera> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);

        myContext = context;

        // The font is loaded from assets once per adapter and reused for every row's text and
        // buttons.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");
        comexe = myContext.getString(R.string.com_exe);
        titoloCodice = myContext.getString(R.string.coduten);
        testoCodice = myContext.getString(R.string.testocod);
        codiceerrato = myContext.getString(R.string.codiceerrato);
        executed = myContext.getString(R.string.com_exe);
        onbutton = myContext.getString(R.string.immagini);
        onvideo = myContext.getString(R.string.video);
        caricamento = myContext.getString(R.string.caricamento);
        ok = myContext.getString(R.string.ok);

        // Picks which preferences file holds the camera settings. A stored "0" (or no value) gives
        // "Dati"; any other value goes through parseInt, so "2" gives "Dati2" and "02" also gives
        // "Dati2", while a non-numeric value throws NumberFormatException here.
        SharedPreferences preferences = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
        String centrale = preferences.getString("centrale", "0");
        if("0".equals(centrale)) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + Integer.parseInt(centrale);
        }
        mypref = getContext().getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TelecameraViewCache viewCache;
        ItemTelecamera item = getItem(position);

        // Standard list recycling: a fresh row is inflated with a TelecameraViewCache in its tag,
        // and a reused row gets its cache back from the tag, so every setting below must be
        // reapplied on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            viewCache = new TelecameraViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (TelecameraViewCache) convertView.getTag();
        }
        if (position <= mypref.getInt("NumIp",0) && !mypref.getString("NameIp","").equals("")) {
            TextView textView = viewCache.getTextViewName();
            textView.setText(item.Telecamera);
            textView.setTypeface(tf);
        } else {
            TextView textView = viewCache.getTextViewName();
            textView.setText(item.Telecamera);
            textView.setTypeface(tf);
        }
        // The main button opens the live viewer; its caption and target depend on the camera type
        // and stream mode of this position.
        Button suppButton = viewCache.getButtonShowToast();

        suppButton.setTypeface(tf);
        int tipocamera = 0;
        int stream = 0;
        // Row 0 uses unsuffixed keys and row 3, for example, reads "tipocamera3" and "tipovideo3".
        // A missing type key yields "", and parseInt then throws, so every listed position needs a
        // numeric type stored.
        if(position == 0) {
            tipocamera = Integer.parseInt(mypref.getString("tipocamera", ""));
            stream = mypref.getInt("tipovideo", 0);
        } else {
            tipocamera = Integer.parseInt(mypref.getString("tipocamera"+position, ""));
            stream = mypref.getInt("tipovideo" + position, 0);
        }
        // Type 0 shows the images caption when stream is 0 and the video caption otherwise; types
        // 1 and 2 always show the video caption. Any other value sets no text.
        switch (tipocamera) {
            case 0:
                if(stream == 0) {
                    suppButton.setText(onbutton);
                } else {
                    suppButton.setText(onvideo);
                }
                break;
            case 1:
                suppButton.setText(onvideo);
                break;
            case 2:
                suppButton.setText(onvideo);
                break;
        }
        suppButton.setBackgroundColor(myContext.getResources().getColor(R.color.telecamera));
        suppButton.setTag(Integer.valueOf(item.numeroTelecamera));
        // The listener captures position when the row is bound, so it reads the preferences again
        // at click time and picks up changes made since then.
        suppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = null;
                Boolean proviamo = false;
                if(position == 0) {
                    // Type "0" with mode 0 opens EmuCam with the raw address. Type "0" with mode 1
                    // opens VideoVlc, and type "1" opens StartActivity. Every other combination
                    // falls through to the ONVIF branch.
                    if(mypref.getString("tipocamera", "").equals("0") && mypref.getInt("tipovideo", 0) == 0) {
                        proviamo = true;
                        intent = new Intent(getContext(), EmuCam.class);
                        intent.putExtra("Url", mypref.getString("ipcamera", ""));
                    } else if(mypref.getString("tipocamera", "").equals("0") && mypref.getInt("tipovideo",0) == 1) {
                        proviamo = true;
                        intent = new Intent(getContext(), VideoVlc.class);
                        String LOCATION = mypref.getString("ipcamera", "");
                        intent.putExtra(VideoVlc.LOCATION, LOCATION);
                    } else if(mypref.getString("tipocamera","").equals("1")) {
                        proviamo = true;
                        intent = new Intent(getContext(), StartActivity.class);
                    } else {  // onvif
                        // In the ONVIF branch the viewer is launched only when a stream is stored
                        // that is not the "---" marker; otherwise proviamo stays false and a toast
                        // is shown instead.
                        if(!mypref.getString("stream", "").equals("---")) {
                            proviamo = true;
                        }
                        intent = new Intent(getContext(), VideoVlc.class);
                        byte[] nome = mypref.getString("stream", "").getBytes();
                        final StringBuilder stringBuilder = new StringBuilder(nome.length);
                        for (int i = 7; i < nome.length; i++) {
                            stringBuilder.append((char) nome[i]);
                        }
                        String LOCATION = "rtsp://"+mypref.getString("ProvUser", "")+":"
                                +mypref.getString("ProvPw", "")+"@"+stringBuilder.toString();
                        intent.putExtra(VideoVlc.LOCATION, LOCATION);
                        intent.putExtra("Url", mypref.getString("stream", ""));

                        intent.putExtra("portaonvif", mypref.getString("portaonvif", ""));
                        intent.putExtra("https", mypref.getBoolean("https", false));
                        intent.putExtra("ptz", mypref.getBoolean("ptz", true));
                        intent.putExtra("posizionemedia", mypref.getString("posizionemedia", ""));
                    }

                    // These extras go on whichever Intent the branch above created, so every
                    // viewer receives the device id, credentials and the single-camera flag.
                    intent.putExtra("UID", mypref.getString("ipcamera", ""));
                    intent.putExtra("User", mypref.getString("ProvUser", ""));
                    intent.putExtra("Pw", mypref.getString("ProvPw", ""));
                    intent.putExtra("singolo", true);
                } else {
                    if(mypref.getString("tipocamera"+position, "").equals("0") && mypref.getInt("tipovideo"+position, 0) == 0) {
                        proviamo = true;
                        intent = new Intent(getContext(), EmuCam.class);
                        intent.putExtra("Url", mypref.getString("ipcamera"+position, ""));
                    } else if(mypref.getString("tipocamera"+position, "").equals("0") && mypref.getInt("tipovideo"+position,0) == 1) {
                        proviamo = true;
                        // For rows other than 0, type "0" mode 1 opens VideoActivity instead of
                        // VideoVlc, with PTZ off and an empty media position.
                        intent = new Intent(getContext(), VideoActivity.class);
                        String LOCATION = mypref.getString("ipcamera"+position, "");
                        intent.putExtra(VideoActivity.LOCATION, LOCATION);
                        intent.putExtra("ptz", false);
                        intent.putExtra("posizionemedia", "");
                    } else if(mypref.getString("tipocamera"+position,"").equals("1")) {
                        proviamo = true;
                        intent = new Intent(getContext(), StartActivity.class);
                    } else {  // onvif
                        if(!mypref.getString("stream"+position, "").equals("---")) {
                            proviamo = true;
                        }
                        intent = new Intent(getContext(), VideoVlc.class);
                        byte[] nome = mypref.getString("stream"+position, "").getBytes();
                        final StringBuilder stringBuilder = new StringBuilder(nome.length);
                        for (int i = 7; i < nome.length; i++) {
                            stringBuilder.append((char) nome[i]);
                        }
                        String LOCATION = "rtsp://"+mypref.getString("ProvUser"+position, "")+":"
                                +mypref.getString("ProvPw"+position, "")+"@"+stringBuilder.toString();
                        intent.putExtra(VideoVlc.LOCATION, LOCATION);
                        // Unlike row 0, which passes the stored stream here, other rows pass their
                        // camera address as "Url".
                        intent.putExtra("Url", mypref.getString("ipcamera"+position, ""));

                        intent.putExtra("portaonvif", mypref.getString("portaonvif"+position, ""));
                        intent.putExtra("https", mypref.getBoolean("https"+position, false));
                        intent.putExtra("ptz", mypref.getBoolean("ptz"+position, true));
                        intent.putExtra("posizionemedia", mypref.getString("posizionemedia"+position, ""));
                    }

                    intent.putExtra("UID", mypref.getString("ipcamera"+position, ""));
                    intent.putExtra("User", mypref.getString("ProvUser"+position, ""));
                    intent.putExtra("Pw", mypref.getString("ProvPw"+position, ""));
                    intent.putExtra("singolo", true);
                }

                // proviamo is false only in the ONVIF branch when the stream equals "---". In that
                // case the Intent already built is dropped and an unknown-device message is shown.
                if(proviamo) {
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.pppp_dev_type_unknown), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button imgButton = viewCache.getButtonImmagine();
        imgButton.setTypeface(tf);
        // The button is hidden first because views are recycled, and is made visible again only
        // for type 2 rows, so a reused row never keeps a visible button from a different camera
        // type.
        imgButton.setVisibility(View.INVISIBLE);

        if(tipocamera == 2) {
            imgButton.setVisibility(View.VISIBLE);
            imgButton.setText(onbutton);
        }
        imgButton.setBackgroundColor(myContext.getResources().getColor(R.color.telecamera));
        imgButton.setTag(Integer.valueOf(item.numeroTelecamera));
        imgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(position == 0) {
                    Intent intent = new Intent(getContext(), EmuCam.class);
                    byte[] nome = mypref.getString("snapshot", "").getBytes();
                    int inicio = 7;
                    // When the key is absent, this read defaults to false, like the extra passed
                    // below.
                    if(mypref.getBoolean("https", false)) {
                        inicio = 8;
                    }
                    final StringBuilder stringBuilder;
                    stringBuilder = new StringBuilder(nome.length);
                    for (int i = inicio; i < nome.length; i++) {
                        stringBuilder.append((char) nome[i]);
                    }
                    // Here user and password go through Uri.encode, so characters such as ':' or
                    // '@' in them do not split the authority part. For example, user "a@b" becomes
                    // "a%40b".
                    String s = "http://" + Uri.encode(mypref.getString("ProvUser", "")) + ":" + Uri.encode(mypref.getString("ProvPw", "")) + "@" + stringBuilder.toString();
                    if(mypref.getBoolean("https", false)) {
                        s = "https://" + Uri.encode(mypref.getString("ProvUser", "")) + ":" + Uri.encode(mypref.getString("ProvPw", "")) + "@" + stringBuilder.toString();
                    }
                    intent.putExtra("Url", s);
                    intent.putExtra("UID", mypref.getString("ipcamera", ""));
                    intent.putExtra("User", mypref.getString("ProvUser", ""));
                    intent.putExtra("Pw", mypref.getString("ProvPw", ""));
                    intent.putExtra("onvif", true);
                    intent.putExtra("portaonvif", mypref.getString("portaonvif", ""));
                    intent.putExtra("https", mypref.getBoolean("https", false));
                    intent.putExtra("ptz", mypref.getBoolean("ptz", true));
                    intent.putExtra("posizionemedia", mypref.getString("posizionemedia", ""));
                    getContext().startActivity(intent);
                } else {
                    // Same snapshot launch as row 0, but every key carries the position suffix,
                    // e.g. "snapshot2" and "https2" for row 2.
                    Intent intent = new Intent(getContext(), EmuCam.class);
                    byte[] nome = mypref.getString("snapshot"+position, "").getBytes();
                    int inicio = 7;
                    if(mypref.getBoolean("https"+position, false)) {
                        inicio = 8;
                    }
                    final StringBuilder stringBuilder;
                    stringBuilder = new StringBuilder(nome.length);
                    for (int i = inicio; i < nome.length; i++) {
                        stringBuilder.append((char) nome[i]);
                    }
                    String s = "http://" + Uri.encode(mypref.getString("ProvUser"+position, "")) + ":" + Uri.encode(mypref.getString("ProvPw"+position, "")) + "@" + stringBuilder.toString();
                    if(mypref.getBoolean("https"+position, false)) {
                        s = "https://" + Uri.encode(mypref.getString("ProvUser"+position, "")) + ":" + Uri.encode(mypref.getString("ProvPw"+position, "")) + "@" + stringBuilder.toString();
                    }
                    intent.putExtra("Url", s);
                    intent.putExtra("UID", mypref.getString("ipcamera"+position, ""));
                    intent.putExtra("User", mypref.getString("ProvUser"+position, ""));
                    intent.putExtra("Pw", mypref.getString("ProvPw"+position, ""));
                    intent.putExtra("onvif", true);
                    intent.putExtra("portaonvif", mypref.getString("portaonvif"+position, ""));
                    intent.putExtra("https", mypref.getBoolean("https"+position, false));
                    intent.putExtra("ptz", mypref.getBoolean("ptz"+position, true));
                    intent.putExtra("posizionemedia", mypref.getString("posizionemedia"+position, ""));
                    getContext().startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the adapter, so
     * messages are handled there. Only messages with what equal to 0 act: parameter 2 asks for
     * system parameters with code 4, and parameters 3, 5, 6, 7 and 8 stop the connection for that
     * device id.
     */
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgType = msg.what;
            Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
            String did = bd.getString(STR_DID);
            if (msgType == 0) {
                if (msgParam == 2) {
                    NativeCaller.PPPPGetSystemParams(did, 4);
                }
                if (msgParam == 5
                        || msgParam == 3
                        || msgParam == 6
                        || msgParam == 7
                        || msgParam == 8) {
                    NativeCaller.StopPPPP(did);
                }
            }
        }
    };

    /**
     * The bridge-service callbacks required by both interfaces have empty bodies, so snapshots,
     * search results, user parameters and status notices sent to this adapter are ignored.
     */
    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    public void CameraStatus(String did, int status) {

    }

    @Override
    public void BSMsgNotifyData(String did, int type, int param) {

    }
}
