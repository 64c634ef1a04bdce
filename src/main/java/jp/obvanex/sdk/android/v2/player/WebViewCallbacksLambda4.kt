package jp.obvanex.sdk.android.v2.player

import kotlin.jvm.internal.Ref

// Runnable that forwards its captured values to a lambda body of WebViewCallbacks.
class WebViewCallbacksLambda4(
  val callbacks: WebViewCallbacks,
  val media: Ref.ObjectRef<*>,
  val tag: Ref.ObjectRef<*>,
) : Runnable {
  /**
   * Both Ref holders are shared, so values set after posting apply.
   */
  override fun run() {
    WebViewCallbacks.runLambda4(callbacks, media, tag)
  }
}
