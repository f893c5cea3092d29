package gov.sg.cpf.mycpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.localz.a_2;
import com.obbevio.RNObbeVioModule;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import modules.AppPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** MainApplication behind its signature check: its base context is attached here; onCreate is called only for an isolated process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainApplicationTest {

    private final Application base = RuntimeEnvironment.getApplication();

    @After
    public void resetUid() {
        ShadowProcess.setUid(base.getApplicationInfo().uid);
    }

    private static Object call(Class<?> type, String name, Object target) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private List<ReactPackage> packages(MainApplication app) throws Exception {
        @SuppressWarnings("unchecked")
        List<ReactPackage> list = (List<ReactPackage>) call(ReactNativeHost.class, "i", app.a());
        return list;
    }

    @Test
    public void reactHostSettings() throws Exception {
        MainApplication app = new MainApplication();
        app.attachBaseContext(base);
        ReactNativeHost host = app.a();

        List<ReactPackage> packages = packages(app);
        int autolinked = new PackageList(host).a().size();
        assertEquals(autolinked + 2, packages.size());
        assertTrue(packages.get(autolinked) instanceof a_2);
        assertTrue(packages.get(autolinked + 1) instanceof AppPackage);
    }

    @Test
    public void credentialModuleDeletesOnlyStoredIdentifier() throws Exception {
        MainApplication app = new MainApplication();
        app.attachBaseContext(base);
        ReactApplicationContext context = new ReactApplicationContext(app);
        List<NativeModule> modules = null;
        for (ReactPackage p : packages(app)) {
            if (p instanceof AppPackage) {
                modules = p.createNativeModules(context);
            }
        }
        RNObbeVioModule module = (RNObbeVioModule) modules.get(0);
        SharedPreferences stored = base.getSharedPreferences("stored", Context.MODE_PRIVATE);
        stored.edit().putString("username", "u").putString("password", "p").putBoolean("isKeyGenerated", true)
                .putString("other", "kept").commit();
        Object[] answers = new Object[2];

        module.deleteGenericCredentialForIdentifier("stored", value -> answers[0] = value);
        module.deleteGenericCredentialForIdentifier("absent", value -> answers[1] = value);

        assertEquals("[other]", stored.getAll().keySet().toString());
        Map<?, ?> ok = status(answers[0]);
        assertEquals("SUCCESS", ok.get("code"));
        assertEquals("Successfully deleted items.", ok.get("message"));
        assertTrue(ok.containsKey("additional_message"));
        assertNull(ok.get("additional_message"));
        Map<?, ?> failed = status(answers[1]);
        assertEquals("ITEM_DELETE_FAIL", failed.get("code"));
        assertEquals("Failed to delete item from keychain.", failed.get("message"));
    }

    private static Map<?, ?> status(Object response) {
        Map<?, ?> map = ((WritableMap) response).toHashMap();
        assertEquals(1, map.size());
        return (Map<?, ?>) map.get("status");
    }

    @Test
    public void isolatedProcessGetsNoBaseContextAndCreatesWithoutIt() {
        assertTrue(MainApplication.isIsolatedUid(1099005));
        assertTrue(MainApplication.isIsolatedUid(90000));
        assertFalse(MainApplication.isIsolatedUid(89999));
        assertFalse(MainApplication.isIsolatedUid(1100000));
        assertFalse(MainApplication.isIsolatedUid(base.getApplicationInfo().uid));

        MainApplication plain = new MainApplication();
        plain.attachBaseContext(base);
        assertSame(base, plain.getBaseContext());

        ShadowProcess.setUid(1099005);
        MainApplication isolated = new MainApplication();
        isolated.attachBaseContext(base);
        assertNull(isolated.getBaseContext());
        isolated.onCreate();
    }
}
