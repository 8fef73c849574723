package androidx.drawerlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int drawerLayoutStyle = 2130903442;

    public static int elevation = 2130903451;

    private attr() {}
  }

  public static final class dimen {
    public static int def_drawer_elevation = 2131099741;

    private dimen() {}
  }

  public static final class styleable {
    public static int[] DrawerLayout = new int[] {
      2130903451
    };

    public static int DrawerLayout_elevation = 0;

    private styleable() {}
  }
}
