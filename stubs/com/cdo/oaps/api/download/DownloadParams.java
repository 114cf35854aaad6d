package com.cdo.oaps.api.download;

/**
 * Stand-in for the OPPO oaps download SDK's DownloadParams: the package, trace id, token and
 * reserve flag of one download request.
 */
public class DownloadParams {

    final String pkgName;
    final boolean reserve;
    final String traceId;
    final String token;

    DownloadParams(Builder b) {
        this.pkgName = b.pkgName;
        this.reserve = b.reserve;
        this.traceId = b.traceId;
        this.token = b.token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String pkgName;
        private boolean reserve;
        private String traceId;
        private String token;

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        /** Reserve the download for later instead of starting it now. */
        public Builder setReserve(boolean reserve) {
            this.reserve = reserve;
            return this;
        }

        public Builder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public DownloadParams build() {
            return new DownloadParams(this);
        }
    }
}
