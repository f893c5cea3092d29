package modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obbevio.RNObbeVioModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the app's own native modules to React.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNObbeVioModule(reactContext));
        return modules;
    }
}
