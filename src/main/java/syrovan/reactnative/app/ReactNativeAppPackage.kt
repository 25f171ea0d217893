/*
 * Makes ReactNativeAppModule reachable from JS. The info provider declares it, by NAME, as a
 * TurboModule that is created lazily and cannot replace another module of that name. getModule
 * builds it for that name and gives null for any other.
 */
package syrovan.reactnative.app

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class ReactNativeAppPackage : BaseReactPackage() {

  /**
   * Each call builds a new module, so a caller that wants one instance must keep it, as
   * JvmReactContext does.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == ReactNativeAppModule.NAME) ReactNativeAppModule(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
    mapOf(
      ReactNativeAppModule.NAME to ReactModuleInfo(
        ReactNativeAppModule.NAME,
        ReactNativeAppModule::class.java.name,
        false, // canOverrideExistingModule
        false, // needsEagerInit
        false, // isCxxModule
        true // isTurboModule
      )
    )
  }
}
