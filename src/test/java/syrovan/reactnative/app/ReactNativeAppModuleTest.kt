/*
 * Drives ReactNativeAppModule, fetched the way JS reaches it, against a launched VideoActivity and
 * checks the effects through Robolectric shadows: closing calls, started intents, task and window
 * state, picture-in-picture params and Settings.Secure reads. The property initialisers give each
 * test a new activity. run idles the main looper so that anything the call posted there has run
 * before the asserts. closeActivity takes the activity down so a test can check behaviour with no
 * current activity. buildIntent and buildPictureInPictureParams are also called directly.
 */
package syrovan.reactnative.app

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Looper
import android.provider.Settings.Secure
import android.util.Rational
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

import com.facebook.react.ReactActivity
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap.Companion.of

import d.v.RecordingShadowActivity
import d.v.VideoActivity
import d.v.stubs.Launcher

import java.io.File
import java.security.Permission

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowActivity::class])
class ReactNativeAppModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * The clip extra lets restartActivity show that extras survive the restart.
   */
  private val intent = Intent(app, VideoActivity::class.java).putExtra("clip", 7)
  private val video = Launcher.launch(intent)
  private val activity = video.get()
  private val recorded = Shadow.extract<RecordingShadowActivity>(activity)
  // As JS reaches it: by its name, from the React context of the activity's host.
  private val module = (activity as ReactActivity).reactActivityDelegate.currentReactContext!!
    .getNativeModule(ReactNativeAppModule.NAME) as ReactNativeAppModule

  private fun run(call: ReactNativeAppModule.() -> Unit) = module.call().also { shadowOf(Looper.getMainLooper()).idle() }

  /** The status that the call asked the process to exit with, or null. */
  private fun exitStatus(call: ReactNativeAppModule.() -> Unit): Int? {
    var status: Int? = null
    // checkExit throws, so System.exit returns to the test instead of ending the JVM; the empty
    // checkPermission keeps every other action allowed.
    System.setSecurityManager(object : SecurityManager() {
      override fun checkPermission(perm: Permission) {}
      override fun checkExit(code: Int) = throw SecurityException().also { status = code }
    })
    // runCatching swallows the SecurityException thrown out of the call.
    runCatching { run(call) }
    // Removed again after every call, so a later exit elsewhere ends the process as usual.
    System.setSecurityManager(null)
    return status
  }

  /**
   * Pause, stop, then destroy, in Android's order; after destroy the React context has no current
   * activity.
   */
  private fun closeActivity() = video.pause().stop().destroy()

  /**
   * An action map as the module reads it: icon is a resource id or a file path, and intent becomes
   * a broadcast PendingIntent with request code 1 and FLAG_IMMUTABLE.
   */
  private fun action(title: String, icon: Any, broadcast: String) = of("title", title, "description", title,
    "icon", icon, "intent", of("action", broadcast), "pendingIntentRequestCode", 1,
    "pendingIntentFlags", PendingIntent.FLAG_IMMUTABLE)

  @Test
  fun getCurrentActivityClassName() {
    // The simple class name, not the full d.v.VideoActivity.
    assertEquals("VideoActivity", module.getCurrentActivityClassName())
    closeActivity()
    assertNull(module.getCurrentActivityClassName())
  }

  @Test
  fun exitApp() {
    // exitApp both finishes the affinity and exits with status 0.
    assertEquals(0, exitStatus { exitApp() })
    assertEquals(listOf("finishAffinity"), recorded.calls)
    closeActivity()
    // With no current activity it does neither: no exit and no further finish call.
    assertNull(exitStatus { exitApp() })
    assertEquals(listOf("finishAffinity"), recorded.calls)
  }

  @Test
  fun restartApp() {
    assertEquals(0, exitStatus { restartApp() })
    assertEquals(listOf("finishAffinity"), recorded.calls)
    // restartApp also starts the package's launch intent again, so the app comes back at its main
    // activity.
    assertTrue(Launcher.launchIntent().filterEquals(shadowOf(activity).nextStartedActivity))
  }

  @Test
  fun finishActivityAffinityAndTask() {
    run { finishActivity() }
    run { finishAffinity() }
    run { finishAndRemoveTask() }
    assertEquals(listOf("finish", "finishAffinity", "finishAndRemoveTask"), recorded.calls)
  }

  @Test
  fun restartActivity() {
    run { restartActivity() }
    assertEquals(listOf("finish"), recorded.calls)
    val started = shadowOf(activity).nextStartedActivity
    // The restarted activity gets the same intent, extras included, so clip is still 7.
    assertTrue(intent.filterEquals(started))
    assertEquals(7, started.getIntExtra("clip", 0))
  }

  @Test
  fun moveTaskToBackOnlyFromTheRoot() {
    val shadow = shadowOf(activity)
    // Not the task root, so the task must stay where it is.
    shadow.setIsTaskRoot(false)
    run { moveTaskToBack() }
    assertFalse(shadow.isTaskMovedToBack)
    shadow.setIsTaskRoot(true)
    run { moveTaskToBack() }
    assertTrue(shadow.isTaskMovedToBack)
  }

  @Test
  fun keepScreenOn() {
    run { keepScreenOn(true) }
    // Masking isolates the one flag from the window's other flags.
    assertEquals(FLAG_KEEP_SCREEN_ON, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
    run { keepScreenOn(false) }
    assertEquals(0, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
  }

  @Test
  fun enterPictureInPictureMode() {
    // An icon is a resource id or the path of an image file.
    val png = File.createTempFile("icon", ".png")
    // A real 4 by 4 PNG, so the file decodes into a bitmap icon.
    png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
    run {
      enterPictureInPictureMode(of("aspectRatio", of("width", 16, "height", 9),
        "expandedAspectRatio", of("width", 9, "height", 16), "autoEnterEnabled", true,
        "seamlessResizeEnabled", false, "launchBounds", of("left", 1, "top", 2, "right", 3, "bottom", 4),
        "title", "Clip", "subtitle", "Part 1", "closeAction", action("Close", png.path, "CLOSE"),
        "actions", JavaOnlyArray.of(action("Play", android.R.drawable.ic_media_play, "PLAY"), action("Next", png.path, "NEXT"))))
    }
    assertTrue(module.isInPictureInPictureMode())
    val params = recorded.lastPictureInPictureParams!!
    // Each ratio is width over height, and launchBounds becomes sourceRectHint.
    assertEquals(listOf(Rational(16, 9), Rational(9, 16), true, false, Rect(1, 2, 3, 4), "Clip", "Part 1"),
      with(params) { listOf(aspectRatio, expandedAspectRatio, isAutoEnterEnabled, isSeamlessResizeEnabled, sourceRectHint, title, subtitle) })
    val actions = listOf(params.closeAction!!) + params.actions
    assertEquals(listOf("Close", "Play", "Next"), actions.map { it.title })
    // File icons come out as adaptive bitmaps and resource ids as resource icons.
    assertEquals(listOf(Icon.TYPE_ADAPTIVE_BITMAP, Icon.TYPE_RESOURCE, Icon.TYPE_ADAPTIVE_BITMAP), actions.map { it.icon.type })
    assertEquals(listOf("CLOSE", "PLAY", "NEXT"), actions.map {
      // Every action's PendingIntent must be a broadcast carrying the given action.
      shadowOf(it.actionIntent).run { assertTrue(isBroadcast); savedIntent.action }
    })
    closeActivity()
    // With the activity closed the answer is false, not an error.
    assertFalse(module.isInPictureInPictureMode())
  }

  @Test
  fun setPictureInPictureParams() {
    run { setPictureInPictureParams(of("title", "Clip")) }
    assertEquals("Clip", recorded.lastPictureInPictureParams!!.title)
    // Setting params alone does not enter picture-in-picture.
    assertFalse(module.isInPictureInPictureMode())
  }

  @Test
  fun settingsSecureValuesAndDefaults() {
    Secure.putFloat(app.contentResolver, "f", 1.5f)
    Secure.putInt(app.contentResolver, "i", 3)
    Secure.putLong(app.contentResolver, "l", 1L shl 40)
    Secure.putString(app.contentResolver, "s", "on")
    with(module) {
      // Missing keys give the default, but int and long defaults are truncated: 1.9 gives 1.0 and
      // -2.9 gives -2.0, while the float default 0.25 passes through. 1 shl 40 checks that a long
      // beyond the Int range comes back whole.
      assertEquals(listOf(1.5, 3.0, (1L shl 40).toDouble(), 0.25, 1.0, -2.0), listOf(
        getFloatFromSettingsSecure("f", 0.0), getIntFromSettingsSecure("i", 0.0), getLongFromSettingsSecure("l", 0.0),
        getFloatFromSettingsSecure("x", 0.25), getIntFromSettingsSecure("x", 1.9), getLongFromSettingsSecure("x", -2.9)))
      // A missing string gives null, since there is no default to fall back on.
      assertEquals(listOf("on", null), listOf(getStringFromSettingsSecure("s"), getStringFromSettingsSecure("x")))
      assertEquals("content://settings/secure/s", getUriForFromSettingsSecure("s"))
    }
  }

  @Test
  fun buildIntent() {
    val built = module.buildIntent(of("action", "VIEW", "category", "DEFAULT", "packageName", "d.v",
      "className", "d.v.VideoActivity", "type", "video/mp4", "data", "content://clips/7", "flags", 4, "identifier", "7"))
    // toUri(0) writes the data first and then the #Intent part, so substringAfter keeps only the
    // extras. flags 4 shows as launchFlags=0x4, and packageName with className forms the
    // component.
    assertEquals("#Intent;action=VIEW;category=DEFAULT;type=video/mp4;identifier=7;launchFlags=0x4;" +
      "component=d.v/.VideoActivity;end", built.toUri(0).substringAfter("content://clips/7"))
  }

  @Test
  fun buildIntentSkipsNullEmptyAndLoneKeys() {
    fun build(vararg keysAndValues: Any?) = module.buildIntent(of(*keysAndValues)).toUri(0)
    // Null and empty values add nothing, and neither does a className without a packageName, so
    // the URI is empty.
    assertEquals("", build("action", null, "category", null, "packageName", "", "type", "",
      "data", null, "identifier", null, "className", "d.v.VideoActivity"))
    // A packageName alone sets the intent's package.
    assertEquals("#Intent;package=d.v;end", build("packageName", "d.v"))
    // With an empty className the packageName is dropped too, so neither package nor component is
    // set.
    assertEquals("", build("packageName", "d.v", "className", ""))
  }

  @Test
  fun incompletePictureInPictureEntriesAreDropped() {
    // Each entry lacks a field: a ratio needs width and height, launchBounds all four sides, and
    // an action more than a title.
    val params = module.buildPictureInPictureParams(of("aspectRatio", of("width", 16),
      "expandedAspectRatio", of("height", 9), "launchBounds", of("left", 0, "top", 0, "right", 10),
      "closeAction", of("title", "Close"), "actions", JavaOnlyArray.of(of("title", "Play"))))
    assertEquals(listOf(null, null, null, null),
      listOf(params.aspectRatio, params.expandedAspectRatio, params.sourceRectHint, params.closeAction))
    // actions is still set, but to an empty list.
    assertTrue(params.hasSetActions() && params.actions.isEmpty())
    // From here an unreadable image does not decode, so icons from the missing /none file fail and
    // their actions are dropped.
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    val noFile = module.buildPictureInPictureParams(of("closeAction", action("Close", "/none", "C"),
      "actions", JavaOnlyArray.of(action("Next", "/none", "N"))))
    assertTrue(noFile.closeAction == null && noFile.actions.isEmpty())
  }
}
