package app.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The collector is a TLS server on 127.0.0.1:443 (the environment's protocol and port); the hosts
 * file set in the pom points the collector host there. Its key is made by keytool for this run,
 * and only these tests trust it, through HttpsURLConnection's default socket factory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {
  private static SSLContext tls;

  private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
  private volatile int status = 200;
  private HttpsServer collector;
  private SSLSocketFactory defaultFactory;
  private Context context;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    Field instance = AnalyticsTracker.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
    collector = bind();
    collector.setHttpsConfigurator(new HttpsConfigurator(tls()));
    collector.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      try {
        received.add(new JSONObject(body).getJSONArray("data").getJSONObject(0));
      } catch (Exception e) {
        throw new AssertionError(body, e);
      }
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    collector.start();
  }

  @After
  public void tearDown() {
    collector.stop(0);
    HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    Environment.STAGING.setLogLevel(kd.c_2.VERBOSE);
  }

  @Test
  public void structuredEventReachesCollectorAndCountsReachListeners() throws Exception {
    BlockingQueue<Integer> sent = new LinkedBlockingQueue<>();
    BlockingQueue<int[]> results = new LinkedBlockingQueue<>();
    AnalyticsTracker.startWithListeners(context, Environment.STAGING, sent::add,
        (failed, success) -> results.add(new int[] {failed, success}));

    AnalyticsTracker.trackStructuredEvent("cat", "act", "lbl", "prop", 1.0);

    JSONObject event = received.poll(20, TimeUnit.SECONDS);
    assertEquals("cat", event.getString("category"));
    assertEquals("act", event.getString("action"));
    assertEquals("lbl", event.getString("label"));
    assertEquals("prop", event.getString("property"));
    assertEquals(1.0, event.getDouble("value"), 0);
    assertEquals(context.getPackageName(), event.getString("namespace"));
    assertEquals(cd.a_2.Mobile.name(), event.getString("platform"));
    assertEquals(WebSettings.getDefaultUserAgent(context), event.getString("ua"));
    assertEquals(Integer.valueOf(1), sent.poll(20, TimeUnit.SECONDS));

    status = 500;
    AnalyticsTracker.trackStructuredEvent("cat", "act", null, null, null);
    assertArrayEquals(new int[] {1, 0}, results.poll(20, TimeUnit.SECONDS));
  }

  @Test
  public void screenViewReachesCollector() throws Exception {
    AnalyticsTracker.startWithEnvironment(context, Environment.STAGING);

    AnalyticsTracker.trackScreenView("Home");

    JSONObject event = received.poll(20, TimeUnit.SECONDS);
    assertEquals("screen_view", event.getString("event"));
    assertEquals("Home", event.getString("name"));
  }

  @Test
  public void configWithSendingOffPostsNothingAndSetsLevel() throws Exception {
    TrackerConfig config = new TrackerConfig();
    config.setLogLevel(TrackerLogLevel.ERROR);
    config.setDebug(false);
    config.setSendEnabled(false);
    AnalyticsTracker.startWithConfig(context, config);

    AnalyticsTracker.trackStructuredEvent("cat", "act", "lbl", "prop", 1.0);

    assertNull(received.poll(2, TimeUnit.SECONDS));
    assertEquals(kd.c_2.ERROR, Environment.STAGING.getLogLevel());
    config.setLogLevel(TrackerLogLevel.DEBUG);
    assertEquals(kd.c_2.DEBUG, config.getLogLevel());
    config.setLogLevel(TrackerLogLevel.VERBOSE);
    assertEquals(kd.c_2.VERBOSE, config.getLogLevel());
  }

  /** Port 443 may be held for a moment by another run on this machine: wait for it. */
  private static HttpsServer bind() throws Exception {
    for (int attempt = 0; ; attempt++) {
      try {
        return HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
      } catch (BindException e) {
        if (attempt == 60) {
          throw e;
        }
        Thread.sleep(500);
      }
    }
  }

  private static synchronized SSLContext tls() throws Exception {
    if (tls == null) {
      File dir = Files.createTempDirectory("collector").toFile();
      File store = new File(dir, "collector.p12");
      char[] password = "collector".toCharArray();
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
          "-genkeypair", "-alias", "collector", "-keyalg", "EC", "-groupname", "secp256r1",
          "-dname", "CN=" + Environment.STAGING.getHost(),
          "-ext", "SAN=dns:" + Environment.STAGING.getHost(), "-validity", "2",
          "-storetype", "PKCS12", "-keystore", store.getPath(),
          "-storepass", new String(password)).redirectErrorStream(true).start();
      String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      assertEquals(output, 0, keytool.waitFor());
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (FileInputStream in = new FileInputStream(store)) {
        keys.load(in, password);
      }
      store.delete();
      dir.delete();
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
      keyManagers.init(keys, password);
      TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
      trustManagers.init(keys);
      tls = SSLContext.getInstance("TLS");
      tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    }
    return tls;
  }
}
