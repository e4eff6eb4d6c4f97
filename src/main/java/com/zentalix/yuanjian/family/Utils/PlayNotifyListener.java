/*
 * Receives keyed playback notifications from the native client, forwards each key and value to the
 * PlayVideoUtil callback when one is set, and stores the file duration and the current play time
 * on the util.
 */
package com.zentalix.yuanjian.family.Utils;

final class PlayNotifyListener implements TGClientSDK.TGNotify {
  final PlayVideoUtil util;

  PlayNotifyListener(PlayVideoUtil playVideoUtil) {
    util = playVideoUtil;
  }

  @Override
  public final void onCallback(int handle, String key, int value, int context) {
    // Forwarding happens before the key checks, so the callback sees every key, including those
    // not stored below.
    if (util.callback != null)
      util.callback.callBackProgress(key, value);
    if (ProtocolConstant.NOTIFY_FILE_SIZE.equals(key)) {
    } else if (ProtocolConstant.NOTIFY_FILE_TIME.equals(key)) {
      util.fileLength = value;
    } else if (ProtocolConstant.NOTIFY_PLAY_FILE_POS.equals(key)) {

    } else if (ProtocolConstant.NOTIFY_PLAY_FILE_TIME.equals(key)) {
      util.playPosition = value;
    } else if (ProtocolConstant.NOTIFY_PLAY_FINISHED.equals(key)) {
    } else if (ProtocolConstant.NOTIFY_PLAY_TIME.equals(key)) {
    }
  }
}
