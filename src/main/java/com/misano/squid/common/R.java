package com.misano.squid.common;

public final class R {
  private R() {}

  public static final class integer {
    public static final int release_code = 0x7f0a0042;

    private integer() {}
  }

  public static final class string {
    public static final int receive_broadcasts_of_clash = 0x7f12013a;

    public static final int receive_clash_broadcasts = 0x7f12013b;

    public static final int release_name = 0x7f12013d;

    private string() {}
  }
}
