/*
 * Exposes to JavaScript a native module that acts on whichever activity is current. Its calls can
 * exit or restart the process, finish or restart the activity, move the task back, keep the screen
 * on and drive picture-in-picture. Activity calls are posted to the UI thread and do nothing when
 * no activity is attached. Picture-in-picture options arrive as a ReadableMap, which
 * buildPictureInPictureParams turns into PictureInPictureParams, calling buildIntent for each
 * action's broadcast intent. The remaining methods read Settings.Secure values and return numbers
 * as Double.
 */
package syrovan.reactnative.app

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.Rational
import android.view.WindowManager

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule

/**
 * NAME feeds both the annotation and getName, so the module is registered and looked up under the
 * single string "ReactNativeApp".
 */
@ReactModule(name = ReactNativeAppModule.NAME)
class ReactNativeAppModule(reactContext: ReactApplicationContext) :
  NativeReactNativeAppSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }

  /**
   * Returns the simple class name, for example "VideoActivity", or null when no activity is
   * attached.
   */
  override fun getCurrentActivityClassName(): String? {
    val currentActivity = reactApplicationContext.currentActivity
    return if (currentActivity != null) currentActivity::class.java.simpleName else null
  }

  /**
   * finishAffinity closes this activity and the ones below it that share its affinity, then
   * System.exit ends the process. With no current activity, nothing happens, not even the exit.
   */
  override fun exitApp() {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.let {
        it.finishAffinity()
        System.exit(0)
      }
    }
  }

  /**
   * The launcher intent is fetched before finishing and started from the finishing activity, and
   * only then is the process ended with System.exit.
   */
  override fun restartApp() {
    UiThreadUtil.runOnUiThread {
      val context = reactApplicationContext
      context.currentActivity?.let { currentActivity ->
        val intent = context.getPackageManager().getLaunchIntentForPackage(context.packageName)
        currentActivity.finishAffinity()
        currentActivity.startActivity(intent)
        System.exit(0)
      }
    }
  }

  override fun finishActivity() {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.finish()
    }
  }

  override fun finishAffinity() {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.finishAffinity()
    }
  }

  override fun finishAndRemoveTask() {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.finishAndRemoveTask()
    }
  }

  /**
   * Reuses the activity's own launching intent, so the new instance gets the same action and
   * extras it was started with.
   */
  override fun restartActivity() {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.let { currentActivity ->
        val intent = currentActivity.getIntent()
        currentActivity.finish()
        currentActivity.startActivity(intent)
      }
    }
  }

  /**
   * Passing false means the task moves back only when this activity is the root of its task;
   * otherwise the call has no effect.
   */
  override fun moveTaskToBack() {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.moveTaskToBack(false)
    }
  }

  /**
   * The flag belongs to the current window only, so an activity opened later does not inherit it.
   */
  override fun keepScreenOn(screenOn: Boolean) {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.let { currentActivity ->
        currentActivity.window?.let { window ->
          if (screenOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
          else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
      }
    }
  }

  /**
   * Turns a JS map into an Intent. Every key is optional and null values are skipped. For example,
   * {packageName: "p", className: "c"} sets an explicit component, {packageName: "p"} alone only
   * restricts the package, and an empty packageName skips both.
   */
  fun buildIntent(params: ReadableMap): Intent {
    val intent = Intent()

		if (params.hasKey("action")) {
			params.getString("action")?.let {
				intent.setAction(it)
			}
		}

		if (params.hasKey("category")) {
			params.getString("category")?.let {
				intent.addCategory(it)
			}
		}

    if (params.hasKey("packageName")) {
      params.getString("packageName")?.let {
        if (!it.equals("")) {
          // If className is present but empty or null, neither a component nor a package is set,
          // because setPackage is only reached when the key is absent.
          if (params.hasKey("className")) {
            params.getString("className")?.let { className ->
              if (!className.equals("")) {
                intent.setClassName(it, className)
              }
            }
          } else {
            intent.setPackage(it)
          }
        }
      }
    }

    if (params.hasKey("type")) {
      params.getString("type")?.let {
        if (!it.equals("")) {
          intent.setType(it)
        }
      }
    }

		if (params.hasKey("data")) {
			params.getString("data")?.let {
				// setData alone would clear the type set above.
				intent.setDataAndType(Uri.parse(it), intent.getType())
			}
		}

		// setFlags replaces any flags set so far instead of adding to them, and the value is read
		// with getInt.
		if (params.hasKey("flags")) {
			intent.setFlags(params.getInt("flags"))
		}

		if (params.hasKey("identifier")) {
			params.getString("identifier")?.let {
				intent.setIdentifier(it)
			}
		}

    return intent
  }

  /**
   * Copies the JS options onto a PictureInPictureParams.Builder. A key that is absent or
   * incomplete leaves the builder's default in place. An aspect ratio is a pair of ints, so
   * {width: 16, height: 9} becomes Rational(16, 9).
   */
  fun buildPictureInPictureParams(params: ReadableMap): PictureInPictureParams {
    val builder = PictureInPictureParams.Builder()

    if (params.hasKey("aspectRatio")) {
      params.getMap("aspectRatio")?.let {
        if (it.hasKey("width") and it.hasKey("height")) {
          val width = it.getInt("width")
          val height = it.getInt("height")
          builder.setAspectRatio(Rational(width, height))
        }
      }
    }

    if (params.hasKey("expandedAspectRatio")) {
      params.getMap("expandedAspectRatio")?.let {
        if (it.hasKey("width") and it.hasKey("height")) {
          val width = it.getInt("width")
          val height = it.getInt("height")
          builder.setExpandedAspectRatio(Rational(width, height))
        }
      }
    }

    if (params.hasKey("autoEnterEnabled")) {
      builder.setAutoEnterEnabled(params.getBoolean("autoEnterEnabled"))
    }

    if (params.hasKey("seamlessResizeEnabled")) {
      builder.setSeamlessResizeEnabled(params.getBoolean("seamlessResizeEnabled"))
    }

    // All four edges must be present, or no source rect hint is set.
    if (params.hasKey("launchBounds")) {
      params.getMap("launchBounds")?.let {
        if (it.hasKey("left") and it.hasKey("top") and it.hasKey("right") and it.hasKey("bottom")) {
          val left = it.getInt("left")
          val top = it.getInt("top")
          val right = it.getInt("right")
          val bottom = it.getInt("bottom")
          builder.setSourceRectHint(Rect(left, top, right, bottom))
        }
      }
    }

    val context = reactApplicationContext
    if (params.hasKey("closeAction")) {
      params.getMap("closeAction")?.let {
        // If any of the six keys is missing, no close action is set and only a log line is
        // written.
        if (it.hasKey("title") and it.hasKey("description") and it.hasKey("icon") and it.hasKey("intent") and it.hasKey("pendingIntentRequestCode") and it.hasKey("pendingIntentFlags")) {
          var icon: Icon? = null
          if (it.hasKey("icon")) {
            val type = it.getType("icon")
            // A number is used as a resource id in this app's context. A string is read as an
            // image file path and wrapped as an adaptive bitmap. A file that fails to decode
            // leaves icon null.
            if (type == ReadableType.Number) {
              icon = Icon.createWithResource(context, it.getInt("icon"))
              Log.v("ReactNativeApp", "closeAction android.R.attr.* icon")
            } else if (type == ReadableType.String) {
              icon = BitmapFactory.decodeFile(it.getString("icon"))?.let(Icon::createWithAdaptiveBitmap)
              Log.v("ReactNativeApp", "closeAction local file icon")
            } else {
              Log.v("ReactNativeApp", "closeAction invalid icon type")
            }
          } else {
            icon = Icon.createWithResource(context, android.R.attr.closeIcon)
            Log.v("ReactNativeApp", "closeAction icon field miss")
          }
          val title = it.getString("title")
          val description = it.getString("description")
          val intent: ReadableMap? = it.getMap("intent")
          val pendingIntentRequestCode = it.getInt("pendingIntentRequestCode")
          val pendingIntentFlags = it.getInt("pendingIntentFlags")
          // The fields are checked in this order, so only the first null one is logged and the
          // close action stays unset.
          if (icon == null) {
            Log.v("ReactNativeApp", "closeAction icon is null")
          } else if (title == null) {
            Log.v("ReactNativeApp", "closeAction title is null")
          } else if (description == null) {
            Log.v("ReactNativeApp", "closeAction description is null")
          } else if (intent == null) {
            Log.v("ReactNativeApp", "closeAction intent is null")
          } else {
            // The request code and flags come straight from JS. PendingIntents with equal intents
            // and the same request code resolve to one shared instance, so distinct codes keep the
            // actions apart.
            val pendingIntent = PendingIntent.getBroadcast(context, pendingIntentRequestCode, buildIntent(intent), pendingIntentFlags)
            builder.setCloseAction(RemoteAction(icon, title, description, pendingIntent))
            Log.v("ReactNativeApp", "setCloseAction")
          }
        } else {
          Log.v("ReactNativeApp", "closeAction fields miss")
        }
      } ?: Log.v("ReactNativeApp", "closeAction not exists")
    }

    // Any entry that is not a map, lacks a key, or yields a null icon, title, description or
    // intent is dropped without a log line. The remaining entries keep their JS order.
    if (params.hasKey("actions")) {
      params.getArray("actions")?.let {
        val actions: MutableList<RemoteAction> = mutableListOf()
        val len = it.size()
        var i = 0
        while (i < len) {
          it.getMap(i)?.let { action ->
            if (action.hasKey("icon") and action.hasKey("title") and action.hasKey("description") and action.hasKey("intent") and action.hasKey("pendingIntentRequestCode") and action.hasKey("pendingIntentFlags")) {
              var icon: Icon? = null
              val type = action.getType("icon")
              if (type == ReadableType.Number) {
                icon = Icon.createWithResource(context, action.getInt("icon"))
              } else if (type == ReadableType.String) {
                icon = BitmapFactory.decodeFile(action.getString("icon"))?.let(Icon::createWithAdaptiveBitmap)
              }
              val title = action.getString("title")
              val description = action.getString("description")
              val intent = action.getMap("intent")
              val pendingIntentRequestCode = action.getInt("pendingIntentRequestCode")
              val pendingIntentFlags = action.getInt("pendingIntentFlags")
              if (icon != null && title != null && description != null && intent != null) {
                val pendingIntent = PendingIntent.getBroadcast(context, pendingIntentRequestCode, buildIntent(intent), pendingIntentFlags)
                actions.add(RemoteAction(icon, title, description, pendingIntent))
                Log.v("ReactNativeApp", "setAction")
              }
            }
          }
          i++
        }
        // This runs even when every entry was dropped, in which case an empty list is passed.
        builder.setActions(actions)
      }
    }

    if (params.hasKey("subtitle")) {
      params.getString("subtitle")?.let {
        builder.setSubtitle(it)
      }
    }

    if (params.hasKey("title")) {
      params.getString("title")?.let {
        builder.setTitle(it)
      }
    }

    return builder.build()
  }

  /**
   * The params are built on the UI thread just before entering the mode, so with no current
   * activity the options map is never read.
   */
  override fun enterPictureInPictureMode(params: ReadableMap) {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.let {
        it.enterPictureInPictureMode(buildPictureInPictureParams(params))
      }
    }
  }

  override fun setPictureInPictureParams(params: ReadableMap) {
    UiThreadUtil.runOnUiThread {
      reactApplicationContext.currentActivity?.let {
        it.setPictureInPictureParams(buildPictureInPictureParams(params))
      }
    }
  }

  /**
   * Read on the calling thread, not posted to the UI thread; returns false when no activity is
   * attached.
   */
  override fun isInPictureInPictureMode(): Boolean {
    reactApplicationContext.currentActivity?.let {
      return it.isInPictureInPictureMode
    }
    return false
  }

  override fun getFloatFromSettingsSecure(name: String, def: Double): Double {
    return Settings.Secure.getFloat(reactApplicationContext.contentResolver, name, def.toFloat()).toDouble()
  }

  /**
   * toInt truncates toward zero, so a default of 2.9 becomes 2 and -1.5 becomes -1 before the
   * result is widened back to Double.
   */
  override fun getIntFromSettingsSecure(name: String, def: Double): Double {
    return Settings.Secure.getInt(reactApplicationContext.contentResolver, name, def.toInt()).toDouble()
  }

  /**
   * A long above 2^53 loses precision when it is widened to Double.
   */
  override fun getLongFromSettingsSecure(name: String, def: Double): Double {
    return Settings.Secure.getLong(reactApplicationContext.contentResolver, name, def.toLong()).toDouble()
  }

  override fun getStringFromSettingsSecure(name: String): String? {
    return Settings.Secure.getString(reactApplicationContext.contentResolver, name)
  }

  /**
   * Returns the setting's content URI as a string, which can be used to observe changes; it does
   * not read the value.
   */
  override fun getUriForFromSettingsSecure(name: String): String? {
    return Settings.Secure.getUriFor(name)?.toString()
  }

  companion object {
    const val NAME = "ReactNativeApp"
  }
}
