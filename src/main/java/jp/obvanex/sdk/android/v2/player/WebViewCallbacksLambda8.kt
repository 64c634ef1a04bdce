package jp.obvanex.sdk.android.v2.player

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda8(
  val status: Ref.ObjectRef<*>,
  val playerController: PlayerEventController,
  val callbacks: WebViewCallbacks,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * status is read when run, so later changes to it apply.
   */
  override fun run() {
    WebViewCallbacks.runLambda8(status, playerController, callbacks, tag)
  }
}
