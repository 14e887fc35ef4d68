/*
 * Builds a Dynamic Link on the device as a long link with no call to the service: the domain
 * prefix with path "/", then link, apn and amv, utm_source and utm_campaign as query parameters,
 * each only when its value or parameter object was set. The nested builders pass package, minimum
 * version, source and campaign to buildDynamicLink, which throws when no domain prefix was given.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Replacement for a Firebase Dynamic Link: the long link, built locally the way the service
 * documents it ({domainUriPrefix}/?link=...&apn=...&amv=...&utm_source=...&utm_campaign=...).
 */
public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private GoogleAnalyticsParameters googleAnalyticsParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            this.googleAnalyticsParameters = googleAnalyticsParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null)
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().path("/");
            if (link != null)
                builder.appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                builder.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.minimumVersion != null)
                    builder.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (googleAnalyticsParameters != null) {
                if (googleAnalyticsParameters.source != null)
                    builder.appendQueryParameter("utm_source", googleAnalyticsParameters.source);
                if (googleAnalyticsParameters.campaign != null)
                    builder.appendQueryParameter("utm_campaign", googleAnalyticsParameters.campaign);
            }
            return new DynamicLink(builder.build());
        }
    }

    public static class AndroidParameters {
        private final String packageName;
        private final Integer minimumVersion;

        private AndroidParameters(String packageName, Integer minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private Integer minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static class GoogleAnalyticsParameters {
        private final String source;
        private final String campaign;

        private GoogleAnalyticsParameters(String source, String campaign) {
            this.source = source;
            this.campaign = campaign;
        }

        public static class Builder {
            private String source;
            private String campaign;

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setCampaign(String campaign) {
                this.campaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(source, campaign);
            }
        }
    }
}
