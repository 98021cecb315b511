/*
 * Receives Firebase data messages, copies each payload into a Bundle and hands it to a background
 * AsyncTask. The task reads the payload's keys into shared static fields, reformats the event date
 * and dispatches the message. Messages whose EventType is "not" go to sendNotificationGenerica and
 * all others go to sendNotification. Before the task starts, onMessageReceived blocks on
 * ForegroundCheckTask to learn whether the app's process is in the foreground, which decides what
 * gets posted. Both senders pick a sound with GetUriSound, post through a notification channel on
 * Android O and later or through NotificationCompat before that, and briefly wake the screen. Both
 * finish with updateMyActivity, which broadcasts a "conto_badge" intent carrying the event's
 * fields.
 */
package share.applicazione;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import me.leolin.shortcutbadger.ShortcutBadger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Firebase messaging calls this service with each data message. Its state mixes per-instance
 * fields (foregroud, nomeNotifica, AppState, tfAwesome) with static fields that memorizzo_notifica
 * fills for every message.
 */
public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Holds the payload converted in onMessageReceived. The task reads its own reference from
     * params, so this field only passes the bundle along.
     */
    Bundle notifica_arrivata;
    /**
     * These static fields hold the latest message's values and are shared by every instance and
     * task. Each message overwrites them, so memorizzo_notifica handles one message at a time.
     */
    static long id;
    /**
     * Parsed with Integer.parseInt for both the PendingIntent request code and the notify id, so a
     * non-numeric NotificationID throws NumberFormatException inside the task.
     */
    static String Id_Notification;
    static String EventType;
    static String ContentType;
    /**
     * Starts as EventCategory and is remapped by EventiCategorie in the task. sendNotification
     * then compares it with "Allarme", "Inserimento", "Disinserimento" and "Guasto".
     * sendNotificationGenerica overwrites it with ContentType. It also serves as the channel name
     * and as the prefix of the channel id.
     */
    static String icon;
    static String deviceName;
    static String deviceSerial;
    /**
     * Event date formatted in the device locale's default pattern, or null when EventLocalDate is
     * missing or unparsable. String concatenation turns a null into the text "null" in the
     * notification body.
     */
    static String data_evento;
    /**
     * Badge count kept as text and parsed with Integer.parseInt in both senders, so a missing or
     * non-numeric "badge" key throws NumberFormatException.
     */
    static String badge;
    /**
     * Compared with the "Id" of each stored device to choose which index receives the badge count.
     * It is also put in the tap intent and in the broadcast.
     */
    static String DevicId;
    GestioneDB myDbHelper = new GestioneDB(this);
    EventiCategorie EventiCategory;
    /**
     * Severity code put in the tap intent under "tipo": "0" for "Allarme", "1" for "Guasto" and
     * "2" for every other category.
     */
    String Quale_Evento;
    /**
     * True when the app's process was at foreground importance as the message arrived. It is set
     * before the task starts, and both senders read it to choose a branch.
     */
    boolean foregroud;

    /**
     * Sound name. Each message's "sound" key overwrites it. When the name is not found in
     * AppState.lstResAudio, the senders replace it with the saved "IdNotificaAudio" value, or
     * "default" when none is saved.
     */
    private String nomeNotifica = "Default";

    /**
     * The foreground check blocks here with get() until ForegroundCheckTask returns, so foregroud
     * is set before memorizzo_notifica starts. On an interrupt or execution failure, foregroud
     * keeps its previous value, which is false on a fresh instance.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        // Every value becomes a String extra. The bundle goes to this message's memorizzo_notifica.
        notifica_arrivata =convertMapToBundle(message.getData());
        // AppState supplies the sound arrays used by GetUriSound and the set_Notifiche counter. It
        // is assigned here, before the task that reads it is started.
        AppState = ((glob) getApplication());
        // The FontAwesome typeface is loaded again for each message and passed to textAsBitmap by
        // both senders.
        tfAwesome = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.otf");
        try {
            foregroud = new ForegroundCheckTask().execute(getApplication()).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        memorizzo_notifica _memorizzo_notifica = new memorizzo_notifica();
        // On API 11+ plain execute() runs tasks one at a time on a single thread. The thread pool
        // lets this message's work run without waiting behind the app's other tasks (it still
        // waits for an earlier message's task).
        if (Build.VERSION.SDK_INT >= 11)
            _memorizzo_notifica.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notifica_arrivata);
        else
            _memorizzo_notifica.execute(notifica_arrivata);
    }
    /**
     * Copies each key/value pair as a String extra. An empty map gives an empty Bundle, and the
     * task then returns at once because EventType and NotificationID are null.
     */
    public Bundle convertMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry)iterator.next();
            bundle.putString((String)entry.getKey(), (String)entry.getValue());
        }

        return bundle;
    }
    /**
     * Posts the notification for a categorized event. Steps in order: choose the small icon and
     * Quale_Evento from icon, resolve the sound name, push the badge to matching stored devices,
     * fill the tap intent, then post according to foregroud. updateMyActivity runs at the end in
     * every case.
     */
    private void sendNotification( String message,String Event, String Type) {
        Intent intent = new Intent(this, Principale.class);
        int id_immagine;
        // Maps the category to a small icon and a severity code. Example: "Guasto" gives
        // zoneguasto and "1". Any category not listed falls through to messaggi and "2".
        if (icon.equals("Allarme")) {
            id_immagine = R.drawable.areeallarme;
            Quale_Evento="0";
        }
        else if (icon.equals("Inserimento")){
            id_immagine = R.drawable.icototale;
            Quale_Evento="2";
        }
        else if (icon.equals("Disinserimento")){
            id_immagine = R.drawable.icodisinserito;
            Quale_Evento="2";
        }
        else if (icon.equals("Guasto")){
            id_immagine = R.drawable.zoneguasto;
            Quale_Evento="1";
        }
        else{
            id_immagine = R.drawable.messaggi;
            Quale_Evento="2";
        }

        // The "num" preference holds how many extra device files exist. A missing or empty value
        // means 0, so only "Dati" is scanned, and a non-numeric value throws
        // NumberFormatException.
        SharedPreferences sharedPref = getSharedPreferences("Generale", 0);
        int num_impianti = 0;
        if (!"".equals(sharedPref.getString("num", "")))
            num_impianti = Integer.parseInt(sharedPref.getString("num", ""));
        // A sound name that is unknown or null falls back to the saved choice or "default". index
        // is then forced to 0, so the channel id ends in 0 whatever position the fallback name
        // has.
        int index=Arrays.asList(AppState.lstResAudio).indexOf(nomeNotifica);
        if(index<0){
            nomeNotifica="default";
            if(!"".equals(sharedPref.getString("IdNotificaAudio", "")))
                nomeNotifica=sharedPref.getString("IdNotificaAudio", "");
            index=0;
        }

        // Scans the preference files "Dati", "Dati1" … "DatiN"; the bound is inclusive, so num = N
        // gives N+1 files. Each file whose "Type" is 1 and whose "Id" equals DevicId gets the
        // badge count at its index. Example: num = "2" with a match in "Dati1" calls
        // set_Notifiche(badge, 1).
        for(int i=0;i<=num_impianti;i++){
            String impianto="";
            if(i==0)
                impianto="Dati";
            else
                impianto="Dati"+String.valueOf(i);
            SharedPreferences Prefs =  getSharedPreferences(
                    impianto, 0);
            Boolean t=Prefs.contains("Type");
            if(t==true) {
                int tipo = Prefs.getInt("Type", 0);
                if (tipo == 1) {
                    if (Prefs.getString("Id", "").equals(DevicId))
                      AppState.set_Notifiche( Integer.parseInt(badge),i);
                }
            }
        }
        textAsBitmap(getApplicationContext().getString(R.string.icon_cloud), 14, Color.WHITE, tfAwesome);
        // Tap extras: the notification flag, the id, the device and the severity code.
        intent.putExtra("notifica", true);
        intent.putExtra("notifica_id", id);
        intent.putExtra("DeviceId", DevicId);
        intent.putExtra("tipo", Quale_Evento);
        // The launcher badge is updated through ShortcutBadger before posting, for both the
        // foreground and the background case.
        ShortcutBadger.with(getApplication()).count(Integer.parseInt(badge));
        // Background case: a notification is posted for every category.
        if(!foregroud){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once. After the first tap it
            // cannot be reused. The NotificationID as request code keeps each notification's own
            // extras (same component: without it a later notification reuses the first's intent).
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(Id_Notification), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = GetUriSound(nomeNotifica);
            // From Android O, importance, lights and sound belong to the channel, so they are set
            // on mChannel and the builder only sets content and the tap intent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Gets an instance of the NotificationManager service//
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The channel id joins the category and the sound index, e.g. "Allarme3".
                // createNotificationChannel does not change the sound of a channel that already
                // exists, so each category and sound pair needs its own id for a new sound to take
                // effect.
                String CHANNEL_ID = icon+(index); // The id of the channel.
                CharSequence CHANNEL_NAME = icon;// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setDescription("AlienMobile+");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if(defaultSoundUri!=null) {
                    // The sound is played with alarm usage rather than notification usage. When
                    // getActualDefaultRingtoneUri returned null, the channel keeps its default
                    // sound.
                    AudioAttributes att = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    mChannel.setSound(defaultSoundUri,att);
                }
                mNotifyMgr.createNotificationChannel(mChannel);
                Notification notification=null;
                notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(id_immagine)
                        .setContentTitle(Config.appName)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(data_evento + "\n:" + message))
                        .setContentText(data_evento + ":" + message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build();
                if(notification!=null) {
                    mNotifyMgr.notify(Integer.parseInt(Id_Notification), notification);
                }
            }
              else {
                // Before O these settings live on each notification. The vibration pattern is five
                // 1000 ms values: a delay first, then alternating on and off. The lights blink
                // 3000 ms on and 3000 ms off, and priority is set to the maximum.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(id_immagine)
                        .setContentTitle(Config.appName)
                        .setContentText(data_evento + ":" + message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000,1000,1000,1000,1000})
                        .setLights(Color.RED,3000,3000)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(data_evento + "\n:" + message))
                        .setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = notificationBuilder.getNotification();
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                // setNumber carries the badge count on pre-O notifications. It is set before the
                // build() whose result is posted.
                notificationBuilder.setNumber(Integer.parseInt(badge));
                // The notify id matches the request code, so a later message with the same
                // NotificationID replaces this notification.
                notificationManager.notify(Integer.parseInt(Id_Notification), notificationBuilder.build());
            }
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. acquire(1000)
            // releases the lock by itself after one second, so no release call is needed.
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock  mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |  PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "TAG");
            /*Acquire the lock*/
            mWakeLock.acquire(1000);
        }
        else {
            // Foreground case: only "Allarme" posts a notification. Other categories post nothing
            // but still get the badge update above and the broadcast below.
            if (icon.equals("Allarme")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(Id_Notification), intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri = GetUriSound(nomeNotifica);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Gets an instance of the NotificationManager service//
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    String CHANNEL_ID = icon+index; // The id of the channel.
                    CharSequence CHANNEL_NAME = icon;// The user-visible name of the channel.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                    mChannel.setDescription("AlienMobile+");
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    if(defaultSoundUri!=null) {
                        AudioAttributes att = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM)
                                .build();
                        mChannel.setSound(defaultSoundUri,att);
                    }
                    mNotifyMgr.createNotificationChannel(mChannel);
                    Notification notification=null;
                    notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                            .setSmallIcon(id_immagine)
                            .setContentTitle(Config.appName)
                            .setContentText(data_evento + ":" + message)
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(data_evento + "\n:" + message))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .build();
                    if(notification!=null) {
                        mNotifyMgr.notify(Integer.parseInt(Id_Notification), notification);
                    }
                }
                else
                {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(id_immagine)
                            .setContentTitle(Config.appName)
                            .setContentText(data_evento + ":" + message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setVibrate(new long[]{1000,1000,1000,1000,1000})
                            .setLights(Color.RED,3000,3000)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(data_evento + "\n:" + message))
                            .setContentIntent(pendingIntent);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = notificationBuilder.getNotification();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                    notificationBuilder.setNumber(Integer.parseInt(badge));
                    notificationManager.notify(Integer.parseInt(Id_Notification), notificationBuilder.build());

                }
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "TAG");
                /*Acquire the lock*/
                mWakeLock.acquire(1000);
            }
        }
        // Runs whether or not a notification was posted, and passes an empty MsgNotifica.
        updateMyActivity(this, DevicId,"",Event,Type );//Aggiorna conto notifiche
    }
    private Uri GetUriSound(String idnot){
        int index=Arrays.asList(AppState.lstResAudio).indexOf(idnot);
        Uri defaultSoundUri;
        if(index<=0)
            defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        else {

            int resid=AppState.lstResAndrodiAudio[index];
            defaultSoundUri= Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + resid);
        }
        return  defaultSoundUri;
    }
    /**
     * Posts a plain-message notification for "not" events. It sets icon to ContentType, so the
     * channel name and id come from ContentType, and it always uses the messaggi icon. It does not
     * touch the stored device counters. Its tap intent carries the message fields rather than the
     * event id.
     */
    private void sendNotificationGenerica(String message,String Event,String Type,String msgNotifica) {
        textAsBitmap(getApplicationContext().getString(R.string.icon_cloud), 14, Color.WHITE, tfAwesome);
        Intent intent = new Intent(this, Principale.class);
        Quale_Evento="2";
        icon=Type;
        SharedPreferences sharedPref = getSharedPreferences("Generale" , 0);
        // Same sound fallback as in sendNotification: an unknown name becomes the saved
        // "IdNotificaAudio" or "default", with index 0.
        int index=Arrays.asList(AppState.lstResAudio).indexOf(nomeNotifica);
        if(index<0){
            nomeNotifica="default";
            if(!"".equals(sharedPref.getString("IdNotificaAudio", "")))
                nomeNotifica=sharedPref.getString("IdNotificaAudio", "");
            index=0;
        }
        ShortcutBadger.with(getApplication()).count(Integer.parseInt(badge));
        // "notifica_not" and the message fields replace the "notifica", "notifica_id", "DeviceId"
        // and "tipo" extras that sendNotification uses.
        intent.putExtra("notifica_not", true);
        intent.putExtra("message", message);
        intent.putExtra("EventType", Event);
        intent.putExtra("ContentType",Type);
        intent.putExtra("MsgNotifica",msgNotifica);

        // The background and foreground branches build the same notification, so a "not" message
        // is shown in both cases.
        if(!foregroud){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(Id_Notification), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri =GetUriSound(nomeNotifica);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Gets an instance of the NotificationManager service//
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id is ContentType plus the sound index, e.g. "Info0", so each content type and
            // sound pair has its own channel.
            String CHANNEL_ID = icon+index; // The id of the channel.
            CharSequence CHANNEL_NAME = icon;// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setDescription("AlienMobile+");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if(defaultSoundUri!=null) {
                AudioAttributes att = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                mChannel.setSound(defaultSoundUri,att);
            }
            mNotifyMgr.createNotificationChannel(mChannel);
            Notification notification=null;
            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.messaggi)
                    .setContentTitle(Config.appName)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(data_evento +"\n:"+ message))
                    .setContentText(data_evento +":"+ message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();

            if(notification!=null) {
                mNotifyMgr.notify(Integer.parseInt(Id_Notification), notification);
            }
        }
        else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.messaggi)
                    .setContentTitle(Config.appName)
                    .setContentText(data_evento +":"+ message)
                    .setAutoCancel(true)
                   .setSound(defaultSoundUri)
                   .setVibrate(new long[]{1000,1000,1000,1000,1000})
                   .setLights(Color.RED,3000,3000)
                   .setPriority(Notification.PRIORITY_MAX)
                   .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(data_evento +"\n:"+ message))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            notificationBuilder.setNumber(Integer.parseInt(badge));
            notificationManager.notify(Integer.parseInt(Id_Notification), notificationBuilder.build());
        }
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "TAG");
            /*Acquire the lock*/
            mWakeLock.acquire(1000);
         }
        else{
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(Id_Notification), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri =GetUriSound(nomeNotifica);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Gets an instance of the NotificationManager service//
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String CHANNEL_ID = icon+index; // The id of the channel.
                CharSequence CHANNEL_NAME = icon;// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setDescription("AlienMobile+");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if(defaultSoundUri!=null) {
                    AudioAttributes att = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    mChannel.setSound(defaultSoundUri,att);
                }
                mNotifyMgr.createNotificationChannel(mChannel);
                Notification notification=null;
                notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.messaggi)
                        .setContentTitle(Config.appName)
                        .setContentText(data_evento +":"+ message)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(data_evento +"\n:"+ message))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build();
                if(notification!=null) {
                    mNotifyMgr.notify(Integer.parseInt(Id_Notification), notification);
                }
            }
            else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.messaggi)
                        .setContentTitle(Config.appName)
                        .setContentText(data_evento +":"+ message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000,1000,1000,1000,1000})
                        .setLights(Color.RED,3000,3000)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(data_evento +"\n:"+ message))
                        .setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = notificationBuilder.getNotification();
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notificationBuilder.setNumber(Integer.parseInt(badge));
                notificationManager.notify(Integer.parseInt(Id_Notification), notificationBuilder.build());
            }
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "TAG");
            /*Acquire the lock*/
            mWakeLock.acquire(1000);
        }

        // Unlike sendNotification, this call passes msgNotifica along in the broadcast.
        updateMyActivity(this, DevicId, msgNotifica, Event,Type);//Aggiorna conto notifiche

    }
    /**
     * Sends the BADGE_COUNT_UPDATE broadcast with the count, the package and the launcher
     * activity. It returns without sending when no launcher activity of this package is found.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }
    /**
     * Queries the activities that handle MAIN with the LAUNCHER category. It returns the first one
     * whose package equals this app's, compared without case, or null when none matches.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }
    /**
     * Broadcasts the "conto_badge" action with the event fields. "notifica_not" is added only when
     * EventType equals "not", ignoring case. DeviceId travels under the "message" key. EventType
     * must not be null; the task returns before any sender runs when it is.
     */
    static void updateMyActivity(Context context, String DeviceId,String MsgNotifica,String EventType,String ContentType) {

        Intent intent = new Intent("conto_badge");
        if(EventType.toLowerCase().equals("not")) {
            intent.putExtra("notifica_not", true);
        }
       intent.putExtra("message", DeviceId);
       intent.putExtra("EventType", EventType);
       intent.putExtra("ContentType",ContentType);
       intent.putExtra("MsgNotifica",MsgNotifica);
        //send broadcast: only to this app's receivers, which take it only from this app
        context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);

    }
    /**
     * Reads one payload into the shared fields and dispatches it. It returns without posting when
     * EventType or NotificationID is missing or empty, and for "not" messages that lack
     * ContentType.
     */
    private class  memorizzo_notifica extends AsyncTask<Bundle, Void, Void> {

        @Override
        protected Void doInBackground(Bundle... params) {
            // One message at a time: the fields below are shared by all tasks.
            synchronized (MyGcmListenerService.class) {
            Bundle notifica_arrivata = params[0];
            String message     =  notifica_arrivata.getString("alert");
            Id_Notification =   (notifica_arrivata.getString("NotificationID"));
            EventType =  (notifica_arrivata.getString("EventType"));
            ContentType =(notifica_arrivata.getString("ContentType"));
            icon =(notifica_arrivata.getString("EventCategory"));
            deviceName=(notifica_arrivata.getString("DeviceName"));
            deviceSerial=(notifica_arrivata.getString("DeviceSerial"));
            badge  =  notifica_arrivata.getString("badge");
            DevicId =  notifica_arrivata.getString("DeviceId");
            // This writes the outer instance's field, which the sender called from this task then
            // reads.
            nomeNotifica =  notifica_arrivata.getString("sound");
            String LocalDate =(notifica_arrivata.getString("EventLocalDate"));
            if(EventType==null || Id_Notification==null )
                return null;
            if(EventType.isEmpty() || Id_Notification.isEmpty() )
                return null;

            // An ISO-style value such as yyyy-MM-ddTHH:mm:ssZ becomes "yyyy-MM-dd HH:mm:ss " with
            // a trailing space. parse(String) stops once the pattern matches, so the trailing text
            // is ignored.
            if (LocalDate != null && LocalDate.contains("T")) {
                LocalDate = LocalDate.replace("T", " ");
            }
            if (LocalDate != null && LocalDate.contains("Z")) {
                LocalDate = LocalDate.replace("Z", " ");
            }
            // The value is read in the device's default time zone.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The no-argument SimpleDateFormat uses the default locale's short date and time
            // pattern, so the shown date follows the device's locale.
            String pattern = new SimpleDateFormat().toLocalizedPattern();
            SimpleDateFormat simpleDateFormat  = new SimpleDateFormat(pattern);
            String readDate = null;
            try {
                Date date = inFormat.parse(LocalDate);
                readDate = simpleDateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            data_evento=readDate;
            // Matching "not" ignores case, as in updateMyActivity.
            if (EventType.toLowerCase().equals("not")){
                String msgNotifica =  notifica_arrivata.getString("Content");
                if(ContentType==null) {
                    return null;
                }
                else{
                    sendNotificationGenerica(message, EventType, ContentType, msgNotifica);
                }}
            else{
                EventiCategory = new EventiCategorie();
                // classificazione_categoria replaces the raw EventCategory before sendNotification
                // compares it with the known names.
                icon =EventiCategory.classificazione_categoria(icon);
                sendNotification(message,EventType, ContentType);
            }
            return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
    /**
     * Set in onMessageReceived for each message and passed to textAsBitmap.
     */
    private Typeface tfAwesome;
    /**
     * Draws the text into a bitmap sized to fit it. The width is the measured text width, and the
     * height is the ascent plus the descent, each rounded by adding 0.5 before truncating.
     * Example: ascent -11.2 and descent 2.9 give baseline 11.2 and height (int)14.6 = 14. Empty
     * text gives width 0, which makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }
    /**
     * Runs the process check off the main thread. onMessageReceived waits for its result with
     * get().
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * True only when a running process named exactly like the package is at
         * IMPORTANCE_FOREGROUND. A null process list counts as background, and a process with a
         * suffixed name such as "pkg:remote" does not match.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if ( appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * The Application object cast to glob in onMessageReceived. It is null until the first message
     * arrives on this instance.
     */
    glob AppState;
}
