/*
 * Declares every native call that JS can make on this module: ending or restarting the app,
 * activity or task, moving the task back, keeping the screen on, picture-in-picture control, and
 * reads from Settings.Secure. ReactNativeAppPackage registers ReactNativeAppModule as a
 * TurboModule under the same NAME. Calls that return nothing give JS no result to wait for.
 */
package syrovan.reactnative.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.turbomodule.core.interfaces.TurboModule

/**
 * The TurboModule spec of "ReactNativeApp", as codegen writes it from the JS spec: one method per
 * JS call; those that return a value run synchronously on the JS thread.
 */
abstract class NativeReactNativeAppSpec(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), TurboModule {
  /**
   * Null when no activity is current, as ReactNativeAppModuleTest expects once the activity has
   * closed.
   */
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun getCurrentActivityClassName(): String?
  @ReactMethod abstract fun exitApp()
  @ReactMethod abstract fun restartApp()
  @ReactMethod abstract fun finishActivity()
  @ReactMethod abstract fun finishAffinity()
  @ReactMethod abstract fun finishAndRemoveTask()
  @ReactMethod abstract fun restartActivity()
  @ReactMethod abstract fun moveTaskToBack()
  @ReactMethod abstract fun keepScreenOn(screenOn: Boolean)
  @ReactMethod abstract fun enterPictureInPictureMode(params: ReadableMap)
  @ReactMethod abstract fun setPictureInPictureParams(params: ReadableMap)
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun isInPictureInPictureMode(): Boolean
  /**
   * Numbers cross as Double, JS's only number type; the tests expect int and long defaults to be
   * truncated, so 1.9 gives 1.0.
   */
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun getFloatFromSettingsSecure(name: String, def: Double): Double
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun getIntFromSettingsSecure(name: String, def: Double): Double
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun getLongFromSettingsSecure(name: String, def: Double): Double
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun getStringFromSettingsSecure(name: String): String?
  @ReactMethod(isBlockingSynchronousMethod = true) abstract fun getUriForFromSettingsSecure(name: String): String?
}
