/*
 * IDs for eleven integer resources under the 0x7f0b prefix. A configured number, such as the
 * period behind call_restart_periodicity_ms, is read with Resources.getInteger and not taken from
 * the constant.
 */
package com.lanvavik.weishi.student;

public final class R$integer {
    public static final int aRxPortDefault = 0x7f0b0000;
    public static final int aTxPortDefault = 0x7f0b0001;
    public static final int abc_max_action_buttons = 0x7f0b0002;
    public static final int call_restart_periodicity_ms = 0x7f0b0003;
    public static final int defaultView = 0x7f0b0004;
    public static final int mediaCodec = 0x7f0b0005;
    public static final int openGl = 0x7f0b0006;
    public static final int surfaceView = 0x7f0b0007;
    public static final int vRxPortDefault = 0x7f0b0008;
    public static final int vTxPortDefault = 0x7f0b0009;
    public static final int video_codec_default = 0x7f0b000a;
  }
