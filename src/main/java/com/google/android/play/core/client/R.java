package com.google.android.play.core.client;

/** Used to access resources from the Play Core library. */
public final class R {

  private R() {}

  /** This class contains resources used to style the Play Core library UI. */
  public static final class style {

    public static int Theme_PlayCore_Transparent = 0x7f120270;

    private style() {}
  }
}
