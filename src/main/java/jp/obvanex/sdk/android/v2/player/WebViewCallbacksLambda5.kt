package jp.obvanex.sdk.android.v2.player

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda5(
  val callbacks: WebViewCallbacks,
  val media: Ref.ObjectRef<*>,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * Argument order must match the runLambda5 parameter list exactly.
   */
  override fun run() {
    WebViewCallbacks.runLambda5(callbacks, media, tag)
  }
}
