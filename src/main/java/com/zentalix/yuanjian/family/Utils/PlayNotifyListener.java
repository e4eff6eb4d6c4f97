package com.zentalix.yuanjian.family.Utils;

final class PlayNotifyListener implements TGClientSDK.TGNotify {
  final PlayVideoUtil util;

  PlayNotifyListener(PlayVideoUtil playVideoUtil) {
    util = playVideoUtil;
  }

  @Override
  public final void onCallback(int defaultResult, String paramString, int fileSize, int iD) {
    // Both strings are built and then never used.
    String test = "handle-->" + defaultResult + " key-->" + paramString + " value-->" + fileSize + " context-->" + iD;
    test = "handle-->callback==null " + (util.callback == null);
    // Progress is forwarded before dispatch on the key, for every key.
    if (util.callback != null)
      util.callback.callBackProgress(paramString, fileSize);
    if (ProtocolConstant.NOTIFY_FILE_SIZE.equals(paramString)) {
    } else if (ProtocolConstant.NOTIFY_FILE_TIME.equals(paramString)) {
      // The file length comes from file_time.
      util.extraIntB = fileSize;
    } else if (ProtocolConstant.NOTIFY_PLAY_FILE_POS.equals(paramString)) {

    } else if (ProtocolConstant.NOTIFY_PLAY_FILE_TIME.equals(paramString)) {
      // The current play position comes from play_file_time.
      util.extraIntA = fileSize;
    } else if (ProtocolConstant.NOTIFY_PLAY_FINISHED.equals(paramString)) {
    } else if (ProtocolConstant.NOTIFY_PLAY_TIME.equals(paramString)) {
    }
  }
}
