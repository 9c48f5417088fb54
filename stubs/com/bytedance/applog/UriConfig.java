// Stand-in for ByteDance AppLog's UriConfig (RangersAppLog; not served here): only remembers the domain.
package com.bytedance.applog;

public class UriConfig {
    private final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] extraDomains) {
        return new UriConfig(domain);
    }

    @Override
    public String toString() {
        return domain;
    }
}
