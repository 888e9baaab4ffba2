package mobi.rennovik.eraser;

/**
 * Define different market property.
 * 
 * Once you divide your app into several types which have different resource or properties
 * please add a enum.
 * Then you can simply get the properties in application scope
 * Do not write your app resource or property to a method of an Activity or WhatEver.
 */
public enum Markets {
    /** Google market flavor
     */
    google {
        // Each market overrides only what differs. Anything else falls back to the base methods
        // below, which return true.
        @Override
        public String getChannelName() {
            return "google market";
        }
    },

    /**
     * gphone apk flavor
     */
    gphone {
        @Override
        public boolean shouldPopRegister() {
            return false;
        }

        @Override
        public String getChannelName() {
            return "gphone";
        }
    },

    /** hiapk apk flavor
     */
    hiapk {
        // This is the most restrictive flavor: it turns off every feature flag as well as
        // registration.
        @Override
        public boolean shouldPopRegister() {
            return false;
        }

        @Override
        public boolean shouldCheckUpdate() {
            return false;
        }

        @Override
        public boolean shouldShowFeaturedApps() {
            return false;
        }

        @Override
        public boolean enableGotoProVersion() {
            return false;
        }

        @Override
        public boolean shouldShowRecommendApps() {
            return false;
        }

        @Override
        public boolean enableViewMoreApps() {
            return false;
        }

        @Override
        public String getChannelName() {
            return "hiapk";
        }
        @Override
        public boolean enableSearchGoogleMarket(){
            return false;
        }
    },

    /** AppChina apk flavor
     */
    appchina {
        @Override
        public boolean shouldPopRegister() {
            return false;
        }

        @Override
        public String getChannelName() {
            return "appchina";
        }
    },

    /**
     * 91 apk flavor
     */
    nineone {

        @Override
        public boolean shouldPopRegister() {

            return false;
        }

        @Override
        public String getChannelName() {
            // The channel name "91" differs from the constant name nineone, so name() and
            // getChannelName() give different strings.
            return "91";
        }
    },

    /**
     * goapk apk flavor
     */
    goapk {
        @Override
        public boolean shouldPopRegister() {
            return false;
        }

        @Override
        public String getChannelName() {
            return "goapk";
        }
    },

    /** smartapp apk flavor
     */
    smartapp {
        @Override
        public String getChannelName() {
            return "smartapp";
        }
    },

    /**
     * getjar apk flavor
     */
    getjar {
        @Override
        public String getChannelName() {
            return "getjar";
        }
    },

    /**
     * androidpit apk flavor
     */
    androidpit {
        @Override
        public String getChannelName() {
            return "androidpit";
        }
    },

    /**
     * hami apk flavor
     */
    hami {
        @Override
        public String getChannelName() {
            return "hami";
        }
    },

    /**
     * match apk flavor
     */
    match {
        @Override
        public String getChannelName() {
            return "match";
        }
    },

    /**
     * docomo apk flavor
     */
    docomo {
        @Override
        public boolean shouldPopRegister() {
            return false;
        }

        @Override
        public String getChannelName() {
            return "docomo";
        }
    },

    /**
     * amazon apk flavor
     */
    amazon {
        @Override
        public boolean shouldPopRegister() {

            return false;
        }

        @Override
        public boolean shouldShowFeaturedApps() {
            return false;
        }

        @Override
        public boolean enableSearchGoogleMarket() {
            return false;
        }

        @Override
        public boolean shouldCheckUpdate() {
            return false;
        }

        @Override
        public boolean shouldShowRecommendApps() {
            return false;
        }
        
        @Override
        public String getChannelName() {
            return "amazon";
        }
        
        @Override
        public String getRENNOVIKMarketLink() {
            // Returns a fixed URL. Amazon is the only flavor that replaces both market links.
            return "http://www.amazon.com/gp/mas/dl/android?p=mobi.rennovik.app2sd&showAll=1";
        }

        // pageID is ignored, so Amazon links carry no referrer.
        @Override
        public String getAppMarketLink(String appPackage, String pageID) {
            return "http://www.amazon.com/gp/mas/dl/android/" + appPackage;
        }
    },
    
    /**
     * Only the channel name differs; all feature flags keep their defaults.
     */
    huawei {
        @Override
        public String getChannelName() {
            return "huawei";
        }
    };
    
    /**
     * Whether this channel should pop up the register window.
     */
    public boolean shouldPopRegister() {
        return true;
    }

    /**
     * Whether this channel should show featured apps view.
     */
    public boolean shouldShowFeaturedApps() {
        return true;
    };

    /**
     * Whether this channel should show recommendation apps.
     */
    public boolean shouldShowRecommendApps() {
        return true;
    }

    /** Whether to enable the view-more-vendor-apps feature or not  */
    public boolean enableViewMoreApps() {
        return true;
    }

    /** Whether to enable search google market  */
    public boolean enableSearchGoogleMarket() {
        return true;
    }

    /** Whether to enable going to pro version */
    public boolean enableGotoProVersion() {
        return true;
    }

    /**
     * Whether should check update from market channel.
     */
    public boolean shouldCheckUpdate() {
        return true;
    }

    /**
     * Market channel name.
     */
    public String getChannelName() {
        // Every constant overrides this method, so none of them ever returns "Unknown".
        return "Unknown";
    }

    /**
     * Link to the publisher's apps page for this market.
     */

    public String getRENNOVIKMarketLink() {
        // The query is URL-encoded: %22 is a quote and %20 is a space.
        return "http://market.android.com/search?q=pub:%22Sample%20Apps%22";
    }

    public String getAppMarketLink(String appPackage, String pageID) {
        // The referrer value is itself encoded, so its &s and =s stay inside one parameter. pageID
        // is appended without encoding. For example, ("a.b", "main") gives
        // "...?id=a.b&referrer=utm_source%3Dgoogle%26...%26utm_campaign%3Dmain".
        return "http://market.android.com/details?id=" + appPackage
                + "&referrer=utm_source%3Dgoogle%26utm_medium%3D"
                + "share%26utm_term%3Dsampleapps%26utm_campaign%3D" + pageID;
    }
}
