package co.com.elrelin.taxi.TaxiCabBooker.sync.websocket;

import com.neovisionaries.ws.client.WebSocketState;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one message to the server; the job manager runs it again while the socket is not open.
 */
public class WebSocketJob extends Job {

    private static final Logger tracer = LoggerFactory.getLogger(WebSocketJob.class.getSimpleName());
    private final String message;
    private final transient WebSocketFactory webSocketFactory;

    public WebSocketJob(Params params, String message, WebSocketFactory webSocketFactory) {
        super(params);
        this.message = message;
        this.webSocketFactory = webSocketFactory;
    }

    @Override
    public void onAdded() {
        tracer.debug("WebSocketJob.onAdded: " + message);
    }

    @Override
    public void onRun() throws Throwable {
        webSocketFactory.sendMessage(message);
        if (webSocketFactory.getmWebSocketClient().getState() != WebSocketState.OPEN) {
            throw new IOException("The web socket is not open");
        }
    }

    @Override
    protected void onCancel() {
        tracer.error("WebSocketJob.onCancel: " + message);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }
}
