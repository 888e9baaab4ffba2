/*
 * Lists the distribution channels, each giving a channel name and optionally overriding the
 * default feature switches declared after the constants. Callers ask the chosen constant for store
 * links and whether to check updates, prompt registration, show featured or recommended apps, show
 * more apps, search the market or offer a pro version. hiapk and amazon turn off most switches,
 * amazon also builds its links for its own store, and several channels only turn off the
 * registration prompt.
 */
package mobi.rennovik.eraserpro;

public enum Markets {
	google {
		@Override
		public String getChannelName() {
			return "google market";
		}
	},
	gphone {
		// Has no @Override annotation but still overrides the default, turning the registration
		// prompt off.
		public boolean shouldPopRegister() {
			return false;
		}

		@Override
		public String getChannelName() {
			return "gphone";
		}
	},
	hiapk {
		@Override
		public String getChannelName() {
			return "hiapk";
		}

		public boolean shouldCheckUpdate() {
			return false;
		}

		public boolean enableGotoProVersion() {
			return false;
		}

		@Override
		public boolean enableViewMoreApps() {
			return false;
		}

		@Override
		public boolean shouldPopRegister() {
			return false;
		}

		@Override
		public boolean shouldShowFeaturedApps() {
			return false;
		}

		@Override
		public boolean shouldShowRecommendApps() {
			return false;
		}

		@Override
		public boolean enableSearchGoogleMarket() {
			return false;
		}
	},
	appchina {
		@Override
		public String getChannelName() {
			return "appchina";
		}

		@Override
		public boolean shouldPopRegister() {
			return false;
		}
	},
	nineone {
		@Override
		public String getChannelName() {
			// The channel name is the digits, not the constant's name.
			return "91";
		}

		@Override
		public boolean shouldPopRegister() {
			return false;
		}
	},
	goapk {
		@Override
		public String getChannelName() {
			return "goapk";
		}

		@Override
		public boolean shouldPopRegister() {
			return false;
		}
	},
	smartapp {
		@Override
		public String getChannelName() {
			return "smartapp";
		}
	},
	getjar {
		@Override
		public String getChannelName() {
			return "getjar";
		}
	},
	androidpit {
		@Override
		public String getChannelName() {
			return "androidpit";
		}
	},
	hami {
		@Override
		public String getChannelName() {
			return "hami";
		}
	},
	match {
		@Override
		public String getChannelName() {
			return "match";
		}
	},
	docomo {
		@Override
		public String getChannelName() {
			return "docomo";
		}

		@Override
		public boolean shouldPopRegister() {
			return false;
		}
	},
	amazon {
		@Override
		public String getChannelName() {
			return "amazon";
		}

		@Override
		public String getAppMarketLink(String pkgname, String sourcePkgName) {
			return "http://www.amazon.com/gp/mas/dl/android/" + pkgname;
		}

		@Override
		public String getRENNOVIKMarketLink() {
			return "http://www.amazon.com/gp/mas/dl/android?p=mobi.rennovik.app2sd&showAll=1";
		}

		@Override
		public boolean shouldCheckUpdate() {
			return false;
		}

		@Override
		public boolean shouldPopRegister() {
			return false;
		}

		@Override
		public boolean shouldShowFeaturedApps() {
			return false;
		}

		@Override
		public boolean shouldShowRecommendApps() {
			return false;
		}

		@Override
		public boolean enableSearchGoogleMarket() {
			return false;
		}
	},
	huawei {
		@Override
		public String getChannelName() {
			return "huawei";
		}
	};

	/**
	 * Every listed constant overrides this, so none returns the fallback.
	 */
	public String getChannelName() {
		return "Unknown";
	}

	/**
	 * Puts the package name in the id and sourcePkgName as the campaign inside the percent-encoded
	 * referrer; with pkgname a.b and sourcePkgName c.d the link ends id=a.b and
	 * utm_campaign%3Dc.d.
	 */
	public String getAppMarketLink(String pkgname, String sourcePkgName) {
		return "http://market.android.com/details?id=" + pkgname
				+ "&referrer=utm_source%3Dgoogle%26utm_medium%3Dshare%26utm_term%3Dexampledev%26utm_campaign%3D"
				+ sourcePkgName;
	}

	public String getRENNOVIKMarketLink() {
		return "http://market.android.com/search?q=pub:%22Example%20Dev%22";
	}

	public boolean shouldCheckUpdate() {
		return true;
	}

	/**
	 * Off by default and in every override, so no channel enables it.
	 */
	public boolean enableGotoProVersion() {
		return false;
	}

	public boolean enableViewMoreApps() {
		return true;
	}

	public boolean shouldPopRegister() {
		return true;
	}

	/**
	 * Off by default and every override also returns false, so no listed channel shows featured
	 * apps.
	 */
	public boolean shouldShowFeaturedApps() {
		return false;
	}

	public boolean shouldShowRecommendApps() {
		return true;
	}

	public boolean enableSearchGoogleMarket() {
		return true;
	}
}
