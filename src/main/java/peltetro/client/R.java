package peltetro.client;

public final class R {

  private R() {}

  public static final class string {
    public static final int app_name_peltetro = 2131755166;
    private string() {}
  }
}
