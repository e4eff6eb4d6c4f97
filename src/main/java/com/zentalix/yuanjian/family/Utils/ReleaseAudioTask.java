/*
 * Tears down an AudioPlayer in a fixed order: pauses, flushes, stops and releases its AudioTrack,
 * tells the player, then quits its handler's looper and tells it again.
 */
package com.zentalix.yuanjian.family.Utils;

final class ReleaseAudioTask implements Runnable {
  final AudioPlayer player;

  ReleaseAudioTask(AudioPlayer audioPlayer) {
    player = audioPlayer;
  }

  @Override
  public final void run() {
    player.audioTrack.pause();
    player.audioTrack.flush();
    player.audioTrack.stop();
    player.audioTrack.release();
    player.onAudioTrackReleased();
    player.handler.getLooper().quit();
    player.onLooperQuit();
  }
}
