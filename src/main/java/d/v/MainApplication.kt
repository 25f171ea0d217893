/*
 * Starts the app's React Native runtime. reactNativeHost lists React Native's main package and
 * ReactNativeAppPackage, turns developer support off, and turns the new architecture and Hermes
 * on; reactHost is built from it. onCreate initialises SoLoader before it loads the
 * new-architecture entry point, and JvmMainApplication extends the class for the JVM tests.
 */
package d.v

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

import syrovan.reactnative.app.ReactNativeAppPackage

open class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
    // Every native module JS can reach comes from these two packages, and JvmReactContext reads
    // this same list.
    override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), ReactNativeAppPackage())

    override fun getUseDeveloperSupport(): Boolean = false

    override val isNewArchEnabled: Boolean = true

    override val isHermesEnabled: Boolean = true
  }

  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // Turns on Fabric, TurboModules and bridgeless mode, which the activities' delegates read.
    DefaultNewArchitectureEntryPoint.load()
  }
}
