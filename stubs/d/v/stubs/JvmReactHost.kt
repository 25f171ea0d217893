/*
 * Stand-in for React Native's JS runtime (Hermes/JSI), native code that cannot load on the JVM.
 * No JS runs: a surface shows a ReactRootView and keeps its component's name; the React context
 * follows the activities, serves the app's packages' modules and records the events sent to JS.
 */
package d.v.stubs

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.interfaces.fabric.ReactSurface
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

import d.v.MainApplication

import java.lang.reflect.Proxy

/**
 * Any ReactHost member not overridden here does nothing and returns null, false or 0; no JS
 * starts.
 */
class JvmReactHost(application: MainApplication) : ReactHost by doesNothing() {
  val surfaces = mutableListOf<ReactSurface>()
  override val currentReactContext = JvmReactContext(application)

  override fun createSurface(context: Context, moduleName: String, initialProps: Bundle?): ReactSurface =
    object : ReactSurface by doesNothing() {
      override val moduleName = moduleName
      override val view = ReactRootView(context)
      override val context = context
    }.also { surfaces += it }

  override fun onHostResume(activity: Activity?, defaultBackButtonImpl: DefaultHardwareBackBtnHandler?) =
    currentReactContext.onHostResume(activity)

  override fun onHostPause(activity: Activity?) = currentReactContext.onHostPause()

  override fun onHostDestroy(activity: Activity?) {
    if (activity === currentReactContext.currentActivity) currentReactContext.onHostDestroy()
  }
}

class JvmReactContext(application: MainApplication) : BridgeReactContext(application) {
  /** Each event emitted to JS, as its name and data. */
  val emitted = mutableListOf<Pair<String, Any?>>()
  private val modules = mutableMapOf<String, NativeModule>()
  @Suppress("UNCHECKED_CAST")
  private val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
    .apply { isAccessible = true }.invoke(application.reactNativeHost) as List<ReactPackage>

  /**
   * No JS runs: every call on a JS module returns null, and emit calls are only recorded.
   */
  override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
    jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
      if (method.name == "emit") emitted += args[0] as String to args[1]
      null
    })

  override fun getNativeModule(moduleName: String) = modules[moduleName]
    ?: packages.firstNotNullOfOrNull { it.getModule(moduleName, this) }?.also { modules[moduleName] = it }
}

/** The interface with members that do nothing and return null, false or 0. */
private inline fun <reified T> doesNothing() =
  Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
    when (method.returnType) {
      Boolean::class.javaPrimitiveType -> false
      Int::class.javaPrimitiveType -> 0
      else -> null
    }
  } as T
