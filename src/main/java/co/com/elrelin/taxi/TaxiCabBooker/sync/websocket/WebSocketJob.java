/*
 * Wraps one outgoing text message as a queued job: onRun hands it to WebSocketFactory.sendMessage,
 * onAdded and onCancel only log it, and shouldReRunOnThrowable returning true asks the queue to
 * retry after any failure rather than drop the message.
 */
package co.com.elrelin.taxi.TaxiCabBooker.sync.websocket;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one message to the server; the factory keeps it until the socket opens.
 */
public class WebSocketJob extends Job {

    private static final Logger tracer = LoggerFactory.getLogger(WebSocketJob.class.getSimpleName());
    private final String message;
    /**
     * transient, so Java serialization of the job skips the factory and a deserialized job would
     * hold null here.
     */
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
