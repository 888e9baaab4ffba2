package mobi.rennovik.eraserpro;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
