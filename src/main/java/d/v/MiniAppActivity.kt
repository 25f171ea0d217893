/*
 * Shows the same "Container" React Native component in a separate activity class, with a default
 * delegate that enables Fabric when the new-architecture flag is on.
 */
package d.v

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MiniAppActivity : ReactActivity() {

  override fun getMainComponentName(): String = "Container"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
