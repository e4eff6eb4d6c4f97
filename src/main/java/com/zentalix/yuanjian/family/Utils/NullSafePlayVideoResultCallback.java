/*
 * Hands a finished request's integer result to the PlayVideoUtil's callback, and does nothing when
 * that callback is null.
 */
package com.zentalix.yuanjian.family.Utils;

final class NullSafePlayVideoResultCallback extends RequestCallback {
  final PlayVideoUtil util;

  NullSafePlayVideoResultCallback(PlayVideoUtil playVideoUtil) {
    super();
    util = playVideoUtil;
  }

  @Override
  public final void onPostExecute(int result) {
    if (util.callback != null)
      util.callback.callBack(result);
  }
}
