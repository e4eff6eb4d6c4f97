package com.zentalix.yuanjian.family.Utils;

/**
 * Routes native output: audio to AudioPlayer, all other frames to the renderer.
 */
final class YuvFrameCallback implements TGClientSDK.YuvCallBack {
  final PlayVideoUtil util;

  YuvFrameCallback(PlayVideoUtil playVideoUtil) {
    util = playVideoUtil;
  }

  @Override
  public final void onYuvCallback(int handle, byte[] decData, int decDataLength, int decDataType, int intParamA, int intParamB, int width, int height, long timestamp, int context) {
    // Static fields are set for every frame, audio included, so they hold the most recent frame's
    // values.
    PlayVideoUtil.frameWidth = width;
    PlayVideoUtil.frameHeight = height;

    // audio frames go to the audio player, everything else to the renderer
    if(decDataType == 0x65 && intParamA == 4) {
      // With sound off, audio frames are dropped before a player is created.
      if (!PlayVideoUtil.soundSwitcherOn) {
        return;
      }

      // The player is created once, from the first audio frame's parameters; later changes to them
      // are ignored.
      // Read once, as stopPlay may clear the field on the UI thread meanwhile.
      AudioPlayer player = PlayVideoUtil.audioPlayer;
      if(player == null) {
        PlayVideoUtil.audioPlayer = player = AudioPlayer.getAudioPlayer(intParamB, height, width);
      }

      player.queueInputBuffer(decData, decDataLength);
    }
    else {
      PlayVideoUtil.surfaceView.getMyRenderer().updateFrame(decData, width, height, decDataLength);
    }
  }
}
