/*
 * Implements the native decoded-frame callback with an empty body, so every frame delivered to it
 * is dropped; the stored PlayVideoUtil is not read here.
 */
package com.zentalix.yuanjian.family.Utils;

final class EmptyDecCallback implements TGClientSDK.DecCallBack {
  final PlayVideoUtil util;

  EmptyDecCallback(PlayVideoUtil playVideoUtil) {
    util = playVideoUtil;
  }

  @Override
  public final void onDecCallback(int handle, byte[] decData, int decDataLength, int decDataType, int intParamA, int intParamB, int width, int height, long timestamp, int context) {
  }
}
