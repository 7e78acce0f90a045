package app.zenritec;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int black = 2131034145;
    public static int colorAccent = 2131034160;
    public static int colorBackground = 2131034161;
    public static int colorOnBackground = 2131034162;
    public static int colorOnPrimary = 2131034163;
    public static int colorOnSecondary = 2131034164;
    public static int colorOnSurface = 2131034165;
    public static int colorOutline = 2131034166;
    public static int colorPrimary = 2131034167;
    public static int colorPrimaryVariant = 2131034168;
    public static int colorSecondary = 2131034169;
    public static int colorSecondaryVariant = 2131034170;
    public static int colorSurface = 2131034171;
    public static int white = 2131034898;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 2131165331;
    public static int ic_launcher_foreground = 2131165332;
  }

  public static final class id {
    private id() {
    }

    public static int errorView = 2131230876;
    public static int offlineDesc = 2131231008;
    public static int offlineInclude = 2131231009;
    public static int offlineTitle = 2131231010;
    public static int offlineView = 2131231011;
    public static int retryButton = 2131231050;
    public static int swipeRefresh = 2131231114;
    public static int webView = 2131231179;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_main = 2131427356;
    public static int view_offline = 2131427437;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_adaptive_back = 2131558401;
    public static int ic_launcher_adaptive_fore = 2131558402;
    public static int ic_launcher_round = 2131558403;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131689500;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_Zenritec = 2131755566;
    public static int Theme_Zenritec_Splash = 2131755567;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2131886080;
    public static int data_extraction_rules = 2131886081;
  }
}
