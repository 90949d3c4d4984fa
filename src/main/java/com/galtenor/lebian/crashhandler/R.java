package com.galtenor.lebian.crashhandler;

public final class R {

  private R() {
  }

  public static final class string {

    private string() {
    }

    static public final int app_name = 0x7f020000;
  }
}
