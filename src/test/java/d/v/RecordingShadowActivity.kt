/*
 * Lets tests see what was asked of an activity: each finish call is appended to calls in order,
 * after Robolectric's own handling, and the latest picture-in-picture params are kept. Tests
 * switch it on with @Config(shadows) and read it through Shadow.extract.
 */
package d.v

import android.app.Activity
import android.app.PictureInPictureParams

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

/** Robolectric's activity, which also records the closing calls and the PiP params it gets. */
@Implements(Activity::class)
class RecordingShadowActivity : ShadowActivity() {
  val calls = mutableListOf<String>()
  var lastPictureInPictureParams: PictureInPictureParams? = null

  @Implementation
  override fun finish() = super.finish().also { calls += "finish" }

  @Implementation
  override fun finishAffinity() = super.finishAffinity().also { calls += "finishAffinity" }

  @Implementation
  override fun finishAndRemoveTask() = super.finishAndRemoveTask().also { calls += "finishAndRemoveTask" }

  @Implementation
  override fun enterPictureInPictureMode(params: PictureInPictureParams) =
    super.enterPictureInPictureMode(params).also { lastPictureInPictureParams = params }

  /**
   * Only stores the params; the shadowed activity's own method is not called.
   */
  @Implementation
  fun setPictureInPictureParams(params: PictureInPictureParams) {
    lastPictureInPictureParams = params
  }
}
