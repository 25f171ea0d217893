/*
 * Stand-ins, as Robolectric shadows, for React Native's native code, which cannot load on the JVM:
 * SoLoader loads no library, and Arguments.createMap gives a JavaOnlyMap.
 */
package d.v.stubs

import android.content.Context

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import com.facebook.soloader.ExternalSoMapping
import com.facebook.soloader.SoLoader

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SoLoader::class)
class ShadowSoLoader {
  companion object {
    @JvmStatic
    @Implementation
    fun init(context: Context, externalSoMapping: ExternalSoMapping?) {}

    @JvmStatic
    @Implementation
    fun loadLibrary(shortName: String): Boolean = true
  }
}

@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    @JvmStatic
    @Implementation
    fun createMap(): WritableMap = JavaOnlyMap()
  }
}
