/*
 * Stand-in for the device's side of MainApplication: on the JVM the feature flags are kept in
 * Java instead of native code, no native library loads (ShadowSoLoader), and the JS runtime is
 * JvmReactHost. All else, start-up and packages included, is MainApplication's own.
 */
package d.v.stubs

import com.facebook.react.ReactHost
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests

import d.v.MainApplication

class JvmMainApplication : MainApplication() {
  /**
   * A JvmReactHost, made on first read, replaces getDefaultReactHost's host.
   */
  override val reactHost: ReactHost by lazy { JvmReactHost(this) }

  override fun onCreate() {
    ReactNativeFeatureFlagsForTests.setUp()
    super.onCreate()
  }
}
