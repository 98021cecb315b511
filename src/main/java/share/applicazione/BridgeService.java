package share.applicazione;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * Bridge between the P2P camera library and the screens. When created it registers itself with
 * the library as the object its callbacks are called on; each callback is handed to the listener
 * the screens registered through the static setters. The callbacks come on the library's threads.
 * The registration is kept after the service stops, because the screens stop it before the views
 * that still wait for frames and parameters (PlayActivity, MultiPlayView, ModificaPwd).
 */
public class BridgeService extends Service {

    private static volatile AddCameraInterface addCameraInterface;
    /** Kept for the library's CGI replies; no screen sends a CGI request, so none arrives. */
    private static volatile CallBackMessageInterface callBackMessageInterface;
    private static volatile IpcamClientInterface ipcamClientInterface;
    private static volatile PlayInterface playInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        NativeCaller.PPPPSetCallbackContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- called by the P2P library ----

    /** Connection status (type 0: param is the status code, 2 = online). */
    public void PPPPMsgNotify(String did, int type, int param) {
        IpcamClientInterface ipcam = ipcamClientInterface;
        if (ipcam != null) {
            ipcam.BSMsgNotifyData(did, type, param);
        }
        PlayInterface play = playInterface;
        if (play != null) {
            play.callBackMessageNotify(did, type, param);
        }
    }

    /** One camera found by the LAN search. */
    public void SearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        AddCameraInterface add = addCameraInterface;
        if (add != null) {
            add.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
        }
    }

    /** One decoded frame of a live stream (h264Data 1: YUV420 planar). */
    public void VideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
        PlayInterface play = playInterface;
        if (play != null) {
            play.callBaceVideoData(did, videobuf, h264Data, len, width, height);
        }
    }

    /** The camera's user accounts (reply to PPPPGetSystemParams type 4). */
    public void CallBack_UserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        IpcamClientInterface ipcam = ipcamClientInterface;
        if (ipcam != null) {
            ipcam.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
        }
    }

    /** The camera's image parameters (reply to PPPPGetSystemParams type 2). */
    public void CallBack_CameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
        PlayInterface play = playInterface;
        if (play != null) {
            play.callBackCameraParamNotify(did, resolution, brightness, contrast, hue, saturation, flip);
        }
    }

    // ---- listeners ----

    public static void setAddCameraInterface(AddCameraInterface add) {
        addCameraInterface = add;
    }

    public static void setCallBackMessage(CallBackMessageInterface message) {
        callBackMessageInterface = message;
    }

    public static void setIpcamClientInterface(IpcamClientInterface ipcam) {
        ipcamClientInterface = ipcam;
    }

    public static void setPlayInterface(PlayInterface play) {
        playInterface = play;
    }

    public interface AddCameraInterface {
        void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port);
    }

    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String resultPbuf, int cmd);
    }

    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    public interface PlayInterface {
        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip);

        void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height);

        void callBackMessageNotify(String did, int msgType, int param);

        void callBackAudioData(byte[] pcm, int len);

        void callBackH264Data(byte[] h264, int type, int size);
    }
}
