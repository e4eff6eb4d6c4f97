/*
 * Passes a request's integer result to the PlayVideoUtil's callback with no null check, so that
 * callback must be set before the result arrives.
 */
package com.zentalix.yuanjian.family.Utils;

final class PlayVideoResultCallback extends RequestCallback {
  final PlayVideoUtil util;

  PlayVideoResultCallback(PlayVideoUtil playVideoUtil) {
    super();
    util = playVideoUtil;
  }

  @Override
  public final void onPostExecute(int result) {
    util.callback.callBack(result);
  }
}
