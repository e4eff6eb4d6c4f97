/*
 * Sends the stop request's integer result to the PlayVideoUtil's callback; the callback is read
 * without a null check and must already be set.
 */
package com.zentalix.yuanjian.family.Utils;

final class PlayVideoStopCallback extends RequestCallback {
  final PlayVideoUtil util;

  PlayVideoStopCallback(PlayVideoUtil playVideoUtil) {
    super();
    util = playVideoUtil;
  }

  @Override
  public final void onPostExecute(int result) {
    util.callback.callBack(result);
  }
}
