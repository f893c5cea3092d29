/*
 * Hosts the React Native component named by Q() in one activity and shows a launch screen before
 * the framework sets the activity up. It also hardens the window: touches are filtered while
 * another window covers the content, and FLAG_SECURE is on only while the activity is paused.
 */
package gov.sg.cpf.mycpf;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.proyecto26.inappbrowser.RNInAppBrowserModule;

import launch.LaunchScreen;

public class MainActivity extends ReactActivity {

  // Name of the JS component rendered by this activity.
  @Override
  protected String Q() {
    return "CPFToolReactNative";
  }

  // Creates the delegate that hosts the React root component.
  @Override
  protected ReactActivityDelegate P() {
    return new DefaultReactActivityDelegate(this, Q(), DefaultNewArchitectureEntryPoint.b(),
            DefaultNewArchitectureEntryPoint.a());
  }

  // Default back handling: send the task to the background instead of finishing.
  @Override
  public void c() {
    moveTaskToBack(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate, so it runs ahead of everything the superclass does, including
    // the application's onActivityCreated callback.
    LaunchScreen.show(this, true);

    // Passing null instead of savedInstanceState means nothing is restored from a saved instance,
    // so every creation starts fresh.
    super.onCreate(null);
    findViewById(android.R.id.content)
            .setFilterTouchesWhenObscured(true);
  }

  @Override
  protected void onResume() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    super.onResume();
  }

  @Override
  protected void onPause() {
    // Set before super.onPause so the window is already secure as it leaves the foreground;
    // onResume clears it, so screenshots work only while the activity is in front.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
    RNInAppBrowserModule.onStart(this);
  }
};
