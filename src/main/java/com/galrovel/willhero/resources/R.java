package com.galrovel.willhero.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_launcher=0x7f080152;
    public static final int notification_small_icon=0x7f0801fc;
    private drawable() {}

  }

  public static final class raw {
    public static final int people_cheer=0x7f110003;
    private raw() {}

  }

  public static final class string {
    public static final int app_id=0x7f120069;
    public static final int app_name=0x7f12006a;
    public static final int leaderboard_will_hero_high_scores=0x7f1200ca;
    public static final int package_name=0x7f120137;
    private string() {}

  }

  public static final class xml {
    public static final int network_security_config=0x7f150003;
    private xml() {}

  }
}
