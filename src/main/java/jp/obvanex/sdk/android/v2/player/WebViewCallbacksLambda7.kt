package jp.obvanex.sdk.android.v2.player

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda7(
  val playerController: PlayerEventController,
  val media: Ref.ObjectRef<*>,
  val callbacks: WebViewCallbacks,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * Passes the controller before media, matching the runLambda7 parameter order.
   */
  override fun run() {
    WebViewCallbacks.runLambda7(playerController, media, callbacks, tag)
  }
}
