package jp.obvanex.sdk.android.v2.player

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda3(
  val callbacks: WebViewCallbacks,
  val media: Ref.ObjectRef<*>,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * Reads media and tag when run, not when this was created.
   */
  override fun run() {
    WebViewCallbacks.runLambda3(callbacks, media, tag)
  }
}
