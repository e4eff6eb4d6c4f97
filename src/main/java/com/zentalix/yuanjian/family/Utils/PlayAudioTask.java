/*
 * Starts playback on the AudioPlayer's AudioTrack, then sets its left and right volume to full
 * (1.0).
 */
package com.zentalix.yuanjian.family.Utils;

final class PlayAudioTask implements Runnable {
  final AudioPlayer player;

  PlayAudioTask(AudioPlayer audioPlayer) {
    player = audioPlayer;
  }

  @Override
  public final void run() {
    player.audioTrack.play();
    player.audioTrack.setStereoVolume(1.0F, 1.0F);
  }
}
