/*
 * Application class that starts the React Native host, blocks startup on a failed app signature
 * check, sets up the MobileCore SDK, and drives VGuard from activity lifecycle callbacks. Isolated
 * processes skip nearly all of this. When a MainActivity is created while vGuard is null,
 * startVGuard registers a local broadcast receiver and asks the factory to build VGuard. Only the
 * later VOS_READY broadcast makes createVGuard fetch the instance and the lifecycle hook. Resume
 * and pause go to VGuard while it exists, and activityCount decides when it is torn down.
 */
package gov.sg.cpf.mycpf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.WrapperType;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.localz.a_2;
import com.caldefen.android.vguard.ActivityLifecycleHook;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGExceptionHandler;
import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardBroadcastReceiver;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import base.BaseApplication;
import modules.AppPackage;
import security.SignatureVerifier;

import vkey.android.vos.VosWrapper;

public class MainApplication extends BaseApplication implements ReactApplication,Application.ActivityLifecycleCallbacks{

  /**
   * Static count of all activities created minus those destroyed, of every type.
   */
  private static int activityCount;
  public VGuardLifecycleHook lifecycleHook;
  public  VGuard vGuard;
  private VGuardBroadcastReceiver receiver;

  /**
   * Finds this pid among the running processes. It returns "" when there is no match or an
   * exception occurs, so isMainProcess is then false.
   */
  private String currentProcessName() {
    try {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
    } catch (Exception e) {
    }
    return "";
}


  // True for uids in the isolated-process ranges.
  public static final boolean isIsolatedUid(int uid) {
    // Example: uid 1099005 % 100000 = 99005, which is in range, so true. Uid 10123 stays 10123, so
    // false. Together the two ranges cover 90000 to 99999.
    uid = uid % 100000;
    return (uid >= 99000 && uid <= 99999) || (uid >= 90000 && uid <= 98999);
  }

  private boolean isIsolatedProcess() {
    int uid = android.os.Process.myUid();
    return isIsolatedUid(uid);
  }

  /**
   * The main process is the one whose name equals the package name.
   */
  private boolean isMainProcess() {
    return getPackageName().equals(currentProcessName());
  }

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {

        @Override
        public boolean o() {
          return false;
        }

        @Override
        protected String f() {
          return "index";
        }

        @Override
        protected List<ReactPackage> i() {
          // Starts from the PackageList packages and adds the two app packages.
          List<ReactPackage> packages = new PackageList(this).a();

          packages.add(new a_2());
          packages.add(new AppPackage());

          return packages;
        }

        @Override
        protected boolean q() {
          return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }
      };

  @Override
  public ReactNativeHost a() {
    return mReactNativeHost;
  }

    @Override
   protected void attachBaseContext(Context base) {
     // In an isolated process super.attachBaseContext is skipped, so the application has no base
     // context there.
     if(isIsolatedProcess()) {
       return;
      }
     super.attachBaseContext(base);
    }

  @Override
  public void onCreate() {
    // Isolated processes have no base context to check the signature with. They stop here, with no
    // callbacks, SoLoader or MobileCore setup.
    if (isIsolatedProcess()) {
      super.onCreate();
      return;
    }
    // In every other process the signature is checked first. A mismatch throws, but the generic catch
    // below catches it and rethrows it as "Failed to verify App signature".
    try{
    if(!SignatureVerifier.isSignatureValid(this)){
       throw new RuntimeException("Invalid App signature");
     }
    } catch(NoSuchAlgorithmException |PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch(Exception e) {
      throw new RuntimeException("Failed to verify App signature");
    }
    super.onCreate();
    // Registering here lets the callbacks below start, forward to and stop VGuard.
    this.registerActivityLifecycleCallbacks(this);



    // SoLoader is set up only in the main process.
    if (isMainProcess()) SoLoader.init(this, false);

    // Adobe Configuration

    MobileCore.setApplication(this);
    MobileCore.setWrapperType(WrapperType.REACT_NATIVE);

  try {
    // The extensions are registered before the start call. An InvalidInitException is swallowed,
    // so setup can fail with no sign of it.
    Identity.f();
    Lifecycle.b();
    Signal.b();
    MobileCore.v(new AdobeCallback() {
          @Override
          public void a(Object value) {
            // Runs in the callback, so it only happens once the start call has completed.
            MobileCore.d(BuildConfig.ACS_APPID);
          }
        });
      } catch (InvalidInitException e) {
      }
  }

  @Override
  public void onActivityResumed(final Activity activity) {
    // vGuard stays null until VOS_READY arrives, and until then resumes and pauses are dropped.
    if(vGuard!=null){
    vGuard.onResume(lifecycleHook,activity);
    }
    
  }
    
  @Override
  public void onActivityPaused(final Activity activity) {
    if(vGuard!=null){
    vGuard.onPause(lifecycleHook);
    }
  }

  @Override
  public void onActivityStarted(final Activity activity) { }

  @Override
  public void onActivityStopped(final Activity activity) { }

  @Override
  public void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) { }

