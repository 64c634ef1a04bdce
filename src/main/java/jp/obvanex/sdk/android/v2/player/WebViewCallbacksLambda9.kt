package jp.obvanex.sdk.android.v2.player

import jp.obvanex.sdk.android.v2.request.MaioRequest

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda9(
  val request: MaioRequest,
  val status: Ref.ObjectRef<*>,
  val playerController: PlayerEventController,
  val callbacks: WebViewCallbacks,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * request is held directly; the three Ref holders are read only when this runs.
   */
  override fun run() {
    WebViewCallbacks.runLambda9(request, status, playerController, callbacks, tag)
  }
}
