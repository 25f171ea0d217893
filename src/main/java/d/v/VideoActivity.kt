/*
 * Shows the "Container" React Native component and sends picture-in-picture changes to JavaScript
 * as an "onPictureInPictureModeChanged" device event carrying the new mode and the lifecycle
 * state. If the activity is in the CREATED state when the change arrives, it finishes and removes
 * its task. It then passes the change on to the framework.
 */
package d.v

import android.content.res.Configuration
import android.util.Log

import androidx.lifecycle.Lifecycle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule

class VideoActivity : ReactActivity() {
  override fun getMainComponentName(): String = "Container"
 
  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    // If the React context does not exist yet, no event is emitted, but the logging and the finish
    // check below still run.
    reactActivityDelegate.getCurrentReactContext()?.let { reactContext ->
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.let {
        val params = Arguments.createMap()
        params.putBoolean("isInPictureInPictureMode", isInPictureInPictureMode)
        // The state is sent as its enum name, for example "STARTED" or "CREATED".
        params.putString("currentLifecycleState", lifecycle.currentState.toString())
        it.emit("onPictureInPictureModeChanged", params)
      }
    }
    Log.v("VideoActivity", String.format("onPictureInPictureModeChanged(%s) lifecycle.currentState = %s", isInPictureInPictureMode, lifecycle.currentState))
    // The PiP window was closed while the activity is no longer started: drop the task
    if (lifecycle.currentState == Lifecycle.State.CREATED) {
      finishAndRemoveTask()
    }
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
}