  @Override
  public void onActivityCreated(final Activity activity, final Bundle bundle) {
    // Every activity is counted, but only a MainActivity can start VGuard.
    activityCount++;
    if(vGuard==null && activity instanceof MainActivity) {
        startVGuard(activity);
    }
  }

  @Override
  public void onActivityDestroyed(final Activity activity) {
    activityCount--;
    // Example: MainActivity and one other activity are open. MainActivity is destroyed first,
    // leaving a count of 1, so nothing happens. The other activity is destroyed next, leaving 0,
    // but it is not a MainActivity, so VGuard keeps running.
    if(activityCount<=0 && activity instanceof MainActivity) {
       LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
       if(vGuard!=null) {
      vGuard.destroy();
      // Clearing the field lets the next MainActivity created start VGuard again.
      vGuard=null;
       }
    }
  }
  private void startVGuard(Activity activity) {
        //VOS & TLA work
         VosWrapper vosWrapper = VosWrapper.getInstance(this);
         vosWrapper.setLoggerBaseUrl(BuildConfig.VKEY_TLA_URL);

            // A receiver left by an earlier MainActivity is dropped, so it does not keep that
            // activity alive.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = new VGuardBroadcastReceiver(activity) {
            @Override
            public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // The instance is fetched first, and the threat intelligence URL is set only if that
            // fetch gave a non-null vGuard.
            if ("vkey.android.vguard.VOS_READY".equals(intent.getAction())) { // VOS is ready
                initializeVGuard(MainApplication.this);
                if(vGuard!=null){
                    vGuard.setThreatIntelligenceServerURL(BuildConfig.VKEY_TI_URL);
                }
            }

            if ("vkey.android.vguard.Finish".equals(intent.getAction())) { // close app straight away when intent received
                // Ends this process at once, without finishing activities.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            }
            };

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            // One receiver is registered with two separate filters, one for each action it
            // handles.
            broadcastManager.registerReceiver(receiver, new IntentFilter("vkey.android.vguard.VOS_READY"));
            broadcastManager.registerReceiver(receiver, new IntentFilter("vkey.android.vguard.Finish"));
            try {
                VGuardFactory factory = new VGuardFactory();
                // The factory's return value is not kept. The instance is fetched later through
                // getInstance after VOS_READY. Failures here and in the handler are only printed.
                factory.getVGuard(this, new VGuardFactory.Builder()
                        .setDebugable(BuildConfig.DEBUG)
                        .setAllowsArbitraryNetworking(false)
                        .setMemoryConfiguration(MemoryConfiguration.DEFAULT)
                        .setVGExceptionHandler(new VGExceptionHandler() {
                            @Override
                                public void handleException(Exception e) {
                                  e.printStackTrace();
                                }
                        }));
            } catch (Exception e) {
              e.printStackTrace();
            }
   }

   private void createVGuard(){
      // Runs only while vGuard is null. A getInstance failure leaves it null and is printed.
      if (vGuard==null) {
      try {
        vGuard = VGuardFactory.getInstance();
        lifecycleHook = new ActivityLifecycleHook(vGuard);
       } catch (Exception e) {
         e.printStackTrace();
       }
      }
    }

   private void initializeVGuard(MainApplication application) {
            // The only caller passes MainApplication.this, so this acts on the current
            // application.
            application.createVGuard();
    }




}
