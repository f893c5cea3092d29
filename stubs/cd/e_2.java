// Stand-in for the tracker library's emitter (called as cd.e_2): a small working replacement
// written from this app's calls, not the library's code. Events are gathered into batches of the
// set size; each batch is sent on a background thread as one JSON request
// {"data": [event, ...]} to <protocol>://<host>, and the callback hears how many were sent and how
// many failed.
package cd;

import android.content.Context;

import logging.TrackerLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import payload.TrackerPayload;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e_2 {
  private final Context context;
  private final String uri;
  private final ed.c_2 method;
  private final ed.d_2 callback;
  private final int batchSize;
  private final List<TrackerPayload> pending = new ArrayList<>();
  private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "emitter");
    thread.setDaemon(true);
    return thread;
  });

  private e_2(b_2 builder) {
    context = builder.context;
    uri = builder.protocol.name().toLowerCase(Locale.ROOT) + "://" + builder.host;
    method = builder.method;
    callback = builder.callback;
    batchSize = builder.batchSize;
  }

  synchronized void add(TrackerPayload event) {
    pending.add(event);
    if (pending.size() >= batchSize) {
      List<TrackerPayload> batch = new ArrayList<>(pending);
      pending.clear();
      sender.execute(() -> send(batch));
    }
  }

  /** Sends what is already queued and takes no more. */
  void shutdown() {
    sender.shutdown();
  }

  private void send(List<TrackerPayload> batch) {
    boolean sent;
    try {
      JSONArray events = new JSONArray();
      for (TrackerPayload event : batch) {
        events.put(new JSONObject(event.getMap()));
      }
      byte[] body = new JSONObject().put("data", events).toString()
          .getBytes(StandardCharsets.UTF_8);
      HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
      connection.setRequestMethod(method.name());
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
      int code = connection.getResponseCode();
      connection.disconnect();
      sent = code >= 200 && code < 300;
    } catch (IOException | JSONException e) {
      TrackerLog.error(context, "Failed to send events to " + uri, e);
      sent = false;
    }
    if (callback == null) {
      return;
    }
    if (sent) {
      callback.b(batch.size());
    } else {
      callback.a(0, batch.size());
    }
  }

  public static class b_2 {
    private final String host;
    private final Context context;
    private ed.f_2 protocol = ed.f_2.HTTPS;
    private ed.c_2 method = ed.c_2.POST;
    private ed.d_2 callback;
    private int batchSize = 1;

    public b_2(String host, Context context) {
      this.host = host;
      this.context = context;
    }

    public b_2 e(ed.f_2 protocol) {
      this.protocol = protocol;
      return this;
    }

    public b_2 d(ed.c_2 method) {
      this.method = method;
      return this;
    }

    public b_2 c(ed.d_2 callback) {
      this.callback = callback;
      return this;
    }

    /** How many events go in one request. */
    public b_2 f(int batchSize) {
      this.batchSize = batchSize;
      return this;
    }

    public e_2 b() {
      return new e_2(this);
    }
  }
}
