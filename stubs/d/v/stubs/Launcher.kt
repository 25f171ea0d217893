/*
 * Stand-in for Android's launcher, with Robolectric as the device: starts the application, then
 * the activity that the package's launch intent names, and prints it with the JS component it
 * hosts. The README's start command runs it; the tests launch activities the same way.
 */
package d.v.stubs

import android.app.Activity
import android.content.Intent

import com.facebook.react.ReactApplication

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class Launcher {
  @Test
  fun start() {
    val activity = launch(launchIntent()).get()
    val host = (activity.application as ReactApplication).reactHost as JvmReactHost
    println("${activity.javaClass.simpleName} is up, hosting \"${host.surfaces.last().moduleName}\"")
  }

  companion object {
    fun launchIntent(): Intent = RuntimeEnvironment.getApplication().run {
      packageManager.getLaunchIntentForPackage(packageName)!!
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent) =
      Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    @JvmStatic
    fun main(args: Array<String>) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false")
      val result = JUnitCore.runClasses(Launcher::class.java)
      result.failures.forEach { println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
