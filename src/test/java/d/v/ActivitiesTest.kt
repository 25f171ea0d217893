/*
 * Checks under Robolectric that the launch intent opens MainActivity and that every activity shows
 * the JS component Container as its content, using the surfaces that JvmReactHost records. It also
 * checks that VideoActivity reports picture-in-picture changes to JS along with its lifecycle
 * state. The application is taken to be JvmMainApplication, whose reactHost is a JvmReactHost.
 */
package d.v

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.ViewGroup

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap

import d.v.stubs.JvmReactHost
import d.v.stubs.Launcher

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowActivity::class])
class ActivitiesTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).reactHost as JvmReactHost

  private fun assertHostsContainer(activity: Activity) {
    // single() also fails unless the launch made exactly one surface; Robolectric gives each test
    // a new application, so the list starts empty.
    val surface = host.surfaces.single()
    assertEquals("Container", surface.moduleName)
    assertSame(surface.view, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
  }

  @Test
  fun launchIntentOpensMainActivity() {
    assertHostsContainer(Launcher.launch(Launcher.launchIntent()).get().also { assertTrue(it is MainActivity) })
  }

  @Test
  fun miniAppActivityHostsContainer() =
    assertHostsContainer(Launcher.launch(Intent(app, MiniAppActivity::class.java)).get())

  @Test
  fun videoActivityReportsPictureInPictureChangesAndDropsClosedWindow() {
    val video = Launcher.launch(Intent(app, VideoActivity::class.java))
    val activity = video.get()
    assertHostsContainer(activity)
    val calls = Shadow.extract<RecordingShadowActivity>(activity).calls
    activity.onPictureInPictureModeChanged(true, Configuration())
    video.pause()
    activity.onPictureInPictureModeChanged(false, Configuration())
    // Leaving picture-in-picture while only paused must close nothing.
    assertEquals(listOf<String>(), calls)
    video.stop()
    activity.onPictureInPictureModeChanged(false, Configuration())
    // Once the activity is stopped, the same change must finish it and remove its task.
    assertEquals(listOf("finishAndRemoveTask"), calls)
    fun event(inPip: Boolean, state: String) = "onPictureInPictureModeChanged" to
      JavaOnlyMap.of("isInPictureInPictureMode", inPip, "currentLifecycleState", state)
    // Each event carries the state at that moment: RESUMED, then STARTED after the pause, then
    // CREATED after the stop.
    assertEquals(listOf(event(true, "RESUMED"), event(false, "STARTED"), event(false, "CREATED")),
      host.currentReactContext.emitted)
  }
}
