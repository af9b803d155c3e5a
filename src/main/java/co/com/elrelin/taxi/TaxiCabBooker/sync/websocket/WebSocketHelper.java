package co.com.elrelin.taxi.TaxiCabBooker.sync.websocket;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketHelper {
    private static final Logger tracer = LoggerFactory.getLogger(WebSocketHelper.class.getSimpleName());
    JSONObject jsonCredentials = null;
    private float batteryLevel = 0.0f;
    private String androidId = "";

    public static WebSocketFactory getWebSocketFactory() {
        return WebSocketFactory.getInstance();
    }

    public static void sendMessage(String message) {
        Params params = new Params(1);
        params.setGroupId("ws-msg");
        params.setRequiresNetwork(true);
        JobManager jobManager = AppSettings.GetJobManager();
        jobManager.addJobInBackground(new WebSocketJob(params, message, getWebSocketFactory()));
    }

}
