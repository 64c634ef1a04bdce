package jp.obvanex.sdk.android.v2.player

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda6(
  val callbacks: WebViewCallbacks,
  val media: Ref.ObjectRef<*>,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * media and tag are Ref holders, read only when this runs.
   */
  override fun run() {
    WebViewCallbacks.runLambda6(callbacks, media, tag)
  }
}
